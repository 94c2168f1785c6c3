/*
 * Implements the splash screen, which fades in a logo and then routes to the guide, the advert
 * page or the main screen. On create it picks the background by app identifier and reads the saved
 * version data. It then starts a set of asynchronous fetches (startup advert, columns,
 * encyclopedia icons and columns, navigation icons, case and photo types) whose results are cached
 * in shared preferences for later screens. It also retries a failed guide upload when saved
 * parameters exist. Navigation happens when the two-second fade ends, whether or not those
 * requests have finished. The only thing it reads back itself is the advert state set by
 * fetchStartingAd.
 */
package com.lorlaren.decoration.pages;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.AdvertData;
import com.lorlaren.decoration.bean.BaikeColumnBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.bean.TypeBean;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.pages.appGuide.AppGuideActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.SPUtilColumn;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class StartUpActivity extends BaseDecorationActivity {
    /**
     * Set to true only when a cached, unexpired advert is found in fetchStartingAd;
     * goToAdvertOrMain checks it to choose the next screen.
     */
    protected Boolean advertEnabled = false;

    /**
     * Advert time length as stored in the cached AdvertData, passed on as the "durationTime"
     * extra.
     */
    protected String advertDuration;

    protected String advertUrl;

    private SharedPreferences versionPrefs;

    private String savedVersionCode;

    private String appVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_up);
        // 根据应用标识设置启动页背景
        RelativeLayout startLogo = (RelativeLayout) findViewById(R.id.startLogo);
        // Only these two identifiers get a custom background; any other identifier keeps the
        // layout's default.
        if (RunTimeConstant.APP_IDENTIFIER.equals("zx_ftmd_android")) {
            startLogo.setBackgroundResource(R.mipmap.start_ftmd);
        } else if (RunTimeConstant.APP_IDENTIFIER.equals("zx_wjkj_android")) {
            startLogo.setBackgroundResource(R.mipmap.start_wjkj);
        }

        // 获取之前存储的版本码和appVersionName
        versionPrefs = this.getSharedPreferences("versioncode", MODE_PRIVATE);
        // Null when no version code has been stored under "versioncode".
        savedVersionCode = versionPrefs.getString("versioncode", null);
        appVersionName = readVersionName();

        // 获取启动广告信息
        fetchStartingAd();

        fetchColumns();
        fetchBaikeIcons();
        fetchBaikeColumns();
        fetchStoryIcons();
        fetchCaseTypes();
        fetchPhotoTypes();

        // retry guide upload: fetch the guide failing params and try to upload it again if not null
        if (AppGuiSPUtil.getFailParams(this) != null) {
            // Failed parameters are stored by the guide flow; a non-null value means an earlier
            // upload did not succeed.
            retryGuideUpload();
        }

        startLogoAnimation();
    }

    /**
     * retry guide upload
     */
    private void retryGuideUpload() {
        // The stored parameters are read again here and sent as they are. A network error only
        // logs, which leaves them stored for the next launch.
        DecorationBiz.getInstance(getApplicationContext()).saveAppGuide(AppGuiSPUtil.getFailParams(this), new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                JLog.e(TAG, e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleResponse((BaseResponse) o);
            }

            // success ? removeFailParams : saveFailParams
            public void handleResponse(BaseResponse response) {
                Boolean result = response.getCode().equals(Constants.RESPONE_SUCCESS);
                if (result) {
                    // On success, the stored parameters are removed so that the next launch does
                    // not retry.
                    AppGuiSPUtil.removeFailParams(StartUpActivity.this);
                } else if (AppGuiSPUtil.getFinishGuide(StartUpActivity.this)) {
                    // 如果服务器报错导致请求不成功，则保存信息
                    AppGuiSPUtil.saveFailParams(StartUpActivity.this, AppGuiSPUtil.getFailParams(StartUpActivity.this));
                }
            }
        });
    }

    @Override
    public String getPageId() {
        // Returns null so that the base class skips MobclickAgent page tracking for the splash
        // screen.
        return null;
    }

    //读取versionName
    private String readVersionName() {
        String versionName = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // Falls back to null when the package lookup throws, because the catch block swallows
            // the exception.
            versionName = packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    private void startLogoAnimation() {
        RelativeLayout startLogo = (RelativeLayout) findViewById(R.id.startLogo);
        // Fades from 10% to full opacity over 2000 ms; the end callback is the only trigger for
        // leaving this screen.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);//渐显动画
        aa.setDuration(2000);
        startLogo.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            // 动画开始
            public void onAnimationStart(Animation animation) {

            }

            // 动画结束，主界面
            public void onAnimationEnd(Animation animation) {
                goToGuideOrMain();
            }

            // 动画重复
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void goToGuideOrMain() {
        // This Intent is used only in the guide branch, since goToAdvertOrMain builds its own.
        Intent intent = new Intent();
        Boolean finishGuide = AppGuiSPUtil.getFinishGuide(this);
        // Once the guide has been completed, it is never shown again.
        if (finishGuide) {
            goToAdvertOrMain();
        } else {
            // 未完成引导时进入引导页
            Boolean skipTime = AppGuiSPUtil.getSkipTime(this);
            // The guide is shown only when skipTime is true; otherwise the flow goes straight to
            // the advert/main choice.
            if (skipTime) {
                intent.setClass(this, AppGuideActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack so that Back does not return to
                // it.
                finish();
            } else {
                goToAdvertOrMain();
            }
        }
    }

    private void goToAdvertOrMain() {
        Intent intent = new Intent();
        // For example, a valid cached advert sets advertEnabled, so AdvertWebView opens with the
        // stored duration and URL; otherwise MainActivity opens directly.
        if (advertEnabled) {
            intent.putExtra("durationTime", advertDuration);
            intent.putExtra("url", advertUrl);
            intent.setClass(StartUpActivity.this, AdvertWebView.class);
        } else {
            intent.setClass(StartUpActivity.this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取启动页广告图信息
     */
    private void fetchStartingAd() {
        AdvertData advertData = AppInfoSPUtil.getStartingAD(getApplicationContext());
        // The cached advert counts only if it has a URL, a time length and an end time later than
        // now. End is compared in seconds against currentTimeMillis / 1000: an end 100 seconds
        // ahead gives true, and an end already passed gives false. A non-numeric end makes
        // parseLong throw.
        if (advertData != null && advertData.getH5_url() != null && advertData.getTime_length() != null && !TextUtils.isEmpty(advertData.getEnd()) && Long.parseLong(advertData.getEnd()) > System.currentTimeMillis() / 1000) {
            advertEnabled = true;
            advertDuration = advertData.getTime_length();
            advertUrl = advertData.getH5_url();
        } else {
            // A fetched advert is only cached. advertEnabled stays false on this launch, so a
            // newly fetched advert shows on a later launch at the earliest.
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("type", "startup");
            IntegratedServiceBiz.getInstance(getApplicationContext()).fetchStartingAD(paramsMap, new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable arg0) {
                    JLog.e("fetchAppUrl", arg0.toString());
                }

                @Override
                public void onNext(Object resp) {
                    BaseResponse<List<AdvertData>> response = (BaseResponse<List<AdvertData>>) resp;
                    handleResponse(response);
                }

                //判断返回值
                public void handleResponse(BaseResponse<List<AdvertData>> response) {
                    Boolean result = response.getCode().equals(Constants.RESPONE_SUCCESS);
                    if (result) {
                        // Only the first advert in the returned list is cached.
                        AppInfoSPUtil.saveStartingAD(StartUpActivity.this.getApplicationContext(), response.getData().get(0));
                    }
                }
            });
        }
    }

    /**
     * 获取栏目列表
     */
    private void fetchColumns() {
        Map<String, String> paramsMap = new HashMap<>();
        // Requests the first page of top-level columns (pid 0), with children included.
        paramsMap.put("page", "1");
        paramsMap.put("pid", "0");
        paramsMap.put("children", "1");
        DecorationBiz.getInstance(getApplicationContext()).getColumnList(paramsMap, new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {
            }

            @Override
            public void onNext(Object resp) {
                BaseResponse<List<TypeList>> response = (BaseResponse<List<TypeList>>) resp;
                handleResponse(response);
            }

            //判断返回值
            public void handleResponse(BaseResponse<List<TypeList>> response) {
                Boolean result = Constants.RESPONE_SUCCESS.equals(response.getCode());
                if (result) {
                    // Cached for later screens. A failed response code shows the server
                    // description as a toast, while a network error is ignored.
                    SPUtilColumn.saveGuiColumn(getApplication(), response.getData());
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    /**
     * 获取百科新闻栏目icon列表
     */
    private void fetchBaikeIcons() {
        Map<String, String> paramsMap = new HashMap<>();
        // First page of encyclopedia icons under parent id 0.
        paramsMap.put("page", "1");
        paramsMap.put("pid", "0");
        DecorationBiz.getInstance(getApplicationContext()).getBaikeIcon(paramsMap, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {
            }

            @Override
            public void onNext(Object resp) {
                BaseResponse<List<BaikeColumnBean>> response = (BaseResponse<List<BaikeColumnBean>>) resp;
                handleResponse(response);
            }

            //判断返回值
            public void handleResponse(BaseResponse<List<BaikeColumnBean>> response) {
                Boolean result = Constants.RESPONE_SUCCESS.equals(response.getCode());
                if (result) {
                    // Cached for later screens; a failed code shows a toast, and a network error
                    // is silent.
                    SPUtilColumn.saveBaiKeIcon(getApplication(), response.getData());
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    /**
     * 百科新闻栏目
     */
    private void fetchBaikeColumns() {
        Map<String, String> paramsMap = new HashMap<>();
        // Only the page number is sent; this request has no parent or children filter.
        paramsMap.put("page", "1");
        DecorationBiz.getInstance(getApplicationContext()).getBaikeColumn(paramsMap, new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {
                JLog.e("Throwable", arg0.toString());
            }

            @Override
            public void onNext(Object resp) {
                BaseResponse<List<TypeList>> response = (BaseResponse<List<TypeList>>) resp;
                handleResponse(response);
            }

            //判断返回值
            public void handleResponse(BaseResponse<List<TypeList>> response) {
                Boolean result = Constants.RESPONE_SUCCESS.equals(response.getCode());
                if (result) {
                    // Cached for later screens; a failed code shows a toast, and a network error
                    // is only logged.
                    SPUtilColumn.saveBaiKeColumn(getApplication(), response.getData());
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    private void fetchPhotoTypes() {
        // Sent with no parameters; the cache is written only on a success code, and failures of
        // any kind leave it unchanged.
        HashMap<String, String> params = new HashMap<>();
        DecorationBiz.getInstance(getApplicationContext()).getPhotoAttr(params, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {

            }

            @Override
            public void onNext(Object resp) {
                BaseResponse<List<TypeBean>> response = (BaseResponse<List<TypeBean>>) resp;
                handleResponse(response);
            }

            public void handleResponse(BaseResponse<List<TypeBean>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    TypeSPUtils.savePhototype(StartUpActivity.this.getApplicationContext(), response.getData());
                }
            }
        });
    }

    private void fetchCaseTypes() {
        // Sent with no parameters; a success code caches the types through saveSubjectType, and
        // anything else leaves the cache unchanged.
        HashMap<String, String> params = new HashMap<>();
        DecorationBiz.getInstance(getApplicationContext()).getCaseAttr(params, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {

            }

            @Override
            public void onNext(Object resp) {
                BaseResponse<List<TypeBean>> response = (BaseResponse<List<TypeBean>>) resp;
                handleResponse(response);
            }

            public void handleResponse(BaseResponse<List<TypeBean>> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    TypeSPUtils.saveSubjectType(StartUpActivity.this.getApplicationContext(), response.getData());
                }
            }
        });
    }

    /**
     * 获取导航栏目图标
     */
    private void fetchStoryIcons() {
        HashMap<String, String> params = new HashMap<>();
        // Sent with no parameters; a success code caches the icons through saveGuiIcon, and a
        // failed code shows a toast.
        DecorationBiz.getInstance(getApplicationContext()).getStoryIconList(params, new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable arg0) {

            }

            @Override
            public void onNext(Object resp) {
                BaseResponse<List<GuidesSubIconBean>> response = (BaseResponse<List<GuidesSubIconBean>>) resp;
                handleResponse(response);
            }

            public void handleResponse(BaseResponse<List<GuidesSubIconBean>> response) {
                Boolean result = Constants.RESPONE_SUCCESS.equals(response.getCode());
                if (result) {
                    SPUtilColumn.saveGuiIcon(getApplicationContext(), response.getData());
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }
}
