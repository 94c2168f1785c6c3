/*
 * Declares Retrofit endpoints for app-wide services: push token registration, app info and URLs,
 * launch adverts, contact details, the modular list and the free service count. Each returns an rx
 * Observable of BaseResponse that emits when subscribed.
 */
package com.lorlaren.decoration.net;

import com.lorlaren.decoration.bean.AdvertData;
import com.lorlaren.decoration.bean.AppInfo;
import com.lorlaren.decoration.bean.AppUrlInfo;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.ContactUsItem;
import com.lorlaren.decoration.bean.FreeServiceInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 综合服务
 */
public interface IntegratedServiceApi {
	/**
	 * Form-encoded, so the map is sent as a FormBody, the body type HttpHeaderInterceptor extends
	 * with device fields and a sign.
	 */
	@FormUrlEncoded
	@POST("raltetor/app/common/firstaccess/store")
	Observable<BaseResponse> uploadPushToken(@FieldMap Map<String, String> body);

	@FormUrlEncoded
	@POST("raltetor/user/app/home/add_user_push")
	Observable<BaseResponse> uploadUserPush(@FieldMap Map<String, String> body);

	@GET("raltetor/app/common/app/get")
	Observable<BaseResponse<AppInfo>> fetchAppInfo();

	/**
	 * 获取地址
	 */
	@GET("raltetor/app/common/app/url")
	Observable<BaseResponse<AppUrlInfo>> fetchAppUrl(@QueryMap Map<String, String> params);

	/**
	 * 启动广告
	 */
	@GET("raltetor/app/common/advertisement/list")
	Observable<BaseResponse<List<AdvertData>>>
	fetchStartingAd(@QueryMap Map<String, String> params);


	/**
	 * 获取联系我们
	 */
	@GET("raltetor/app/common/about/contactus")
	Observable<BaseResponse<List<ContactUsItem>>> fetchContactUsInfo();

	/**
	 * Returns an untyped BaseResponse; IntegratedServiceBiz serialises its data back to JSON
	 * before storing it.
	 */
	@GET("raltetor/app/common/modular/list/v2")
	Observable<BaseResponse> getModularList(@QueryMap Map<String, String> param);

	//-----免费服务 start------------//
	@GET("raltetor/app/common/service/num")
	Observable<BaseResponse<FreeServiceInfo>> getServiceNum();
	//-----免费服务 end------------//
}
