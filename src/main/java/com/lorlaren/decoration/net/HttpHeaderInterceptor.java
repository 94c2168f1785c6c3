/*
 * Rewrites outgoing requests in an OkHttp chain. Form bodies are rebuilt with the original fields
 * plus device, app and login fields and a sign computed over all of them, while other bodies go
 * through as they came. getSign sorts the name=value pairs, prefixes the sign key and a timestamp,
 * hashes the result and keeps a slice of the digest followed by that timestamp; join is the string
 * helper it uses.
 */
package com.lorlaren.decoration.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raltetor.base.common.utils.EncryptUtil;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHeaderInterceptor implements Interceptor {
	private Context context;

	public HttpHeaderInterceptor(Context context) {
		this.context = context;
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		// Fills RunTimeConstant on first use so the device fields below are not read before init.
		if (RunTimeConstant.flagCleanMemoryObj == null)
			RunTimeConstant.init(context);
		Request.Builder builder = request.newBuilder();
		if (request.body() instanceof FormBody) {
			FormBody.Builder bodyBuilder = new FormBody.Builder();
			FormBody formBody = (FormBody) request.body();
			//把原来的参数添加到新构造的body（相当于把原来的key-value复制到新的body）
			for (int i = 0; i < formBody.size(); i++) {
				bodyBuilder.add(formBody.name(i), formBody.value(i));
			}
			bodyBuilder.add("imei", RunTimeConstant.DEVICE_IMEI);
			bodyBuilder.add("android_id", RunTimeConstant.DEVICE_ANDROIDID);
			bodyBuilder.add("wlan_address", RunTimeConstant.ANDROID_MAC_ID);
			bodyBuilder.add("timestamp", String.valueOf(System.currentTimeMillis()));
			bodyBuilder.add("app_identifier", RunTimeConstant.APP_IDENTIFIER);
			bodyBuilder.add("app_version", RunTimeConstant.APP_VERSION);
			bodyBuilder.add("app_server_version", RunTimeConstant.SERVER_VERSION);
			bodyBuilder.add("device_model", RunTimeConstant.DEVICE_MODEL);
			bodyBuilder.add("system_name", RunTimeConstant.ROM_NAME);
			bodyBuilder.add("system_version", RunTimeConstant.ROM_VERSION);
			bodyBuilder.add("os_name", RunTimeConstant.MAC_OS);
			bodyBuilder.add("os_version", RunTimeConstant.MAC_OS_V);
			bodyBuilder.add("net_type", RunTimeConstant.NET_TYPE);
			bodyBuilder.add("app_name", RunTimeConstant.APP_NAME);
			// wj_uid is added only for a logged-in user, and auth_token only when a non-empty
			// token exists.
			if (LoginUtil.isUserLogin(context))
				bodyBuilder.add("wj_uid", LoginUtil.getUserId(context));
			bodyBuilder.add("android_mac_id", RunTimeConstant.ANDROID_MAC_ID);
			bodyBuilder.add("device_uuid", RunTimeConstant.DEVICE_IMEI);
			if (!TextUtils.isEmpty(LoginUtil.getAppToken(context))) {
				bodyBuilder.add("auth_token", LoginUtil.getAppToken(context));
			}
			// Computed over every field added so far, so a field appended after this line would
			// not be covered by the sign.
			bodyBuilder.add("sign", getSign(bodyBuilder.build()));

			builder.method(request.method(), bodyBuilder.build());

		} else if (request.body() instanceof MultipartBody) {

			MultipartBody parts = (MultipartBody) request.body();
			builder.method(request.method(), parts);
		}

		request = builder.build();
		Response response = chain.proceed(request);

		return response;
	}


	private String getSign(FormBody formBody) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < formBody.size(); i++) {
			// The sign field itself and any field whose encoded name is user_update_img are left
			// out of the signed set.
			if (!formBody.name(i).equals("sign") && !formBody.encodedName(i).equals("user_update_img")) {
				list.add(String.format("%s=%s", formBody.name(i), formBody.value(i)));
			}
		}
		Collections.sort(list,
				new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						return s1.compareTo(s2);
					}
				});

		// Seconds, 15 ahead of now; unlike the millisecond timestamp field, this is the value that
		// ends the sign.
		long timestamp = System.currentTimeMillis() / 1000 + 15;
		String temp = RunTimeConstant.SIGN_KEY +
				"&" + timestamp +
				"&" + join(list.toArray(), "&");
		// Example: pairs b=2 and a=1 sort to a=1 then b=2, giving the key followed by &T&a=1&b=2,
		// where T is the timestamp. That string is URL-decoded and MD5-hashed, characters 12 to 19
		// of the digest are kept, and T is appended.
		temp = EncryptUtil.encrypt(Uri.decode(temp), "MD5");
		temp = temp.substring(12, 20);
		temp += timestamp;
		return temp;
	}


	public static String join(Object[] array, String separator) {
		return array == null ? null : join(array, separator, 0, array.length);
	}

	/**
	 * Joins array[startIndex..endIndex-1]. A null array gives null and an empty or reversed range
	 * gives an empty string. Null elements add nothing between separators, so {a, null, c} with &
	 * gives a&&c.
	 */
	public static String join(Object[] array, String separator, int startIndex, int endIndex) {
		if (array == null) {
			return null;
		} else {
			if (separator == null) {
				separator = "";
			}

			int noOfItems = endIndex - startIndex;
			if (noOfItems <= 0) {
				return "";
			} else {
				StringBuilder buf = new StringBuilder(noOfItems * 16);

				for (int i = startIndex; i < endIndex; ++i) {
					if (i > startIndex) {
						buf.append(separator);
					}

					if (array[i] != null) {
						buf.append(array[i]);
					}
				}

				return buf.toString();
			}
		}
	}
}
