/*
 * Runs each DecorationApi request on RxJava's io scheduler and delivers the result to the caller's
 * Subscriber on the Android main thread. Each call stores its Subscription in the subscription
 * field from BaseBiz, replacing the one held before. One lazily created instance is shared. Some
 * methods add parameters before sending: user_base_id from LoginUtil, a fixed type code, or an id.
 * Two methods consume responses themselves. getUserFavoriteIds copies favourite photo and case ids
 * into PhotoLoveSPUtil and SubjectLoveSPUtil. The one-argument getCityIdBtBaiduCode saves the
 * located city and posts a CityChoice on EventBus.
 */
package com.lorlaren.decoration.net;

import android.content.Context;
import android.text.TextUtils;

import com.lorlaren.decoration.event.CityChoice;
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
import com.lorlaren.decoration.pages.hotcity.LocateState;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.PhotoLoveSPUtil;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class DecorationBiz extends BaseBiz {

    /**
     * Built once in the constructor and used by every request method; the instance itself comes
     * from ServerApiManager.
     */
    private DecorationApi decorationApi;

    /**
     * Volatile so that a thread seeing a non-null value also sees a fully constructed object,
     * which the unlocked first check in getInstance relies on.
     */
    private static volatile DecorationBiz singleton;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private DecorationBiz(Context context) {
        super(context);
        decorationApi = ServerApiManager.getInstance(context).getApi(DecorationApi.class);
    }

    /**
     * Only the Context passed on the first call reaches the constructor. Later calls return the
     * same object and ignore their argument.
     */
    public static DecorationBiz getInstance(Context context) {
        if (singleton == null) {
            synchronized (DecorationBiz.class) {
                // Checked again under the lock because two threads can both pass the first check;
                // without this each would construct its own instance.
                if (singleton == null) {
                    singleton = new DecorationBiz(context);
                }
            }
        }
        return singleton;
    }

    /*
     * 公司列表
     */
    public void getCompanyList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<CompanyInfo>>> callback) {
        // subscribeOn(io) runs the HTTP call off the main thread, and unsubscribeOn(io) keeps
        // cancellation work there too. observeOn(mainThread) delivers onNext, onError and
        // onCompleted on the main thread, so callbacks can update views. subscribe starts the
        // request. Its Subscription overwrites the field, so only the latest request made through
        // this instance can be cancelled by it. Every wrapper below repeats this chain.
        subscription = decorationApi.getCompanyList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /*
     * 公司详情
     */
    public void getCompanyDetail(String id, Subscriber<BaseResponse<CompanyInfo>> callback) {
        // The map holds only the id, so callers cannot pass extra query parameters here.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        subscription = decorationApi.getCompanyDetail(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /*
     * 案例列表
     */
    public void getSubjectList(Map<String, String> params, Subscriber<BaseResponse<CaseBaseAttrsList<DecorationCase>>> callback) {
        subscription = decorationApi.getSubjectList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getSimilarlySubjectList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<DecorationCase>>> callback) {
        subscription = decorationApi.getSimilarlySubjectList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /*
     * 图片列表
     */
    public void getPhotoList(Map<String, String> params, Subscriber<BaseResponse<CaseBaseAttrsList<ImageModel>>> callback) {
        subscription = decorationApi.getPhotoList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getSimilarlyPhotoList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<ImageModel>>> callback) {
        subscription = decorationApi.getSimilarlyPhotoList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /*
     * 图片详情
     */
    public void getProductList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<ProductsBean>>> callback) {
        subscription = decorationApi.getProductList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getPhotoProductSimilarlyList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<ImageModel>>> callback) {
        subscription = decorationApi.getPhotoProductSimilarlyList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * 图片收藏
     * @param callback
     */
    public void getUserPhotoList(Subscriber<BaseResponse<BaseListResponseData<ImageModel>>> callback) {
        Map<String, String> params = new HashMap<>();
        // On the shared collect/list path, type 2 selects photo favourites, which matches the
        // ImageModel element type. The user id is read from LoginUtil at call time, not cached.
        params.put("user_base_id", LoginUtil.getUserId(context));
        params.put("type", "2");
        subscription = decorationApi.getUserPhotoList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * 案例收藏
     * @param callback
     */
    public void getUserSubjectList(Subscriber<BaseResponse<BaseListResponseData<DecorationCase>>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("user_base_id", LoginUtil.getUserId(context));
        // Type 1 selects case favourites, matching the DecorationCase element type.
        params.put("type", "1");
        subscription = decorationApi.getUserSubjectList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * 请求案例、图片收藏，存ID
     */
    public void getUserFavoriteIds() {
        // Both requests start at once and run independently, so either may finish first. Because
        // each helper assigns subscription, the field holds the case-list subscription once this
        // method returns.
        getUserPhotoList(new Subscriber<BaseResponse<BaseListResponseData<ImageModel>>>() {
            @Override
            public void onCompleted() {

            }

            // A failed request changes nothing in the stored ids.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<ImageModel>> response) {
                // Ids are stored only when the code equals Constants.RESPONE_SUCCESS, and are only
                // added, one at a time. Nothing in this method removes ids already stored. For
                // example, if the list holds photos with ids 7 and 9, putOnePhoto runs twice.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    for (ImageModel imageModel : response.getData().getList()) {
                        PhotoLoveSPUtil.putOnePhoto(context, imageModel.getId());
                    }
                }
            }
        });
        getUserSubjectList(new Subscriber<BaseResponse<BaseListResponseData<DecorationCase>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse<BaseListResponseData<DecorationCase>> response) {
                // Same rule as the photo list: on success each case id is added through
                // SubjectLoveSPUtil.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    for (DecorationCase decorationCase : response.getData().getList()) {
                        SubjectLoveSPUtil.putOneSubject(context, decorationCase.getId());
                    }
                }
            }
        });
    }

    /**
     * 添加/取消图片、案例收藏
     * @param params
     * @param callback
     */
    public void operateUserFavoriteList(Map<String, String> params, Subscriber<BaseResponse> callback) {
        // Writes into the caller's map, so the map must be mutable, and any user_base_id the
        // caller put there is replaced by LoginUtil's value.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = decorationApi.operateUserFavoriteList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /*
     * 商品列表
     */
    public void getGoodsList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<DecorationCase>>> callback) {
        // Requests the same path as getPhotoList but parses the items as DecorationCase.
        subscription = decorationApi.getGoodsList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getDesignerList(HashMap<String, String> params, Subscriber<BaseResponse<BaseListResponseData<DesignerDetail>>> callback) {
        subscription = decorationApi.getDesignerList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getStoryIndex(Map<String, String> params, Subscriber<BaseResponse<List<ColumnIndex>>> callback) {
        subscription = decorationApi.getStoryIndex(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getStoryList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<GuidesItemBean>>> callback) {
        subscription = decorationApi.getStoryList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getBaikeIndex(Map<String, String> params, Subscriber<BaseResponse<BaikeIndexBean>> callback) {
        subscription = decorationApi.getBaikeIndex(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getColumnList(Map<String, String> params, Subscriber<BaseResponse<List<TypeList>>> callback) {
        subscription = decorationApi.getColumnList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getDesignerDetail(String id, Subscriber<BaseResponse<DesignerDetail>> callback) {
        // As in getCompanyDetail, the request carries only the id.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        subscription = decorationApi.getDesignerDetail(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getCompanyStoreList(HashMap<String, String> params, Subscriber<BaseResponse<BaseListResponseData<Store>>> callback) {
        subscription = decorationApi.getCompanyStoreList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getStoryIconList(Map<String, String> params, Subscriber<BaseResponse<List<GuidesSubIconBean>>> callback) {
        subscription = decorationApi.getStoryIconList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getBaikeIcon(Map<String, String> params, Subscriber<BaseResponse<List<BaikeColumnBean>>> callback) {
        subscription = decorationApi.getBaikeIcon(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getBaikeColumn(Map<String, String> params, Subscriber<BaseResponse<List<TypeList>>> callback) {
        subscription = decorationApi.getBaikeColumn(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getBaikeList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<BaiKeItemBean>>> callback) {
        subscription = decorationApi.getBaikeList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getLorlarenIndex(Map<String, String> params, Subscriber<BaseResponse<HomeIndexBean>> callback) {
        subscription = decorationApi.getLorlarenIndex(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getBuildingList(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<BuildingCaseBean>>> callback) {
        subscription = decorationApi.getBuildingList(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getSubjectInfo(Map<String, String> params, Subscriber<BaseResponse<CaseDetailBean>> callback) {
        // Adds user_base_id to the caller's map before sending, so the map must be mutable, and it
        // still holds the id after the call.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = decorationApi.getSubjectInfo(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Unlike the two-argument overload, this version has no caller callback; its own Subscriber
     * saves the result and tells other components through EventBus.
     */
    public void getCityIdBtBaiduCode(String baiduCityId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("baidu_city_id", baiduCityId);
        subscription = decorationApi.getCityIdBtBaiduCode(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResponse<City>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup saves nothing and posts no CityChoice.
                e.toString();
            }

            @Override
            public void onNext(BaseResponse<City> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    // The selected city is filled in only when none has a city_id yet. If the
                    // stored city_id is empty, both the selection and the location take the
                    // response's city. If a city is already selected, only the location changes.
                    if (TextUtils.isEmpty(LocationSPUtil.getSelectCity(context).getCity_id())) {
                        LocationSPUtil.saveSelectCity(context, response.getData());
                    }
                    // The located city is saved on every successful response, whatever the
                    // selection check decided.
                    LocationSPUtil.saveLocation(context, response.getData());
                    // The event is built after both saves, so anything reading LocationSPUtil when
                    // it arrives finds the new city. The position LocateState.SUCCESS travels with
                    // the event unchanged.
                    CityChoice cityChoice = new CityChoice(response.getData());
                    cityChoice.setPosition(LocateState.SUCCESS);
                    // Posted on the main thread because of observeOn, so subscribers using
                    // EventBus's default posting mode also run there.
                    EventBus.getDefault().post(cityChoice);
                }
            }
        });

    }

    /**
     * Returns the raw response to the caller; none of the saving or event posting of the
     * one-argument version happens.
     */
    public void getCityIdBtBaiduCode(String baiduCityId, Subscriber<BaseResponse<City>> callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("baidu_city_id", baiduCityId);
        subscription = decorationApi.getCityIdBtBaiduCode(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getSubjectFavorite(Map<String, String> params, Subscriber<BaseResponse> callback) {
        // Adds user_base_id to the caller's map, so the map must be mutable.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = decorationApi.getSubjectFavorite(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getFavoriteUserlist(Map<String, String> params, Subscriber<BaseResponse<BaseListResponseData<LikeUserBean>>> callback) {
        // Same rule: the caller's map gains user_base_id before the request is sent.
        params.put("user_base_id", LoginUtil.getUserId(context));
        subscription = decorationApi.getFavoriteUserlist(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getPhotoAttr(Map<String, String> params, Subscriber<BaseResponse<List<TypeBean>>> callback) {
        subscription = decorationApi.getPhotoAttr(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getCaseAttr(Map<String, String> params, Subscriber<BaseResponse<List<TypeBean>>> callback) {
        subscription = decorationApi.getCaseAttr(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * Passes the HashMap through unchanged; DecorationApi sends it as a form-encoded POST body.
     */
    public void getDecotaionCalculateResult(HashMap<String, String> params, Subscriber<BaseResponse<DecorationCalculationResult>> callback) {
        subscription = decorationApi.getDecotaionCalculateResult(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    public void getAppGuide(Map<String, String> params, Subscriber<BaseResponse<AppGuiListBean>> callback) {
        subscription = decorationApi.getAppGuide(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }

    /**
     * The callback receives a raw BaseResponse; DecorationApi sends the map as a form body.
     */
    public void saveAppGuide(Map<String, String> params, Subscriber<BaseResponse> callback) {
        subscription = decorationApi.saveAppGuide(params).subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
    }


}
