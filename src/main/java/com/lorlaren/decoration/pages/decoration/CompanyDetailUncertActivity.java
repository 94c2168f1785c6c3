/*
 * Shows a decoration company's public details page and a free-booking form on the same screen. On
 * creation it reads the company id from the launching intent, wires the header and the form, then
 * requests the company details; the response fills the logo, name, address, two HTML sections, a
 * case list and a store list. The form takes its city from the stored selection or from a
 * location-picker result and posts a booking request for this company. The scroll listener, the
 * join link and the store list all depend on company data that arrives later, so actions before
 * that point see defaults.
 */
package com.lorlaren.decoration.pages.decoration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.DensityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.NoScrollListView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CompanyTabChangeEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.bean.FreeServiceInfo;
import com.lorlaren.decoration.bean.Store;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.StoreAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * Acts as its own click listener for the form controls, the case "more" button and the join row,
 * so each id handled in onClick must also be registered with this activity.
 */
public class CompanyDetailUncertActivity extends BaseDecorationActivity
        implements View.OnClickListener {
    private HeadView headView;
    private SimpleDraweeView companyPhoto;
    private TextView companyNameView;
    private TextView locationView;
    private TextView applyCountView;
    private WebView serviceWebView;
    private WebView projectWebView;
    private NoScrollListView shopListView;
    private LinearLayout caseContainer;
    private NoScrollListView caseListView;
    private StoreAdapter storeAdapter;
    private DecorationCaseAdapter caseAdapter;
    private ImageView caseMoreButton;
    private ScrollView scrollView;
    private LinearLayout joinUsLayout;
    /**
     * Replaced by the join URL from the company details once they load; until then the "join us"
     * row opens this default page.
     */
    private String joinUrl = "https://m.company.example//special//80?isapp=1";
    /**
     * Title shown once the page is scrolled past the threshold; empty until company details
     * arrive.
     */
    private String shortName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail_uncer);
        // Must run before initViews, because loadCompanyDetail reads companyId to build its
        // request.
        readIntentExtras();
        initViews();
    }

    /**
     * Null if the activity was started without the "company_id" extra; it is then sent as-is in
     * the detail request, the booking and the analytics maps.
     */
    private String companyId;

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            companyId = intent.getStringExtra("company_id");
        }
    }

    @Override
    public String getPageId() {
        return "page_company_detail_unauth";
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("装修公司");
        // The back button only closes this screen; the two right-hand buttons are hidden next.
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    /**
     * The form is set up first, then the details views are bound; the detail request is started
     * last so every view it fills already exists.
     */
    private void initViews() {
        initHead();
        initApplyForm();

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        companyPhoto = (SimpleDraweeView) findViewById(R.id.iv_company_photo);
        companyNameView = (TextView) findViewById(R.id.tv_compnay_name);
        locationView = (TextView) findViewById(R.id.tv_compnay_location);
        // Passes the current companyInfo field, which is still null if the user taps before the
        // details response arrives.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompanyLocationActivity.start(CompanyDetailUncertActivity.this, companyInfo);
            }
        });

        applyCountView = (TextView) findViewById(R.id.tv_apply_count);
        serviceWebView = (WebView) findViewById(R.id.tv_company_service);
        projectWebView = (WebView) findViewById(R.id.tv_service_items);

        shopListView = (NoScrollListView) findViewById(R.id.lv_company_shops);

        caseContainer = (LinearLayout) findViewById(R.id.ll_case_container);
        caseListView = (NoScrollListView) findViewById(R.id.lv_cases);
        caseMoreButton = (ImageView) findViewById(R.id.tv_case_more);
        joinUsLayout = (LinearLayout) findViewById(R.id.ll_join_us);
        caseMoreButton.setOnClickListener(this);
        joinUsLayout.setOnClickListener(this);

        // Show the company name in the title once the header has scrolled away
        final int scrollThreshold = DensityUtil.dp2px(this, 180.0F);
        // The threshold is 180dp converted to pixels, so on a screen with density 2.0 it is 360px.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // A scrollY of 361 at that density shows shortName; 360 or less restores the
                // generic title, so the title flips each time the page crosses the line.
                if (scrollThreshold < scrollView.getScrollY()) {
                    headView.setTitle(shortName);
                } else {
                    headView.setTitle("装修公司");
                }
            }
        });

        loadCompanyDetail();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id rather than on view references, so one handler serves the form,
        // the description toggle and the navigation rows.
        switch (v.getId()) {
            case R.id.iv_more_content:
                // Expanding removes the ellipsis and the single-line limit; collapsing puts back a
                // three-line limit with an end ellipsis, then the flag is flipped for the next
                // tap.
                if (!expanded) {
                    descriptionView.setEllipsize(null);
                    descriptionView.setSingleLine(false);
                    moreContentIcon.setImageResource(R.mipmap.ic_company_description_up);
                } else {
                    moreContentIcon.setImageResource(R.mipmap.ic_company_description_more);
                    descriptionView.setLines(3);
                    descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                }
                expanded = !expanded;
                break;
            case R.id.tv_location:
                // The picked city comes back in onActivityResult under SELECT_CITY_REQUEST.
                startActivityForResult(new Intent(CompanyDetailUncertActivity.this, SelectLocationActivity.class),
                        SelectLocationActivity.SELECT_CITY_REQUEST);
                break;
            case R.id.iv_policy_check:
                // The check mark's selected state doubles as the agreement flag; the submit button
                // is greyed when it is cleared, but clicks still reach the submit case.
                policyCheck.setSelected(!policyCheck.isSelected());
                if (!policyCheck.isSelected()) {
                    submitButton.setBackgroundResource(R.drawable.shape_corner_gray);
                } else {
                    submitButton.setBackgroundResource(R.drawable.selector_apply_design_button);
                }
                break;
            case R.id.tv_policy:
                AppInfoWebViewActivity.start(this, false);
                break;
            case R.id.tv_submit_apply:
                // The agreement is checked here, before any field validation.
                if (!policyCheck.isSelected()) {
                    ToastView.showAutoDismiss(getApplicationContext(), "您需要先同意《用户协议》才能预约");
                } else {
                    validateAndApply();
                }
                break;
            case R.id.ll_join_us:
                // Logs the click with this company's id before opening the join page in a web
                // view.
                AnalyEventMap eventMap = new AnalyEventMap();
                eventMap.put("company_id", companyId);
                AnalyzeAgent.getInstance().onCustomEvent(
                        "join_us", getPageId(), eventMap);
                WebViewActivity.start(this, joinUrl, "", "");
                break;
            case R.id.tv_case_more:
                // Opens the main screen with the arguments 3 and 0; their meaning is defined by
                // MainActivity.
                MainActivity.start(this, 3, 0);
                break;
            case R.id.tv_designer_more:
                // Posts a tab-change event with index 1 for any subscriber listening for
                // CompanyTabChangeEvent; index 3 is posted for the store row below.
                EventBus.getDefault().post(new CompanyTabChangeEvent(1));
                break;
            case R.id.tv_company_shop_more:
                EventBus.getDefault().post(new CompanyTabChangeEvent(3));
                break;
            default:
                break;
        }
    }

    private TextView submitButton;
    private TextView cityView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private View policyCheck;
    private View policyText;

    /**
     * The count text is started first, then the fields are bound; the city is filled last, after
     * cityView exists.
     */
    private void initApplyForm() {
        loadApplyCount();

        phoneEdit = (EditText) findViewById(R.id.et_phone1);
        nameEdit = (EditText) findViewById(R.id.et_name);
        // A logged-in user gets the account phone pre-filled; the name field always starts empty.
        if (LoginUtil.isUserLogin(getApplicationContext())) {
            phoneEdit.setText(LoginUtil.getUserInfo(getApplicationContext())
                    .getPhone());
        }
        cityView = (TextView) findViewById(R.id.tv_location);
        cityView.setOnClickListener(this);
        policyCheck = findViewById(R.id.iv_policy_check);
        // The agreement box starts checked, so the submit button starts with its active
        // background.
        policyCheck.setSelected(true);
        policyText = findViewById(R.id.tv_policy);
        policyCheck.setOnClickListener(this);
        policyText.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.tv_submit_apply);
        submitButton.setOnClickListener(this);
        fillCityFromSelection(cityView);
    }

    private void loadApplyCount() {
        // Looks the count view up again rather than using applyCountView, which initViews binds
        // only after this runs.
        final TextView countView = (TextView) findViewById(R.id.tv_apply_count);
        // Shows the raw template first so the line is never blank, then replaces it with the
        // formatted count when one is known.
        countView.setText(Html.fromHtml(getString(R.string.text_apply_count)));
        FreeServiceInfo info = AppInfoSPUtil.getFreeServiceInfo(this);
        if (info != null) {
            countView.setText(Html.fromHtml(String.format(
                    getString(R.string.text_apply_count), info.getServiceNum())));
            // With a cached count, the count is refreshed with no callback, so the new value only
            // shows the next time this screen is built.
            IntegratedServiceBiz.getInstance(this)
                    .getServiceNum(null);
        } else {
            // Without a cached count, the callback re-reads the stored info after the request and
            // fills the text if the info is present by then.
            IntegratedServiceBiz.getInstance(this)
                    .getServiceNum(new Runnable() {
                        @Override
                        public void run() {
                            FreeServiceInfo info = AppInfoSPUtil.getFreeServiceInfo(CompanyDetailUncertActivity.this);
                            if (info != null) {
                                countView.setText(Html.fromHtml(String.format(
                                        getString(R.string.text_apply_count),
                                        info.getServiceNum())));
                            }
                        }
                    });
        }
    }

    private String cityId;
    private String provinceId;
    private String cityName;
    private String provinceName;

    /**
     * Fills both the view and the cityId, cityName, provinceId and provinceName fields from the
     * stored selection; nothing happens if no city has been selected.
     */
    private void fillCityFromSelection(TextView cityView) {
        City sCity = LocationSPUtil.getSelectCity(this);
        if (sCity != null) {
            // A selected city id of "0" is replaced by the stored location, which is then checked
            // the same way.
            if ("0".equals(sCity.getCity_id())) {
                sCity = LocationSPUtil.getLocation(this);
            }
            // If the stored city lacks an id, city name or province name, the view is filled only
            // when all three saved fields are already set, and those fields are left unchanged.
            if (TextUtils.isEmpty(sCity.getCity_id())
                    || TextUtils.isEmpty(sCity.getCity_name())
                    || TextUtils.isEmpty(sCity.getProvince_name())) {
                if (!TextUtils.isEmpty(cityId)
                        && !TextUtils.isEmpty(provinceName)
                        && !TextUtils.isEmpty(cityName)) {
                    cityView.setText(provinceName + " " + cityName);
                }
            } else {
                // Text is "province city", e.g. province "Guangdong" and city "Shenzhen" give
                // "Guangdong Shenzhen".
                cityView.setText(sCity.getProvince_name() + " "
                        + sCity.getCity_name());
                cityId = sCity.getCity_id();
                cityName = sCity.getCity_name();
                provinceId = sCity.getProvince_id();
                provinceName = sCity.getProvince_name();
            }
        }
    }

    /**
     * Only a successful result with data updates the city; a cancelled pick leaves the earlier
     * city and its ids in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (data != null) {
                switch (requestCode) {
                    case SelectLocationActivity.SELECT_CITY_REQUEST:
                        String cityName = data.getStringExtra("cityName");
                        // cityId and provinceId are stored in the fields used by submitApply; the
                        // names are held only in locals, and the name fields keep their earlier
                        // values.
                        cityId = data.getStringExtra("city_id");
                        String provinceName = data.getStringExtra("province_name");
                        provinceId = data.getStringExtra("province_id");
                        // An empty part becomes "", so a result with no province and city
                        // "Shenzhen" shows " Shenzhen"; trim applies only to the city part.
                        String results = (TextUtils.isEmpty(provinceName) ? ""
                                : provinceName)
                                + " "
                                + (TextUtils.isEmpty(cityName) ? "" : cityName)
                                .trim();
                        cityView.setText(results);
                        break;
                }
            }
        }
    }

    private ImageView moreContentIcon;
    private TextView descriptionView;
    private boolean expanded;

    /**
     * Shows the full description with no line limit and hides the expand icon; an empty
     * description leaves the view's layout text as it is.
     */
    private void showDescription() {
        descriptionView = (TextView) findViewById(R.id.tv_company_description);
        moreContentIcon = (ImageView) findViewById(R.id.iv_more_content);
        moreContentIcon.setVisibility(View.GONE);

        descriptionView.setEllipsize(null);
        descriptionView.setSingleLine(false);

        if (companyInfo != null) {
            if (!TextUtils.isEmpty(companyInfo.getDescription())) {
                descriptionView.setText(companyInfo.getDescription());
            }
        }
    }

    /**
     * The loading dialog is closed in onCompleted or onError; a response with a non-success code
     * only shows its description as a toast.
     */
    private void loadCompanyDetail() {
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).getCompanyDetail(
                companyId, new Subscriber<BaseResponse<CompanyInfo>>() {

                    @Override
                    public void onCompleted() {
                        ProgressDialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtil.dismissLoadingDialog();
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(),
                                e);
                    }

                    @Override
                    public void onNext(BaseResponse<CompanyInfo> t) {
                        handleResponse(t);
                    }

                    private void handleResponse(BaseResponse<CompanyInfo> response) {
                        // Only a code equal to RESPONE_SUCCESS is rendered; any other code leaves
                        // the page with its layout defaults.
                        if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                            showCompanyInfo(response.getData());
                        } else {
                            ToastView.showAutoDismiss(getApplicationContext(),
                                    response.getDescription());
                        }
                    }
                });
    }

    private CompanyInfo companyInfo;

    /**
     * Public so the details can be shown from a response; a null argument still updates the
     * description views but skips every other section.
     */
    public void showCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
        // shortName stays "" until details with data arrive, so scrolling before that shows an
        // empty title.
        if (this.companyInfo != null) {
            // Sets the value the scroll listener reads, so the title can show the company name
            // from now on.
            shortName = this.companyInfo.getShort_name();

            // Overwrites the default join link, even with null if the response has no join URL.
            joinUrl = companyInfo.getJoin_url();
        }
        // A single empty view is passed to both the case and store adapters.
        EmptyView emptyView = new EmptyView(this);
        showDescription();
        if (this.companyInfo != null) {
            if (!TextUtils.isEmpty(this.companyInfo.getLogo())) {
                // The logo is set only when a URL is present, so the placeholder in the layout is
                // kept otherwise.
                companyPhoto.setImageURI(Uri.parse(this.companyInfo.getLogo()));
            }
            companyNameView.setText(this.companyInfo.getShort_name());

            locationView.setText(this.companyInfo.getAddress());
            // Loaded with a base URL so that a "#" or "%" in the content is read as text, not as
            // part of a URL.
            serviceWebView.loadDataWithBaseURL(null, companyInfo.getCompany_service(),
                    "text/html", "UTF-8", null);
            projectWebView.loadDataWithBaseURL(null, companyInfo.getCompany_project(),
                    "text/html", "UTF-8", null);

            // 案列处理
            caseAdapter = new DecorationCaseAdapter(getApplicationContext());
            // A fresh adapter is created on each call; cases are set only when the subject list is
            // non-null.
            caseListView.setAdapter(caseAdapter);
            caseAdapter.setEmptyView(emptyView);
            if (this.companyInfo != null
                    && this.companyInfo.getSubject_list() != null) {
                caseAdapter.setItems(this.companyInfo.getSubject_list());
            }
            caseAdapter.setItemClickListener(new OnItemViewClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Item clicks are routed by the id of the tapped child: cover, designer avatar
                    // or favourite button.
                    if (view.getId() == R.id.iv_cover) {
                        //item 中有圖
                        if (caseAdapter.isEditMode()) {
                            // In edit mode a cover tap toggles selection of that case's id;
                            // otherwise it opens the case detail with the case's id,
                            // recommendation flag and recommendation algorithm.
                            caseAdapter.toggleSelected(
                                    caseAdapter.getItem(position).getId());
                        } else {
                            CaseDetailActivity2
                                    .start(CompanyDetailUncertActivity.this,
                                            caseAdapter.getItem(position).getId(),
                                            caseAdapter.getItem(position).getIs_recommended(),
                                            caseAdapter.getItem(position).getRecommend_algorithm()
                                            );
                        }
                    } else if (view.getId() == R.id.iv_designer) {
                        //item 中有圖
                        if (caseAdapter.getItem(position).designer != null &&
                                !TextUtils.isEmpty(caseAdapter.getItem(position).designer.getId())) {
                            DesignerDetailActivity.start(CompanyDetailUncertActivity.this,
                                    caseAdapter.getItem(position).designer.getId());
                        }
                    } else if (view.getId() == R.id.iv_user_fav) {
                        // Favouriting needs a login; a logged-out user is sent to the login screen
                        // and the tap is not replayed afterwards.
                        if (!LoginUtil.isUserLogin(CompanyDetailUncertActivity.this)) {
                            LoginActivity.start(CompanyDetailUncertActivity.this);
                        } else {
                            UserLoveModuleUtil.operateCaseFav(getApplicationContext(),
                                    view, caseAdapter, position, getPageId());
                        }
                    }
                }

            });

            // 门店处理
            storeAdapter = new StoreAdapter(getApplicationContext());
            shopListView.setAdapter(storeAdapter);
            storeAdapter.setEmptyView(emptyView);
            if (this.companyInfo != null
                    && this.companyInfo.getStore_list() != null) {

                //companyInfo 的信息加入
                Store store = new Store();
                // The company itself is added as a store built from its name, address and
                // coordinates, and appended last to the response's own store list.
                store.setName(this.companyInfo.getShort_name());
                store.setAddress(this.companyInfo.getAddress());
                store.setLatitude(this.companyInfo.getLatitude());
                store.setLongitude(this.companyInfo.getLongitude());
                // The append changes the list held by companyInfo, so each call of this method
                // with the same object adds one more such entry.
                this.companyInfo.getStore_list().add(store);
                storeAdapter.setItems(this.companyInfo.getStore_list());
            }
        }
    }

    /**
     * Hides the keyboard, then checks phone, name and city in that order, stopping at the first
     * failure with its own toast.
     */
    private void validateAndApply() {
        ActivityUtil.hideSoft(this);

        String contactPhone = phoneEdit.getText().toString().trim();
        // An empty phone and one rejected by isPhoneNumberValid get the same message.
        if (TextUtils.isEmpty(contactPhone) || !LoginUtil
                .isPhoneNumberValid(contactPhone)) {
            ToastView.showAutoDismiss(getApplicationContext(), "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastView.showAutoDismiss(getApplicationContext(), "请输入昵称");
            return;
        }
        // Only the shown city text is checked, not cityId, so the text can be set while the id is
        // null.
        if (TextUtils.isEmpty(cityView.getText().toString().trim())) {
            ToastView.showAutoDismiss(getApplicationContext(), "请选择城市");
            return;
        }
        // Reached only when all three fields pass.
        submitApply();
    }

    /**
     * Builds an analytics map and a request map from the same trimmed inputs; the analytics event
     * is sent only after a successful response.
     */
    private  void submitApply() {
        String contactPhone = phoneEdit.getText().toString().trim();
        String userName = nameEdit.getText().toString().trim();
        AnalyEventMap eventMap = new AnalyEventMap();
        eventMap.put("page_id", getPageId());
        eventMap.put("name", userName);
        eventMap.put("phone", contactPhone);
        eventMap.put("city_id", cityId);
        eventMap.put("province_id", provinceId);

        // Disabled so repeated taps cannot send more bookings while one is in flight; onCompleted
        // and onError turn it back on.
        submitButton.setEnabled(false);
        HashMap<String, String> param = new HashMap<>();
        param.put("name", userName);
        param.put("phone", contactPhone);
        // userid is whatever LoginUtil returns for the current session, so a booking can be made
        // while logged out.
        param.put("userid", LoginUtil.getUserId(getApplicationContext()));
        param.put("city", cityId);
        // Province is sent only when known; city is always put, even if null.
        if (!TextUtils.isEmpty(provinceId)) {
            param.put("province", provinceId);
        }
        // enter_type "1" and the fixed description tag the booking's source, and company_id ties
        // it to this company.
        param.put("enter_type", "1");
        param.put("des", "装修公司");
        param.put("company_id", companyId);

        MineBiz.getInstance(getApplicationContext()).applyDesignCompany(param,
                new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        // Closes the loading dialog although this method does not open one.
                        ProgressDialogUtil.dismissLoadingDialog();
                        submitButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ProgressDialogUtil.dismissLoadingDialog();
                        submitButton.setEnabled(true);
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handleResponse(baseResponse);
                    }

                    private void handleResponse(BaseResponse response) {
                        // On success the phone and name are cleared but the city is kept, so a
                        // second booking needs only those two fields.
                        if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                            phoneEdit.setText("");
                            nameEdit.setText("");
                            AnalyzeAgent.getInstance().onCustomEvent(
                                    "get_user_clue",
                                    getPageId(), eventMap);
                            ToastView.showAutoDismiss(getApplicationContext(), "预约成功");
                        } else {
                            ToastView.showAutoDismiss(getApplicationContext(),
                                    response.getDescription());
                        }
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing each time the screen returns to the foreground; onPause ends it.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record under this page id with the company id attached, so each pause
        // closes the timing started by the previous resume.
        AnalyEventMap eventMap = new AnalyEventMap();
        eventMap.put("id", companyId);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
    }
}
