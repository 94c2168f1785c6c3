/*
 * Collects a phone number, SMS verification code, password and nickname, and registers a new
 * account through LoginBiz. Tapping the code button requests a code and at once starts a 60-second
 * countdown on the code button and countdown label. The register button checks the inputs in a
 * fixed order before sending them. A successful registration stores the login result and then
 * requests user info through the shared userInfoSubscriber. That subscriber closes the screen and
 * hands the phone and password back as a RESULT_OK result to the caller that launched it through
 * start.
 */
package com.lorlaren.decoration.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetor.base.common.utils.DeviceManager;
import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.LoginResult;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.CustomCountDownTimer;
import com.lorlaren.decoration.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseDecorationActivity implements View.OnClickListener {

    private static String logTag = RegisterActivity.class.getSimpleName();

    private HeadView headView;
    private EditText phoneInput;
    private TextView regainCodeBtn;
    private TextView countDownText;
    private EditText codeInput;
    private EditText newPwdInput;
    private EditText nicknameInput;
    private TextView agreePolicyBtn;
    private TextView registerBtn;
    /**
     * The running code countdown. It is null before the first send, is replaced on every send, and
     * is cancelled in onDestroy.
     */
    private CustomCountDownTimer countDownTimer;
    private ImageView pwdShowIcon;  // 密码显示按钮
    private ImageView policyCheckIcon; // 用户协议勾选按钮

    /**
     * Second step of a successful registration: submitRegister stores the login result, then
     * issues the user-info request whose response arrives here. The subscriber is raw, so onNext
     * casts the payload to BaseResponse.
     */
    Subscriber<BaseResponse<UserInfo>> userInfoSubscriber = new Subscriber() {
        @Override
        public void onNext(Object o) {
            handleUserInfoResult((BaseResponse) o);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
        }

        // Only a success code saves the user info and closes the screen; any other code is ignored
        // here with no message. The username and password extras are read from the input fields
        // when the response arrives, so they hold whatever the fields contain at that moment.
        public void handleUserInfoResult(BaseResponse<UserInfo> response) {
            if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                LoginUtil.saveUserInfo(getApplicationContext(), response.getData());
                Intent intent = new Intent();
                intent.putExtra("username", phoneInput.getText().toString());
                intent.putExtra("password", newPwdInput.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public String getPageId() {
        // This id is reported to AnalyzeAgent.onPageEnd in onPause.
        return "page_account_register";
    }

    /**
     * 启动当前界面
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        // Launched for a result with request code 17, so the caller's onActivityResult receives
        // the username and password extras that userInfoSubscriber sets on success.
        activity.startActivityForResult(intent, 17);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Must run before bindListeners, because bindListeners sets listeners on pwdShowIcon and
        // policyCheckIcon, which this call assigns.
        initCheckViews();

        setStatusBar(R.color.color_theme);

        // Also needed before bindListeners, which uses the button fields assigned here.
        initViews();
        bindListeners();
    }

    private void initHead() {
        JLog.v(logTag, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setTitle(getString(R.string.register));
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        initHead();

        phoneInput = (EditText) findViewById(R.id.text_phone1);
        regainCodeBtn = (TextView) findViewById(R.id.btn_regain_code);
        countDownText = (TextView) findViewById(R.id.text_count_down);
        codeInput = (EditText) findViewById(R.id.text_code);
        nicknameInput = (EditText) findViewById(R.id.text_nickname);
        newPwdInput = (EditText) findViewById(R.id.text_new_pwd);

        agreePolicyBtn = (TextView) findViewById(R.id.agree_policy);
        registerBtn = (TextView) findViewById(R.id.btn_register);
    }

    private void bindListeners() {
        regainCodeBtn.setOnClickListener(this);
        agreePolicyBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        policyCheckIcon.setOnClickListener(this);
        // The policy box starts checked, so submitRegister's first check passes unless the user
        // unticks it.
        policyCheckIcon.setSelected(true);
        pwdShowIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == regainCodeBtn) {
            sendVerifyCode();
        } else if (v == agreePolicyBtn) {
            AppInfoWebViewActivity.start(this, true);
        } else if (v == registerBtn) {
            submitRegister();
        } else if (v == pwdShowIcon) {
            // Selected means the password is visible: HideReturnsTransformationMethod shows plain
            // text, and PasswordTransformationMethod masks it again.
            pwdShowIcon.setSelected(!pwdShowIcon.isSelected());
            if (pwdShowIcon.isSelected()) {
                newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            newPwdInput.postInvalidate();
            // 切换后将EditText光标置于末尾
            CharSequence charSequence = newPwdInput.getText();
            // The cursor is moved only when the text is Spannable, which the Selection API
            // requires.
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        } else if (v == policyCheckIcon) {
            // This toggle is the only place the agreement state changes, and submitRegister reads
            // it through isSelected.
            policyCheckIcon.setSelected(!policyCheckIcon.isSelected());
        }
    }

    /**
     * Checks only that the phone field is not empty, unlike submitRegister, which also checks the
     * format. The countdown starts after the request is issued, whatever its outcome.
     */
    private void sendVerifyCode() {

        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
        } else {

            try {
                // Drops any earlier countdown so that two timers never drive the same button and
                // label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneInput.getText().toString());
                params.put("site_id", "1");

                // The request is issued before the new timer is created below. On error the
                // timer's onFinish then cancel reset the code views, and any response shows the
                // server description whatever its code.
                LoginBiz.getInstance(getApplicationContext()).getTelCode(params, new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleTelCodeResult((BaseResponse) o);
                    }

                    public void handleTelCodeResult(BaseResponse response) {
                        ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    }
                });
            } catch (Exception e) {
                // Exceptions raised while building or issuing the request are only logged, and the
                // countdown below still starts.
                JLog.e("AlertDialogUtil", e.toString());
            }

            // 60 * 1000 ms is a 60 000 ms countdown ticking every 1 000 ms, so about 60 ticks pass
            // before it finishes.
            countDownTimer = new CustomCountDownTimer(60 * 1000L, 1000L, regainCodeBtn, countDownText);
            countDownTimer.start();
        }
    }

    /**
     * 提交注册数据
     */
    private void submitRegister() {

        // The checks run in order (policy, empty phone, phone format, empty password, empty code,
        // empty nickname), and the first failure shows its toast and stops. For example, an empty
        // phone and an empty nickname show only the empty-phone message.
        if (!policyCheckIcon.isSelected()) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_need_check_register_policy));
        } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
        } else if (!LoginUtil.isPhoneNumberValid(phoneInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_invald));
        } else if (TextUtils.isEmpty(newPwdInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_empty));
        } else if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
        } else if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.nickname_empty));
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneInput.getText().toString());
            params.put("passwd", newPwdInput.getText().toString());
            params.put("telcode", codeInput.getText().toString());
            params.put("nickname", nicknameInput.getText().toString());
            // The device token is sent along with the account fields.
            params.put("device_token", DeviceManager.getDeviceToken(getApplicationContext()));

            LoginBiz.getInstance(getApplicationContext()).doRegister(params, new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // A failed registration ends any running code countdown, so the user can
                    // request a new code.
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    if (countDownTimer != null) {
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleRegisterResult((BaseResponse) o);
                }

                // The server description is shown for every response. On success the registration
                // is recorded in analytics and the login result is stored before the user-info and
                // favorite-id requests are issued. The screen itself closes later, in
                // userInfoSubscriber.
                public void handleRegisterResult(BaseResponse<LoginResult> response) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                        AnalyzeAgent.getInstance().onUserRegister("", response.getData().getUser_base_id(), phoneInput.getText().toString());
                        LoginUtil.saveLoginResult(getApplicationContext(), response.getData());
                        LoginBiz.getInstance(getApplicationContext()).getUserInfo(userInfoSubscriber);
                        DecorationBiz.getInstance(getApplicationContext()).getUserFavoriteIds();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is reported as one page view.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    @Override
    protected void onDestroy() {
        // A running countdown would go on updating this screen's views after it closes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initCheckViews() {
        // Assigns the two icon views that bindListeners later uses.
        pwdShowIcon = (ImageView) findViewById(R.id.iv_pwd_show);
        policyCheckIcon = (ImageView) findViewById(R.id.iv_policy_check);
    }
}
