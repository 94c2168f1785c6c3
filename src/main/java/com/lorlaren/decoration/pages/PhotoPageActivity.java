/*
 * Shows a list of images in a swipeable full-screen pager with header and footer bars for back,
 * like, share, save and a free-design link. The static start methods store the image list through
 * ImageViewSPUtil and put only the position and optional parent id in the Intent; onCreate reads
 * them back, builds the pager, then binds clicks, and that order matters because building the
 * pager indexes the list. The field currentPosition is the state every click handler reads, and
 * page changes keep it in step. Liking goes through a network call before the local liked set,
 * icon and count change and a PhotoFavChangedEvent is posted, while saving needs login and, on API
 * 23 and up, storage permission.
 */
package com.lorlaren.decoration.pages;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.OrientationEvent;
import com.lorlaren.decoration.event.PhotoFavChangedEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.pages.share.ShareActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.ImageFileUtil;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.PhotoLoveSPUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.ImageViewSPUtil;
import com.lorlaren.decoration.view.photoview.HackyViewPager;
import com.lorlaren.decoration.view.photoview.ImageViewClickInterface;
import com.lorlaren.decoration.view.photoview.PhotoViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * Each click handler acts on imageList.get(currentPosition), so the list must be non-empty and the
 * position in range before any view is touched.
 */
public class PhotoPageActivity extends BaseDecorationActivity implements
        View.OnClickListener {

    private RelativeLayout headerLayout;
    private RelativeLayout footerLayout;
    private ImageView backButton;
    private ViewPager viewPager;
    private PhotoViewAdapter adapter;
    private ImageView shareButton;
    private RelativeLayout freeDesignLayout;
    private ImageView likeButton;
    private TextView likeCountView;

    private ImageView saveButton;
    /**
     * Filled once in readIntentData from the list saved by start or startWithParent, never from
     * the Intent itself.
     */
    private List<ImageModel> imageList = new ArrayList<>();
    /**
     * Index of the photo on screen; set from the extra, then updated in onPageSelected, and read
     * by every button handler.
     */
    private int currentPosition;
    /**
     * Null when launched through start; the like and save events then fall back to the photo's own
     * id as origin_item_id.
     */
    private String parentsPhotoId;
    /**
     * Reused across pages: its id entry is replaced on each page change, so onPageEnd always
     * reports the photo being viewed until then.
     */
    private AnalyEventMap analyEvent = new AnalyEventMap();
    /**
     * Starts true because the bars are shown on entry; toggleBars flips it after each animation is
     * started.
     */
    private boolean barsVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // readIntentData has to run before initViews, since initViews reads
        // imageList.get(currentPosition); with an empty saved list that lookup throws
        // IndexOutOfBoundsException.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pager);
        readIntentData();
        initViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        freeDesignLayout.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.image_turn_show_layout_header);
        footerLayout = (RelativeLayout) findViewById(R.id.image_turn_show_layout_footer);
        backButton = (ImageView) findViewById(R.id.iv_back);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        freeDesignLayout = (RelativeLayout) findViewById(R.id.rl_free_design);

        likeButton = (ImageView) findViewById(R.id.iv_like);
        likeCountView = (TextView) findViewById(R.id.tv_like_num);

        saveButton = (ImageView) findViewById(R.id.image_detail_save);

        // Sets the heart from the local liked set so the first page matches what was stored by
        // earlier likes on this device.
        if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), imageList.get(currentPosition).getId())) {
            likeButton.setImageResource(R.mipmap.ic_image_heart);
        } else {
            likeButton.setImageResource(R.mipmap.ic_image_heart_normal);
        }

        // Photos with no id cannot be sent as collect_id, so the like button is hidden for them.
        if (TextUtils.isEmpty(imageList.get(currentPosition).getId())) {
            likeButton.setVisibility(View.GONE);
        } else {
            likeButton.setVisibility(View.VISIBLE);
        }

        adapter = new PhotoViewAdapter(getSupportFragmentManager(), this,
                imageList, parentsPhotoId, new ImageViewClickInterface() {

            @Override
            public void onGestureImageViewClick() {
                // A tap on the image shows or hides both bars.
                toggleBars();
            }

            @Override
            public void onLong() {

            }

            @Override
            public void onClickExitFullScreen() {
                // Exiting full screen only needs to bring the bars back, so nothing happens if
                // they are already visible.
                if (!barsVisible) {
                    toggleBars();
                }
            }
        });

        viewPager.setAdapter(adapter);
        // Setting the item after the adapter is attached opens the pager on the photo that was
        // tapped in the caller, for example position 3 of a list of 10.
        viewPager.setCurrentItem(currentPosition);
        likeCountView.setText(imageList.get(currentPosition).getFavorite_num() + "");
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Called before analyEvent's id is replaced, so the page-end event carries the
                // photo being left, not the one just selected.
                AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
                likeCountView.setText(imageList.get(arg0).getFavorite_num() + "");
                currentPosition = arg0;
                analyEvent.put("id", imageList.get(arg0).getId());

                // Repeats the icon and visibility logic from initViews for the newly selected
                // photo, because the same like button serves every page.
                if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), imageList.get(currentPosition).getId())) {
                    likeButton.setImageResource(R.mipmap.ic_image_heart);
                } else {
                    likeButton.setImageResource(R.mipmap.ic_image_heart_normal);
                }

                if (TextUtils.isEmpty(imageList.get(currentPosition).getId())) {
                    likeButton.setVisibility(View.GONE);
                } else {
                    likeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 70 matches the request code passed to requestPermissions in the save branch of onClick;
        // other codes are ignored here.
        if (requestCode == 70) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it is
            // listed first in the request; an empty array, as when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Saves the photo shown now, which is the one the user asked to save unless the
                // page changed while the dialog was open.
                ImageFileUtil.saveImage(PhotoPageActivity.this, imageList.get(currentPosition).getImgurl_big());
            } else {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.no_storage_permission_to_share));
            }
        }
    }

    @Override
    public String getPageId() {
        // Used as the page key for every analytics call in this class.
        return "page_details_gallery";
    }

    /**
     * The list goes to ImageViewSPUtil instead of the Intent, so the caller must pass a non-empty
     * list and a position inside it.
     */
    public static void start(Context context, List<ImageModel> list, int position) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoPageActivity.class);
        intent.putExtra("current_position", position);
        ImageViewSPUtil.saveImageData(context, list);
        context.startActivity(intent);
    }


    /**
     * Same as start but also records the parent photo id, which becomes origin_item_id in the
     * like, save and share data.
     */
    public static void startWithParent(Context context, List<ImageModel> list, int position, String parentsPhotoId) {
        Intent intent = new Intent();
        intent.setClass(context, PhotoPageActivity.class);
        ImageViewSPUtil.saveImageData(context, list);
        intent.putExtra("current_position", position);
        intent.putExtra("parents_photo_id", parentsPhotoId);
        context.startActivity(intent);
    }

    private void readIntentData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults to 0 when the extra is missing.
            currentPosition = bundle.getInt("current_position", 0);
            parentsPhotoId = bundle.getString("parents_photo_id");
        }

        // Reads back the list written by the start methods; if it is null or empty nothing is
        // added and imageList stays empty.
        List<ImageModel> savedList = ImageViewSPUtil.getImageData(getApplication());

        if (savedList != null && savedList.size() > 0) {
            imageList.addAll(savedList);
            analyEvent.put("id", imageList.get(currentPosition).getId());
        }
    }

    private void toggleBars() {

        // Y moves from 1.0 to 0.0 of its own height, so the footer slides up from below into
        // place.
        TranslateAnimation footerShowAnima = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        footerShowAnima.setInterpolator(new DecelerateInterpolator(1.0f));
        footerShowAnima.setDuration(250);
        footerShowAnima.setFillAfter(true);

        // Y moves from 0.0 to 1.0 of its own height, so the footer slides down off the bottom
        // edge.
        TranslateAnimation footerHideAnima = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);

        footerShowAnima.setInterpolator(new AccelerateInterpolator(1.0f));
        footerHideAnima.setDuration(200);
        footerHideAnima.setFillAfter(true);

        // Y moves from -1.0 to 0.0, so the header slides down from above its top edge.
        TranslateAnimation headerShowAnima = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        footerShowAnima.setInterpolator(new AccelerateInterpolator(1.0f));
        headerShowAnima.setDuration(200);
        headerShowAnima.setFillAfter(true);

        // Y moves from 0.0 to -1.0, so the header slides up out of view.
        TranslateAnimation headerHideAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);

        footerShowAnima.setInterpolator(new DecelerateInterpolator(1.0f));
        headerHideAnim.setDuration(250);
        headerHideAnim.setFillAfter(true);

        // When the bars are shown, both are made visible and the hide animations start;
        // setFillAfter keeps them at the off-screen end position after the 250 ms header and 200
        // ms footer animations.
        if (barsVisible) {
            headerLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
            headerLayout.startAnimation(headerHideAnim);
            footerLayout.startAnimation(footerHideAnima);
        } else {
            headerLayout.startAnimation(headerShowAnima);
            footerLayout.startAnimation(footerShowAnima);
            headerLayout.setVisibility(View.INVISIBLE);
            footerLayout.setVisibility(View.INVISIBLE);
        }
        barsVisible = !barsVisible;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference because this activity is the one listener for all
        // five.
        if (v == freeDesignLayout) {
            AnalyEventMap eventMap = new AnalyEventMap();
            eventMap.put("page_id", getPageId());
            eventMap.put("id", imageList.get(currentPosition).getId());
            // Logs a go_user_clue event with the current photo id before opening the free-design
            // form for that photo.
            AnalyzeAgent.getInstance()
                    .onCustomEvent("go_user_clue", getPageId(),
                            eventMap);
            NewFreeDesignApplyActivity.start(this,
                    Constants.APP_FREE_DESIGN_FROM_PIC, imageList.get(currentPosition).getId());
        } else if (v == backButton) {
            finish();
        } else if (v == likeButton) {
            //点击了喜欢按钮
            //需要先保存收藏的图片到本地, 然后显示心
            if (!LoginUtil.isUserLogin(getApplicationContext())) {
                LoginActivity.start(this);
            } else {
                final AnalyEventMap eventMap = new AnalyEventMap();
                eventMap.put("id", imageList.get(currentPosition).getId());
                eventMap.put("title", imageList.get(currentPosition).getLabel());
                eventMap.put("ref_type", imageList.get(currentPosition).getIs_recommended());
                if (TextUtils.isEmpty(parentsPhotoId)) {
                    eventMap.put("origin_item_id", imageList.get(currentPosition).getId());
                } else {
                    eventMap.put("origin_item_id", parentsPhotoId);
                }
                eventMap.put("origin_item_type", "1");
                eventMap.put("algorithmic", imageList.get(currentPosition).getRecommend_algorithm());
                String type;
                // The event type is fixed from the liked state before the request: a photo already
                // in the local set gives remove, otherwise add.
                if (PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), imageList.get(currentPosition).getId())) {
                    type = "remove";
                } else {
                    type = "add";
                }
                eventMap.put("type", type);

                // Disabled until onCompleted or onError runs, so a second tap cannot send a second
                // toggle while the first is pending.
                likeButton.setEnabled(false);

                final HashMap<String, String> params = new HashMap<String, String>();
                // Uses the same liked state as the event type, so action is del exactly when type
                // is remove.
                params.put("action", PhotoLoveSPUtil.isPhotoLoved(getApplicationContext(), imageList.get(currentPosition).getId()) ? "del" : "add");
                params.put("type", "2");
                params.put("collect_id", imageList.get(currentPosition).getId());

                DecorationBiz.getInstance(this.getApplicationContext())
                        .operateUserFavoriteList(params, new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleResponse((BaseResponse) o);
                            }

                            @Override
                            public void onCompleted() {
                                likeButton.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                likeButton.setEnabled(true);
                                ToastView.showNetWorkExceptionAutoDissmiss(PhotoPageActivity.this.getApplicationContext(), e);
                            }

                            // Only a success code changes the local set, icon and count; on
                            // failure nothing local changes, so the next tap retries the same
                            // action.
                            public void handleResponse(BaseResponse response) {
                                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                                    AnalyzeAgent.getInstance().onCustomEvent("collection_photo", getPageId(), eventMap);
                                    // Reads the action stored in params instead of the liked set,
                                    // since the liked set is what this branch is about to change.
                                    if ("add".equals(params.get("action"))) {
                                        PhotoLoveSPUtil.putOnePhoto(getApplicationContext(), params.get("collect_id"));
                                        //现在屏幕中的显示效果保持一致
                                        likeButton.setImageResource(R.mipmap.ic_image_heart);

                                        try {
                                            // Increments the number shown, for example 12 becomes
                                            // 13; if the text is not an integer the exception is
                                            // swallowed and the count stays as it was.
                                            int num = Integer.parseInt(likeCountView.getText().toString());
                                            num = num + 1;
                                            likeCountView.setText(String.valueOf(num));
                                        } catch (Exception e) {
                                        }

                                    } else {
                                        PhotoLoveSPUtil.removeOnePhoto(getApplicationContext(), params.get("collect_id"));
                                        likeButton.setImageResource(R.mipmap.ic_image_heart_normal);

                                        try {
                                            int num = Integer.parseInt(likeCountView.getText().toString());
                                            // Removing never shows a negative count: 5 becomes 4,
                                            // but 0 stays 0.
                                            if (num > 0) {
                                                num = num - 1;
                                            } else {
                                                num = 0;
                                            }
                                            likeCountView.setText(String.valueOf(num));
                                        } catch (Exception e) {
                                        }

                                    }

                                    HashMap<String, Integer> scoresMap = new HashMap<String, Integer>();
                                    // Sends the new count keyed by photo id so other screens
                                    // listening for PhotoFavChangedEvent can update the same
                                    // photo.
                                    scoresMap.put(params.get("collect_id"), Integer.parseInt(likeCountView.getText().toString()));
                                    EventBus.getDefault().post(new PhotoFavChangedEvent(scoresMap));
                                } else if (Constants.RESPONSE_NEED_RELOGIN.equals(response.getCode())) {
                                    //没有添加成功就弹出登录页面
                                    LoginActivity.startLogin(PhotoPageActivity.this);
                                } else {
                                    // Any other code shows the server's description as a toast.
                                    ToastView.showAutoDismiss(PhotoPageActivity.this.getApplicationContext(), response.getDescription());
                                }
                            }
                        });
            }
        } else if (v == shareButton) {
            //分享本张图片
            String sharedLink = "http://m.decoration.example/pic/" + imageList.get(currentPosition).getId() + "?app_identifier=" + RunTimeConstant.APP_IDENTIFIER;
            // The share screen gets the link built above, the description, the large image URL and
            // the recommendation fields of the current photo.
            Intent shareIntent = new Intent(this, ShareActivity.class);
            shareIntent.putExtra("sharetitle", getString(R.string.share_title));
            shareIntent.putExtra("shareLink", sharedLink);
            shareIntent.putExtra("share_des", imageList.get(currentPosition).getDes());
            shareIntent.putExtra("share_type", "photo");
            shareIntent.putExtra("share_photo", imageList.get(currentPosition).getImgurl_big());

            shareIntent.putExtra("ref_type", imageList.get(currentPosition).getIs_recommended());

            // Passed as is, so it is null when the activity was opened through start, unlike the
            // like and save events which fall back to the photo id.
            shareIntent.putExtra("origin_item_id", parentsPhotoId);

            shareIntent.putExtra("origin_item_type", "1");
            shareIntent.putExtra("algorithmic", imageList.get(currentPosition).getRecommend_algorithm());

            this.startActivity(shareIntent);
        } else if (v == saveButton) {
            // Saving also needs a login; otherwise the login screen opens and nothing is saved or
            // logged.
            if (!LoginUtil.isUserLogin(getApplicationContext())) {
                LoginActivity.start(this);
            } else {
                AnalyEventMap analy = new AnalyEventMap();
                analy.put("id", imageList.get(currentPosition).getId());
                analy.put("title", imageList.get(currentPosition).getLabel());
                analy.put("ref_type", imageList.get(currentPosition).getIs_recommended());
                if (TextUtils.isEmpty(parentsPhotoId)) {
                    analy.put("origin_item_id", imageList.get(currentPosition).getId());
                } else {
                    analy.put("origin_item_id", parentsPhotoId);
                }
                analy.put("origin_item_type", "1");
                analy.put("algorithmic", imageList.get(currentPosition).getRecommend_algorithm());
                analy.put("isfrom", "click");
                // Both analytics calls run before the permission check, so they are logged even if
                // the permission is then denied.
                AnalyzeAgent.getInstance().onCustomEvent("save_photo", getPageId(), analy);

                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "save_local");

                // Below API 23 permissions are granted at install time, so the image is saved
                // directly; from 23 on the write permission must already be granted for this path.
                if (Build.VERSION.SDK_INT < 23 || getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    ImageFileUtil.saveImage(PhotoPageActivity.this, imageList.get(currentPosition).getImgurl_big());
                } else {
                    // Asks for both storage permissions with code 70; the save then continues in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= 23)
                        requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 70);
                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause and in onPageSelected, which report the page with the
        // current analyEvent.
        AnalyzeAgent.getInstance().onPageStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Reports the page end with the id of the photo shown when the activity is paused.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), analyEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //重新设置了头部的宽高, 保证不会影响竖屏
        ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
        // Width is taken from the screen width after the rotation and height is fixed at 50 dp,
        // for example 150 px on a density of 3.
        lp.width = ActivityUtil.getScreenWidth(this);
        lp.height = DensityUtil.dp2px(this, 50.0F);
        headerLayout.setLayoutParams(lp);

        // Listeners get 0 for landscape and 1 for any other orientation, including portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            EventBus.getDefault().post(new OrientationEvent(0));
        } else {
            EventBus.getDefault().post(new OrientationEvent(1));
        }
    }
}
