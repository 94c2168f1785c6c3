/*
 * Shows one company's position on a Baidu map. The company travels as a JSON string extra written
 * by start() and parsed in onCreate; the header, map and marker are then built from it in that
 * order. The marker's extra bundle carries the company, so tapping it opens an info window with
 * its short name and address, while a map tap or the start of a pan hides that window. A
 * LocationClient started in initMap feeds the device position to the my-location layer through
 * LocationReceiver. onDestroy stops the client and releases the map view.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.raltetor.base.common.utils.JsonConverter;
import com.raltetor.base.common.widget.HeadView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.pages.BaseDecorationActivity;

public class CompanyLocationActivity extends BaseDecorationActivity {

    private HeadView headView;

    private BaiduMap baiduMap;
    private MapView mapView;
    private LocationClient locationClient;
    /**
     * Rebuilt on each centering step, and shared by centerOnCompany and the location callback.
     */
    private MapStatus.Builder statusBuilder;
    /**
     * Created with the activity and registered with the location client in initMap.
     */
    private BDLocationListener locationListener = new CompanyLocationActivity.LocationReceiver();

    private CompanyInfo companyInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_location);
        loadCompanyFromIntent();
        initPage();
    }

    /**
     * With no intent, companyInfo stays null, and both the header title and showCompany fall back
     * to their no-company paths.
     */
    private void loadCompanyFromIntent() {
       Intent intent = getIntent();
       if(intent != null) {
           companyInfo = JsonConverter.parseObjectFromJsonString(
               intent.getStringExtra("company_obj"), CompanyInfo.class);
       }
    }


    /**
     * Serializes the company to JSON so it fits in a string extra, using the key that
     * loadCompanyFromIntent reads.
     */
    public static void start(Activity activity, CompanyInfo companyInfo) {
        Intent intent = new Intent(activity, CompanyLocationActivity.class);
        intent.putExtra("company_obj", JsonConverter.toJsonString(companyInfo));
        activity.startActivity(intent);
    }

    /**
     * initMap must run before showCompany, because showMarker draws on baiduMap.
     */
    private void initPage() {
        initHeader();
        initMap();
        showCompany(companyInfo);
    }

    private void showCompany(CompanyInfo companyInfo) {
        if(companyInfo != null) {
            showMarker(companyInfo);
        }
    }

    private void initMap() {
        mapView = (MapView) findViewById(R.id.map_shops);
        baiduMap = mapView.getMap();

        baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
            }
        });

        // Tapping the map closes an open info window, and POI taps return false without extra
        // handling.
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                baiduMap.hideInfoWindow();
            }
        });
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                baiduMap.hideInfoWindow();
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }
        });
        // Turns on the my-location layer that LocationReceiver fills with setMyLocationData.
        baiduMap.setMyLocationEnabled(true);

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // The bundle key matches the one written in showMarker; a marker without a company
                // opens no window. Returning false leaves the click unconsumed.
                CompanyInfo info = (CompanyInfo) marker.getExtraInfo().get(
                    "companyInfo");
                if (null != info) {
                    showInfoWindow(marker, info);
                }
                return false;
            }
        });

        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true); // 打开gps
        locationClientOption.setCoorType("bd09ll"); // 设置坐标类型
        locationClientOption.setScanSpan(0);
        locationClient.setLocOption(locationClientOption);
        // Starts location requests; onDestroy stops them.
        locationClient.start();
    }

    /**
     * Clearing first keeps a single marker on the map. The company's latitude and longitude are
     * strings that must parse as doubles, since Double.parseDouble throws on anything else.
     */
    public void showMarker(CompanyInfo ci) {
        baiduMap.clear();

        BitmapDescriptor bitmapDescriptor =
                BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
        LatLng latLng = new LatLng(Double.parseDouble(ci.getLatitude()), Double
                .parseDouble(ci.getLongitude()));
        Bundle bundle = new Bundle();
        bundle.putSerializable("companyInfo", ci);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor)
                .extraInfo(bundle);
        baiduMap.addOverlay(markerOptions);
        centerOnCompany();
    }

    private void showInfoWindow(Marker marker, CompanyInfo ci) {
        LatLng pt = marker.getPosition();
        // The window is anchored at the marker's position with a y offset of -60.
        InfoWindow infoWindow = new InfoWindow(createInfoView(ci), pt, -60);
        baiduMap.showInfoWindow(infoWindow);
    }

    private View createInfoView(CompanyInfo ci) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Caps the width at the screen width minus 40 dp, so long addresses wrap inside the
        // screen.
        tv.setMaxWidth(ActivityUtil.getScreenWidth(getApplicationContext())
                - DensityUtil.dp2px(getApplicationContext(), 40f));
        tv.setPadding(15, 15, 15, 15);
        tv.setText(ci.getShort_name() + "\n" + ci.getAddress());
        tv.setTextColor(getResources().getColor(R.color.color_text_middle));
        tv.setBackgroundResource(R.color.color_white);
        return tv;
    }

    @Override
    public void onPause() {
        // The map is hidden while paused and made visible again in onResume.
        if(mapView!=null){
            mapView.setVisibility(View.GONE);
        }
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(),null);
    }

    @Override
    public void onResume() {
        if(mapView!=null){
            mapView.setVisibility(View.VISIBLE);
        }
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    public void onDestroy() {
        // Location updates stop before the layer is disabled and the map destroyed. Setting
        // mapView to null makes a location callback that runs later skip its map update.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    /**
     * Centers at zoom 10 on the companyInfo field rather than the marker argument, and does
     * nothing when that field is null.
     */
    private void centerOnCompany() {
        LatLng center = null;
        statusBuilder = new MapStatus.Builder();
        if (null != companyInfo) {
            center = new LatLng(Double.parseDouble(companyInfo.getLatitude()), Double.parseDouble(companyInfo.getLongitude()));
        }
        if(center != null){
            statusBuilder.target(center).zoom(10.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(statusBuilder.build()));
        }
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {

            // Posting through headView runs the map update on the UI thread.
            headView.post(new Runnable() {
                public String lastCityCode;

                @Override
                public void run() {
                    if (location != null) {
                        if (null != mapView) {
                            // Location data uses the fix's accuracy radius as its accuracy, with
                            // the direction fixed at 0.
                            MyLocationData locData =
                                    new MyLocationData.Builder()
                                            .accuracy(location.getRadius())
                                            .direction(0).latitude(location.getLatitude())
                                            .longitude(location.getLongitude()).build();
                            baiduMap.setMyLocationData(locData);
                            LatLng center;
                            center = new LatLng(location.getLatitude(), location.getLongitude());
                            statusBuilder = new MapStatus.Builder();
                            // Targets the reported position at zoom 18. The camera moves only when
                            // lastCityCode is non-null and differs from the location's city code.
                            statusBuilder.target(center).zoom(18.0f);
                            if (center != null) {
                                if (lastCityCode != null&&!lastCityCode.equals(location.getCityCode())) {
                                    lastCityCode = location.getCityCode();
                                    baiduMap.animateMapStatus(MapStatusUpdateFactory
                                            .newMapStatus(statusBuilder.build()));
                                }
                            }
                        }
                    }
                }
            });

        }
    }

    private void initHeader() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        // The title uses the company's short name when it is non-empty, and otherwise a fixed
        // default title.
        if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getShort_name())) {
            headView.setTitle(companyInfo.getShort_name());
        } else {
            headView.setTitle("公司地图");
        }
        // The back button simply finishes the activity.
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public String getPageId() {
        return "page_company_shop_map";
    }
}
