/*
 * Shows a company's introduction page with three parts: an application form, the company
 * description, and short lists of the company's designers, cases and shops. All of the page
 * content comes from a CompanyInfo parsed from the fragment arguments. initView reads the
 * arguments and wires up the form, the description and the list views, and onViewCreated then
 * fills the three adapters from that same parsed object. The form keeps the chosen city and
 * province ids in fields, set first from stored location data and later from the city picker
 * result, and submitApplication sends them with the typed name and phone. While attached, the
 * fragment listens on EventBus for favourite-count changes and posts tab-change and drag-state
 * events.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.JsonConverter;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.EmptyView;
import com.raltetor.base.common.widget.ObservableScrollView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CanDragEvent;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.event.CompanyTabChangeEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.bean.FreeServiceInfo;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.DecorationCaseAdapter;
import com.lorlaren.decoration.pages.adapter.DesignerAdapter;
import com.lorlaren.decoration.pages.adapter.OnItemViewClickListener;
import com.lorlaren.decoration.pages.adapter.StoreAdapter;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.AppUtils;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.UserLoveModuleUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import github.chenupt.dragtoplayout.AttachUtil;
import rx.Subscriber;

public class CompanySummaryFragment extends AppBaseFragment implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText nameEdit;
    private TextView locationText;
    private TextView submitButton;
    private ImageView descriptionMoreIcon;
    private ImageView designerMoreIcon;
    private ListView designersList;
    private ImageView caseMoreIcon;
    private ListView casesList;
    private ImageView shopMoreIcon;
    private ListView shopsList;
    private TextView descriptionText;
    /**
     * False means the next tap on the description icon expands the text; each tap flips it.
     */
    private boolean descriptionExpanded;
    private DesignerAdapter designerAdapter;
    /**
     * Parsed from the "companyinfo" argument and null when there are no arguments; every use below
     * checks for null first.
     */
    private CompanyInfo companyInfo;
    /**
     * Read from the "company_id" argument and sent with shop clicks and with the application
     * request.
     */
    private String companyId;
    private DecorationCaseAdapter caseAdapter;
    private StoreAdapter shopAdapter;
    private View policyCheck;
    private View policyText;
    private ObservableScrollView scrollView;
    /**
     * cityId and provinceId are the values the application sends; the two name fields are set only
     * by fillLocation, and onActivityResult changes just the ids.
     */
    private String cityId;
    private String cityName;
    private String provinceId;
    private String provinceName;
    private LinearLayout designerTeamContainer;
    private LinearLayout caseContainer;
    private LinearLayout shopContainer;

    @Override
    public String getPageId() {
        return "page_company_detail_introduce";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            // The CanDragEvent value is recomputed from the scroll view each time the page shows
            // and on every scroll. Subscribers therefore always receive the current value.
            EventBus.getDefault().post(new CanDragEvent(AttachUtil.isScrollViewAttach(scrollView)));
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_company_summary;
    }

    @Override
    protected void initView(View rootView) {
        readArguments();
        initApplyForm(rootView);
        initDescription(rootView);
        designerMoreIcon = rootView.findViewById(R.id.tv_designer_more);
        designerMoreIcon.setOnClickListener(this);
        designersList = rootView.findViewById(R.id.lv_designers);
        designerTeamContainer = rootView.findViewById(R.id.ll_designer_team_container);
        caseMoreIcon = rootView.findViewById(R.id.tv_case_more);
        caseMoreIcon.setOnClickListener(this);
        casesList = rootView.findViewById(R.id.lv_cases);
        caseContainer = rootView.findViewById(R.id.ll_case_container);
        shopMoreIcon = rootView.findViewById(R.id.tv_company_shop_more);
        shopMoreIcon.setOnClickListener(this);
        shopsList = rootView.findViewById(R.id.lv_company_shops);
        shopContainer = rootView.findViewById(R.id.ll_shop_container);
        scrollView = rootView.findViewById(R.id.sv_container);
        // Every scroll posts the CanDragEvent again and hides the soft keyboard.
        scrollView.setOnObservableScrollViewScrollChanged(new ObservableScrollView.OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
                EventBus.getDefault().post(new CanDragEvent(AttachUtil.isScrollViewAttach(scrollView)));
                ActivityUtil.hideSoft(getActivity());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCompanyInfo(companyInfo);
    }

    /**
     * Builds one empty view holding a centred placeholder text 50dp high and gives it to all three
     * adapters. Each adapter gets items only when companyInfo and that list are both non-null, so
     * a missing list leaves that adapter empty.
     */
    private void bindCompanyInfo(CompanyInfo companyInfo) {
        EmptyView emptyView = new EmptyView(mContext);
        TextView textView = new TextView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dip2px(mContext, 50));
        textView.setGravity(Gravity.CENTER);
        textView.setText("暂无数据~");
        textView.setLayoutParams(params);
        emptyView.setCustomView(textView);

        //bind designers
        designerAdapter = new DesignerAdapter(mContext);
        designersList.setAdapter(designerAdapter);
        //bind cases
        caseAdapter = new DecorationCaseAdapter(mContext);
        casesList.setAdapter(caseAdapter);
        // Taps inside a case row are told apart by the id of the tapped child view: cover,
        // designer avatar or favourite icon.
        caseAdapter.setItemClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (v.getId() == R.id.iv_cover) {
                    // In edit mode a cover tap only toggles the case's selection by id and does
                    // not open the case.
                    if (caseAdapter.isEditMode()) {
                        caseAdapter.toggleSelected(caseAdapter.getItem(position).getId());
                    } else {
                        CaseDetailActivity2.start(getActivity(),
                                caseAdapter.getItem(position).getId(), caseAdapter.getItem(position).getIs_recommended(), caseAdapter.getItem(position).getRecommend_algorithm());
                    }
                } else if (v.getId() == R.id.iv_designer) {
                    // The tap does nothing when the case has no designer or the designer id is
                    // empty.
                    if (caseAdapter.getItem(position).designer != null && !TextUtils.isEmpty(caseAdapter.getItem(position).designer.getId())) {
                        DesignerDetailActivity.start(getActivity(), caseAdapter.getItem(position).designer.getId());
                    }
                } else if (v.getId() == R.id.iv_user_fav) {
                    // A logged-out user is sent to login, and the favourite is left unchanged.
                    if (!LoginUtil.isUserLogin(getActivity())) {
                        LoginActivity.start(getActivity());
                    } else {
                        UserLoveModuleUtil.operateCaseFav(mContext, v, caseAdapter, position, getPageId());
                    }
                }
            }
        });

        //bind shops
        shopAdapter = new StoreAdapter(mContext);
        shopsList.setAdapter(shopAdapter);

        shopAdapter.setEmptyView(emptyView);
        caseAdapter.setEmptyView(emptyView);
        designerAdapter.setEmptyView(emptyView);

        if (companyInfo != null && companyInfo.getDesigner_list() != null) {
            designerAdapter.setItems(companyInfo.getDesigner_list());
        }
        if (companyInfo != null && companyInfo.getSubject_list() != null) {
            caseAdapter.setItems(companyInfo.getSubject_list());
        }
        if (companyInfo != null && companyInfo.getStore_list() != null) {
            shopAdapter.setItems(companyInfo.getStore_list());
        }
        // A tap on a whole shop row opens the shop's location together with this page's companyId.
        shopsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyShopLocationActivity.start(getActivity(), companyId, shopAdapter.getItem(position));
            }
        });

        // A tap on a whole case row opens the detail page with the same three values the cover tap
        // passes.
        casesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CaseDetailActivity2.start(getActivity(), caseAdapter.getItem(position).getId(), caseAdapter.getItem(position).getIs_recommended(), caseAdapter.getItem(position).getRecommend_algorithm());
            }
        });

        designersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DesignerDetailActivity.start(getActivity(), designerAdapter.getItem(position).getId());
            }
        });
    }

    /**
     * Without arguments, companyId and companyInfo both stay null. The company data arrives as a
     * JSON string and is parsed here.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            companyId = bundle.getString("company_id");
            companyInfo = JsonConverter.parseObjectFromJsonString(bundle.getString("companyinfo"), CompanyInfo.class);
        }
    }

    /**
     * Hides the expand icon and shows the description on as many lines as it needs. A null or
     * empty description leaves whatever text the layout already has.
     */
    private void initDescription(View view) {
        descriptionText = view.findViewById(R.id.tv_company_description);
        descriptionMoreIcon = view.findViewById(R.id.iv_more_content);
        descriptionMoreIcon.setVisibility(View.GONE);
        descriptionText.setEllipsize(null);
        descriptionText.setSingleLine(false);
        if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getDescription())) {
            descriptionText.setText(companyInfo.getDescription());
        }
    }

    /**
     * If cached FreeServiceInfo exists, its count is shown at once and the service is still asked
     * to refresh, with no callback. Otherwise the text is filled only when the callback runs and
     * the cached info is then found.
     */
    private void initApplyCount(View rootView) {
        final TextView applyCountView = (TextView) rootView.findViewById(R.id.tv_apply_count);
        // Sets the unformatted template first, so the view has text before any count is known.
        applyCountView.setText(Html.fromHtml(getString(R.string.text_apply_count)));
        final FreeServiceInfo freeServiceInfo = AppInfoSPUtil.getFreeServiceInfo(mContext);
        if (freeServiceInfo != null) {
            applyCountView.setText(Html.fromHtml(String.format(getString(R.string.text_apply_count), freeServiceInfo.getServiceNum())));
            IntegratedServiceBiz.getInstance(mContext).getServiceNum(null);
        } else {
            IntegratedServiceBiz.getInstance(mContext).getServiceNum(new Runnable() {
                @Override
                public void run() {
                    FreeServiceInfo info = AppInfoSPUtil.getFreeServiceInfo(mContext);
                    if (info != null) {
                        // Read through mContext: the page may have been left, and the fragment
                        // detached, by now.
                        applyCountView.setText(Html.fromHtml(String.format(mContext.getString(R.string.text_apply_count), info.getServiceNum())));
                    }
                }
            });
        }
    }

    /**
     * Pre-fills the phone for a logged-in user, starts with the agreement box checked so
     * submitting is allowed, and fills the location from stored data.
     */
    private void initApplyForm(View rootView) {
        initApplyCount(rootView);
        phoneEdit = rootView.findViewById(R.id.et_phone1);
        nameEdit = rootView.findViewById(R.id.et_name);
        if (LoginUtil.isUserLogin(mContext)) {
            phoneEdit.setText(LoginUtil.getUserInfo(mContext).getPhone());
        }
        locationText = (TextView) rootView.findViewById(R.id.tv_location);
        locationText.setOnClickListener(this);
        policyCheck = rootView.findViewById(R.id.iv_policy_check);
        // The selected state of this view is the agreement flag that onClick toggles and the
        // submit branch checks.
        policyCheck.setSelected(true);
        policyText = rootView.findViewById(R.id.tv_policy);
        policyCheck.setOnClickListener(this);
        policyText.setOnClickListener(this);
        submitButton = (TextView) rootView.findViewById(R.id.tv_submit_apply);
        submitButton.setOnClickListener(this);
        fillLocation(locationText);
    }

    /**
     * Prefers the selected city. A selected city_id of "0" switches to the stored located position
     * instead. If city id, city name and province name are all non-empty, they are shown as
     * "province city" and copied into the fields. For example, province "A" and city "B" show "A
     * B". Otherwise the earlier field values are shown if all three are set, and with no selected
     * city nothing changes.
     */
    private void fillLocation(TextView locationText) {
        City location = LocationSPUtil.getSelectCity(mContext);
        if (location != null) {
            if ("0".equals(location.getCity_id())) {
                location = LocationSPUtil.getLocation(mContext);
            }
            if (!TextUtils.isEmpty(location.getCity_id()) &&
                    !TextUtils.isEmpty(location.getCity_name()) &&
                    !TextUtils.isEmpty(location.getProvince_name())) {
                locationText.setText(location.getProvince_name() + " " + location.getCity_name());
                cityId = location.getCity_id();
                cityName = location.getCity_name();
                // provinceId is copied without any emptiness check, and submitApplication handles
                // an empty value by leaving it out.
                provinceId = location.getProvince_id();
                provinceName = location.getProvince_name();
            } else if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                locationText.setText(provinceName + " " + cityName);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case SelectLocationActivity.SELECT_CITY_REQUEST:
                    // These names are locals, so only the cityId and provinceId fields change
                    // here.
                    String cityName = data.getStringExtra("cityName");
                    cityId = data.getStringExtra("city_id");
                    String provinceName = data.getStringExtra("province_name");
                    provinceId = data.getStringExtra("province_id");
                    // A missing name becomes "". A result with neither name therefore shows a
                    // single space, which validateAndSubmit trims to empty and rejects.
                    provinceName = TextUtils.isEmpty(provinceName) ? "" : provinceName;
                    cityName = TextUtils.isEmpty(cityName) ? "" : cityName;
                    locationText.setText(provinceName + " " + cityName.trim());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more_content:
                // Expanding removes the line limit. Collapsing limits the text to three lines with
                // an ending ellipsis, and the icon shows the direction of the next action.
                if (!descriptionExpanded) {
                    descriptionText.setEllipsize(null);
                    descriptionText.setSingleLine(false);
                    descriptionMoreIcon.setImageResource(R.mipmap.ic_company_description_up);
                } else {
                    descriptionMoreIcon.setImageResource(R.mipmap.ic_company_description_more);
                    descriptionText.setLines(3);
                    descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                }
                descriptionExpanded = !descriptionExpanded;
                break;
            case R.id.tv_location:
                startActivityForResult(new Intent(getActivity(), SelectLocationActivity.class),
                        SelectLocationActivity.SELECT_CITY_REQUEST);
                break;
            case R.id.iv_policy_check:
                // Unchecking greys the submit button. The button stays clickable, and the submit
                // branch below shows the agreement toast instead of submitting.
                policyCheck.setSelected(!policyCheck.isSelected());
                if (!policyCheck.isSelected()) {
                    submitButton.setBackgroundResource(R.drawable.shape_corner_gray);
                } else {
                    submitButton.setBackgroundResource(R.drawable.selector_apply_design_button);
                }
                break;
            case R.id.tv_policy:
                AppInfoWebViewActivity.start(getActivity(), false);
                break;
            case R.id.tv_submit_apply:
                if (!policyCheck.isSelected()) {
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), "您需要先同意《用户协议》才能预约");
                } else {
                    validateAndSubmit();
                }
                break;
            case R.id.tv_case_more:
                // Requests a tab change by index: cases 2, designers 1, shops 3.
                EventBus.getDefault().post(new CompanyTabChangeEvent(2));
                break;
            case R.id.tv_designer_more:
                EventBus.getDefault().post(new CompanyTabChangeEvent(1));
                break;
            case R.id.tv_company_shop_more:
                EventBus.getDefault().post(new CompanyTabChangeEvent(3));
                break;
            default:
                break;
        }
    }

    /**
     * Checks phone, then name, then the location text, in that order, and stops at the first
     * failure with a toast. The location check reads the displayed text, not cityId.
     */
    private void validateAndSubmit() {
        ActivityUtil.hideSoft(getActivity());
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !LoginUtil.isPhoneNumberValid(phone)) {
            ToastView.showAutoDismiss(mContext.getApplicationContext(), "请输入正确的手机号");
            return;
        }
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastView.showAutoDismiss(mContext.getApplicationContext(), "请输入昵称");
            return;
        }
        String location = locationText.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            ToastView.showAutoDismiss(mContext.getApplicationContext(), "请选择城市");
            return;
        }
        submitApplication();
    }

    /**
     * Re-reads and trims phone and name, then builds both the analytics map and the request
     * params. The submit button stays disabled until the request completes or fails.
     */
    private void submitApplication() {
        final String phone = phoneEdit.getText().toString().trim();
        final String name = nameEdit.getText().toString().trim();
        final AnalyEventMap analyEventMap = new AnalyEventMap();
        analyEventMap.put("page_id", getPageId());
        analyEventMap.put("name", name);
        analyEventMap.put("phone", phone);
        analyEventMap.put("city_id", cityId);
        analyEventMap.put("province_id", provinceId);
        submitButton.setEnabled(false);
        final HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("userid", LoginUtil.getUserId(mContext));
        params.put("city", cityId);
        // province is left out when provinceId is empty, while city and company_id are put in as
        // they are, even if null.
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("province", provinceId);
        }
        params.put("enter_type", "1");
        params.put("des", "装修公司");
        params.put("company_id", companyId);
        // onCompleted and onError both dismiss the loading dialog and re-enable the button. Only
        // onNext decides success, by comparing the response code.
        MineBiz.getInstance(mContext).applyDesignCompany(params, new Subscriber() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
                submitButton.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                submitButton.setEnabled(true);
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object baseResponse) {
                handleResponse((BaseResponse) baseResponse);
            }

            public void handleResponse(BaseResponse response) {
                // On success the inputs are cleared and the clue event is logged with the map
                // built before the request. Any other code shows the response's description
                // instead.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    phoneEdit.setText("");
                    nameEdit.setText("");
                    AnalyzeAgent.getInstance().onCustomEvent("get_user_clue", getPageId(), analyEventMap);
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), "预约成功");
                } else {
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (casesList != null && caseAdapter != null && caseAdapter.getDataSize() > 0) {
            caseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration runs from attach to detach, so favourite events reach this page only while
        // it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserFavChanged(CaseFavChangedEvent event) {
        if (caseAdapter != null) {
            caseAdapter.updateFavoriteNum(event.getCounts());
        }
    }
}
