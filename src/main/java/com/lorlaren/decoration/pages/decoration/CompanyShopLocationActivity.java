/*
 * Shows a company's stores as markers on a Baidu map, with a dropdown to show one store or all of
 * them. start passes the company id and optionally a store as JSON; readIntent restores them and
 * requests the store list, and initViews sets up the header, map and location client and draws the
 * passed store's marker. The response fills stores with a "全部" entry of id "0" followed by the
 * fetched stores. showStoreMarkers redraws the map from a list and ends in focusTargetStore;
 * tapping a marker opens an info window, which map taps and camera moves hide.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.raltetor.base.common.widget.HeadView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseListResponseData;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.Store;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;

/**
 * Opened through start; as a View.OnClickListener it handles taps on the search text and the
 * search button.
 */
public class CompanyShopLocationActivity extends BaseDecorationActivity implements View.OnClickListener {

    private HeadView headView;
    private MapView mapView;
    private TextView searchText;         // 搜索框
    private ImageView searchButton;      // 搜索按钮
    private PopupWindow dropdownPopup;
    private BaiduMap baiduMap;

    /**
     * Created and started in initMap with GPS on, and stopped in onDestroy; its locations arrive
     * in LocationReceiver.
     */
    private LocationClient locationClient;
    private BDLocationListener locationListener = new LocationReceiver();
    /**
     * Replaced with a new builder on each camera move, both in focusTargetStore and in the
     * location callback.
     */
    private MapStatus.Builder statusBuilder;

    private String companyId;
    /**
     * The store to focus: the one passed in, then the one last picked in the dropdown; while it is
     * null the whole list is drawn when it arrives.
     */
    private Store store;
    /**
     * Null until the dropdown is first opened, which is why the response handler checks it.
     */
    private StoreDropdownAdapter dropdownAdapter;

    /**
     * The same list object is handed to the dropdown adapter and is only cleared and refilled,
     * never replaced, so notifyDataSetChanged lets the dropdown show new data.
     */
    private List<Store> stores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_shop_location);

        // readIntent runs before initViews because initViews shows the store it decodes.
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            companyId = intent.getStringExtra("company_id");
            String storeStr = intent.getStringExtra("store_obj");
            if (!TextUtils.isEmpty(storeStr)) {
                // Turns the JSON written by start back into a Store.
                store = JsonConverter.parseObjectFromJsonString(storeStr, Store.class);
            }
        }
        loadStores();
    }

    private void loadStores() {
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(companyId)) {
            params.put("company_id", companyId);
        }
        // Only page 1 is requested, with page_size "100"; no later pages are fetched.
        params.put("page_size", "100");    // 每页显示的行数
        params.put("page", "1");         // 需要获取第几页
        DecorationBiz.getInstance(getApplicationContext()).getCompanyStoreList(params,
                new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object baseResponse) {
                        handleResponse((BaseResponse<BaseListResponseData<Store>>) baseResponse);
                    }

                    public void handleResponse(BaseResponse<BaseListResponseData<Store>> baseResponse) {
                        if (Constants.RESPONE_SUCCESS.equals(baseResponse.getCode())) {
                            stores.clear();
                            // This local store shadows the field, so the qualified this.store
                            // below still reads the field; the entry has id "0" and the name "全部"
                            // and stands for all stores.
                            Store store = new Store();
                            store.setId("0");
                            store.setName("全部");
                            stores.add(store);
                            stores.addAll(baseResponse.getData().getList());

                            if (dropdownAdapter != null) {
                                dropdownAdapter.notifyDataSetChanged();
                            }
                            // The whole list is drawn only when no store was passed in or picked,
                            // so a single-store view stays as it is when the list arrives; the
                            // search text then reads "全部".
                            if (CompanyShopLocationActivity.this.store == null) {
                                searchText.setText(store.getName());
                                showStoreMarkers(stores);
                            }
                        }
                    }
                });
    }

    private void initViews() {
        initHeader();
        initMap();

        searchText = (TextView) findViewById(R.id.et_search_content);
        searchText.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);

        // Does nothing when no store came with the intent; the full list is drawn later, when it
        // arrives.
        showStore(store);
    }

    private void showStore(Store store) {
        if (store != null) {
            searchText.setText(store.getName());
            // A one-element local list, so showStoreMarkers clears the map and draws only this
            // store; both callers pass the field store, so focusTargetStore then centers on it.
            List<Store> stores = new ArrayList<>();
            stores.add(store);
            showStoreMarkers(stores);
        }
    }

    public static void start(Activity activity, String companyId, Store store) {
        Intent intent = new Intent(activity, CompanyShopLocationActivity.class);
        intent.putExtra("company_id", companyId);
        if (store != null) {
            // The store travels as a JSON string extra and is parsed back in readIntent.
            intent.putExtra("store_obj", JsonConverter.toJsonString(store));
        }
        activity.startActivity(intent);
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.map_shops);
        baiduMap = mapView.getMap();
        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping the map, like starting a camera move, hides any open store info window.
                baiduMap.hideInfoWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                baiduMap.hideInfoWindow();
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                onMapStatusChanged(mapStatus.target);
            }
        });

        // 开启地图的定位图层
        baiduMap.setMyLocationEnabled(true);
        // 注册定位监听
        locationClient = new LocationClient(getApplicationContext());
        // The listener exists from field initialization, and registering it before start lets the
        // first location reach LocationReceiver.
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        // "bd09ll" is Baidu's latitude and longitude system, the one the map's LatLng values use.
        option.setCoorType("bd09ll");     //设置坐标类型
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        // 开始定位
        locationClient.start();

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker is added in showStoreMarkers with a Bundle holding its Store under
                // "store", so the extra info is present for them.
                Store store = (Store) marker.getExtraInfo().get("store");
                if (store != null) {
                    showStoreInfo(marker, store);
                }
                return false;
            }
        });
    }

    public void showStoreMarkers(List<Store> storeList) {
        // Every overlay is removed first, so each call shows only the given list; a null list
        // leaves the map empty.
        baiduMap.clear();
        if (storeList == null) {
            return;
        }
        for (int i = 0; i < storeList.size(); i++) {
            // Each store has its own try, so a store whose latitude or longitude is null or not a
            // number is logged and skipped while the rest are still drawn.
            try {
                Store store = storeList.get(i);
                // The "全部" entry with id "0" has no position and gets no marker.
                if ("0".equals(store.getId())) {

                } else {
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_mark);
                    LatLng latLng = new LatLng(Double.parseDouble(store.getLatitude()),
                            Double.parseDouble(store.getLongitude()));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("store", storeList.get(i));
                    MarkerOptions option = new MarkerOptions().position(latLng)
                            .icon(bitmap).extraInfo(bundle);
                    baiduMap.addOverlay(option);
                }
            } catch (Exception e) {
                JLog.e(TAG, e.toString());
            }

        }
        // Focusing runs after drawing, even when no marker was added.
        focusTargetStore();
    }

    private void showStoreInfo(Marker marker, Store store) {
        LatLng latLng = marker.getPosition();

        InfoWindow infoWindow = new InfoWindow(createInfoView(store), latLng, -60);
        baiduMap.showInfoWindow(infoWindow);
    }

    private View createInfoView(Store store) {
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);

        // The width is capped at the screen width less 40dp, for example 1080 − 120 = 960 px at
        // density 3, so a long address wraps onto more lines.
        textView.setMaxWidth(ActivityUtil.getScreenWidth(getApplicationContext()) - DensityUtil.dp2px(getApplicationContext(), 40));
        // Padding is in raw pixels, not dp.
        textView.setPadding(15, 15, 15, 15);
        // The name goes on the first line and the address on the second.
        textView.setText(store.getName() + "\n" + store.getAddress());
        textView.setTextColor(getResources().getColor(R.color.color_text_middle));
        textView.setBackgroundResource(R.color.color_white);
        return textView;
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.setVisibility(View.VISIBLE);
        }
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    public void onDestroy() {
        // mapView is set to null after its onDestroy, and the location callback checks it, so a
        // location arriving afterwards changes nothing.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    private void onMapStatusChanged(LatLng latLng) {

    }


    @Override
    public String getPageId() {
        return "page_company_shop_map";
    }

    @Override
    public void onClick(View v) {
        // Both the search text and the button toggle the same dropdown.
        if (v == searchButton || v == searchText) {
            if (dropdownPopup != null && dropdownPopup.isShowing()) {
                dropdownPopup.dismiss();
            } else {

                // The popup and its adapter are built once, on the first open, with the shared
                // stores list.
                if (dropdownPopup == null) {
                    ListView listView = new ListView(getApplicationContext());
                    listView.setBackgroundResource(R.color.color_white);
                    listView.setDividerHeight(2);

                    dropdownAdapter = new StoreDropdownAdapter(getApplicationContext(), stores);
                    listView.setAdapter(dropdownAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            searchText.setText(stores.get(position).getName());
                            // Picking "全部" redraws every store but leaves the field store as it
                            // was, so focusTargetStore still centers on the store passed in or
                            // last picked, and on the first real store only if there is none.
                            if ("0".equals(stores.get(position).getId())) {
                                showStoreMarkers(stores);
                            } else {
                                // The picked store is the one focused from now on.
                                store = stores.get(position);
                                showStore(store);
                            }
                            dropdownPopup.dismiss();
                        }
                    });

                    int width = ActivityUtil.getScreenWidth(getApplicationContext()) - DensityUtil.dp2px(getApplicationContext(), 30);
                    // The height starts at 0; the real height is set each time the popup opens.
                    dropdownPopup = new PopupWindow(listView, width, 0);
                    dropdownPopup.setBackgroundDrawable(new BitmapDrawable());
                    dropdownPopup.setOutsideTouchable(true);
                    dropdownPopup.setFocusable(false);
                }

                if (dropdownPopup.isShowing()) {
                    dropdownPopup.dismiss();
                } else {
                    // Rows are 40dp each and the popup is capped at half the screen height. For
                    // example, 5 rows at density 3 give 600 px, under the 960 px cap on a 1920 px
                    // screen. The height is computed on each opening, as the list may have
                    // arrived since the popup was built.
                    dropdownPopup.setHeight(Math.min(stores.size() * DensityUtil.dp2px(getApplicationContext(), 40), ActivityUtil.getScreenHeight(getApplicationContext()) / 2));
                    dropdownPopup.showAsDropDown(searchText, 0, 20);
                }
            }
        }
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // View.post runs the map update on the main thread, whatever thread delivers the
            // location.
            headView.post(new Runnable() {
                private String cityCode;

                @Override
                public void run() {
                    if (location != null && mapView != null) {
                        // Feeds the position and its accuracy radius into the location layer
                        // enabled in initMap, with the direction fixed at 0.
                        MyLocationData data = new MyLocationData.Builder()
                                .accuracy(location.getRadius())
                                .direction(0)
                                .latitude(location.getLatitude())
                                .longitude(location.getLongitude()).build();
                        baiduMap.setMyLocationData(data);
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

                        statusBuilder = new MapStatus.Builder();
                        // Own location uses zoom 18, closer than the zoom 10 that focusTargetStore
                        // uses for stores.
                        statusBuilder.target(latLng).zoom(18f);
                        if (latLng != null && cityCode != null && !cityCode.equals(location.getCityCode())) {
                            cityCode = location.getCityCode();
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
                            onMapStatusChanged(latLng);
                        }
                    }
                }
            });
        }
    }

    /**
     * Focuses on the store passed in or picked if there is one. Otherwise it focuses on the first
     * real store at index 1. When the list holds only "全部", or that store's latitude or longitude
     * is missing or not a number, the camera does not move.
     */
    private void focusTargetStore() {
        statusBuilder = new MapStatus.Builder();

        LatLng latLng = null;
        try {
            if (store != null) {
                latLng = new LatLng(Double.parseDouble(store.getLatitude()),
                        Double.parseDouble(store.getLongitude()));
            } else {
                // Index 0 is the "全部" entry, so a real store exists only when the list holds more
                // than one entry.
                if (stores.size() > 1) {
                    latLng = new LatLng(Double.parseDouble(stores.get(1).getLatitude()),
                            Double.parseDouble(stores.get(1).getLongitude()));
                }
            }
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }
        if (latLng != null) {
            statusBuilder.target(latLng).zoom(10f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
        }
    }

    private void initHeader() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("门店地图");
        // The left header button closes the page.
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                CompanyShopLocationActivity.this.finish();
            }
        });
    }
}
