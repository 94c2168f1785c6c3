package com.lorlaren.decoration.net;

import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.Province;
import com.lorlaren.decoration.pages.hotcity.CityData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit endpoints for feedback, design applications and city data. Paths are relative to the
 * base URL set in ServerApiManager. Form methods send the map as url-encoded fields, and a null
 * key or value in the map makes Retrofit throw. getCityIdByBaiduCode and getProvinceCity both post
 * to app/index.php.
 */
public interface MineApi {
    /**
     * submit suggestion
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("raltetor/app/common/feedback/store")
    Observable<BaseResponse> submitSuggestion(@FieldMap Map<String, String> params);

    /**
     * get city id by baidu code
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("app/index.php")
    Observable<BaseResponse<City>> getCityIdByBaiduCode(@FieldMap HashMap<String, String> params);

    /**
     * apply design
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("raltetor/app/common/apply/create")
    Observable<BaseResponse> applyDesign(@FieldMap Map<String, String> params);

    /**
     * apply design company
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("raltetor/app/lorlaren/company/appoint")
    Observable<BaseResponse> applyDesignCompany(@FieldMap Map<String, String> params);

    /**
     * 获取省份 以及省份下的城市
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("app/index.php")
    Observable<BaseResponse<List<Province>>> getProvinceCity(@FieldMap Map<String, String> params);

    /**
     * 获取可用 城市信息
     *
     * @return
     */
    @GET("raltetor/app/lorlaren/city/list")
    Observable<BaseResponse<CityData>> getCityList();

}
