/*
 * Caches app-level server data in the private SharedPreferences file "appinfo_sp". It holds app
 * info, registration and policy URL info, a service list, the starting ad, module JSON, the open
 * time, free-service info and a device token. Most object values are stored as JSON via
 * JsonConverter and parsed back on read. Getters swallow exceptions and fall back to null, an
 * empty value or a default, so callers get no errors from corrupt entries. deleteAll wipes every
 * key in this file at once.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.AdvertData;
import com.lorlaren.decoration.bean.AppInfo;
import com.lorlaren.decoration.bean.AppUrlInfo;
import com.lorlaren.decoration.bean.FreeServiceInfo;
import com.lorlaren.decoration.bean.ModularBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppInfoSPUtil {

	private static String APPINFO_SP = "appinfo_sp";
	private static String APPINFO_KEY = "appinfo_key";
	private static String ERGINFO_KEY = "reginfo_key";
	private static String SERVICEINFO_KEY = "serviceinfo_key";
	private static String AD_KEY = "ad_key";
	private static String RECOMMEND_AD_KEY = "recommend_ad_key";
	private static String OPENTIME_KEY = "opentime_key";
	private static String DEVICETOKEN_KEY = "devicetoken_key";
	private static final String MODULAR_KEY = "modular_key";
	private static final String USER_POLICY_KEY = "policyinfo_key";
	private static final String FREE_SERVICE_KEY = "freeservice_key";

	/**
	 * Clears every key in "appinfo_sp" in one commit; other preference files are not affected.
	 */
	public static void deleteAll(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}

	public static void saveAppInfo(Context context, AppInfo appInfo) {
		if (appInfo != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(APPINFO_KEY, JsonConverter.toJsonString(appInfo));
			edit.commit();
		}
	}

	public static AppInfo getAppInfo(Context context) {
		AppInfo appInfo = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			// Unlike the other getters, the default here is null rather than an empty string; any
			// parse exception is silently ignored.
			String json = sp.getString(APPINFO_KEY, null);
			appInfo = JsonConverter.parseObjectFromJsonString(json,
					AppInfo.class);
		} catch (Exception e) {
		}
		// When nothing usable was read, a fresh AppInfo with a fixed telephone number is returned,
		// so this method never returns null.
		if (appInfo == null) {
			appInfo = new AppInfo();
			appInfo.setApp_tel("12300000000");
		}
		return appInfo;
	}

	public static void saveRegNoteInfo(Context context, AppUrlInfo params) {
		if (params != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			// The registration info is stored under ERGINFO_KEY, whose stored name is
			// "reginfo_key".
			edit.putString(ERGINFO_KEY, JsonConverter.toJsonString(params));
			edit.commit();
		}
	}

	public static AppUrlInfo getRegInfo(Context context) {
		AppUrlInfo params = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			String json = sp.getString(ERGINFO_KEY, "");
			params = JsonConverter.parseObjectFromJsonString(json,
					AppUrlInfo.class);
		} catch (Exception e) {
		}
		return params;
	}

	public static void saveServiceInfo(Context context,
			List<ServiceInfo> serviceInfos) {
		if (serviceInfos != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(SERVICEINFO_KEY,
					JsonConverter.toJsonString(serviceInfos));
			edit.commit();
		}
	}

	public static List<ServiceInfo> getServiceInfo(Context context) {
		List<ServiceInfo> serviceInfos;
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			String serviceInfo = sp.getString(SERVICEINFO_KEY, "");
			serviceInfos = JsonConverter.parseListFromJsonString(serviceInfo,
					ServiceInfo.class);
		} catch (Exception e) {
			// Only an exception yields an empty list; otherwise the method returns whatever
			// parseListFromJsonString produced.
			serviceInfos = new ArrayList<ServiceInfo>();
		}
		return serviceInfos;
	}

	public static void saveStartingAD(Context context, AdvertData adData) {
		if (adData != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(AD_KEY, JsonConverter.toJsonString(adData));
			edit.commit();
		}
	}

	public static AdvertData getStartingAD(Context context) {
		AdvertData adData = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			String json = sp.getString(AD_KEY, "");
			adData = JsonConverter.parseObjectFromJsonString(json,
					AdvertData.class);
		} catch (Exception e) {
		}
		return adData;
	}

	public static void saveModular(Context context, String jsonString) {
		// Null, empty or very short strings of fewer than 5 characters are ignored, so the
		// previously cached module JSON survives a blank response.
		if (!TextUtils.isEmpty(jsonString) && jsonString.length() >= 5) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(MODULAR_KEY, jsonString);
			edit.commit();
		}
	}

	/**
	 * The stored JSON is an object keyed by module type. This method extracts the value under the
	 * given type and parses it as a ModularBean list.
	 */
	public static List<ModularBean> getModular(Context context, String type) {
		List<ModularBean> homeData = new ArrayList<ModularBean>();
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			String json = sp.getString(MODULAR_KEY, "");
			// An empty or invalid stored string makes the JSONObject constructor throw. So does a
			// missing type key in getString. Either error is logged, and the empty list created
			// above is returned.
			JSONObject jsonObj = new JSONObject(json);
			homeData = JsonConverter.parseListFromJsonString(jsonObj.getString(
					type).toString(), ModularBean.class);
		} catch (Exception e) {
			JLog.e("SPUtilModular", e.toString());
		}
		return homeData;
	}

	public static void saveAppOpenTime(Context context, Long openTime) {
		// A null Long is skipped instead of being unboxed into putLong.
		if (openTime != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong(OPENTIME_KEY, openTime);
			edit.commit();
		}
	}

	public static Long getAppOpenTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
				Context.MODE_PRIVATE);
		// Returns 0 when no open time has been saved.
		return sp.getLong(OPENTIME_KEY, 0L);
	}

	/**
	 * 保存用户协议信息
	 * 
	 * @param context
	 * @param params
	 *            用户协议网站
	 */
	public static void saveUserPolicy(Context context, AppUrlInfo params) {
		if (params != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(USER_POLICY_KEY, JsonConverter.toJsonString(params));
			edit.commit();
		}
	}

	public static AppUrlInfo getPolicyInfo(Context context) {
		AppUrlInfo params = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			// Stored under its own key, separate from the registration info, even though both use
			// AppUrlInfo.
			String json = sp.getString(USER_POLICY_KEY, "");
			params = JsonConverter.parseObjectFromJsonString(json,
					AppUrlInfo.class);
		} catch (Exception e) {
		}
		return params;
	}

	/**
	 * 保存免费服务信息
	 * 
	 * @param context
	 * @param params
	 */
	public static void saveFreeServiceInfo(Context context,
			FreeServiceInfo params) {
		if (params != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(FREE_SERVICE_KEY, JsonConverter.toJsonString(params));
			edit.commit();
		}
	}

	public static FreeServiceInfo getFreeServiceInfo(Context context) {
		FreeServiceInfo params = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			String json = sp.getString(FREE_SERVICE_KEY, "");
			params = JsonConverter.parseObjectFromJsonString(json,
					FreeServiceInfo.class);
		} catch (Exception e) {
		}
		return params;
	}

	/**
	 * 保存device token
	 * 
	 * @param context
	 * @param params
	 */
	public static void saveDeviceToken(Context context, String params) {
		// An empty token is still saved; only null is rejected.
		if (params != null) {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(DEVICETOKEN_KEY, params);
			edit.commit();
		}
	}

	public static String getDeviceToken(Context context) {
		String params = "";
		try {
			SharedPreferences sp = context.getSharedPreferences(APPINFO_SP,
					Context.MODE_PRIVATE);
			// Returns an empty string, never null, when no token is stored.
			params = sp.getString(DEVICETOKEN_KEY, "");
		} catch (Exception e) {
		}
		return params;
	}
}
