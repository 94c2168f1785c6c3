/*
 * Shows a free-design appointment form as a tab page, with name, phone and a city taken from the
 * saved selection or the location picker, and a policy checkbox that gates submitting. A submit
 * tap runs validateAndSubmit, which checks the fields and shows a loading dialog. It then calls
 * applyDesign, which posts the form through MineBiz and opens FinishActivity on a success code.
 * The city and province ids and names are fields shared by fillLocation, onActivityResult and
 * applyDesign, so whichever wrote last decides what is sent. initData fills a row of one-character
 * views from the cached service count and refreshes that cache over the network.
 */
package com.lorlaren.decoration.pages.freeapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.HashMap;

import rx.Subscriber;

public class NewFreeDesignForServiceFragment extends AppBaseFragment {
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView locationView;
    /**
     * cityId, cityName, provinceId and provinceName are written by fillLocation and
     * onActivityResult and read by applyDesign, which sends cityId and provinceId. They stay null
     * until one of those writers sets them.
     */
    private String cityId;
    private String cityName;
    private TextView submitView;
    private HeadView headView;
    private String provinceId;
    private String provinceName;
    private View rootView;
    private View floatButton;
    private LinearLayout containerLayout;
    private ObservableScrollView mScrollView;

    @Override
    protected int getLayoutId() {
        // onCreateView below inflates the layout itself rather than using an id from here.
        return 0;
    }

    @Override
    public String getPageId() {
        return "page_main_tab_apply_design";
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);

        // From Lollipop on, the window's status bar turns yellow while this tab is visible and
        // goes back to the theme color when it is hidden. Older versions go through MainActivity,
        // so there the host activity must be a MainActivity or the cast fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(isVisibleToUser ? getResources().getColor(R.color.color_fec10e) : getResources().getColor(R.color.color_theme));
        } else {
            ((MainActivity) getActivity()).setStatusBar(!isVisibleToUser ? R.color.color_theme : R.color.color_fec10e);
        }

        // 统计
        if (isVisibleToUser) {
            // Re-reads the saved city each time the tab shows. When the saved city is complete,
            // this also replaces a city picked here through the picker.
            fillLocation(locationView);

            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyEventMap eventMap = new AnalyEventMap();
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_new_free_design_apply, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    @Override
    protected void initView(View view) {
        headView = (HeadView) view.findViewById(R.id.head_view);
        headView.setVisibility(View.GONE);
        mScrollView = (ObservableScrollView) view.findViewById(R.id.sv_container);
        // Any scroll of the form hides the soft keyboard, so the keyboard does not cover fields
        // while the user moves through the page.
        mScrollView.setOnObservableScrollViewScrollChanged(new ObservableScrollView.OnObservableScrollViewScrollChanged() {
            @Override
            public void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt) {
                ActivityUtil.hideSoft(getActivity());
            }
        });
        nameEdit = (EditText) view.findViewById(R.id.et_name);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone1);
        locationView = (TextView) view.findViewById(R.id.tv_location);
        fillLocation(locationView);

        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectLocationActivity.class);
                // The request code must match the check in onActivityResult, or the picked city is
                // ignored.
                startActivityForResult(intent, SelectLocationActivity.SELECT_CITY_REQUEST);
            }
        });

        submitView = (TextView) view.findViewById(R.id.tv_submit_apply);
        final ImageView iv_policy_check = (ImageView) view.findViewById(R.id.iv_policy_check);
        // The agreement box starts ticked. The submit listener reads its selected state, while
        // this toggle only swaps the button background between gray and the normal selector.
        iv_policy_check.setSelected(true);
        iv_policy_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_policy_check.setSelected(!iv_policy_check.isSelected());

                if (!iv_policy_check.isSelected()) {
                    submitView.setBackgroundResource(R.drawable.shape_corner_gray);
                } else {
                    submitView.setBackgroundResource(R.drawable.selector_apply_design_button);
                }
            }
        });
        TextView tv_policy = (TextView) view.findViewById(R.id.tv_policy);
        tv_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppInfoWebViewActivity.start(getActivity(), false);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iv_policy_check.isSelected()) {
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), "您需要先同意《用户协议》才能预约");
                    return;
                }
                validateAndSubmit();
            }
        });

        // The floating button jumps the form back to the top.
        floatButton = view.findViewById(R.id.btn_float_free_design_apply);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollView.scrollTo(0, 0);
            }
        });

        containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data from the city picker updates the fields; a cancelled
        // pick keeps the previous city.
        if (resultCode == Activity.RESULT_OK) {
            if (null != data) {
                if (requestCode == SelectLocationActivity.SELECT_CITY_REQUEST) {
                    cityId = data.getStringExtra("city_id");
                    cityName = data.getStringExtra("cityName");

                    provinceId = data.getStringExtra("province_id");
                    provinceName = data.getStringExtra("province_name");

                    // Joins province and city with a space, so province "P" and city "C" give "P
                    // C". The trim binds only to the city part, so an empty province leaves a
                    // leading space, which validateAndSubmit removes with its own trim.
                    String location = (TextUtils.isEmpty(provinceName) ? "" : provinceName) + " "
                            + (TextUtils.isEmpty(cityName) ? "" : cityName).trim();
                    locationView.setText(location);
                }
            }
        }
    }

    @Override
    protected void initData() {
        // With a cached count, the digits appear at once and the network call refreshes the cache
        // with no callback, so a new value shows only on a later initData. Without a cache, the
        // callback builds the views once the fetch has stored a value.
        FreeServiceInfo info = AppInfoSPUtil.getFreeServiceInfo(mContext);
        if (info != null) {
            // Splitting on the empty string yields one string per character, so "1024" gives four
            // views showing 1, 0, 2 and 4. A leading empty element that some runtimes produce is
            // skipped by the isEmpty check.
            String[] numbers = info.getServiceNum().split("");
            for (String number : numbers) {
                if (TextUtils.isEmpty(number)) continue;
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_numb_text, null);
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setText(number);
                containerLayout.addView(view);
            }
            IntegratedServiceBiz.getInstance(mContext).getServiceNum(null);
        } else {
            IntegratedServiceBiz.getInstance(mContext).getServiceNum(new Runnable() {
                @Override
                public void run() {
                    FreeServiceInfo info = AppInfoSPUtil.getFreeServiceInfo(mContext);
                    if (info != null) {
                        String[] numbers = info.getServiceNum().split("");
                        for (String number : numbers) {
                            if (TextUtils.isEmpty(number)) continue;
                            // The callback may run after the fragment has lost its context. A
                            // missing context skips the digit, and any inflate or add failure is
                            // logged instead of thrown.
                            if (mContext == null) continue;
                            try {
                                View view = LayoutInflater.from(mContext).inflate(R.layout.view_numb_text, null);
                                TextView textView = (TextView) view.findViewById(R.id.text);
                                textView.setText(number);
                                containerLayout.addView(view);
                            } catch (Exception e) {
                                JLog.e("getServiceNum", e.toString());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the saved city into the fields and the given view only when its id, city name and
     * province name are all present. Otherwise it leaves the fields alone and shows the earlier
     * choice again if cityId, provinceName and cityName are all set. With no saved city, nothing
     * changes.
     */
    private void fillLocation(TextView locationTv) {
        City city = LocationSPUtil.getSelectCity(mContext);
        if (city != null) {

            // A saved city id of "0" switches to the city stored by location lookup instead of the
            // selected one.
            if ("0".equals(city.getCity_id())) {
                city = LocationSPUtil.getLocation(mContext);
            }

            if (TextUtils.isEmpty(city.getCity_id()) || TextUtils.isEmpty(city.getCity_name()) || TextUtils.isEmpty(city.getProvince_name())) {
                if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName))
                    locationTv.setText(provinceName + " " + cityName);
                return;
            } else {
                locationTv.setText(city.getProvince_name() + " " + city.getCity_name());
                cityId = city.getCity_id();
                cityName = city.getCity_name();
                provinceId = city.getProvince_id();
                provinceName = city.getProvince_name();
            }
        }
    }

    private void validateAndSubmit() {
        ActivityUtil.hideSoft(getActivity());
        String phone = phoneEdit.getText().toString().trim();
        // Checks run phone, then name, then city. The first failure shows its toast and stops, so
        // a tap shows at most one message.
        if (TextUtils.isEmpty(phone) || !LoginUtil.isPhoneNumberValid(phone)) {
            ToastView.showAutoDismiss(mContext.getApplicationContext(), "请输入正确的手机号");
            return;
        }

        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastView.showAutoDismiss(mContext.getApplicationContext(), "请输入昵称");
            return;
        }

        String location = locationView.getText().toString().trim();
        if (TextUtils.isEmpty(location)) {
            ToastView.showAutoDismiss(mContext.getApplicationContext(), "请选择城市");
            return;
        }

        // This dialog is dismissed in applyDesign's onCompleted or onError callback.
        ProgressDialogUtil.showLoadingDialog(getActivity(), R.string.loading);

        applyDesign();
    }

    private void applyDesign() {
        final String phone = phoneEdit.getText().toString().trim();
        final String name = nameEdit.getText().toString().trim();

        // Submit stays disabled until onCompleted or onError, which blocks a second request while
        // this one is running.
        submitView.setEnabled(false);

        // The analytics map is built here but only sent when the server returns the success code.
        final AnalyEventMap eventMap = new AnalyEventMap();
        eventMap.put("page_id", getPageId());
        eventMap.put("name", name);
        eventMap.put("phone", phone);
        eventMap.put("city_id", cityId);
        eventMap.put("province_id", provinceId);

        HashMap<String, String> args = new HashMap<>();
        args.put("name", name);
        args.put("phone", phone);
        args.put("userid", LoginUtil.getUserId(mContext));
        // The city id is always sent, even when null, while the province id is added only when it
        // is non-empty.
        args.put("city", cityId);
        if (!TextUtils.isEmpty(provinceId)) {
            args.put("province", provinceId);
        }
        args.put("enter_type", "1");
        args.put("des", "tabbar");
        args.put("source_site", "1");
        MineBiz.getInstance(mContext).applyDesign(args, new Subscriber() {

            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();

                submitView.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                submitView.setEnabled(true);

                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(mContext.getApplicationContext(), e);
            }

            @Override
            public void onNext(Object response) {
                handleResponse((BaseResponse) response);
            }

            public void handleResponse(BaseResponse response) {
                // A non-success code shows the server's description as a toast and keeps the user
                // on this form. Success opens FinishActivity with that same description.
                if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                    FinishActivity.start(getActivity(), response.getDescription());

                    AnalyzeAgent.getInstance().onCustomEvent("get_user_clue", getPageId(), eventMap);
                } else {
                    ToastView.showAutoDismiss(mContext.getApplicationContext(), response.getDescription());
                }
            }
        });
    }

}
