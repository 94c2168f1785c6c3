/*
 * Shows and submits a form for requesting a free design, recording which screen the request came
 * from. The caller's source extras become a short description, and the location is prefilled from
 * the saved or located city or chosen through the city picker. The service phone number is drawn
 * one character per view, from cached info or after a fetch. Submitting checks the policy box,
 * phone, name and location in turn, then sends the request. On a success code it opens
 * FinishActivity, logs an analytics event, stores a finished flag and closes.
 */
package com.lorlaren.decoration.pages.freeapply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.ActivityUtil;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ObservableScrollView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.bean.FreeServiceInfo;
import com.lorlaren.decoration.net.IntegratedServiceBiz;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.HashMap;

import rx.Subscriber;

public class NewFreeDesignApplyActivity extends BaseDecorationActivity {

    private HeadView headView;

    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView locationView;
    private TextView submitView;
    private ObservableScrollView scrollView;
    private View floatButton;
    private LinearLayout serviceNumContainer;
    /**
     * The chosen location, set by fillLocation and by the city picker result; doApply sends cityId
     * and provinceId.
     */
    private String cityName;
    private String cityId;
    private String provinceName;
    private String provinceId;
    /**
     * Sent as the "des" parameter, so it stays empty when there are no extras or no case below
     * matches.
     */
    private String appFromDesc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_free_design_apply);
        setStatusBar(R.color.color_fec10e);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String appFrom = bundle.getString("app_from");
            String appFromId = bundle.getString("app_from_id");
            // Maps the source key to a label, adding the id where there is one; coming from a
            // picture with id "12" gives "图片ID:12".
            switch (appFrom) {
                case Constants.APP_FREE_DESIGN_FROM_PIC:
                    appFromDesc = "图片ID:" + appFromId;
                    break;
                case Constants.APP_FREE_DESIGN_FROM_CASE:
                    appFromDesc = "案例ID:" + appFromId;
                    break;
                case Constants.APP_FREE_DESIGN_FROM_DESIGNER:
                    appFromDesc = "设计师ID:" + appFromId;
                    break;
                case Constants.APP_FREE_DESIGN_FROM_HOME:
                    appFromDesc = "首页-免费设计";
                    break;
                case Constants.APP_FREE_DESIGN_FROM_MODULAR:
                    appFromDesc = "手工块";
                    break;
                case Constants.APP_FREE_DESIGN_FROM_GUIDES:
                    appFromDesc = "装修攻略列表";
                    break;
                case Constants.APP_FREE_DESIGN_FROM_BAIKE:
                    appFromDesc = "装修百科列表";
                    break;
                case Constants.APP_FREE_DESIGN_FROM_REMIND_LAYER:
                    appFromDesc = "弹层引导";
                    break;
            }
        }
        // initViews must run first because loadServiceNumbers adds views to serviceNumContainer,
        // which initViews assigns.
        initViews();

        loadServiceNumbers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is reported under the page id
        // "page_apply_design".
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    public String getPageId() {
        return "page_apply_design";
    }

    /**
     * The extra keys "app_from" and "app_from_id" must match the keys onCreate reads.
     */
    public static void start(Context context, String appFrom, String appFromId) {
        Intent intent = new Intent(context, NewFreeDesignApplyActivity.class);
        intent.putExtra("app_from", appFrom);
        intent.putExtra("app_from_id", appFromId);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only the city picker's request code is handled; other results are ignored.
            switch (requestCode) {
                case SelectLocationActivity.SELECT_CITY_REQUEST:
                    cityName = data.getStringExtra("cityName");
                    cityId = data.getStringExtra("city_id");
                    provinceName = data.getStringExtra("province_name");
                    provinceId = data.getStringExtra("province_id");
                    // Joins province and city with a space, trimming only the city part; if both
                    // are empty the text is " ", which submitApply trims to empty and rejects as
                    // no city chosen.
                    locationView.setText((TextUtils.isEmpty(provinceName) ? "" : provinceName) + " " +
                            (TextUtils.isEmpty(cityName) ? "" : cityName).trim());
                    break;
            }
        }
    }

    private void initViews() {
        initHead();
        scrollView = (ObservableScrollView) findViewById(R.id.sv_container);

        // Any scroll hides the soft keyboard.
        scrollView.setOnObservableScrollViewScrollChanged(new ObservableScrollView.OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
                ActivityUtil.hideSoft(NewFreeDesignApplyActivity.this);
            }
        });


        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone1);
        locationView = (TextView) findViewById(R.id.tv_location);
        // Prefills the location before the click listener is set; tapping the field opens the
        // picker, whose result arrives in onActivityResult.
        fillLocation(locationView);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectLocationActivity.startActivityForResult(NewFreeDesignApplyActivity.this);
            }
        });
        submitView = (TextView) findViewById(R.id.tv_submit_apply);
        final ImageView policyCheck = (ImageView) findViewById(R.id.iv_policy_check);
        // The policy box starts checked, so the submit button starts with its active background.
        policyCheck.setSelected(true);
        policyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling only swaps the submit button's background; the submit listener checks
                // the state again before sending.
                policyCheck.setSelected(!policyCheck.isSelected());
                if (!policyCheck.isSelected()) {
                    submitView.setBackgroundResource(R.drawable.shape_corner_gray);
                } else {
                    submitView.setBackgroundResource(R.drawable.selector_apply_design_button);
                }
            }
        });

        TextView policyBtn = (TextView) findViewById(R.id.tv_policy);
        policyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoWebViewActivity.start(NewFreeDesignApplyActivity.this, false);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!policyCheck.isSelected()) {
                    ToastView.showAutoDismiss(getApplicationContext(), "您需要先同意《用户协议》才能预约");
                } else {
                    submitApply();
                }
            }
        });

        floatButton = findViewById(R.id.btn_float_free_design_apply);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button jumps the form back to the top.
                scrollView.scrollTo(0, 0);
            }
        });

        serviceNumContainer = (LinearLayout) findViewById(R.id.ll_container);
    }

    private void loadServiceNumbers() {
        FreeServiceInfo serviceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
        if (serviceInfo != null) {
            // Splitting on "" yields one string per character, and any empty piece is skipped, so
            // "123" becomes three views showing "1", "2" and "3".
            String[] serviceNums = serviceInfo.getServiceNum().split("");
            for (String num : serviceNums) {
                if (!TextUtils.isEmpty(num)) {
                    View numView = LayoutInflater.from(this).inflate(R.layout.view_numb_text, null);
                    TextView t = (TextView) numView.findViewById(R.id.text);
                    t.setText(num);
                    serviceNumContainer.addView(numView);
                }
            }

            // With cached info already drawn, the number is requested again with no callback, so
            // nothing here is redrawn from that request.
            IntegratedServiceBiz.getInstance(getApplicationContext()).getServiceNum(null);
        } else {
            // With no cached info, the callback re-reads the cache when run and draws the digits
            // the same way; if it is still null, nothing is added.
            IntegratedServiceBiz.getInstance(getApplicationContext()).getServiceNum(new Runnable() {
                @Override
                public void run() {
                    FreeServiceInfo serviceInfo = AppInfoSPUtil.getFreeServiceInfo(getApplicationContext());
                    if (serviceInfo != null) {
                        String[] serviceNums = serviceInfo.getServiceNum().split("");
                        for (String num : serviceNums) {
                            if (!TextUtils.isEmpty(num)) {
                                View numView = LayoutInflater.from(NewFreeDesignApplyActivity.this).inflate(R.layout.view_numb_text, null);
                                TextView t = (TextView) numView.findViewById(R.id.text);
                                t.setText(num);
                                serviceNumContainer.addView(numView);
                            }
                        }
                    }
                }
            });
        }
    }

    private void fillLocation(TextView locationView) {
        City city = LocationSPUtil.getSelectCity(getApplicationContext());
        if (city != null) {
            // 城市ID为"0"时改用定位得到的城市
            if ("0".equals(city.getCity_id())) {
                // A saved city whose id is "0" is replaced by the located city.
                city = LocationSPUtil.getLocation(getApplicationContext());
            }

            // The saved city is used only when its id, name and province name are all non-empty;
            // it then sets the text and all four location fields.
            if (!TextUtils.isEmpty(city.getCity_id()) && !TextUtils.isEmpty(city.getCity_name()) && !TextUtils.isEmpty(city.getProvince_name())) {
                locationView.setText(city.getProvince_name() + " " + city.getCity_name());
                cityId = city.getCity_id();
                cityName = city.getCity_name();
                provinceId = city.getProvince_id();
                provinceName = city.getProvince_name();
            } else {
                // Otherwise the text is taken from the fields already held, and only if all three
                // are set.
                if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                    locationView.setText(provinceName + " " + cityName);
                }
            }
        }
    }

    /**
     * 初始化头
     */
    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setRightTextGone();
        headView.setBackgroundResource(R.color.color_transparent);
        headView.setTitleColor(R.color.color_white);
        headView.setTitle("");
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 提交表单
     */
    private void submitApply() {
        //隐藏键盘
        ActivityUtil.hideSoft(this);

        // Checks run as phone, name, then location; the first failure shows its toast and returns,
        // so later fields are not checked.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || !LoginUtil.isPhoneNumberValid(phone)) {
            ToastView.showAutoDismiss(getApplicationContext(), "请输入正确的手机号");
            return;
        }

        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastView.showAutoDismiss(getApplicationContext(), "请输入昵称");
            return;
        }

        // Checks the shown text, not cityId, so a location shown from either source passes.
        String city = locationView.getText().toString().trim();
        if (TextUtils.isEmpty(city)) {
            ToastView.showAutoDismiss(getApplicationContext(), "请选择城市");
            return;
        }
        // The loading dialog is shown only after every check passes; the subscriber in doApply
        // dismisses it.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        doApply();
    }

    /**
     * 申请免费设计
     */
    private void doApply() {
        // Phone and name are read and trimmed again, the same way submitApply read them.
        String phone = phoneEdit.getText().toString().trim();
        String name = nameEdit.getText().toString().trim();
        // Submit stays disabled until onCompleted or onError re-enables it, so a second tap cannot
        // send while this request is pending.
        submitView.setEnabled(false);
        // Final so the success handler inside the subscriber can send it with the "get_user_clue"
        // event.
        final AnalyEventMap eventMap = new AnalyEventMap();
        eventMap.put("page_id", getPageId());
        eventMap.put("name", name);
        eventMap.put("phone", phone);
        eventMap.put("city_id", cityId);
        eventMap.put("province_id", provinceId);
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("phone", phone);
        params.put("userid", LoginUtil.getUserId(getApplicationContext()));
        // The city is always put, even if null, while the province is added only when provinceId
        // is non-empty.
        params.put("city", cityId);
        if (!TextUtils.isEmpty(provinceId)) {
            params.put("province", provinceId);
        }
        // The entry type, the source description from onCreate and the source site are sent with
        // every request.
        params.put("enter_type", "1");
        params.put("des", appFromDesc);
        params.put("source_site", "1");
        Subscriber<BaseResponse> subscriber = new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
                // On normal completion the dialog is closed and the button re-enabled, whatever
                // the response code was.
                ProgressDialogUtil.dismissLoadingDialog();
                submitView.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request re-enables the button, closes the dialog and shows a network
                // error toast built from the exception.
                submitView.setEnabled(true);
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse response) {
                handleResponse(response);
            }

            // Only the success code leads to the finish page, the analytics event, the stored flag
            // and closing; any other code just shows the server's description as a toast.
            public void handleResponse(BaseResponse response) {
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    FinishActivity.start(NewFreeDesignApplyActivity.this, response.getDescription());
                    AnalyzeAgent.getInstance().onCustomEvent("get_user_clue", getPageId(), eventMap);
                    AppGuiSPUtil.saveFinishDesign(NewFreeDesignApplyActivity.this, true);
                    finish();
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        };
        // Sends the parameters; the subscriber above handles the result, error and completion.
        MineBiz.getInstance(getApplicationContext()).applyDesign(params, subscriber);
    }
}
