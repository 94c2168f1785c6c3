/*
 * Wraps the account and login endpoints of LoginApi for the app's screens. Each public method adds
 * any fields it supplies itself, such as the user id or device token. It then runs the Retrofit
 * call on the RxJava io scheduler and delivers the result to the caller's Subscriber on the
 * Android main thread. All methods share the one `subscription` field from BaseBiz and call
 * unsubscribe() before storing a new handle, so on this single shared instance each request
 * replaces the previous handle. The avatar upload also builds a multipart body whose text fields
 * are signed by getSign(), which must list exactly the same key=value pairs that getPartMap()
 * sends.
 */
package com.lorlaren.decoration.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raltetor.base.common.utils.EncryptUtil;
import com.raltetor.base.common.utils.JLog;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.LoginResult;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginBiz extends BaseBiz {
    /**
     * Retrofit proxy taken once, in the constructor, from ServerApiManager's cache. A later
     * ServerApiManager reset does not replace the proxy held here.
     */
    private LoginApi loginApi;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile LoginBiz singleton;
    /**
     * Media type given to every text part built by createPartFromString and to the file part built
     * by prepareFilePart.
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    private LoginBiz(Context context) {
        super(context);
        loginApi = ServerApiManager.getInstance(context).getApi(LoginApi.class);
    }

    /**
     * Only the first call's context is used to build the instance; later calls return that
     * instance and ignore their argument.
     */
    public static LoginBiz getInstance(Context context) {
        if (singleton == null) {
            synchronized (LoginBiz.class) {
                if (singleton == null) {
                    singleton = new LoginBiz(context);
                }
            }
        }
        return singleton;
    }


    /**
     * Passes the caller's params through unchanged, adding no user id or device token.
     */
    public void getTelCode(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        // Runs before the shared field is overwritten, so whatever earlier request the field held
        // goes through unsubscribe() before its handle is lost. Every request method below keeps
        // this order.
        unsubscribe();
        // The network work runs on the io scheduler and the callbacks on the main thread, so the
        // Subscriber can update views directly.
        subscription = loginApi.getTelcode(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 拉取用户信息
     *
     * @param subscriber
     */
    public void getUserInfo(Subscriber<BaseResponse<UserInfo>> subscriber) {
        // The user id is read from LoginUtil at call time. Whatever it returns when no one is
        // logged in is sent as it is.
        Map<String, String> paramas = new HashMap<String, String>();
        paramas.put("user_base_id", LoginUtil.getUserId(context));
        unsubscribe();
        subscription = loginApi.getUserInfo(paramas)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends one multipart request made of the signed text fields from getPartMap() plus the image
     * file under the part name "imgfile".
     */
    public void updateUserImg(final String imgFilePath, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // getPartMap() runs at call time, so the sign's embedded time is taken when the upload
        // starts, not when this object was built.
        subscription = loginApi.updateUserImg(getPartMap(), prepareFilePart("imgfile", imgFilePath))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 上传图片
     *
     * @return
     */
    private Map<String, RequestBody> getPartMap() {
        // Each key must carry the same value that getSign() signs under that key, or the signature
        // will not match the sent fields.
        HashMap<String, RequestBody> params = new HashMap<String, RequestBody>();

        // Each text value becomes its own part. device_uuid reuses the IMEI value and wlan_address
        // reuses the MAC value, exactly as getSign() pairs them.
        RequestBody builder_app_identifier = createPartFromString(RunTimeConstant.APP_IDENTIFIER);
        RequestBody builder_app_version = createPartFromString(RunTimeConstant.APP_VERSION);
        RequestBody builder_server_version = createPartFromString(RunTimeConstant.SERVER_VERSION);
        RequestBody builder_device_uuid = createPartFromString(RunTimeConstant.DEVICE_IMEI);
        RequestBody builder_android_mac_id = createPartFromString(RunTimeConstant.ANDROID_MAC_ID);
        // wj_uid is sent here even when the user id is empty. ServerApiManager's common map, by
        // contrast, adds wj_uid only for a logged-in user.
        RequestBody builder_wj_uid = createPartFromString(LoginUtil.getUserId(context));
        RequestBody builder_device_model = createPartFromString(RunTimeConstant.DEVICE_MODEL);
        RequestBody builder_system_name = createPartFromString(RunTimeConstant.ROM_NAME);
        RequestBody builder_system_version = createPartFromString(RunTimeConstant.ROM_VERSION);
        RequestBody builder_os_name = createPartFromString(RunTimeConstant.MAC_OS);
        RequestBody builder_os_version = createPartFromString(RunTimeConstant.MAC_OS_V);
        RequestBody builder_net_type = createPartFromString(RunTimeConstant.NET_TYPE);
        RequestBody builder_app_name = createPartFromString(RunTimeConstant.APP_NAME);
        RequestBody builder_imei = createPartFromString(RunTimeConstant.DEVICE_IMEI);
        RequestBody builder_android_id = createPartFromString(RunTimeConstant.DEVICE_ANDROIDID);
        RequestBody builder_wlan_address = createPartFromString(RunTimeConstant.ANDROID_MAC_ID);

        params.put("imei", builder_imei);
        params.put("android_id", builder_android_id);
        params.put("wlan_address", builder_wlan_address);
        params.put("app_identifier", builder_app_identifier);
        params.put("app_version", builder_app_version);
        params.put("app_server_version", builder_server_version);
        params.put("device_uuid", builder_device_uuid);
        params.put("device_model", builder_device_model);
        params.put("system_name", builder_system_name);
        params.put("system_version", builder_system_version);
        params.put("os_name", builder_os_name);
        params.put("os_version", builder_os_version);
        params.put("net_type", builder_net_type);
        params.put("app_name", builder_app_name);
        params.put("wj_uid", builder_wj_uid);
        params.put("android_mac_id", builder_android_mac_id);

        // Optional fields are added only when non-empty, using the same test as getSign(), so the
        // signed pairs and the sent parts stay in step.
        if (!TextUtils.isEmpty(LoginUtil.getUserId(context))) {
            params.put("user_base_id", createPartFromString(LoginUtil.getUserId(context)));
        }

        // getAppToken() yields "" when no login result can be read, so a logged-out upload carries
        // no auth_token part.
        if (!TextUtils.isEmpty(getAppToken())) {
            params.put("auth_token", createPartFromString(getAppToken()));
        }

        // Added after every other field is chosen. getSign() rebuilds its own pair list rather
        // than reading this map, so both lists must be edited together.
        params.put("sign", createPartFromString(getSign()));

        return params;
    }

    /**
     * Every text field goes out with the multipart/form-data media type rather than a plain-text
     * type.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
    }

    /**
     * The file name sent is only the last path segment, e.g. "/sdcard/DCIM/a.jpg" is sent as
     * "a.jpg".
     */
    private MultipartBody.Part prepareFilePart(String partName, String imgFilePath) {
        // create RequestBody instance from file
        File file = new File(imgFilePath);
        // OkHttp reads the file when the body is written, not here, so a missing or unreadable
        // path only fails once the upload actually runs.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }


    /**
     * Any exception while reading the stored login result is logged and turns into "", including a
     * NullPointerException when getLoginResult returns null. Callers can then test the token with
     * TextUtils.isEmpty.
     */
    public String getAppToken() {
        String app_token = "";
        try {
            app_token = LoginUtil.getLoginResult(context).getAuth_token();
        } catch (Exception e) {
            JLog.e("RequestParams getAppToken", e.toString());
        }
        return app_token;
    }

    /**
     * Produces the value of the "sign" field: an 8-character slice of an MD5 over the key, a time
     * in seconds and the sorted pairs, followed by that same time.
     */
    private String getSign() {
        // Must hold the same key=value pairs that getPartMap() sends. The order of adding does not
        // matter, because the list is sorted below.
        List<String> paramListString = new ArrayList<String>();
        paramListString.add("imei=" + RunTimeConstant.DEVICE_IMEI);
        paramListString.add("android_id=" + RunTimeConstant.DEVICE_ANDROIDID);
        paramListString.add("wlan_address=" + RunTimeConstant.ANDROID_MAC_ID);
        paramListString.add("app_identifier=" + RunTimeConstant.APP_IDENTIFIER);
        paramListString.add("app_version=" + RunTimeConstant.APP_VERSION);
        paramListString.add("app_server_version=" + RunTimeConstant.SERVER_VERSION);
        paramListString.add("device_uuid=" + RunTimeConstant.DEVICE_IMEI);
        paramListString.add("device_model=" + RunTimeConstant.DEVICE_MODEL);
        paramListString.add("system_name=" + RunTimeConstant.ROM_NAME);
        paramListString.add("system_version=" + RunTimeConstant.ROM_VERSION);
        paramListString.add("os_name=" + RunTimeConstant.MAC_OS);
        paramListString.add("os_version=" + RunTimeConstant.MAC_OS_V);
        paramListString.add("net_type=" + RunTimeConstant.NET_TYPE);
        paramListString.add("app_name=" + RunTimeConstant.APP_NAME);
        paramListString.add("wj_uid=" + LoginUtil.getUserId(context));
        paramListString.add("android_mac_id=" + RunTimeConstant.ANDROID_MAC_ID);

        // user_base_id  auth_token
        if (!TextUtils.isEmpty(LoginUtil.getUserId(context))) {
            paramListString.add("user_base_id=" + LoginUtil.getUserId(context));
        }

        if (!TextUtils.isEmpty(getAppToken())) {
            paramListString.add("auth_token=" + getAppToken());
        }

        // 字典序排序
        Collections.sort(paramListString, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Plain String comparison sorts on the whole "key=value" text, which in effect
                // orders the pairs by key. For example, "android_id=..." comes before
                // "android_mac_id=..." because 'i' < 'm'.
                return lhs.compareTo(rhs);
            }
        });

        // The result is in seconds: local milliseconds plus the SYNCH_TIMESTAMP offset,
        // integer-divided by 1000, plus 15. E.g. 5,999 ms with an offset of 0 gives 5 + 15 = 20,
        // and 5,000 ms with an offset of -2,000 gives 3 + 15 = 18.
        long curTime = ((System.currentTimeMillis() + RunTimeConstant.SYNCH_TIMESTAMP) / 1000) + 15;

        // The hashed text has the form SIGN_KEY&time&pairs, with the sorted pairs joined by '&',
        // e.g. "<key>&20&android_id=...&android_mac_id=...".
        StringBuilder sb = new StringBuilder();
        sb.append(RunTimeConstant.SIGN_KEY).append("&");
        sb.append(curTime).append("&");
        sb.append(HttpHeaderInterceptor.join(paramListString.toArray(), "&"));
        // Uri.decode undoes percent-escapes before hashing, so values are hashed in decoded form.
        // substring(12, 20) keeps 8 characters of the digest and the seconds are appended, e.g.
        // slice "abcdef12" with time 20 gives "abcdef1220".
        return EncryptUtil.encrypt(Uri.decode(sb.toString()), "MD5").substring(12, 20) + curTime;
    }


    /**
     * 常规登录
     *
     * @param params
     * @param subscriber
     */
    public void doNormalLogin(Map<String, String> params, Subscriber<BaseResponse<LoginResult>> subscriber) {
        unsubscribe();
        // Changes the caller's map: afterwards it also holds device_token, so the map must be
        // modifiable, and a reused map keeps that value.
        params.put("device_token", AppInfoSPUtil.getDeviceToken(context.getApplicationContext()));
        subscription = loginApi.doNormalLogin(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 极速登录
     *
     * @param params
     * @param subscriber
     */
    public void doFastLogin(Map<String, String> params, Subscriber<BaseResponse<LoginResult>> subscriber) {
        unsubscribe();
        // Adds the same device_token as doNormalLogin; fast login differs only in the LoginApi
        // endpoint it calls.
        params.put("device_token", AppInfoSPUtil.getDeviceToken(context.getApplicationContext()));
        subscription = loginApi.doFastLogin(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 修改密码
     *
     * @param params
     * @param subscriber
     */
    public void doUpdatePwd(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Overwrites any user_base_id the caller put in params with the id of the logged-in user.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = loginApi.doUpdatePwd(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 登出
     *
     * @param subscriber
     */
    public void userLogout(Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        Map<String, String> params = new HashMap<String, String>();
        // Built fresh here rather than from caller input, identifying both the user and the device
        // token being logged out.
        params.put("user_base_id", LoginUtil.getUserId(context));
        params.put("device_token", AppInfoSPUtil.getDeviceToken(context.getApplicationContext()));
        subscription = loginApi.logout(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 注册
     *
     * @param params
     * @param subscriber
     */
    public void doRegister(Map<String, String> params, Subscriber<BaseResponse<LoginResult>> subscriber) {
        unsubscribe();
        // Sends params unchanged; unlike the login methods it adds no device_token.
        subscription = loginApi.doRegister(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 找回密码
     *
     * @param params
     * @param subscriber
     */
    public void doFindPwd(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Sends params unchanged, adding neither a user id nor a device token.
        subscription = loginApi.doFindPwd(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 修改手机号
     *
     * @param params
     * @param subscriber
     */
    public void doupdatePhone(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Overwrites user_base_id in the caller's map, just as doUpdatePwd does.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = loginApi.doupdatePhone(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    public void doModifyPwd(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Unlike doUpdatePwd, no user_base_id is added; the caller's params are sent exactly as
        // given.
        subscription = loginApi.doModifyPwd(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 第三方登录  qq
     *
     * @param subscriber
     */
    public void loginByQQ(Map<String, String> params, Subscriber<BaseResponse<LoginResult>> subscriber) {
        unsubscribe();
        params.put("device_token", AppInfoSPUtil.getDeviceToken(context.getApplicationContext()));
        // The provider name "qq" is the first argument to loginByThird. loginByWeChat and
        // loginByWeibo pass "weixin" and "weibo" and take the same device_token step.
        subscription = loginApi.loginByThird("qq", params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 第三方登录 wechat
     *
     * @param subscriber
     */
    public void loginByWeChat(Map<String, String> params, Subscriber<BaseResponse<LoginResult>> subscriber) {
        unsubscribe();
        params.put("device_token", AppInfoSPUtil.getDeviceToken(context.getApplicationContext()));
        subscription = loginApi.loginByThird("weixin", params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 第三方登录 weibo
     *
     * @param subscriber
     */
    public void loginByWeibo(Map<String, String> params, Subscriber<BaseResponse<LoginResult>> subscriber) {
        unsubscribe();
        params.put("device_token", AppInfoSPUtil.getDeviceToken(context.getApplicationContext()));
        subscription = loginApi.loginByThird("weibo", params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 第三方绑定到手机
     *
     * @param params
     * @param subscriber
     */
    public void bindPhone(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Overwrites user_base_id in the caller's map with the logged-in user's id before binding.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = loginApi.bindPhone(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void updateUserInfo(HashMap<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Takes a HashMap rather than a Map and, like bindPhone, overwrites user_base_id in it.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = loginApi.updateUserInfo(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
