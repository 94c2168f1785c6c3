/*
 * Shows a company's detail screen: a header with logo, name and address above a DragTopLayout that
 * holds a TabLayout and a four-page ViewPager. onCreate registers with EventBus, reads company_id,
 * binds the views and requests the company detail. Only a successful response reaches
 * showCompanyInfo, which builds the tab fragments and the pager adapter. The tabs post
 * CompanyTabChangeEvent and CanDragEvent, which switch the page and toggle the drag layout's touch
 * mode, and onDestroy unregisters. Analytics page start and end run in onResume and onPause.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CanDragEvent;
import com.lorlaren.decoration.event.CompanyTabChangeEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;

public class CompanyDetailActivity extends BaseDecorationActivity {
    /**
     * May be null if the launching intent lacks the extra; it is still passed to the request and
     * to every tab.
     */
    private String companyId;

    private DragTopLayout dragLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HeadView headView;

    /**
     * Filled only in showCompanyInfo, in the same order as titles: summary, designers, cases,
     * shops.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;

    private SimpleDraweeView companyPhoto;
    private TextView companyName;
    private TextView companyLocation;

    /**
     * Null until a successful response, so a tap on the location before that passes null to
     * CompanyLocationActivity.
     */
    private CompanyInfo companyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);

        // Registered before any tab exists, so events from the tabs are never posted before this
        // activity listens.
        EventBus.getDefault().register(this);

        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            companyId = intent.getStringExtra("company_id");
        }
    }

    @Override
    public String getPageId() {
        return "page_company_detail";
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        // This default title is shown again whenever the panel is expanded.
        headView.setTitle("装修公司");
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
        // The titles are matched to the fragments by index, so changing the order of either list
        // means changing both.
        titles = new ArrayList<>();
        titles.add("首页");
        titles.add("设计团队");
        titles.add("装修案例");
        titles.add("公司门店");
        fragments = new ArrayList<>();

        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        companyPhoto = (SimpleDraweeView) findViewById(R.id.iv_company_photo);
        companyName = (TextView) findViewById(R.id.tv_compnay_name);
        companyLocation = (TextView) findViewById(R.id.tv_compnay_location);

        companyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyLocationActivity.start(CompanyDetailActivity.this, companyInfo);
            }
        });

        // Called last because the response handler writes to the views bound above.
        loadCompanyDetail();
    }

    private void loadCompanyDetail() {
        // The dialog is closed in both onCompleted and onError.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).getCompanyDetail(companyId, new Subscriber() {
            @Override
            public void onNext(Object companyInfoBaseResponse) {
                onCompanyResponse((BaseResponse) companyInfoBaseResponse);
            }

            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            public void onCompanyResponse(BaseResponse<CompanyInfo> response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    showCompanyInfo(response.getData());
                } else {
                    // Without success no fragments or adapter are created, so the pager stays
                    // empty.
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    public void showCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;

        // Null data also leaves the pager without an adapter.
        if (this.companyInfo != null) {
            if (!TextUtils.isEmpty(this.companyInfo.getLogo())) {
                companyPhoto.setImageURI(Uri.parse(this.companyInfo.getLogo()));
            }

            companyName.setText(this.companyInfo.getShort_name());
            companyLocation.setText(this.companyInfo.getAddress());

            //summary
            Bundle bundle = new Bundle();
            bundle.putString("company_id", companyId);
            // Only the summary tab gets the whole company, serialized as JSON, alongside the id.
            bundle.putString("companyinfo", JsonConverter.toJsonString(this.companyInfo));
            CompanySummaryFragment summaryFragment = new CompanySummaryFragment();
            summaryFragment.setArguments(bundle);
            fragments.add(summaryFragment);

            //designer list
            bundle = new Bundle();
            bundle.putString("company_id", companyId);
            CompanyDesignerFragment designerFragment = new CompanyDesignerFragment();
            designerFragment.setArguments(bundle);
            fragments.add(designerFragment);

            //case list
            CompanyCaseFragment caseFragment = new CompanyCaseFragment();
            // The case and shop tabs receive the same Bundle instance as the designer tab,
            // carrying only company_id.
            caseFragment.setArguments(bundle);
            fragments.add(caseFragment);

            //shop list
            CompanyShopFragment shopFragment = new CompanyShopFragment();
            shopFragment.setArguments(bundle);
            fragments.add(shopFragment);

            dragLayout.setOverDrag(false);

            dragLayout.listener(new DragTopLayout.PanelListener() {
                @Override
                public void onPanelStateChanged(DragTopLayout.PanelState state) {
                    // Collapsing the panel shows the company's short name as the title, and
                    // expanding restores the generic title.
                    if(CompanyDetailActivity.this.companyInfo != null) {
                        if(state == DragTopLayout.PanelState.COLLAPSED) {
                            headView.setTitle(CompanyDetailActivity.this.companyInfo.getShort_name());
                        } else if(state == DragTopLayout.PanelState.EXPANDED) {
                            headView.setTitle("装修公司");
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
            //添加页卡标题
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dimen_1));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_theme));

            //设置适配器
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments){

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles.get(position);
                }
            });

            // Builds the tabs from the adapter's page titles, so it must come after setAdapter.
            tabLayout.setupWithViewPager(viewPager);

            // Each child of the TabLayout is cast to LinearLayout so that dividers can be drawn
            // between the tabs.
            for(int i = 0; i < tabLayout.getChildCount(); i++) {
                LinearLayout ll = (LinearLayout) tabLayout.getChildAt(i);
                ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                ll.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
            }
        }
    }

    /**
     * Passes the company id under the same "company_id" key that readIntent reads.
     */
    public static void startCompanyDetail(Activity activity, String companyId) {
        Intent intent = new Intent(activity, CompanyDetailActivity.class);
        intent.putExtra("company_id", companyId);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCompanyContentChangeIndex(CompanyTabChangeEvent event) {
        // The event value is used directly as a page index, so it must fall within 0..3.
        viewPager.setCurrentItem(event.getValue());
    }

    @Subscribe
    public void onCanDrag(CanDragEvent event) {
        // Lets the drag layout take touches only when the visible tab reports its list allows
        // dragging.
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
        AnalyEventMap map = new AnalyEventMap();
        // Page-end analytics carry the company id, which is null when the extra was missing.
        map.put("id", companyId);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), map);
    }
}
