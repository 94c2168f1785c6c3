/*
 * Sends files to the server through loginApi as multipart requests, with the network work on an IO
 * thread and results delivered to the caller's Subscriber on the Android main thread. Both public
 * methods build the same part map: fixed device and app fields from RunTimeConstant, user id and
 * token from LoginUtil, the caller's vals, and a sign part that getSign computes over the same
 * name=value pairs. updateImg sends its one file as a separate part named file, while uploadFile
 * puts every file into the map itself. Each call first calls unsubscribe() and then overwrites the
 * subscription field with the new request.
 */
package com.lorlaren.decoration.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raltetor.base.common.utils.EncryptUtil;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.UpLoadPhotoBean;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class UploadFileBiz extends BaseBiz {

    /**
     * Media type given to every part, text fields and file bodies alike, so no file is labelled
     * with its real content type.
     */
    public static final String MULTIPART_FORM_DATA = "multipart/form-data";

    /**
     * Service interface fetched once per instance from the shared ServerApiManager; both uploads
     * go through it.
     */
    private LoginApi loginApi;

    public UploadFileBiz(Context context) {
        super(context);
        loginApi = ServerApiManager.getInstance(context).getApi(LoginApi.class);
    }

    /**
     * Uploads the single file at filePath as a form part named file, with the file's own name as
     * its filename, together with the common fields. vals must be non-null, because getPartMap and
     * getSign both iterate over it.
     */
    public void updateImg(Map<String, String> vals, String filePath, Subscriber<BaseResponse<List<UpLoadPhotoBean>>> subscriber) {
        unsubscribe();
        // Null is passed so the map holds no files and the file travels only in the part from
        // prepareFilePart. The subscriber is called back on the main thread, so it may touch
        // views.
        subscription = loginApi.updateImg(getPartMap(vals, null), prepareFilePart("file", filePath))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Uploads every path in filePath in one request, each as a map entry under the file[] name. An
     * empty list sends only the text fields and sign, and a null list is handled the same way.
     */
    public void uploadFile(Map<String, String> vals, List<String> filePath, Subscriber<BaseResponse<List<UpLoadPhotoBean>>> subscriber) {
        unsubscribe();
        subscription = loginApi.uploadFile(getPartMap(vals, filePath))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Builds the name-to-body map for a multipart request. Fixed fields go in first, then vals,
     * then files, then sign. So a vals key equal to a fixed name such as imei replaces that
     * field's body, while sign always holds the computed value. Keep the fields added here in step
     * with the pairs getSign hashes.
     */
    private Map<String, RequestBody> getPartMap(Map<String, String> vals, List<String> filePath) {
        Map<String, RequestBody> map = new HashMap<>();

        RequestBody appIdentifierPart = createPartFromString(RunTimeConstant.APP_IDENTIFIER);
        RequestBody appVersionPart = createPartFromString(RunTimeConstant.APP_VERSION);
        RequestBody appServerVersionPart = createPartFromString(RunTimeConstant.SERVER_VERSION);
        // device_uuid is filled from DEVICE_IMEI, the same value as the imei field, and getSign
        // uses the same pairing.
        RequestBody deviceUuidPart = createPartFromString(RunTimeConstant.DEVICE_IMEI);
        RequestBody androidIdentifierPart = createPartFromString(RunTimeConstant.ANDROID_MAC_ID);

        // wj_uid is always sent, even when the user id is empty; user_base_id below is added only
        // when the id is not empty.
        RequestBody wjUidPart = createPartFromString(LoginUtil.getUserId(context));

        RequestBody deviceModelPart = createPartFromString(RunTimeConstant.DEVICE_MODEL);
        RequestBody systemNamePart = createPartFromString(RunTimeConstant.ROM_NAME);
        RequestBody systemVersionPart = createPartFromString(RunTimeConstant.ROM_VERSION);
        RequestBody osNamePart = createPartFromString(RunTimeConstant.MAC_OS);
        RequestBody osVersionPart = createPartFromString(RunTimeConstant.MAC_OS_V);
        RequestBody netTypePart = createPartFromString(RunTimeConstant.NET_TYPE);
        RequestBody appNamePart = createPartFromString(RunTimeConstant.APP_NAME);
        RequestBody imeiPart = createPartFromString(RunTimeConstant.DEVICE_IMEI);
        RequestBody deviceAndroidId = createPartFromString(RunTimeConstant.DEVICE_ANDROIDID);
        RequestBody wlanAddress = createPartFromString(RunTimeConstant.ANDROID_MAC_ID);

        map.put("imei", imeiPart);
        map.put("android_id", deviceAndroidId);
        map.put("wlan_address", wlanAddress);
        map.put("app_identifier", appIdentifierPart);
        map.put("app_version", appVersionPart);
        map.put("app_server_version", appServerVersionPart);
        map.put("device_uuid", deviceUuidPart);
        map.put("android_mac_id", androidIdentifierPart);
        map.put("wj_uid", wjUidPart);
        map.put("device_model", deviceModelPart);
        map.put("system_name", systemNamePart);
        map.put("system_version", systemVersionPart);
        map.put("os_name", osNamePart);
        map.put("os_version", osVersionPart);
        map.put("net_type", netTypePart);
        map.put("app_name", appNamePart);
        // Optional fields are sent only when non-empty. getSign applies the same tests, so the
        // signed pairs line up with the sent parts.
        if (!TextUtils.isEmpty(LoginUtil.getUserId(context))) {
            map.put("user_base_id", createPartFromString(LoginUtil.getUserId(context)));
        }
        if (!TextUtils.isEmpty(LoginUtil.getAppToken(context))) {
            map.put("auth_token", createPartFromString(LoginUtil.getAppToken(context)));
        }
        // Entries of vals whose value is null are skipped here and in getSign alike, so they are
        // neither sent nor signed.
        Iterator<String> iterator = vals.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (vals.get(key) != null) {
                map.put(key, createPartFromString(vals.get(key)));
            }
        }

        if (filePath != null) {
            for (String url : filePath) {
                File file = new File(url);
                RequestBody requestBody = RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file);
                // The key is shaped to close the quoted part name and add a filename attribute
                // when it is written into the form-data header. For example, a.jpg gives the name
                // file[] with the filename a.jpg. Two paths with the same file name produce the
                // same key, so only the last one is kept.
                map.put("file[]\"; filename=\"" + file.getName(), requestBody);
            }
        }

        // Put last, so no vals entry named sign can replace it.
        map.put("sign", createPartFromString(getSign(vals)));

        return map;
    }


    private RequestBody createPartFromString(String body) {
        return RequestBody.create(
                MediaType.parse(MULTIPART_FORM_DATA), body);
    }

    /**
     * Builds one form part with the given field name and the file's name as its filename; the text
     * fields for this request come from getPartMap instead.
     */
    private MultipartBody.Part prepareFilePart(String fileName, String url) {
        File file = new File(url);
        RequestBody requestBody = RequestBody.create(MediaType.parse(MULTIPART_FORM_DATA), file);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData(fileName, file.getName(), requestBody);
        return body;
    }

    /**
     * Collects every name=value pair that getPartMap sends (except files and sign), sorts them and
     * joins them with &. It then adds SIGN_KEY and a timestamp in front, URI-decodes the string
     * and hashes it with MD5 through EncryptUtil. The result is characters 12 to 19 of the digest
     * string followed by the timestamp.
     */
    private String getSign(Map<String, String> vals) {
        List<String> list = new ArrayList();

        list.add("imei=" + RunTimeConstant.DEVICE_IMEI);
        list.add("android_id=" + RunTimeConstant.DEVICE_ANDROIDID);
        list.add("wlan_address=" + RunTimeConstant.ANDROID_MAC_ID);
        list.add("app_identifier=" + RunTimeConstant.APP_IDENTIFIER);
        list.add("app_version=" + RunTimeConstant.APP_VERSION);
        list.add("app_server_version=" + RunTimeConstant.SERVER_VERSION);
        list.add("device_uuid=" + RunTimeConstant.DEVICE_IMEI);
        list.add("android_mac_id=" + RunTimeConstant.ANDROID_MAC_ID);
        list.add("wj_uid=" + LoginUtil.getUserId(context));
        list.add("device_model=" + RunTimeConstant.DEVICE_MODEL);
        list.add("system_name=" + RunTimeConstant.ROM_NAME);
        list.add("system_version=" + RunTimeConstant.ROM_VERSION);
        list.add("os_name=" + RunTimeConstant.MAC_OS);
        list.add("os_version=" + RunTimeConstant.MAC_OS_V);
        list.add("net_type=" + RunTimeConstant.NET_TYPE);
        list.add("app_name=" + RunTimeConstant.APP_NAME);
        if (!TextUtils.isEmpty(LoginUtil.getUserId(context))) {
            list.add("user_base_id=" + LoginUtil.getUserId(context));
        }
        if (!TextUtils.isEmpty(LoginUtil.getAppToken(context))) {
            list.add("auth_token=" + LoginUtil.getAppToken(context));
        }
        Iterator<String> iterator = vals.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (vals.get(key) != null) {
                list.add(key + "=" + vals.get(key));
            }
        }
        // Sorting makes the joined string independent of the HashMap order of vals. Comparison is
        // by UTF-16 code unit, so uppercase names sort before lowercase ones, for example Z=1
        // before a=1.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String left, String right) {
                return left.compareTo(right);
            }
        });
        // 秒级时间戳，另加 15 秒
        long curTimestamp = (System.currentTimeMillis() + RunTimeConstant.SYNCH_TIMESTAMP)
                / 1000 + 15;
        // Example: with currentTimeMillis at 1,000,000 and SYNCH_TIMESTAMP at 2,000, integer
        // division gives 1,002 seconds, and adding 15 makes 1,017. The string built below is then
        // SIGN_KEY&1017&app_identifier=...&... in sorted order.
        StringBuilder signBuilder = new StringBuilder();
        signBuilder.append(RunTimeConstant.SIGN_KEY);
        signBuilder.append("&");
        signBuilder.append(curTimestamp);
        signBuilder.append("&");
        signBuilder.append(HttpHeaderInterceptor.join(list.toArray(), "&"));
        // Uri.decode turns percent escapes in any value back into characters before hashing. So
        // a%20b in vals is signed as "a b", while its part still carries a%20b.
        String sign = EncryptUtil.encrypt(Uri.decode(signBuilder.toString()), "MD5");
        // substring(12, 20) needs a digest string at least 20 characters long. For timestamp 1017
        // the result is those 8 characters followed by 1017.
        return sign.substring(12, 20) + curTimestamp;
    }
}
