/*
 * Lets the user pick a city, enter a house area and a phone number, accept the user agreement and
 * request a decoration price estimate, then shows per-room and total figures. onCreate finds the
 * views, fills the phone from the logged-in user and the city from stored preferences, and
 * bindListeners wires the clicks. A quotation click checks the agreement, then submitQuotation
 * validates the inputs, sends them through DecorationBiz and fills the result views on a success
 * code. The city fields are set by showSelectedCity or onActivityResult and read when building the
 * request, while resultPhones carries state between requests.
 */
package com.lorlaren.decoration.pages.freeapply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ObservableScrollView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.DecorationCalculationResult;
import com.lorlaren.decoration.bean.FreeServiceInfo;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * 装修计算器界面。
 */
public class DecorationCalculatorActivity extends BaseDecorationActivity {
    private HeadView headView;
    private ObservableScrollView scrollView;
    private TextView locationView, houseAreaView;
    private EditText phoneInput;
    private ImageView policyCheck;
    private TextView policyView, applyCountView;
    private TextView quotationButton;
    private String cityId, cityName, provinceId, provinceName;

    private TextView resultView, bedroomView, parlourView, kitchenView, toiletView, otherView;

    /**
     * Phones that already received a successful estimate; only the keys are consulted, so a later
     * request with the same phone is sent with is_more set to "1".
     */
    private Map<String, Boolean> resultPhones = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decoration_calculator);
        setStatusBar(R.color.color_theme);

        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    private void initViews() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setTitle("装修报价");
        headView.setTitleColor(R.color.color_white);

        scrollView = (ObservableScrollView) findViewById(R.id.sv_container);
        scrollView.setOnObservableScrollViewScrollChanged(new ObservableScrollView.OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
                ActivityUtil.hideSoft(DecorationCalculatorActivity.this);
            }
        });

        locationView = (TextView) findViewById(R.id.tv_location);
        houseAreaView = (TextView) findViewById(R.id.tv_house_area);

        phoneInput = (EditText) findViewById(R.id.tv_phone);

        policyCheck = (ImageView) findViewById(R.id.iv_policy_check);
        // The agreement starts accepted, which matches the button's normal background set in the
        // layout until the user unticks it.
        policyCheck.setSelected(true);
        policyView = (TextView) findViewById(R.id.tv_policy);

        quotationButton = (TextView) findViewById(R.id.tv_get_quotation);
        applyCountView = (TextView) findViewById(R.id.tv_number_apply);
        // Must run after applyCountView is assigned, because loadServiceNum writes into it
        // straight away and possibly again from a callback.
        loadServiceNum();

        resultView = (TextView) findViewById(R.id.tv_calculator_result);
        parlourView = (TextView) findViewById(R.id.tv_parlour);
        bedroomView = (TextView) findViewById(R.id.tv_bedroom);
        kitchenView = (TextView) findViewById(R.id.tv_kitchen);
        toiletView = (TextView) findViewById(R.id.tv_toilet);
        otherView = (TextView) findViewById(R.id.tv_other);

        // A logged-in user's phone is prefilled but stays editable, and submitQuotation validates
        // whatever text is there.
        if (LoginUtil.isUserLogin(getApplicationContext())) {
            phoneInput.setText(LoginUtil.getUserInfo(getApplicationContext()).getPhone());
        }
        showSelectedCity(locationView);
    }

    /**
     * 填充定位数据。
     *
     * @param locationView 展示定位信息的控件。
     */
    private void showSelectedCity(TextView locationView) {
        // A stored city id of "0" means the saved choice is replaced by the stored located city
        // before the label is built.
        City location = LocationSPUtil.getSelectCity(getApplicationContext());
        if (location != null) {
            if ("0".equals(location.getCity_id())) {
                location = LocationSPUtil.getLocation(getApplicationContext());
            }
            // The label and the four fields are set only when city id, city name and province name
            // are all non-empty; provinceId is copied but not checked.
            if (!TextUtils.isEmpty(location.getCity_id()) &&
                    !TextUtils.isEmpty(location.getCity_name()) && !TextUtils.isEmpty(location.getProvince_name())) {
                locationView.setText(location.getProvince_name() + " " + location.getCity_name());
                cityId = location.getCity_id();
                cityName = location.getCity_name();
                provinceId = location.getProvince_id();
                provinceName = location.getProvince_name();
            } else {
                // This branch can only redisplay values already held in the fields, and on the
                // first call from initViews they are still null, so the label stays empty.
                if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                    locationView.setText(provinceName + " " + cityName);
                }
            }
        }
    }

    private void loadServiceNum() {
        // The format string is first shown unformatted as a placeholder, then replaced once a
        // cached FreeServiceInfo supplies the count.
        applyCountView.setText(Html.fromHtml(getString(R.string.text_quotation_applied)));
        FreeServiceInfo freeServiceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
        if (freeServiceInfo != null) {
            applyCountView.setText(Html.fromHtml(String.format(getString(R.string.text_quotation_applied), freeServiceInfo.getServiceNum())));
            // With a cached count already shown, the service count is still requested, but with no
            // callback, so this screen keeps the cached number.
            IntegratedServiceBiz.getInstance(getApplicationContext()).getServiceNum(null);
        } else {
            // With no cache yet, the callback rereads the preferences after the request and
            // updates the text only if data is now stored.
            IntegratedServiceBiz.getInstance(getApplicationContext()).getServiceNum(new Runnable() {
                @Override
                public void run() {
                    FreeServiceInfo freeServiceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
                    if (freeServiceInfo != null) {
                        applyCountView.setText(Html.fromHtml(String.format(getString(R.string.text_quotation_applied), freeServiceInfo.getServiceNum())));
                    }
                }
            });
        }
    }

    /**
     * 绑定监听器。
     */
    private void bindListeners() {
        // 定位。
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectLocationActivity.startActivityForResult(DecorationCalculatorActivity.this);
            }
        });

        // 协议选择。
        policyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking greys the button but does not disable it; the click handler below
                // checks the tick again and shows a toast instead of submitting.
                policyCheck.setSelected(!policyCheck.isSelected());
                if (!policyCheck.isSelected()) {
                    quotationButton.setBackgroundResource(R.drawable.shape_corner_gray);
                } else {
                    quotationButton.setBackgroundResource(R.drawable.selector_apply_design_button);
                }
            }
        });

        // 协议展示。
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoWebViewActivity.start(DecorationCalculatorActivity.this, false);
            }
        });

        // 获取报价。
        quotationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!policyCheck.isSelected()) {
                    ToastView.showAutoDismiss(getApplicationContext(), "您需要先同意《用户协议》才能获取详细报价");
                } else {
                    submitQuotation();
                }
            }
        });
    }

    /**
     * 提交报价请求
     */
    private void submitQuotation() {
        // Checks run in order (location label, area, then phone format), and only the first
        // failure is reported as a toast.
        if (TextUtils.isEmpty(locationView.getText())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_location_empty));
        } else if (TextUtils.isEmpty(houseAreaView.getText())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_area_empty));
        } else {
            if (TextUtils.isEmpty(phoneInput.getText()) || !LoginUtil.isPhoneNumberValid(phoneInput.getText().toString())) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_phone_format_invalid));
            } else {
                // Disabled to block repeat submissions while the request is pending; onCompleted
                // and onError are the two ways the Subscriber finishes, and both enable it again.
                quotationButton.setEnabled(false);
                final HashMap<String, String> param = new HashMap<>();

                param.put("area", houseAreaView.getText().toString());
                param.put("phone", phoneInput.getText().toString());
                param.put("userid", LoginUtil.getUserId(getApplicationContext()));
                param.put("city", cityId);
                param.put("des", "首页-计算器");
                param.put("source_site", "1");
                // Captured as final so the callback records the phone that was sent, even if the
                // input is edited before the response arrives.
                final String phone = phoneInput.getText().toString();
                // 同一手机号再次获取报价时标记为重复请求
                if (resultPhones.containsKey(phone)) {
                    param.put("is_more", "1");
                } else {
                    param.put("is_more", "0");
                }
                DecorationBiz.getInstance(getApplicationContext()).getDecotaionCalculateResult(param, new Subscriber<BaseResponse<DecorationCalculationResult>>() {
                    @Override
                    public void onCompleted() {
                        quotationButton.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        quotationButton.setEnabled(true);
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(BaseResponse<DecorationCalculationResult> response) {
                        handleQuotationResult(response);
                    }

                    public void handleQuotationResult(BaseResponse<DecorationCalculationResult> response) {
                        // Only a success code updates the screen; any other code leaves the
                        // previous results shown, with nothing reported beyond the button being
                        // enabled again.
                        if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                            bedroomView.setText(getString(R.string.text_cal_result, response.getData().getBedroom()));
                            parlourView.setText(getString(R.string.text_cal_result, response.getData().getParlour()));
                            kitchenView.setText(getString(R.string.text_cal_result, response.getData().getKitchen()));
                            toiletView.setText(getString(R.string.text_cal_result, response.getData().getToilet()));
                            otherView.setText(getString(R.string.text_cal_result, response.getData().getOther()));
                            resultView.setText(Html.fromHtml(getString(R.string.text_cal_total_result, response.getData().getTotal())));
                            quotationButton.setText(getString(R.string.text_refetch_cal_result));
                            // Clearing the area means another estimate needs a new area, because
                            // submitQuotation rejects an empty area field.
                            houseAreaView.setText("");
                            resultPhones.put(phone, true);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with data changes anything, and the label is built from the "city_id",
        // "province_name" and "cityName" extras.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                cityId = data.getStringExtra("city_id");
                // These locals shadow the fields of the same name, so only cityId and the label
                // change here while the cityName and provinceName fields keep their earlier
                // values.
                String provinceName = data.getStringExtra("province_name");
                String cityName = data.getStringExtra("cityName");

                // A missing extra becomes "" and trim removes the leftover space; for example,
                // province "P" with no city name gives the label "P".
                provinceName = provinceName == null ? "" : provinceName;
                cityName = cityName == null ? "" : cityName;

                locationView.setText((provinceName + " " + cityName).trim());
            }
        }
    }

    @Override
    public String getPageId() {
        // Identifier reported to AnalyzeAgent.onPageEnd in onPause.
        return "page_apply_price_order";
    }

    /**
     * 启动当前Activity.
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DecorationCalculatorActivity.class);
        context.startActivity(intent);
    }
}
