/*
 * Shows a designer's profile header above two tabs, the case list and a description, inside a
 * DragTopLayout. onCreate reads the "designer_id" that start put in the intent, builds the views,
 * and requests the designer detail. Only a successful response reaches showDesigner, which fills
 * the header, creates both fragments with their arguments, and wires the ViewPager to the
 * TabLayout. The header title follows the panel state, and CanDragEvent from the case list
 * switches the panel's touch mode. Taps on the company row, the apply button and the advice button
 * are handled in onClick, and page start and end are reported to analytics in onResume and
 * onPause.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CanDragEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.utils.AppUtils;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

/**
 * Opened through start, which supplies the designer id this screen needs.
 */
public class DesignerDetailActivity extends BaseDecorationActivity implements View.OnClickListener {

    /**
     * Stays null until a successful response; the panel listener and the company click both check
     * it first.
     */
    private DesignerDetail designer;

    /**
     * Read from the intent and reused for the detail request, the case list fragment's argument
     * and the page-end analytics.
     */
    private String designerId;

    private HeadView headView;

    private SimpleDraweeView designerPhoto;

    private TextView designerName;

    private TextView designerLocation;

    private TextView designerPrice;

    private SimpleDraweeView companyPhoto;

    private TextView companyName;

    private RelativeLayout companyContainer;

    private LinearLayout applyDesignLayout;

    private LinearLayout seekAdviceLayout;

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private DragTopLayout dragLayout;

    /**
     * Positions match those of fragments: index 0 is the case list and index 1 is the description,
     * and getPageTitle reads titles by the same index.
     */
    private ArrayList<String> tabTitles;

    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_detail);
        // Registration lasts from onCreate to onDestroy, covering every CanDragEvent the case list
        // posts.
        EventBus.getDefault().register(this);
        // Must run before initViews, because initViews ends with loadDesigner, which sends
        // designerId.
        readDesignerId();
        initViews();
    }

    private void readDesignerId() {
        Intent intent = getIntent();
        // Without a "designer_id" extra, designerId stays null and the request is sent with null.
        if (intent != null) {
            designerId = intent.getStringExtra("designer_id");
        }
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("设计师详情");
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    private void initViews() {
        initHead();
        designerPhoto = (SimpleDraweeView) findViewById(R.id.iv_designer_photo);
        designerName = (TextView) findViewById(R.id.tv_designer_name);
        designerLocation = (TextView) findViewById(R.id.tv_designer_location);
        designerPrice = (TextView) findViewById(R.id.tv_designer_price);
        companyPhoto = (SimpleDraweeView) findViewById(R.id.iv_company_photo);
        companyName = (TextView) findViewById(R.id.tv_comapny_name);
        companyContainer = (RelativeLayout) findViewById(R.id.rl_company_container);
        companyContainer.setOnClickListener(this);
        applyDesignLayout = (LinearLayout) findViewById(R.id.ll_apply_design);
        applyDesignLayout.setOnClickListener(this);
        seekAdviceLayout = (LinearLayout) findViewById(R.id.ll_seek_advice);
        seekAdviceLayout.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        dragLayout.setOverDrag(false);
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
                // Panel changes before the designer loads leave the fixed title in place.
                if (designer != null) {
                    // A collapsed panel shows the designer's name as the title, and an expanded
                    // one brings back the fixed title; other states leave the title unchanged.
                    if (panelState == DragTopLayout.PanelState.COLLAPSED) {
                        headView.setTitle(designer.getName());
                    } else if (panelState == DragTopLayout.PanelState.EXPANDED) {
                        headView.setTitle("设计师详情");
                    }
                }
            }

            @Override
            public void onSliding(float slideOffset) {

            }

            @Override
            public void onRefresh() {

            }
        });
        tabTitles = new ArrayList<String>();
        tabTitles.add("案例作品");
        tabTitles.add("TA的简介");
        // Stays empty, and the pager has no adapter, until showDesigner runs.
        fragments = new ArrayList<Fragment>();
        // 请求设计师数据
        loadDesigner();
    }

    private void loadDesigner() {
        // The loading dialog is closed in onCompleted and onError, so it stays up until the
        // request ends one way or the other.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).getDesignerDetail(designerId, new Subscriber() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                ProgressDialogUtil.dismissLoadingDialog();
                // A failed request only shows a toast; the screen keeps its empty header and has
                // no tabs, and nothing retries.
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), throwable);
            }

            @Override
            public void onNext(Object object) {
                handleResponse((BaseResponse) object);
            }

            public void handleResponse(BaseResponse<DesignerDetail> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    // Response data may be null; showDesigner then stores null and builds nothing.
                    showDesigner(response.getData());
                } else {
                    // A non-success code only shows the server's description; the dialog is left
                    // to onCompleted.
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    private void showDesigner(DesignerDetail designer) {
        // Stored before the null check, so onClick and the panel listener see the same value that
        // was shown.
        this.designer = designer;
        if (this.designer != null) {
            if (!TextUtils.isEmpty(this.designer.getLogo())) {
                designerPhoto.setImageURI(Uri.parse(this.designer.getLogo()));
            }
            designerName.setText(this.designer.getName());
            designerLocation.setText(this.designer.getProvince() + " " + this.designer.getCity());
            // A price of "0" or an empty price shows the negotiable label. Any other value gets
            // the per-square-metre unit, so "120" becomes "120元/㎡".
            if ("0".equals(this.designer.getPrice()) || TextUtils.isEmpty(this.designer.getPrice())) {
                designerPrice.setText("面议");
            } else {
                designerPrice.setText(this.designer.getPrice() + "元/㎡");
            }
            // 设计师没有所属公司的情况下影藏公司信息显示
            if (TextUtils.isEmpty(this.designer.getCompany_id())) {
                companyContainer.setVisibility(View.GONE);
                // Requests a redraw of the drag layout, whose header has just lost the company
                // row.
                dragLayout.postInvalidate();
            } else {
                companyContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(this.designer.getCompany_logo())) {
                    companyPhoto.setImageURI(Uri.parse(this.designer.getCompany_logo()));
                }
                companyName.setText(this.designer.getCompany_name());
            }
            // The case list receives the id this activity was started with, under the key that its
            // initParams reads, not an id from the response.
            DesignerCaseListFragment caseListFragment = new DesignerCaseListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("designer_id", designerId);
            caseListFragment.setArguments(bundle);
            fragments.add(caseListFragment);
            DesignerInfoFragment designerInfoFragment = new DesignerInfoFragment();
            Bundle infoBundle = new Bundle();
            // The description from the response is passed under "description", which
            // DesignerInfoFragment reads.
            infoBundle.putString("description", this.designer.getDescription());
            designerInfoFragment.setArguments(infoBundle);
            fragments.add(designerInfoFragment);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dimen_1));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_theme));
            // With two pages, a limit of 1 keeps both fragments alive while the user switches
            // tabs, so the case list does not reload.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments) {
                @Override
                public Fragment getItem(int i) {
                    return fragments.get(i);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return tabTitles.get(position);
                }
            });
            // Builds one tab per page, with text from getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
            // The cast expects each direct child of the TabLayout to be a LinearLayout; the
            // vertical divider is drawn between that layout's children, the tabs.
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(i);
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
            }
        }
    }

    @Override
    public String getPageId() {
        return "page_designer_detail";
    }

    /**
     * The extra key must match the one readDesignerId reads.
     */
    public static void start(Activity activity, String designerId) {
        Intent intent = new Intent(activity, DesignerDetailActivity.class);
        intent.putExtra("designer_id", designerId);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_company_container:
                // Taps before the designer loads are ignored; the company row is visible only when
                // the designer has a company id.
                if (designer != null) {
                    CompanyDetailActivity.startCompanyDetail(this, designer.getCompany_id());
                }
                break;
            case R.id.ll_apply_design:
                NewFreeDesignApplyActivity.start(this, "", "");
                break;
            case R.id.ll_seek_advice:
                // The tap is logged as a phone-call event tagged with this page id before the app
                // phone number stored in AppInfoSPUtil is dialed.
                AnalyEventMap analyDesignerSeekAdvice = new AnalyEventMap();
                analyDesignerSeekAdvice.put("page_id", getPageId());
                AnalyzeAgent.getInstance().onCustomEvent(
                        "service_call_phone",
                        getPageId(),
                        analyDesignerSeekAdvice);
                AppUtils.callPhone(getApplicationContext(), AppInfoSPUtil.getAppInfo(getApplicationContext()).getApp_tel());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so no CanDragEvent reaches an activity that has
        // been destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCanDrag(CanDragEvent event) {
        // The case list sends this on each scroll, so whether the list is attached at its top
        // decides whether the panel can be dragged.
        dragLayout.setTouchMode(event.enabled);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyEventMap designerDetailMap = new AnalyEventMap();
        designerDetailMap.put("id", designerId);
        // Page-end analytics carry the designer id, so the visit is tied to this designer.
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), designerDetailMap);
    }
}
