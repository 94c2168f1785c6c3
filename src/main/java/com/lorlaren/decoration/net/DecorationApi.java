/*
 * Declares the backend's HTTP endpoints for Retrofit. Each method maps one relative path to an
 * Observable of a BaseResponse wrapping the parsed payload. Most are GETs whose map entries become
 * query parameters through @QueryMap. Three are @FormUrlEncoded POSTs that send their map as a
 * form body instead. Paged results arrive as BaseListResponseData or CaseBaseAttrsList, and single
 * records as the bean itself. DecorationBiz gets an implementation from ServerApiManager and adds
 * scheduling and some fixed parameters on top.
 */
package com.lorlaren.decoration.net;

import com.lorlaren.decoration.bean.AppGuiListBean;
import com.lorlaren.decoration.bean.BaiKeItemBean;
import com.lorlaren.decoration.bean.BaikeColumnBean;
import com.lorlaren.decoration.bean.BaikeIndexBean;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.bean.CaseBaseAttrsList;
import com.lorlaren.decoration.bean.CaseDetailBean;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.ColumnIndex;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.bean.DecorationCalculationResult;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.bean.GuidesItemBean;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.bean.HomeIndexBean;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.bean.LikeUserBean;
import com.lorlaren.decoration.bean.ProductsBean;
import com.lorlaren.decoration.bean.Store;
import com.lorlaren.decoration.bean.TypeBean;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.bean.UserLikeIds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Methods here only describe requests; the returned Observable sends nothing until it is
 * subscribed, which each DecorationBiz wrapper does after choosing schedulers.
 */
public interface DecorationApi {

    /*
     * 公司列表
     */
    @GET("raltetor/app/lorlaren/company/list")
    Observable<BaseResponse<BaseListResponseData<CompanyInfo>>> getCompanyList(@QueryMap Map<String, String> params);

    /*
     * 公司详情
     */
    @GET("raltetor/app/lorlaren/company/get")
    Observable<BaseResponse<CompanyInfo>> getCompanyDetail(@QueryMap Map<String, String> params);

    /*
     * 案例列表
     */
    @GET("raltetor/app/lorlaren/subject/list")
    Observable<BaseResponse<CaseBaseAttrsList<DecorationCase>>> getSubjectList(@QueryMap Map<String, String> params);

    /**
     * Unlike getSubjectList, the similar-case list is parsed as plain BaseListResponseData,
     * without the CaseBaseAttrsList wrapper, so the two results need separate handlers.
     */
    @GET("raltetor/app/lorlaren/subject/similarlylist")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getSimilarlySubjectList(@QueryMap Map<String, String> params);

    /*
     * 图片列表
     */
    @GET("raltetor/app/lorlaren/photo/list")
    Observable<BaseResponse<CaseBaseAttrsList<ImageModel>>> getPhotoList(@QueryMap Map<String, String> params);

    /**
     * Same pairing as the case lists: getPhotoList parses CaseBaseAttrsList, while this
     * similar-photo list parses plain BaseListResponseData of ImageModel.
     */
    @GET("raltetor/app/lorlaren/photo/similarly")
    Observable<BaseResponse<BaseListResponseData<ImageModel>>> getSimilarlyPhotoList(@QueryMap Map<String, String> params);

    /*
     * 图片详情
     */
    @GET("raltetor/app/lorlaren/photo/productlist")
    Observable<BaseResponse<BaseListResponseData<ProductsBean>>> getProductList(@QueryMap Map<String, String> params);

    /**
     * Although it sits beside getProductList, this endpoint's items are parsed as ImageModel, not
     * ProductsBean.
     */
    @GET("raltetor/app/lorlaren/photo/productsimilarlylist")
    Observable<BaseResponse<BaseListResponseData<ImageModel>>> getPhotoProductSimilarlyList(@QueryMap Map<String, String> params);

    /*
     * 收藏案例/图片、取消收藏
     */
    @GET("raltetor/user/app/home/collect/list")
    Observable<BaseResponse<BaseListResponseData<ImageModel>>> getUserPhotoList(@QueryMap Map<String, String> params);

    /**
     * Shares its path with getUserPhotoList, so only the query map tells the server which
     * collection to return. DecorationBiz sends type 1 here and type 2 for photos, and the element
     * type parsed must match the type value sent.
     */
    @GET("raltetor/user/app/home/collect/list")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getUserSubjectList(@QueryMap Map<String, String> params);

    /**
     * Form-encoded POST: the map becomes the request body rather than the query string. The
     * response is a raw BaseResponse, so no typed payload is parsed. DecorationBiz adds
     * user_base_id to the caller's map before calling.
     */
    @FormUrlEncoded
    @POST("raltetor/user/app/home/collect")
    Observable<BaseResponse> operateUserFavoriteList(@FieldMap Map<String, String> params);

    /*
     * 商品列表
     */
    @GET("raltetor/app/lorlaren/photo/list")
    Observable<BaseResponse<BaseListResponseData<DecorationCase>>> getGoodsList(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/designer/list")
    Observable<BaseResponse<BaseListResponseData<DesignerDetail>>> getDesignerList(@QueryMap Map<String, String> params);

    /*
     * 我的装修流程
     */

    @GET("raltetor/app/lorlaren/story/index")
    Observable<BaseResponse<List<ColumnIndex>>> getStoryIndex(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/story/list")
    Observable<BaseResponse<BaseListResponseData<GuidesItemBean>>> getStoryList(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/story/icon/list")
    Observable<BaseResponse<List<GuidesSubIconBean>>> getStoryIconList(@QueryMap Map<String, String> params);


    /*
     * 装修百科
     */
    @GET("raltetor/app/lorlaren/baike/index")
    Observable<BaseResponse<BaikeIndexBean>> getBaikeIndex(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/baike/icon/list")
    Observable<BaseResponse<List<BaikeColumnBean>>> getBaikeIcon(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/baike/column")
    Observable<BaseResponse<List<TypeList>>> getBaikeColumn(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/baike/list")
    Observable<BaseResponse<BaseListResponseData<BaiKeItemBean>>> getBaikeList(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/column/list")
    Observable<BaseResponse<List<TypeList>>> getColumnList(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/designer/get")
    Observable<BaseResponse<DesignerDetail>> getDesignerDetail(@QueryMap Map<String, String> params);

    /**
     * Declared with HashMap, not Map, so callers going through DecorationBiz must build a HashMap.
     */
    @GET("raltetor/app/lorlaren/company/store/list")
    Observable<BaseResponse<BaseListResponseData<Store>>> getCompanyStoreList(@QueryMap HashMap<String, String> params);

    @GET("raltetor/app/lorlaren/index")
    Observable<BaseResponse<HomeIndexBean>> getLorlarenIndex(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/building/list")
    Observable<BaseResponse<BaseListResponseData<BuildingCaseBean>>> getBuildingList(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/subject/get")
    Observable<BaseResponse<CaseDetailBean>> getSubjectInfo(@QueryMap Map<String, String> params);

    /**
     * DecorationBiz sends a single baidu_city_id entry and reads the matching City from the
     * response.
     */
    @GET("raltetor/app/common/city/locate")
    Observable<BaseResponse<City>> getCityIdBtBaiduCode(@QueryMap HashMap<String, String> params);

    /**
     * A GET whose body is read only as a raw BaseResponse; DecorationBiz adds user_base_id to the
     * caller's map first.
     */
    @GET("raltetor/app/lorlaren/subject/favorite")
    Observable<BaseResponse> getSubjectFavorite(@QueryMap Map<String, String> params);

    /**
     * Same path as getUserFavoriteIds below; the two differ only in how the response is parsed, as
     * a page of LikeUserBean here and as one UserLikeIds object there.
     */
    @GET("raltetor/app/lorlaren/subject/favorite/userlist")
    Observable<BaseResponse<BaseListResponseData<LikeUserBean>>> getFavoriteUserlist(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/photo/attr")
    Observable<BaseResponse<List<TypeBean>>> getPhotoAttr(@QueryMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/subject/attr")
    Observable<BaseResponse<List<TypeBean>>> getCaseAttr(@QueryMap Map<String, String> params);

    /**
     * Form-encoded POST, so the calculator inputs travel in the body; the parameter is a HashMap,
     * as for getCompanyStoreList.
     */
    @FormUrlEncoded
    @POST("raltetor/app/common/apply/calculator")
    Observable<BaseResponse<DecorationCalculationResult>> getDecotaionCalculateResult(@FieldMap HashMap<String, String> params);

    @GET("raltetor/app/lorlaren/guidepage/dict/get")
    Observable<BaseResponse<AppGuiListBean>> getAppGuide(@QueryMap Map<String, String> params);

    /**
     * Form-encoded POST answered with a raw BaseResponse, so no typed payload is parsed.
     */
    @FormUrlEncoded
    @POST("raltetor/app/lorlaren/guidelog/save")
    Observable<BaseResponse> saveAppGuide(@FieldMap Map<String, String> params);

    @GET("raltetor/app/lorlaren/subject/favorite/userlist")
    Observable<BaseResponse<UserLikeIds>> getUserFavoriteIds(@QueryMap Map<String, String> params);
}
