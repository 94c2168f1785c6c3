/*
 * Builds the home tab: it reads the saved city into the head view, requests the index data with
 * that city and the stored coordinates, and renders a banner plus channel sections whose order
 * comes from the server. The head view setup fills cityId, cityName and the shared requestParams
 * map, so it has to run before the first load and before the section titles are set. Each
 * successful response replaces indexBean, rebuilds the section adapters and re-adds the
 * pre-inflated section views to one container. Clicks either open detail activities or switch
 * MainActivity tabs, and most of them also log analytics events. A city chosen in the picker
 * updates the shared state, reloads the data and posts a LocationChangeEvent.
 */
package com.lorlaren.decoration.pages.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltetor.base.common.pages.banner.ConvenientBanner;
import com.raltetor.base.common.pages.banner.holder.CBViewHolderCreator;
import com.raltetor.base.common.pages.banner.listener.OnItemClickListener;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JsonConverter;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.NoScrollGridView;
import com.raltetor.base.common.widget.NoScrollListView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.BannerHolder;
import com.lorlaren.decoration.event.LocationChangeEvent;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.bean.BannerListBean;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.bean.ChannelListBean;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.bean.HomeImageBean;
import com.lorlaren.decoration.bean.HomeIndexBean;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;
import com.lorlaren.decoration.pages.adapter.BuildingCaseAdapter;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.CompanyInfoAdapter;
import com.lorlaren.decoration.pages.adapter.DesignerAdapter;
import com.lorlaren.decoration.pages.adapter.GuideIconAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.cases.BuildingCaseDetailActivity;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.decoration.CompanyDetailActivity;
import com.lorlaren.decoration.pages.decoration.CompanyDetailUncertActivity;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.freeapply.DecorationCalculatorActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.pages.guides.DecorationGuidesIndexActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.AppUtils;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.DataUtils;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.ModularJumpUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import rx.Subscriber;

/**
 * Listens for view clicks (section headers and entry buttons) and for banner item clicks through
 * the single-int onItemClick.
 */
public class HomeFragment extends AppBaseFragment implements View.OnClickListener, OnItemClickListener {

    private SwipyRefreshLayout swipeRefresh;
    private ConvenientBanner banner;
    private CircleIndicator indicator;


    /**
     * Holds the last successful index response; a failed or non-success load leaves it and the
     * rendered sections as they were.
     */
    private HomeIndexBean indexBean;

    // 频道
    private LinearLayout channelContainer;
    /**
     * These adapters are recreated on every render of their channel; the list click listeners read
     * these fields at click time, so after a reload they reach the newest adapter.
     */
    private DecorationCaseAdapter caseAdapter;
    private CompanyInfoAdapter companyAdapter;
    private DesignerAdapter designerAdapter;
    private BuildingCaseAdapter buildingAdapter;

    // 视图
    private View companyView;
    /**
     * The section views are inflated once with no parent and are attached to channelContainer only
     * when their channel has data; removeAllViews in renderChannels detaches them so the next
     * render can add them again.
     */
    private View caseView;
    private View designerView;
    private View buildingView;
    private View photoView;

    private HeadView headView;

    private LinearLayout freeDesignLayout;
    private LinearLayout calculatorLayout;
    private LinearLayout guidesLayout;
    private LinearLayout companyEntryLayout;


    // 公司视图
    private RelativeLayout companyLayout;
    private NoScrollListView companyList;
    private TextView companyTitle;
    // 案例视图
    private RelativeLayout caseLayout;
    private NoScrollListView caseList;
    private TextView caseTitle;
    // 设计师
    private RelativeLayout designerLayout;
    private NoScrollListView designerList;
    private TextView designerTitle;
    // 装修楼盘
    private RelativeLayout buildingLayout;
    private NoScrollListView buildingList;
    private TextView buildingTitle;

    // 图片相册
    private RelativeLayout galleryLayout;
    private ViewPager galleryPager;
    private TextView galleryTitle;
    // 装修攻略
    private RelativeLayout planLayout;
    private TextView planTitle;
    private NoScrollGridView planGrid;

    /**
     * Kept so banner clicks can map a page position back to its bean; it is the same list that was
     * handed to the banner pages.
     */
    private List<BannerListBean> bannerList;

    private ScrollView scrollView;

    /**
     * "0" is the city sent when no saved city exists; initHeadView and onActivityResult overwrite
     * it.
     */
    private String cityId = "0";
    /**
     * One map is reused for every index request: "city" is set from cityId, and "lat"/"lng" are
     * overwritten from stored location on each load.
     */
    private Map<String, String> requestParams = new HashMap<>();

    // set when the city picker was opened automatically because no city was saved
    boolean autoSelectingCity = false;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getPageId() {
        // Used as the page key in every analytics call made by this fragment.
        return "page_main_tab_home";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected void initView(View view) {
        // Must come first, because it sets cityId, cityName and the "city" request parameter that
        // loadIndexData and updateSectionTitles below depend on.
        initHeadView(view);
        swipeRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.color_theme));
        // A pull in either direction triggers the same full reload; the direction is not used.
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                loadIndexData();
            }
        });
        banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
        // Banner pages turn automatically every 3000 ms.
        banner.startTurning(3000);

        channelContainer = (LinearLayout) view.findViewById(R.id.ll_container);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        // The section views are inflated here, before bindListClickListeners needs their lists and
        // before any render adds them to the container.
        initCompanyView();
        initCaseView();
        initDesignerView();
        initBuildingView();
        initPhotoView();

        freeDesignLayout = (LinearLayout) view.findViewById(R.id.ll_free_design);
        calculatorLayout = (LinearLayout) view.findViewById(R.id.ll_calculator);
        guidesLayout = (LinearLayout) view.findViewById(R.id.ll_guides);
        companyEntryLayout = (LinearLayout) view.findViewById(R.id.ll_company);

        planLayout = (RelativeLayout) view.findViewById(R.id.rl_plan);
        planTitle = (TextView) view.findViewById(R.id.tv_plan);
        planGrid = (NoScrollGridView) view.findViewById(R.id.grid_plan);
        planLayout.setOnClickListener(this);

        freeDesignLayout.setOnClickListener(this);
        calculatorLayout.setOnClickListener(this);
        guidesLayout.setOnClickListener(this);
        companyEntryLayout.setOnClickListener(this);

        // Gives the head view the initial focus, so that no view inside the scroll view holds
        // focus when the page opens.
        headView.setFocusable(true);
        headView.setFocusableInTouchMode(true);
        headView.requestFocus();

        bindListClickListeners();

        initData();
        // The first load runs right away with the current city, which is "0" when none is saved,
        // so the page fills before any picker result arrives.
        loadIndexData();

        // no city saved yet: open the city picker after a short delay
        City savedCity = LocationSPUtil.getSelectCity(mContext);
        // With no saved city, or one with an empty id, the picker opens after 4000 ms. The task
        // cancels its own timer so it runs once, and it sets autoSelectingCity before opening so
        // onActivityResult knows to call onCityReady. Otherwise MainActivity is told right away.
        if (savedCity == null || TextUtils.isEmpty(savedCity.getCity_id())) {
            final Timer timer = new Timer();
            TimerTask selectCityTask = new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    autoSelectingCity = true;
                    openCitySelect();
                }
            };
            timer.schedule(selectCityTask, 4000L);
        } else {
            ((MainActivity) getActivity()).onCityReady();
        }
        // Uses the cityName set by initHeadView, either the saved city's name or the fallback name
        // when none is saved.
        updateSectionTitles(cityName);
    }

    private void initPhotoView() {
        // Inflated without a parent so renderChannels can attach it in server order. Its pager
        // height is set later from the first page of images.
        photoView = LayoutInflater.from(mContext).inflate(R.layout.view_home_photo, null);
        galleryLayout = (RelativeLayout) photoView.findViewById(R.id.rl_gallery);
        galleryTitle = (TextView) photoView.findViewById(R.id.tv_gallery);
        galleryPager = (ViewPager) photoView.findViewById(R.id.vp_gallery);
        indicator = (CircleIndicator) photoView.findViewById(R.id.gui_indicator);
        // A tap on the gallery header goes to the photo tab through onClick.
        galleryLayout.setOnClickListener(this);
    }

    private void initBuildingView() {
        // The same inflate-then-attach-later pattern applies here; the header tap switches tabs
        // through onClick.
        buildingView = LayoutInflater.from(mContext).inflate(R.layout.view_home_building, null);
        buildingLayout = (RelativeLayout) buildingView.findViewById(R.id.rl_building);
        buildingTitle = (TextView) buildingView.findViewById(R.id.tv_building);
        buildingList = (NoScrollListView) buildingView.findViewById(R.id.lv_building);
        buildingLayout.setOnClickListener(this);
    }

    private void initDesignerView() {
        // Designer section, built the same way; rows open DesignerDetailActivity by item id.
        designerView = LayoutInflater.from(mContext).inflate(R.layout.view_home_designer, null);
        designerLayout = (RelativeLayout) designerView.findViewById(R.id.rl_designer);
        designerTitle = (TextView) designerView.findViewById(R.id.tv_designer);
        designerList = (NoScrollListView) designerView.findViewById(R.id.lv_designer);
        designerLayout.setOnClickListener(this);
    }

    private void initCaseView() {
        // Case section; its row clicks are handled by the adapter listener set in renderChannels,
        // not by a list item listener.
        caseView = LayoutInflater.from(mContext).inflate(R.layout.view_home_case, null);
        caseLayout = (RelativeLayout) caseView.findViewById(R.id.rl_case);
        caseTitle = (TextView) caseView.findViewById(R.id.tv_case);
        caseList = (NoScrollListView) caseView.findViewById(R.id.lv_case);
        caseLayout.setOnClickListener(this);
    }

    private void initCompanyView() {
        // Company section; when the company channel is empty it still gets attached, showing an
        // empty view.
        companyView = LayoutInflater.from(mContext).inflate(R.layout.view_home_company, null);
        companyLayout = (RelativeLayout) companyView.findViewById(R.id.rl_company);
        companyTitle = (TextView) companyView.findViewById(R.id.tv_company);
        companyList = (NoScrollListView) companyView.findViewById(R.id.lv_company);
        companyLayout.setOnClickListener(this);
    }

    /**
     * These listeners are attached once, but each reads its adapter field when clicked, so they
     * keep working after renderChannels replaces the adapters.
     */
    private void bindListClickListeners() {
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // A company whose authentication equals COMPANY_AUTHED opens the certified detail
                // screen; any other value opens the other one. Both screens receive the id under
                // "company_id".
                if (Constants.COMPANY_AUTHED == companyAdapter.getItem(position).getAuthentication()) {
                    intent.setClass(getActivity(), CompanyDetailActivity.class);
                } else {
                    intent.setClass(getActivity(), CompanyDetailUncertActivity.class);
                }
                intent.putExtra("company_id", companyAdapter.getItem(position).getId());
                startActivity(intent);
            }
        });


        designerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DesignerDetailActivity.start(getActivity(), designerAdapter.getItem(position).getId());
            }
        });

        buildingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole building bean is passed, not just its id.
                BuildingCaseDetailActivity.start(mContext, buildingAdapter.getItem(position));
            }
        });
    }

    /**
     * Every click builds an event map with page_id. The section-header branches send it as
     * "page_jump" with the header's current title as "name", while the entry buttons log page
     * actions instead.
     */
    @Override
    public void onClick(View v) {
        AnalyEventMap analyEventMap = new AnalyEventMap();
        analyEventMap.put("page_id", getPageId());
        switch (v.getId()) {
            // 攻略
            case R.id.ll_guides:
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "guide");
                DecorationGuidesIndexActivity.launch(mContext);
                break;
            // 案例
            case R.id.rl_case:
                ((MainActivity) getActivity()).selectTab(3, 0);
                analyEventMap.put("name", caseTitle.getText().toString());
                AnalyzeAgent.getInstance().onCustomEvent("page_jump", getPageId(), analyEventMap);
                break;
            // 免费设计
            case R.id.ll_free_design:
                // The free-design entry logs "go_user_clue" with a fixed id of "-1", then opens
                // the apply screen with the home source constant and an empty third argument.
                analyEventMap.put("id", "-1");
                AnalyzeAgent.getInstance().onCustomEvent("go_user_clue", getPageId(), analyEventMap);
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "apply_design");
                NewFreeDesignApplyActivity.start(mContext, Constants.APP_FREE_DESIGN_FROM_HOME, "");
                break;
            // 预算
            case R.id.ll_calculator:
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "calculator");
                DecorationCalculatorActivity.start(getActivity());
                break;
            // 公司
            case R.id.ll_company:
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "company");
                ((MainActivity) getActivity()).selectTab(1, 0);
                break;
            // Opens the same guides screen as ll_guides, but logs a page_jump carrying the plan
            // title rather than a page action.
            case R.id.rl_plan:
                DecorationGuidesIndexActivity.launch(mContext);
                analyEventMap.put("name", planTitle.getText().toString());
                AnalyzeAgent.getInstance().onCustomEvent("page_jump", getPageId(), analyEventMap);
                break;
            // 楼盘
            case R.id.rl_building:
                ((MainActivity) getActivity()).selectTab(1, 2);
                // The building, company and designer headers all call selectTab with 1 as the
                // first argument, differing only in the second (2, 0 and 1). The case and gallery
                // headers use 3 with 0 and 1.
                analyEventMap.put("name", buildingTitle.getText().toString());
                AnalyzeAgent.getInstance().onCustomEvent("page_jump", getPageId(), analyEventMap);
                break;
            case R.id.rl_company:
                ((MainActivity) getActivity()).selectTab(1, 0);
                analyEventMap.put("name", companyTitle.getText().toString());
                AnalyzeAgent.getInstance().onCustomEvent("page_jump", getPageId(), analyEventMap);
                break;
            case R.id.rl_designer:
                ((MainActivity) getActivity()).selectTab(1, 1);
                analyEventMap.put("name", designerTitle.getText().toString());
                AnalyzeAgent.getInstance().onCustomEvent("page_jump", getPageId(), analyEventMap);
                break;
            // 相册
            case R.id.rl_gallery:
                ((MainActivity) getActivity()).selectTab(3, 1);
                analyEventMap.put("name", galleryTitle.getText().toString());
                AnalyzeAgent.getInstance().onCustomEvent("page_jump", getPageId(), analyEventMap);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initHeadView(View view) {
        // Sets up the title, the city picker buttons and the phone button, and loads the saved
        // city into the request state.
        headView = (HeadView) view.findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        // The title depends on RunTimeConstant.APP_IDENTIFIER: two known identifiers get their own
        // fixed titles, and any other value gets the generic one.
        if (RunTimeConstant.APP_IDENTIFIER.equals("jjzx_ftmd_android")) {
            headView.setTitle("美宅空间");
        } else if (RunTimeConstant.APP_IDENTIFIER.equals("zx_wjkj_android")) {
            headView.setTitle("安居工坊");
        } else {
            headView.setTitle("装修");
        }

        headView.setLeftBtn(R.mipmap.dingwei, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                openCitySelect();
            }
        });
        // A saved city with a non-empty id supplies cityId and cityName. Otherwise the id "0" and
        // the fallback name are used. In both branches the city text opens the picker, as does the
        // left icon.
        City city = LocationSPUtil.getSelectCity(mContext);
        if (city != null && !TextUtils.isEmpty(city.getCity_id())) {
            cityId = city.getCity_id();
            cityName = city.getCity_name();
            requestParams.put("city", cityId);
            headView.setLeftTwoText(city.getCity_name(), new HeadView.OnButtonClickListener() {
                @Override
                public void onClick(View view) {
                    openCitySelect();
                }
            });
        } else {
            cityId = "0";
            requestParams.put("city", cityId);
            cityName = "全国";
            headView.setLeftTwoText("全国", new HeadView.OnButtonClickListener() {
                @Override
                public void onClick(View view) {
                    openCitySelect();
                }
            });
        }

        // The phone button logs a call event and a page action, then dials the number from the
        // stored app info.
        headView.setRightOneBtn(R.mipmap.dianhua, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                AnalyEventMap analyEventMap = new AnalyEventMap();
                analyEventMap.put("page_id", getPageId());
                AnalyzeAgent.getInstance().onCustomEvent("service_call_phone", getPageId(), analyEventMap);
                AnalyzeAgent.getInstance().onCustomPageAction(getPageId(), "select_city");
                AppUtils.callPhone(mContext, AppInfoSPUtil.getAppInfo(mContext).getApp_tel());
            }
        }
        );
    }

    /**
     * Request code 256 is the one onActivityResult checks. The picker is asked to save the chosen
     * city. Nothing starts when the fragment has no activity, for example when the delayed timer
     * fires after the fragment has been detached.
     */
    private void openCitySelect() {
        Intent intent = new Intent(mContext, SelectLocationActivity.class);
        intent.putExtra("save_city", true);
        if (getActivity() != null) {
            startActivityForResult(intent, 256);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the case rows from the adapter's current data when returning to the page; it is
        // skipped before the first render or when the case list is empty.
        if (caseList != null && caseAdapter != null && caseAdapter.getDataSize() > 0) {
            caseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Turns the refresh spinner on, refreshes the coordinates in the shared params, and requests
     * the index through the application context. The spinner is turned off on either completion or
     * error.
     */
    private void loadIndexData() {
        swipeRefresh.setRefreshing(true);
        requestParams.put("lat", LocationSPUtil.getLatitude(mContext));
        requestParams.put("lng", LocationSPUtil.getLongitude(mContext));
        DecorationBiz.getInstance(mContext.getApplicationContext()).getLorlarenIndex(requestParams, new Subscriber() {
            @Override
            public void onCompleted() {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onNext(Object o) {
                // The raw Subscriber hands back an Object, which is cast to the response type the
                // index call delivers.
                handleResponse((BaseResponse<HomeIndexBean>) o);
            }

            public void handleResponse(BaseResponse<HomeIndexBean> response) {
                // Only a success code stores the data and re-renders; any other code leaves the
                // previous content on screen.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    indexBean = response.getData();
                    renderChannels();
                }
            }
        });
    }

    private void renderChannels() {
        // Scrolls back to the top, since every section below is torn down and rebuilt.
        scrollView.scrollTo(0, 0);
        bannerList = indexBean.getBanner_list();
        // An empty banner list only hides the banner; the pages are still set below with the empty
        // list.
        if (bannerList.size() < 1) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);
        }
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerHolder();
            }
        }, indexBean.getBanner_list())
                // 设置小圆点指示器
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                .setOnItemClickListener(this);
        // hasPrepared has three states. null means there was no company channel, true means the
        // company view was added in server order, and false means the channel was empty and the
        // view is appended after the loop.
        Boolean hasPrepared = null;
        channelContainer.removeAllViews();
        // The channel list decides the order of the sections in the container; types not matched
        // below are ignored.
        for (int i = 0; i < indexBean.getChannel_list().size(); i++) {
            ChannelListBean channelListBean = indexBean.getChannel_list().get(i);

            switch (channelListBean.getType()) {
                // 案例
                case "subject":
                    // A fresh adapter is set on every render, even when the parsed list turns out
                    // empty, and the section view is added only for a non-empty list.
                    caseAdapter = new DecorationCaseAdapter(mContext);
                    caseAdapter.setWrapEmptyHeight(true);
                    caseList.setAdapter(caseAdapter);
                    List<DecorationCase> decorationCases = JsonConverter.parseListFromJsonString(channelListBean.getList(), DecorationCase.class);
                    if (decorationCases != null && decorationCases.size() > 0) {
                        channelContainer.addView(caseView);
                        caseAdapter.setItems(decorationCases);
                    }
                    caseAdapter.setItemClickListener(new OnItemViewClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The click is routed by the id of the tapped child. The cover opens
                            // the case, or toggles its selection in edit mode. The designer avatar
                            // opens the designer only when the case has a designer with a
                            // non-empty id. The favourite icon requires a login first.
                            if (view.getId() == R.id.iv_cover) {
                                if (caseAdapter.isEditMode()) {
                                    caseAdapter.toggleSelected(caseAdapter.getItem(position).getId());
                                } else {
                                    CaseDetailActivity2.start(getActivity(), caseAdapter.getItem(position).getId(), caseAdapter.getItem(position).getIs_recommended(), caseAdapter.getItem(position).getRecommend_algorithm());
                                }
                            } else if (view.getId() == R.id.iv_designer) {
                                if (caseAdapter.getItem(position).designer != null && !TextUtils.isEmpty(caseAdapter.getItem(position).designer.getId())) {
                                    DesignerDetailActivity.start(getActivity(), caseAdapter.getItem(position).designer.getId());
                                }
                            } else if (view.getId() == R.id.iv_user_fav) {
                                // 当前没有登录
                                if (!LoginUtil.isUserLogin(getActivity())) {
                                    LoginActivity.start(getActivity());
                                } else {
                                    // The favourite change goes through UserLoveModuleUtil with
                                    // the adapter and position, and count updates come back
                                    // through CaseFavChangedEvent.
                                    UserLoveModuleUtil.operateCaseFav(mContext.getApplicationContext(), view, caseAdapter, position, getPageId());
                                }
                            }
                        }
                    });
                    break;
                case "company":
                    companyAdapter = new CompanyInfoAdapter(mContext);
                    companyAdapter.setWrapEmptyHeight(true);
                    companyList.setAdapter(companyAdapter);
                    List<CompanyInfo> companyInfos = JsonConverter.parseListFromJsonString(channelListBean.getList(), CompanyInfo.class);
                    if (companyInfos != null && companyInfos.size() > 0) {
                        channelContainer.addView(companyView);
                        companyAdapter.setItems(companyInfos);
                        hasPrepared = true;
                    } else {
                        // When the company list is empty, the adapter shows an EmptyView whose
                        // title and HTML subtitle embed the current cityName. For example, after a
                        // city is picked, that city's name appears in both texts.
                        EmptyView emptyView = new EmptyView(mContext);
                        companyAdapter.setEmptyView(emptyView);
                        emptyView.setNoDataError();
                        String title = "很抱歉，暂时还没有" + cityName + "的装修公司！";
                        Spanned subTitle = Html.fromHtml("如果您是" + cityName + "的装修公司，想要入驻本平台，请联系<font color='#ff4049'>13800000000</font>");
                        emptyView.setEmptyViewTitle(title);
                        emptyView.setEmptyViewSubTitle(subTitle);
                        companyAdapter.notifyDataSetChanged();
                        hasPrepared = false;
                    }

                    break;
                // 设计师
                case "designer":
                    designerAdapter = new DesignerAdapter(mContext);
                    designerAdapter.setWrapEmptyHeight(true);
                    designerList.setAdapter(designerAdapter);
                    List<DesignerDetail> designerInfos = JsonConverter.parseListFromJsonString(channelListBean.getList(), DesignerDetail.class);
                    if (designerInfos != null && designerInfos.size() > 0) {
                        channelContainer.addView(designerView);
                        designerAdapter.setItems(designerInfos);
                    }
                    break;
                // 楼盘
                case "building":
                    buildingAdapter = new BuildingCaseAdapter(mContext);
                    buildingAdapter.setWrapEmptyHeight(true);
                    buildingList.setAdapter(buildingAdapter);
                    List<BuildingCaseBean> buildingCaseBeens = JsonConverter.parseListFromJsonString(channelListBean.getList(), BuildingCaseBean.class);
                    if (buildingCaseBeens != null && buildingCaseBeens.size() > 0) {
                        channelContainer.addView(buildingView);
                        buildingAdapter.setItems(buildingCaseBeens);
                    }
                    break;
                // 相册
                case "img":
                    // The section is added only when images exist, but the pager is still rebuilt
                    // from whatever the split returns.
                    List<HomeImageBean> photoBeens = JsonConverter.parseListFromJsonString(channelListBean.getList(), HomeImageBean.class);
                    if (photoBeens != null && photoBeens.size() > 0) {
                        channelContainer.addView(photoView);
                    }
                    List<List<HomeImageBean>> splitPhotoBeans = DataUtils.split(photoBeens, 4);
                    if (splitPhotoBeans.size() > 0) {
                        // The first chunk sets the pager height in rows of two, rounded up. For
                        // example, 3 images give 3/2 = 1 plus 1 for the remainder, so 2 rows at
                        // 165 dp each, which is 330 dp converted to pixels.
                        int size = splitPhotoBeans.get(0).size();
                        int rowNum = size / 2;
                        if (size % 2 != 0) {
                            rowNum = rowNum + 1;
                        }
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) galleryPager.getLayoutParams();
                        layoutParams.height = rowNum * DensityUtil.dp2px(mContext, 165);
                        galleryPager.setLayoutParams(layoutParams);
                    }
                    // Each chunk becomes one ImageFragment page under "data". The cast requires
                    // each chunk to be an ArrayList of Parcelable beans.
                    List<Fragment> photoFragments = new ArrayList();

                    for (int k = 0; k < splitPhotoBeans.size(); k++) {
                        ImageFragment imageFragment = new ImageFragment();
                        Bundle b = new Bundle();
                        b.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) splitPhotoBeans.get(k));
                        imageFragment.setArguments(b);
                        photoFragments.add(imageFragment);
                    }

                    // The child fragment manager is used because the pages live inside this
                    // fragment. The indicator is bound after the adapter is set so it sees the new
                    // page count.
                    FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getChildFragmentManager(), photoFragments);
                    galleryPager.setAdapter(fragmentListAdapter);
                    indicator.setViewPager(galleryPager);
                    break;
                case "icon":
                    // The icon channel only fills planGrid, which sits in the main layout rather
                    // than in channelContainer.
                    GuideIconAdapter guideIconAdapter = new GuideIconAdapter(mContext);
                    planGrid.setAdapter(guideIconAdapter);
                    guideIconAdapter.setItems(JsonConverter.parseListFromJsonString(channelListBean.getList(), GuidesSubIconBean.class));
                    break;
                default:
                    break;
            }
        }
        // The company view is added at the end only when the company channel came back empty.
        // Otherwise it was already added in server order, or there is no company channel.
        if (Boolean.FALSE.equals(hasPrepared)) {
            channelContainer.addView(companyView);
        }
    }

    @Override
    public void onItemClick(int i) {
        // The banner's app url is tried first through ModularJumpUtil, and when that returns false
        // the banner's H5 url opens in WebViewActivity with the banner title.
        if (!ModularJumpUtil.modularJump(mContext, bannerList.get(i).getAppurl())) {
            WebViewActivity.start(mContext, bannerList.get(i).getH5url(), bannerList.get(i).getTitle(), "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result (code 256) that carries data is handled, so a result with no data
        // changes nothing. The automatic-open flag is cleared here so onCityReady is called once
        // for that path.
        if (requestCode == 256 && data != null) {
            if (autoSelectingCity) {
                autoSelectingCity = false;
                ((MainActivity) getActivity()).onCityReady();
            }
            // The new city updates the shared fields and the "city" param, then the head text and
            // titles, then reloads the index and notifies other subscribers.
            cityName = data.getStringExtra("cityName");
            cityId = data.getStringExtra("city_id");
            provinceId = data.getStringExtra("province_id");
            requestParams.put("city", cityId);
            headView.setLeftText(data.getStringExtra("cityName"));
            updateSectionTitles(data.getStringExtra("cityName"));
            loadIndexData();
            // LocationChangeEvent is posted on every city result.
            EventBus.getDefault().post(new LocationChangeEvent());
        }
    }

    /**
     * Initialised to "" at construction, before any method reads it, and first set for real in
     * initHeadView.
     */
    private String cityName = "";
    private String provinceId;

    /**
     * Prefixes four of the section titles with the city name; the plan and gallery titles are left
     * as the layout defines them.
     */
    private void updateSectionTitles(String cityName) {
        caseTitle.setText(cityName + "装修案例");
        companyTitle.setText(cityName + "装修公司");
        designerTitle.setText(cityName + "设计师");
        buildingTitle.setText(cityName + "装修楼盘");
    }

    @Override
    public void onAttach(Context context) {
        // Registration in onAttach is paired with unregistration in onDetach, so onUserFavChanged
        // receives events only while the fragment is attached.
        super.onAttach(context);
        EventBus.getDefault().register(HomeFragment.this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(HomeFragment.this);
    }

    @Subscribe
    public void onUserFavChanged(CaseFavChangedEvent event) {
        if (caseAdapter != null) {
            caseAdapter.updateFavoriteNum(event.getCounts());
        }
    }
}
