/*
 * Runs the app's main screen: a ViewPager of five fragments kept in step with a bottom RadioGroup,
 * plus location startup, a free-design guide dialog and a double-press back exit. Swiping reaches
 * onPageSelected, which checks the matching radio child; tapping reaches onCheckedChanged, which
 * moves the pager and swaps the centre design icon. onCreate must bind the views before building
 * the fragments, because initFragments uses the pager. It then configures the application-wide
 * location service and either starts it or asks for permission. Each usable location fix is saved,
 * sent for a city lookup and logged to analytics; other screens open a given page through start()
 * and selectTab.
 */
package com.lorlaren.decoration.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.raltetor.base.common.widget.AlertDialogUtil;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.JApplication;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.baiduMap.LocationBean;
import com.lorlaren.decoration.baiduMap.LocationService;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;
import com.lorlaren.decoration.pages.cases.CaseFragment;
import com.lorlaren.decoration.pages.decoration.DecorationFragment;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignForServiceFragment;
import com.lorlaren.decoration.pages.home.HomeFragment;
import com.lorlaren.decoration.pages.mine.MineFragment;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseDecorationActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Set in initViews; until then the lifecycle and navigation methods below that use it guard
     * against or depend on it being non-null.
     */
    private ViewPager            viewPager;
    private RadioGroup radioGroup;
    private RadioButton homeTab;
    private RadioButton caseTab;
    private RadioButton designTab;
    private RadioButton decorationTab;
    private RadioButton mineTab;
    private ImageView freeDesignIcon;
    /**
     * Page order here fixes the pager indices: 0 home, 1 decoration, 2 design, 3 case, 4 mine.
     */
    private List<Fragment> fragments;
    private HomeFragment               homeFragment = new HomeFragment();
    private CaseFragment caseFragment = new CaseFragment();
    private NewFreeDesignForServiceFragment designFragment = new NewFreeDesignForServiceFragment();
    private DecorationFragment decorationFragment = new DecorationFragment();
    private MineFragment mineFragment = new MineFragment();
    private FragmentListAdapter pagerAdapter;

    /**
     * Taken from the application object rather than created here, so the same service outlives
     * this activity; onDestroy stops it and detaches the listener.
     */
    private LocationService     locationService;


    /**
     * Receives fixes from locationService once it is started; a fix with no city is logged and
     * dropped, so nothing is saved or reported for it.
     */
    private BDLocationListener  locationListener             = new BDLocationListener() {

                                                          @Override
                                                          public void onReceiveLocation(BDLocation location) {
                                                              if (location == null || location.getCity() == null) {
                                                                  JLog.e("TAG", "get Location: 启动失败");
                                                                  JLog.e(TAG, "get Location Error: " + JsonConverter.toJsonString(location));
                                                                  return;
                                                              }

                                                              // The bean is only used below for the analytics
                                                              // values and the success log; the persisted value is
                                                              // the plain LatLng.
                                                              LocationBean bean = new LocationBean();
                                                              bean.setLatitude(location.getLatitude());
                                                              bean.setLontitude(location.getLongitude());
                                                              bean.setCity(location.getCity());
                                                              bean.setCityCode(location.getCityCode());
                                                              bean.setCountry(location.getCountry());
                                                              bean.setCountryCode(location.getCountryCode());
                                                              bean.setDistrict(location.getDistrict());
                                                              bean.setAddr(location.getAddrStr());
                                                              bean.setProvince(location.getProvince());
                                                              bean.setStreet(location.getStreet());

                                                              LocationSPUtil.saveLatLngLocation(getApplicationContext(), new LatLng(location.getLatitude(), location.getLongitude()));

                                                              // Resolves the Baidu city code to the app's own city
                                                              // id, so later city-dependent calls can use the
                                                              // current location.
                                                              DecorationBiz.getInstance(getApplicationContext()).getCityIdBtBaiduCode(location.getCityCode());

                                                              AnalyEventMap analyEventMap = new AnalyEventMap();
                                                              analyEventMap.put("longitude", String.valueOf(bean.getLontitude()));
                                                              analyEventMap.put("latitude", String.valueOf(bean.getLatitude()));
                                                              AnalyzeAgent.getInstance().onCustomEvent("location", getPageId(), analyEventMap);

                                                              JLog.e("TAG", "get Location: 启动成功");
                                                              JLog.e(TAG, "get Location: " + JsonConverter.toJsonString(bean));
                                                          }
                                                      };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initFragments();
        initLocation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras absent from the intent default to 0, so an intent without them lands on the first
        // page.
        if (viewPager != null && intent != null) {
            int tab = intent.getIntExtra("tab", 0);
            int index = intent.getIntExtra("index", 0);
            selectTab(tab, index);
        }
    }



    @Override
    public String getPageId() {

        return null;
    }

    @Override
    protected String getPageIdForTouchDown(){
        // A child count of 0 means the pager has not laid out any page yet, so no fragment page id
        // can be given. The cast requires every fragment in the list to extend AppBaseFragment.
        if (viewPager != null && viewPager.getChildCount() > 0){
            AppBaseFragment fragment = (AppBaseFragment)pagerAdapter.getItem(viewPager.getCurrentItem());
            return fragment.getPageId();
        }
        return null;
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.rg);
        homeTab = (RadioButton) findViewById(R.id.rb_home);
        caseTab = (RadioButton) findViewById(R.id.rb_case);
        designTab = (RadioButton) findViewById(R.id.rb_design);
        decorationTab = (RadioButton) findViewById(R.id.rb_decoration);
        mineTab = (RadioButton)findViewById(R.id.rb_mine);
        freeDesignIcon = (ImageView)findViewById(R.id.free_design);
        // All five tab icons share one square of 25 dp converted to pixels; setCompoundDrawables
        // needs bounds set first, or the drawables would not be sized.
        int size = DensityUtil.dp2px(this, 25);
        Drawable drawable0 = getResources().getDrawable(R.drawable.btn_tab_home_selector);
        drawable0.setBounds(0,0, size, size);
        homeTab.setCompoundDrawables(null, drawable0, null,null);
        Drawable drawable1 = getResources().getDrawable(R.drawable.btn_tab_goods_selector);
        drawable1.setBounds(0,0, size, size);
        caseTab.setCompoundDrawables(null, drawable1, null,null);
        // The design tab gets a plain colour block of the same size as a placeholder; the visible
        // centre icon is freeDesignIcon, which onCheckedChanged switches between checked and
        // unchecked images.
        Drawable drawable2 = getResources().getDrawable(R.color.color_white);
        drawable2.setBounds(0, 0, size, size);
        designTab.setCompoundDrawables(null, drawable2, null,null);
        Drawable drawable3 = getResources().getDrawable(R.drawable.btn_tab_service_selector);
        drawable3.setBounds(0,0, size, size);
        decorationTab.setCompoundDrawables(null, drawable3, null, null);
        Drawable drawable4 = getResources().getDrawable(R.drawable.btn_tab_mine_selector);
        drawable4.setBounds(0,0, size, size);
        mineTab.setCompoundDrawables(null, drawable4, null, null);
        // Both listeners point back to this activity, so pager and tab bar update each other.
        viewPager.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);

    }

    /**
     * Called by HomeFragment once the city is settled (saved, or picked in the picker it opened),
     * so the free-design guide never covers the picker.
     */
    public void onCityReady() {
        showDesignGuide();
    }

    public void showDesignGuide(){

        // The guide appears only while the free design is unfinished and the stored layer-time
        // check passes; otherwise the method returns without a dialog.
        if (!AppGuiSPUtil.getFinishDesign(this)){//没有完成免费设计
            if (!AppGuiSPUtil.getDesignLayerTime(this)){
                return;
            }
            View guideView = LayoutInflater.from(this).inflate(R.layout.view_design_guide, null);
            ImageView closeView = (ImageView)guideView.findViewById(R.id.iv_close);
            ImageView designView = (ImageView)guideView.findViewById(R.id.iv_design);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing stores the layer time, which can make the check above fail on later
                    // calls; tapping the design image instead does not save it.
                    AppGuiSPUtil.saveDesignLayerTime(MainActivity.this);
                    AlertDialogUtil.dismissDialog();
                }
            });

            designView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialogUtil.dismissDialog();
                    // Dismissal comes first so the shared dialog is gone before the apply screen
                    // opens, with the remind-layer source constant and an empty extra argument.
                    NewFreeDesignApplyActivity.start(MainActivity.this, Constants.APP_FREE_DESIGN_FROM_REMIND_LAYER,"");
                }
            });
            AlertDialogUtil.showWithCustomView(MainActivity.this, guideView, Gravity.CENTER);
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(decorationFragment);
        fragments.add(designFragment);
        fragments.add(caseFragment);
        fragments.add(mineFragment);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of size minus one, 4 here, keeps every page alive, so fragments are not
        // destroyed and rebuilt when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Relies on the RadioGroup's children being in the same order as the pages; checking the
        // button fires onCheckedChanged, which asks the pager for the page it is already on.
        radioGroup.check(radioGroup.getChildAt(position).getId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button maps to a fixed pager index, matching the list order in initFragments:
        // rb_case goes to page 1 and rb_decoration to page 3.
        switch (checkedId) {
            case R.id.rb_home:
                viewPager.setCurrentItem(0);
                freeDesignIcon.setImageResource(R.mipmap.icon_tab_design_uncheck);
                break;
            case R.id.rb_case:
                viewPager.setCurrentItem(1);
                freeDesignIcon.setImageResource(R.mipmap.icon_tab_design_uncheck);
                break;
            case R.id.rb_design:
                viewPager.setCurrentItem(2);
                freeDesignIcon.setImageResource(R.mipmap.icon_tab_design_check);

                // Only the design tab sends an analytics event, with the tabbar page id and -1 as
                // the element id.
                AnalyEventMap eventMap = new AnalyEventMap();

                eventMap.put("page_id", "tabbar");//页面ID
                eventMap.put("id", "-1");//元素ID

                AnalyzeAgent.getInstance().onCustomEvent("go_user_clue", getPageId(), eventMap);
                break;
            case R.id.rb_decoration:
                viewPager.setCurrentItem(3);
                freeDesignIcon.setImageResource(R.mipmap.icon_tab_design_uncheck);
                break;
            case R.id.rb_mine:
                viewPager.setCurrentItem(4);
                freeDesignIcon.setImageResource(R.mipmap.icon_tab_design_uncheck);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationService is null only if onCreate did not reach initLocation; stopping before
        // unregistering ends updates for this screen.
        if(locationService != null){
            locationService.stop();
            locationService.unregisterListener(locationListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch (requestCode) {
            // 17 is the request code passed in initLocation. The error dialog shows only when the
            // result is not two entries long or both permissions were denied; one granted
            // permission is enough to start locating.
            case 17:
                if (grantResults == null || grantResults.length != 2
                        || (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                    AlertDialogUtil.showOneButtonDialog(this, getString(R.string.no_location_permission), null, null);
                } else {
                    locationService.start();
                }
                break;
        }
    }

    private void initLocation() {
        // The listener is registered before any start call, so the first fix is not missed.
        locationService = ((JApplication) getApplication()).locationService;
        locationService.registerListener(locationListener);

        // The "from" extra picks the option set: 0 or missing uses the default option, 1 uses
        // getOption(), and any other value leaves the option unchanged.
        int type = getIntent().getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        }else if (type==1){
            locationService.setLocationOption(locationService.getOption());
        }

        // Either location permission is enough to start. Below Android M with neither granted,
        // nothing starts and no request is made.
        if (ActivityUtil.hasPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION")) {
            locationService.start();
        } else if (ActivityUtil.hasPermission(getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION")) {
            locationService.start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    17);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Tabs at or above the fragment count are ignored. The item argument matters only on page 1,
     * where it picks a page in the decoration fragment, and on page 3, where it picks a tab in the
     * case fragment.
     */
    public void selectTab(int tab, int item){
        if(viewPager != null && tab < fragments.size()){
            viewPager.setCurrentItem(tab);
            if(tab == 1){
                decorationFragment.showPage(item);
            } else if(tab == 3){
                caseFragment.selectTab(item);
            }
        }
    }

    /**
     * Packs the target page and sub-item as extras; when this intent reaches a running instance,
     * onNewIntent reads them back and calls selectTab.
     */
    public static void start(Activity context, int tab,int item) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("tab", tab);
        intent.putExtra("index",item);
        context.startActivity(intent);
    }

    /**
     * Uptime of the last back press that showed the exit hint; starting at 0 means the first press
     * normally shows the hint.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // While the shared dialog is showing, back is consumed here and neither closes the
            // screen nor counts as a first press.
            if (AlertDialogUtil.isShowing()){
                return false;
            }
            // Example: a press at uptime 10000 shows the hint and stores 10000. A press at 11200
            // is 1200 ms later, not above 1500, so it goes to the default handling. A press at
            // 12000 instead would be 2000 ms later, showing the hint again and restarting the
            // window.
            if (SystemClock.uptimeMillis() - lastBackPressTime > 1500L){
                lastBackPressTime = SystemClock.uptimeMillis();
                Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Non-back keys, and a second back press inside the window, take the default Activity
        // handling.
        return super.onKeyDown(keyCode, event);
    }
}
