/*
 * Declares Retrofit endpoints for accounts: fast, normal and third-party login, verification
 * codes, registration, profile and password changes, logout, user info and image uploads. Form
 * calls send their map as fields, which HttpHeaderInterceptor extends and signs. Multipart calls
 * send a map of named parts plus, for some, one extra file part, and those bodies pass through the
 * interceptor without added fields or a sign.
 */
package com.lorlaren.decoration.net;

import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.LoginResult;
import com.lorlaren.decoration.bean.UpLoadPhotoBean;
import com.lorlaren.decoration.bean.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface LoginApi {

	/**
	 * fastlogin
	 */
	@FormUrlEncoded
	@POST("raltetor/user/app/fast_login")
	Observable<BaseResponse<LoginResult>> doFastLogin(@FieldMap Map<String, String> fields);




	/**
	 * 普通登陆
	 */
	@FormUrlEncoded
	@POST("raltetor/user/app/login")
	Observable<BaseResponse<LoginResult>> doNormalLogin(@FieldMap Map<String, String> fields);

	/**
	 * login_type is substituted into the path, so each third-party provider has its own URL under
	 * the same form fields.
	 */
	@FormUrlEncoded
	@POST("raltetor/user/app/login/{login_type}")
	Observable<BaseResponse<LoginResult>> loginByThird(
			@Path("login_type") String loginType,
			@FieldMap Map<String, String> fields);

	/**
	 * 获取验证码
	 */
	@FormUrlEncoded
	@POST("raltetor/app/common/get_tel_code")
	Observable<BaseResponse> getTelcode(@FieldMap Map<String, String> fields);


	/**
	 * 注册
	 */
	@FormUrlEncoded
	@POST("raltetor/user/app/register")
	Observable<BaseResponse<LoginResult>> doRegister(@FieldMap Map<String, String> fields);

	/**
	 * 更新用户
	 */

	@FormUrlEncoded
	@POST("raltetor/user/app/home/updateinfo")
	Observable<BaseResponse> updateUserInfo(@FieldMap HashMap<String, String> fields);

	/**
	 * 退出登录
	 */
	@FormUrlEncoded
	@POST("raltetor/user/app/login_out")
	Observable<BaseResponse> logout(@FieldMap Map<String, String> fields);


	/**
	 * 找回密码
	 */
	@FormUrlEncoded
	@POST("raltetor/user/app/find_pwd")
	Observable<BaseResponse> doFindPwd(@FieldMap Map<String, String> fields);


	/**
	 * GET with the map as query parameters; HttpHeaderInterceptor adds nothing to such bodiless
	 * requests.
	 */
	@GET("raltetor/user/app/home/get_user_info")
	Observable<BaseResponse<UserInfo>> getUserInfo(@QueryMap Map<String, String> fields);

	/**
	 * 上传图片
	 */
	@Multipart
	@POST("raltetor/app/common/upload")
	Observable<BaseResponse<List<UpLoadPhotoBean>>> uploadFile(
			@PartMap Map<String, RequestBody> imgMap);


	/**
	 * 上传图片
	 */
	@Multipart
	@POST("raltetor/app/common/upload")
	Observable<BaseResponse<List<UpLoadPhotoBean>>> updateImg(
			@PartMap Map<String, RequestBody> imgMap, @Part MultipartBody.Part body);

	/**
	 * 上传用户头像
	 */
	@Multipart
	@POST("raltetor/user/app/home/uploadimgfile")
	Observable<BaseResponse> updateUserImg(
			@PartMap Map<String, RequestBody> imgMap, @Part MultipartBody.Part body);

	/**
	 * Same path as doupdatePhone; both send their map as form fields.
	 */
	@FormUrlEncoded
	@POST("raltetor/user/app/home/update_phone")
	Observable<BaseResponse> bindPhone(
			@FieldMap Map<String, String> fields);

    /**
     * Posts to the same find_pwd path as doFindPwd, so the two differ only in the fields callers
     * put in the map.
     */
    @FormUrlEncoded
    @POST("raltetor/user/app/find_pwd")
    Observable<BaseResponse> doModifyPwd(
            @FieldMap Map<String, String> fields);

	/**
	 * 修改密码
	 */

	@FormUrlEncoded
	@POST("raltetor/user/app/home/update_pwd")
	Observable<BaseResponse> doUpdatePwd(@FieldMap Map<String, String> fields);


	/**
	 * 修改手机
	 */

	@FormUrlEncoded
	@POST("raltetor/user/app/home/update_phone")
	Observable<BaseResponse> doupdatePhone(@FieldMap Map<String, String> fields);

}
