/*
 * Wraps the MineApi endpoints for feedback, design applications and city lookups. Each method
 * builds or completes the field map, runs the Retrofit call on the RxJava io scheduler, and
 * delivers the BaseResponse to the caller's Subscriber on the Android main thread. It is a lazily
 * created singleton whose single `subscription` field goes through unsubscribe() before each new
 * call replaces it. All requests made through this instance therefore share one handle.
 */
package com.lorlaren.decoration.net;

import android.content.Context;

import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.Province;
import com.lorlaren.decoration.pages.hotcity.CityData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MineBiz extends BaseBiz {
    /**
     * Taken once in the constructor; a ServerApiManager reset leaves this proxy unchanged.
     */
    private MineApi mineApi;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MineBiz singleton;

    private MineBiz(Context context) {
        super(context);
        mineApi = ServerApiManager.getInstance(context).getApi(MineApi.class);
    }

    /**
     * Only the first call's context builds the instance; later calls ignore their argument.
     */
    public static MineBiz getInstance(Context context) {
        if (singleton == null) {
            synchronized (MineBiz.class) {
                if (singleton == null) {
                    singleton = new MineBiz(context);
                }
            }
        }
        return singleton;
    }

    /**
     * submit suggestion
     *
     * @param params
     * @param subscriber
     */
    public void submitSuggestion(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        subscription = mineApi.submitSuggestion(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * get city id by baidu city id
     *
     * @param baiduCityId
     * @param subscriber
     */
    public void getCityIdByBaiduCode(String baiduCityId, Subscriber<BaseResponse<City>> subscriber) {
        unsubscribe();
        HashMap<String, String> params = new HashMap<>();
        // The caller's id is sent under the single field "baidu_city_id" to app/index.php.
        params.put("baidu_city_id", baiduCityId);
        subscription = mineApi.getCityIdByBaiduCode(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * apply design
     *
     * @param params
     * @param subscriber
     */
    public void applyDesign(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Forces resource and source_site to "1", overwriting any value the caller already put in
        // its map.
        params.put("resource", "1");
        params.put("source_site", "1");
        subscription = mineApi.applyDesign(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * apply design company
     *
     * @param params
     * @param subscriber
     */
    public void applyDesignCompany(Map<String, String> params, Subscriber<BaseResponse> subscriber) {
        unsubscribe();
        // Sets the same fixed resource and source_site values as applyDesign; only the endpoint
        // differs.
        params.put("resource", "1");
        params.put("source_site", "1");
        subscription = mineApi.applyDesignCompany(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * 获取省份 以及省份下的城市
     *
     * @param subscriber
     */
    public void getProvinceCity(Subscriber<BaseResponse<List<Province>>> subscriber) {
        // Sends no fields of its own: an empty map is posted to app/index.php, the same path
        // getCityIdByBaiduCode uses.
        Map<String, String> params = new HashMap<String, String>();
        unsubscribe();
        subscription = mineApi.getProvinceCity(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 获取可用 城市信息
     *
     * @param subscriber
     */
    public void getCityList(Subscriber<BaseResponse<CityData>> subscriber) {
        unsubscribe();
        // A GET with no parameters; the result arrives typed as CityData.
        subscription = mineApi.getCityList()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

}
