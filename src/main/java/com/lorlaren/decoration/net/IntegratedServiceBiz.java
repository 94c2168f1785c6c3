/*
 * Runs the app-wide service calls of IntegratedServiceApi and stores their results through
 * AppInfoSPUtil. Every call subscribes on the io scheduler and delivers to the Android main
 * thread, so storing and callbacks happen there. Most calls keep their Subscription in the
 * subscription field inherited from BaseBiz, and each new call overwrites it. Several methods take
 * a Runnable that lets a caller continue once the request ends.
 */
package com.lorlaren.decoration.net;

import android.content.Context;
import android.text.TextUtils;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.bean.AdvertData;
import com.lorlaren.decoration.bean.AppInfo;
import com.lorlaren.decoration.bean.AppUrlInfo;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.FreeServiceInfo;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class IntegratedServiceBiz extends BaseBiz {
	/**
	 * Created once from ServerApiManager in the constructor and reused by every call.
	 */
	private IntegratedServiceApi integratedServiceApi;
	private static volatile IntegratedServiceBiz singleton;

	private IntegratedServiceBiz(Context context) {
		super(context);
		integratedServiceApi = ServerApiManager.getInstance(context).getApi(IntegratedServiceApi.class);
	}

	/**
	 * Double-checked singleton; the first Context passed is the one kept for all later calls.
	 */
	public static IntegratedServiceBiz getInstance(Context context) {
		if (singleton == null) {
			synchronized (IntegratedServiceBiz.class) {
				if (singleton == null)
					singleton = new IntegratedServiceBiz(context);
			}
		}
		return singleton;
	}

	/**
	 * 请求app信息
	 */
	public void fetchAppInfo(final Runnable completeAction) {
		// Not stored in subscription, unlike the other calls in this class.
		integratedServiceApi.fetchAppInfo()
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseResponse<AppInfo>>() {
					@Override
					public void onCompleted() {
						// completeAction runs here and again in onError. Only one of those two
						// terminal events is delivered, so the caller continues once whether the
						// request succeeds or fails.
						if (completeAction != null)
							completeAction.run();
					}

					@Override
					public void onError(Throwable throwable) {
						JLog.e("fetchAppinfo", throwable.toString());
						if (completeAction != null)
							completeAction.run();
					}

					@Override
					public void onNext(BaseResponse<AppInfo> appInfoBaseResponse) {
						// Only a success code stores the data, and the same AppInfo then supplies
						// the analytics base URL.
						if (appInfoBaseResponse.getCode().equals(Constants.RESPONE_SUCCESS)) {
							AppInfoSPUtil.saveAppInfo(context, appInfoBaseResponse.getData());
							AnalyzeAgent.getInstance().setBaseUrl(appInfoBaseResponse.getData().getJa_url());
						}
					}
				});
	}

	/**
	 * 服务网络地址
	 */
	public void fetchRegNote(final Runnable completeAction) {

		// site 1 with type 1 selects this URL; fetchUserPolicy calls the same endpoint with type 2
		// and stores under a different key.
		Map<String, String> params = new HashMap<>();
		params.put("site", "1");
		params.put("type", "1");

		subscription = integratedServiceApi.fetchAppUrl(params)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseResponse<AppUrlInfo>>() {
					@Override
					public void onCompleted() {
						if (completeAction != null)
							completeAction.run();
					}

					@Override
					public void onError(Throwable throwable) {
						JLog.e("fetchAppUrl", throwable.toString());
						if (completeAction != null)
							completeAction.run();
					}

					@Override
					public void onNext(BaseResponse<AppUrlInfo> appUrlBaseResponse) {
						if (appUrlBaseResponse.getCode().equals(Constants.RESPONE_SUCCESS)) {
							AppInfoSPUtil.saveRegNoteInfo(context, appUrlBaseResponse.getData());
						}
					}
				});
	}

	/**
	 * 用户政策
	 */
	public void fetchUserPolicy(final Runnable completeAction) {

		Map<String, String> params = new HashMap<>();
		params.put("site", "1");
		params.put("type", "2");

		subscription = integratedServiceApi.fetchAppUrl(params)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseResponse<AppUrlInfo>>() {
					@Override
					public void onCompleted() {
						if (completeAction != null)
							completeAction.run();
					}

					@Override
					public void onError(Throwable throwable) {
						JLog.e("fetchAppUrl", throwable.toString());
						if (completeAction != null)
							completeAction.run();
					}

					@Override
					public void onNext(BaseResponse<AppUrlInfo> appUrlBaseResponse) {
						if (appUrlBaseResponse.getCode().equals(Constants.RESPONE_SUCCESS)) {
							AppInfoSPUtil.saveUserPolicy(context, appUrlBaseResponse.getData());
						}
					}
				});
	}

	/**
	 * 上传推送token
	 */
	public void uploadPushToken(final String token) {
		//上传token
		Map<String, String> params = new HashMap<>();
		params.put("device_token", token);
		// The response is only logged, and no caller is notified of success or failure.
		subscription = integratedServiceApi.uploadPushToken(params)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseResponse>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable throwable) {
						JLog.e("push token error", throwable.toString());
					}

					@Override
					public void onNext(BaseResponse baseResponse) {
						JLog.e("push token", baseResponse.getDescription());
					}
				});
	}

	public void uploadUserPush(final String token) {
		//上传token
		Map<String, String> params = new HashMap<>();
		params.put("device_token", token);
		// Sends nothing when no user id is stored, so the token is only linked when user_base_id
		// can be sent.
		if (!TextUtils.isEmpty(LoginUtil.getUserId(context))) {
			params.put("user_base_id", LoginUtil.getUserId(context));
			subscription = integratedServiceApi.uploadUserPush(params)
					.subscribeOn(rx.schedulers.Schedulers.io())
					.unsubscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<BaseResponse>() {

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable throwable) {
							JLog.e("push token error", throwable.toString());
						}

						@Override
						public void onNext(BaseResponse baseResponse) {
							JLog.e("push token", baseResponse.getDescription());
						}
					});
		}
	}

	/**
	 * 请求启动广告
	 */
	public void fetchStartingAD(Map<String, String> params, Subscriber<BaseResponse<List<AdvertData>>> subscriber) {
		// The caller's subscriber handles every result; this method only sets the schedulers and
		// keeps the Subscription.
		subscription = integratedServiceApi.fetchStartingAd(params)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}

	/**
	 * 请求响应展示列表
	 */
	public void getModularList() {
		Map<String, String> params = new HashMap<>();
		params.put("pos", "161");
		// Sent without the login check that uploadUserPush makes, and errors are ignored.
		params.put("user_base_id", LoginUtil.getUserId(context));
		subscription = integratedServiceApi.getModularList(params)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseResponse>() {

					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable throwable) {

					}

					@Override
					public void onNext(BaseResponse baseResponse) {
						if (baseResponse.getCode().equals(Constants.RESPONE_SUCCESS)) {
							// The data is untyped, so it is turned back into a JSON string before
							// storing.
							AppInfoSPUtil.saveModular(context, JsonConverter.toJsonString(baseResponse.getData()));
						}
					}
				});
	}

	public void getServiceNum(final Runnable runnable) {
		subscription = integratedServiceApi.getServiceNum()
				.subscribeOn(rx.schedulers.Schedulers.io())
				.unsubscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BaseResponse<FreeServiceInfo>>() {

					@Override
					public void onCompleted() {
						// Unlike fetchAppInfo, the runnable runs only on completion; on error
						// nothing is called.
						if (runnable != null)
						{
							runnable.run();
						}
					}

					@Override
					public void onError(Throwable throwable) {

					}

					@Override
					public void onNext(BaseResponse<FreeServiceInfo> baseResponse) {
						if (baseResponse.getCode().equals(Constants.RESPONE_SUCCESS)) {
							AppInfoSPUtil.saveFreeServiceInfo(context, baseResponse.getData());
						}
					}
				});
	}


}
