/*
 * Runs a share panel that sends one post (title, description, link and picture, read from the
 * launching intent) to Weibo, WeChat chat or Moments, QQ or QZone, or the system share sheet. A
 * button tap first checks the network and, on API 23 and up, storage permission. It then takes the
 * post ID from the link, records the chosen channel in the analytics map and calls the matching
 * platform method. Those methods take the picture from the ImageLoader memory or disk cache and
 * fall back to the app logo. Weibo and QQ report back through the listener callbacks at the
 * bottom, which close the loading dialog, show a toast and finish on success.
 */
package com.lorlaren.decoration.pages.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.NetWorkUtil;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.utils.imageCompression.StringUtils;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.ImageFileUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.UmengEventUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;

/**
 * 各平台分享
 */
public class ShareActivity extends BaseDecorationActivity implements View.OnClickListener, WbShareCallback, IUiListener {
    /**
     * Used as the log tag and as the page name given to Umeng in onResume and onPause.
     */
    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * Filled by shareToQqWithParams and handed to the QQ SDK on the main thread. onComplete reads
     * it back later, so it is kept as a field rather than a local.
     */
    Bundle shareParams = new Bundle();
    /**
     * Collects the intent's tracking extras in initData, then the post ID and channel in onClick,
     * where it is sent with the share_post event.
     */
    private AnalyEventMap analyticsParams = new AnalyEventMap();
    //分享的标题
    private String shareTitle;
    //分享的一些描述
    private String shareDescription;
    //分享的链接
    private String shareLink;
    //分享的图片
    private String sharePhoto;
    //分享类型
    private String shareType;
    //平台标识图片
    private int logoResId;
    private ImageButton sinaButton;
    private ImageButton wexinButton;
    private ImageButton weChatMomentButton;
    private ImageButton qqButton;
    private ImageButton qqZoneButton;
    private TextView cancelButton;
    private ImageButton moreButton;
    /**
     * Created in initData and used only by doQqShare.
     */
    private Tencent tencent;
    //微博分享客户端接口
    private WbShareHandler weiboHandler; //新浪微博 分享
    //微信分享客户端接口
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initData();
        findViews();
        setListeners();
        // Registered after the views exist. Weibo's result comes back through onNewIntent, which
        // forwards it to the onWbShare callbacks.
        weiboHandler = new WbShareHandler(this);
        weiboHandler.registerApp();
    }

    @Override
    public String getPageId() {
        // This null is passed as the page ID of the share_post event in onClick.
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo delivers the share result as a new intent to this activity. doResultIntent turns
        // it into a call to onWbShareSuccess, onWbShareCancel or onWbShareFail.
        weiboHandler.doResultIntent(intent, this);
    }

    private void initData() {
        // The app identifier selects the logo that Weibo, QQ and WeChat fall back to when no
        // cached photo exists for sharePhoto.
        if (RunTimeConstant.APP_IDENTIFIER.equals("zx_ftmd_android")) {
            logoResId = R.mipmap.logo_zx_ftmd;
        } else if (RunTimeConstant.APP_IDENTIFIER.equals("zx_wjkj_android")) {
            logoResId = R.mipmap.logo_zx_wjkj;
        }
        // QQ
        tencent = Tencent.createInstance(RunTimeConstant.QQ_APP_ID, getApplicationContext());
        //微信
        wxApi = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, true);
        // The app is registered with WeChat here, before shareToWeChat can call sendReq.
        wxApi.registerApp(RunTimeConstant.WECHAT_APP_ID);

        // The extra keys differ in case and style, so callers must use exactly these strings or
        // the field stays null.
        Intent intent = getIntent();
        if (intent != null) {
            shareTitle = intent.getStringExtra("sharetitle");
            shareLink = intent.getStringExtra("shareLink");
            shareDescription = intent.getStringExtra("share_des");
            shareType = intent.getStringExtra("share_type");
            sharePhoto = intent.getStringExtra("share_photo");
            analyticsParams.put("ref_type", intent.getStringExtra("ref_type"));
            analyticsParams.put("origin_item_id", intent.getStringExtra("origin_item_id"));
            analyticsParams.put("origin_item_type", intent.getStringExtra("origin_item_type"));
            analyticsParams.put("algorithmic", intent.getStringExtra("algorithmic"));
        }

        JLog.v(TAG, "shareLink = " + shareTitle);
        JLog.v(TAG, "shareLink = " + shareLink);
        // These are added after the intent block, so without an intent they are stored as null.
        analyticsParams.put("shareLink", shareLink);
        analyticsParams.put("share_type", shareType);
    }


    protected void findViews() {
        this.sinaButton = (ImageButton) findViewById(R.id.sinaBtn);
        this.wexinButton = (ImageButton) findViewById(R.id.wexinBtn);
        this.weChatMomentButton = (ImageButton) findViewById(R.id.weChatMomentBtn);
        this.qqButton = (ImageButton) findViewById(R.id.qqBtn);
        this.qqZoneButton = (ImageButton) findViewById(R.id.qqZoneBtn);
        // The cancel view is a TextView with its own listener. It skips the network and permission
        // checks in onClick.
        this.cancelButton = (TextView) findViewById(R.id.cancleBtn);
        this.moreButton = (ImageButton) findViewById(R.id.more_Btn);
    }

    protected void setListeners() {
        this.sinaButton.setOnClickListener(this);
        this.wexinButton.setOnClickListener(this);
        this.weChatMomentButton.setOnClickListener(this);
        this.qqButton.setOnClickListener(this);
        this.qqZoneButton.setOnClickListener(this);
        this.moreButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancelling only logs the Umeng event and closes the panel. No share_post event
                // is sent.
                UmengEventUtil.onEvent("SHARE_CANCEL");
                finish();
            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 273 is the code onClick uses for its storage request. If the request is denied or left
        // empty, a toast explains that sharing needs storage. If it is granted, nothing is shared
        // and the user has to tap again.
        switch (requestCode) {
            case 273:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ProgressDialogUtil.dismissLoadingDialog();
                    ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_storage_permission_to_share));
                }
        }
        // The loading dialog is dismissed for every request code, whatever the outcome.
        ProgressDialogUtil.dismissLoadingDialog();
    }

    @Override
    public void onClick(View arg0) {

        // When offline, the method returns before any dialog is shown, and no analytics event is
        // sent.
        if (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastView.showAutoDismiss(getApplicationContext(), getResources().getString(R.string.share_no_net));
            return;
        }
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);

        // On API 23 and up, write permission is needed before any channel runs. The dialog is
        // closed before the system prompt appears, and the tap is dropped.
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionWrite = getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName());
            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                ProgressDialogUtil.dismissLoadingDialog();
                requestPermissions(
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}
                        , 273);
                return;
            }
        }

        //解析出帖子ID
        String[] split = shareLink.split("/");
        String postId = "";
        if (split != null && split.length > 1) {
            postId = split[split.length - 1];
        }
        analyticsParams.put("post_id", postId);

        // Exactly one branch matches a known button and sets "type". The share_post event below is
        // sent either way.
        if (arg0.getId() == R.id.sinaBtn) {
            //将渠道更新到友盟
            analyticsParams.put("type", "weibo");
            UmengEventUtil.onEvent("share_weibo");
            shareToWeibo();
        } else if (arg0.getId() == R.id.qqBtn) {
            //将渠道更新到友盟
            analyticsParams.put("type", "qq");
            UmengEventUtil.onEvent("share_qq");
            shareToQq(0);
        } else if (arg0.getId() == R.id.qqZoneBtn) {
            //将渠道更新到友盟
            analyticsParams.put("type", "qzone");
            // QZone logs the same Umeng event as QQ. The two are told apart only by "type" and by
            // the cflag passed on.
            UmengEventUtil.onEvent("share_qq");
            shareToQq(1);
        } else if (arg0.getId() == R.id.weChatMomentBtn) {
            //将渠道更新到友盟
            analyticsParams.put("type", "wechat_time_line");
            UmengEventUtil.onEvent("share_weixin");
            shareToWeChat(Constants.SHARE_TYPE_TIMELINE);
        } else if (arg0.getId() == R.id.wexinBtn) {
            //将渠道更新到友盟
            analyticsParams.put("type", "wechat");
            UmengEventUtil.onEvent("share_weixin");
            shareToWeChat(Constants.SHARE_TYPE_SESSION);
        } else if (arg0.getId() == R.id.more_Btn) {
            analyticsParams.put("type", "system");
            UmengEventUtil.onEvent("more_system_share");
            shareViaSystem();
        }
        // This runs as soon as a platform call returns, so it records the attempt, not whether the
        // share succeeded.
        AnalyzeAgent.getInstance().onCustomEvent("share_post", getPageId(), analyticsParams);
    }

    /**
     * 系统分享
     */
    private void shareViaSystem() {
        startSystemShare();
    }

    public void startSystemShare() {
        // The system chooser gives no callback here, so the dialog is closed before it opens and
        // the activity stays open underneath.
        ProgressDialogUtil.dismissLoadingDialog();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        // Only the link goes in the text body. The title travels separately in EXTRA_TITLE.
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "分享到"));
    }

    // 新浪微博分享
    private void shareToWeibo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        TextObject textObject = new TextObject();
        // A title longer than 200 (by StringUtils' length) is cut to 200 and followed by "... ",
        // the link and the account string, and the description is dropped. A shorter title is
        // joined directly to the description and link with no separators.
        if (StringUtils.getStringLen(shareTitle) > 200) {
            textObject.text = StringUtils.getLimitSubstring(shareTitle, 200) + "... " + shareLink + " " + getString(R.string.share_weibo_account);
        } else {
            textObject.text = shareTitle + shareDescription + shareLink + " " + getString(R.string.share_weibo_account);
        }
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        // A cached photo is preferred, and the app logo is decoded as the fallback image.
        Bitmap bitmap = loadCachedBitmap(sharePhoto);
        if (bitmap != null) {
            imageObject.setImageObject(bitmap);
        } else {
            imageObject.setImageObject(BitmapFactory.decodeResource(getResources(), logoResId));
        }
        weiboMessage.imageObject = imageObject;

        weiboHandler.shareMessage(weiboMessage, false);
    }

    // 从ImageLoader的内存缓存或磁盘缓存中取图片
    public static Bitmap loadCachedBitmap(String url) {
        // Looks up the URL in the memory cache first. On a miss it decodes the disk cache file for
        // that URL. It returns null when neither cache holds the URL.
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(url);

        if (bitmap == null) {
            // 磁盘缓存
            if (ImageLoader.getInstance().getDiskCache().get(url) != null) {
                bitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(url).getPath());
            }
        }
        return bitmap;
    }

    /**
     * @param cflag 分享类别 0 qq 1 qqZ
     */
    private void shareToQq(int cflag) {
        // Sharing is skipped with a toast unless the QQ package is installed. The dialog is closed
        // in both branches, since QQ shows its own UI.
        if (!ActivityUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq")) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.qq_not_installed_tip));
        } else {
            ProgressDialogUtil.dismissLoadingDialog();
            shareToQqWithParams(cflag);
        }
    }

    private void shareToQqWithParams(int cflag) {
        // 保存文件
        String saveFilePath = getExternalFilesDir("logo").getAbsolutePath() + "/logo.jpg";
        try {
            Bitmap shareBitmap = loadCachedBitmap(sharePhoto);
            ImageFileUtil.saveBitmapToFile(shareBitmap != null ? shareBitmap : BitmapFactory.decodeResource(getResources(), logoResId), saveFilePath);
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }
        shareParams.putString("title", shareTitle);
        shareParams.putString("summary", shareDescription);
        shareParams.putString("imageLocalUrl", saveFilePath);
        shareParams.putString("targetUrl", shareLink);
        shareParams.putInt("req_type", 1);
        // cflag is 0 for QQ and 1 for QZone, as passed from onClick.
        shareParams.putInt("cflag", cflag);
        doQqShare();
    }

    private void doQqShare() {
        // Posting to the main looper makes the QQ SDK start its share UI on the UI thread. It
        // reports to this activity's IUiListener methods.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (tencent != null) {
                    tencent.shareToQQ(ShareActivity.this, shareParams, ShareActivity.this);
                }
            }
        });
    }

    private void shareToWeChat(int scene) {
        // When WeChat is missing, a toast is shown and the panel stays open.
        if (!wxApi.isWXAppInstalled()) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.wechat_not_installed_tip));
        } else {
            ProgressDialogUtil.dismissLoadingDialog();
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareLink;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            msg.description = shareDescription;

            Bitmap shareBitmap = loadCachedBitmap(sharePhoto);
            Bitmap thumb = shareBitmap != null ? shareBitmap : BitmapFactory.decodeResource(getResources(), logoResId);
            // The thumbnail goes through compressBitmap so the encoded JPEG ends up within 32 KB.
            msg.setThumbImage(compressBitmap(thumb));
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is the scene number, a colon and the current milliseconds, for
            // example "1:<millis>".
            req.transaction = buildTransaction(scene + ":");
            req.message = msg;
            // Constants.SHARE_TYPE_TIMELINE maps to Moments. Every other value maps to a chat
            // session.
            req.scene = scene == Constants.SHARE_TYPE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
            // The activity finishes right after sending, because no WeChat result is handled in
            // this class.
            finish();
        }
    }

    /**
     * bitmap压缩
     *
     * @param bmp 压缩的bitmap
     * @return 压缩好的bitmap(32k以内)
     */
    public static Bitmap compressBitmap(Bitmap bmp) {
        // The first pass scales each side by the square root of the size ratio. For a 128 KB JPEG,
        // rate = sqrt(32768/131072) = 0.5, so width and height halve and the area drops to a
        // quarter, aiming near 32 KB.
        float MAX_SIZE = 32 * 1024F;//32KB

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int options = 100;
        float rate = (float) Math.sqrt(MAX_SIZE / baos.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(rate, rate);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        baos.reset();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        // If the result is still over 32 KB, each pass shrinks both sides by 10% and re-encodes,
        // until the JPEG fits.
        while (baos.toByteArray().length > MAX_SIZE) {
            rate = 0.9f;
            matrix.setScale(rate, rate);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        return bmp;

    }

    private String buildTransaction(final String type) {
        // With a null prefix the transaction is just the current milliseconds.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng page and duration tracking started here is paired with the calls in onPause.
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ returns its result through onActivityResult. Tencent.onActivityResultData dispatches
        // it to onComplete, onError or onCancel on this activity.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object o) {
        int cflag = shareParams.getInt("cflag");
        // Finishing after a QQ success closes the panel. Error and cancel below leave it open so
        // another channel can be picked.
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_share_success));
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_share_failed));
    }

    @Override
    public void onCancel() {
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_share_canceled));
    }

    @Override
    public void onWbShareSuccess() {
        // Weibo success closes the panel, the same as QQ success.
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_share_success));
        finish();
    }

    @Override
    public void onWbShareCancel() {
        // A Weibo cancel only shows a toast and keeps the panel open.
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_share_canceled));
    }

    @Override
    public void onWbShareFail() {
        // A Weibo failure only shows a toast and keeps the panel open for a retry.
        ProgressDialogUtil.dismissLoadingDialog();
        ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_share_failed));
    }
}
