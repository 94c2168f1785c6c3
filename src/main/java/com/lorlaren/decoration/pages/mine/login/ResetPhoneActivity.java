/*
 * Lets a logged-in user bind a new phone number: request an SMS code for the new number, then
 * submit the number and code through LoginBiz.bindPhone. Unlike registration, the countdown starts
 * only when the code request returns a success code. It runs on the nested CodeCountDownTimer,
 * which hides the code button and shows a seconds label until it finishes. A successful bind
 * returns the new phone to the caller as RESULT_OK, and a re-login code opens the login screen
 * instead.
 */
package com.lorlaren.decoration.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * 更换绑定手机号
 */
public class ResetPhoneActivity extends BaseDecorationActivity {

    private HeadView headView;

    private EditText newPhoneInput;

    private EditText telCodeInput;

    private TextView regainCodeBtn;

    private TextView countDownText;

    private TextView resetPhoneBtn;

    /**
     * Null until the first successful code request; it is replaced on each success and cancelled
     * in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_phone);
        setStatusBar(R.color.color_theme);
        bindViews();
    }

    @Override
    public String getPageId() {
        // Returns null, so onPause reports the page end with a null page id.
        return null;
    }

    /**
     * 启动当前界面
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ResetPhoneActivity.class);
        // Request code 2; on success the caller's onActivityResult receives the "phone" extra.
        activity.startActivityForResult(intent, 2);
    }

    private void bindViews() {
        initHead();

        newPhoneInput = (EditText) findViewById(R.id.et_new_phone_num);
        telCodeInput = (EditText) findViewById(R.id.et_telcode);
        regainCodeBtn = (TextView) findViewById(R.id.btn_regain_code);
        countDownText = (TextView) findViewById(R.id.text_count_down);

        regainCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        resetPhoneBtn = (TextView) findViewById(R.id.btn_reset_phone);
        resetPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field text is read at tap time for validation, and submitPhone reads the
                // fields again when it builds the request.
                submitPhone(newPhoneInput.getText().toString(), telCodeInput.getText().toString());
            }
        });
    }

    /**
     * Checks for an empty phone and then an empty code, with no format check here. The phone
     * parameter is final so the subscriber can return it in the result intent.
     */
    private void submitPhone(final String phone, String telcode) {

        if (TextUtils.isEmpty(phone)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
        } else {

            if (TextUtils.isEmpty(telcode)) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
                return;
            }

            Map<String, String> params = new HashMap<>();
            params.put("phone", newPhoneInput.getText().toString());
            params.put("telcode", telCodeInput.getText().toString());

            LoginBiz.getInstance(getApplicationContext()).bindPhone(params, new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleBindResult((BaseResponse) o);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                }

                // The server description is shown for every response. Success returns the phone
                // and closes the screen. A re-login code opens the login screen while this one
                // stays open, and any other code only shows the message.
                public void handleBindResult(BaseResponse response) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());

                    if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                        Intent intent = new Intent();
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (response.getCode().equals(Constants.RESPONSE_NEED_RELOGIN)) {
                        LoginActivity.startLogin(ResetPhoneActivity.this);
                    }
                }
            });
        }
    }

    /**
     * The number must be non-empty and pass LoginUtil.isPhoneNumberValid before any request. The
     * request also carries the stored user id.
     */
    private void sendVerifyCode() {

        if (TextUtils.isEmpty(newPhoneInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
        } else if (!LoginUtil.isPhoneNumberValid(newPhoneInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_invald));
        } else {

            Map<String, String> params = new HashMap<>();
            params.put("phone", newPhoneInput.getText().toString());
            params.put("user_base_id", LoginUtil.getUserId(this));

            LoginBiz.getInstance(getApplicationContext()).getTelCode(params, new Subscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    // The timer exists only after an earlier successful code request, hence the
                    // null check. onFinish restores the code button at once instead of waiting for
                    // the countdown.
                    if (countDownTimer != null) {
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleTelCodeResult((BaseResponse) o);
                }

                public void handleTelCodeResult(BaseResponse response) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    // The countdown starts only on a success code. Any earlier timer is cancelled
                    // first so that one timer at a time drives the views, and failures in that
                    // cancel are only logged.
                    if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                        try {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                        } catch (Exception e) {
                            JLog.e(TAG, e.toString());
                        }

                        // A 60 000 ms countdown with 1 000 ms ticks, so the label counts down from
                        // about 59s.
                        countDownTimer = new CodeCountDownTimer(60 * 1000L, 1000L, regainCodeBtn, countDownText);
                        countDownTimer.start();
                    }
                }
            });
        }
    }

    /**
     * 初始化 标题栏
     */
    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);
        headView.setTitle(getString(R.string.change_bind_phone_num));
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 验证码倒计时
     */
    private static class CodeCountDownTimer extends CountDownTimer {

        /**
         * The countdown's views come from the activity's fields; the constructor swaps their
         * visibility at once, before start is called.
         */
        private final TextView regainBtn;

        private final TextView countDownLabel;

        public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView regainBtn, TextView countDownLabel) {
            super(millisInFuture, countDownInterval);
            this.regainBtn = regainBtn;
            this.countDownLabel = countDownLabel;
            this.regainBtn.setVisibility(View.INVISIBLE);
            this.countDownLabel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder: 59 500 ms left shows "59s".
            countDownLabel.setText(millisUntilFinished / 1000L + "s");
        }

        @Override
        public void onFinish() {
            // Also called directly from the code-request error handler to restore the code button
            // early.
            countDownLabel.setVisibility(View.INVISIBLE);
            regainBtn.setVisibility(View.VISIBLE);
        }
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

    @Override
    protected void onDestroy() {
        // A running countdown would go on updating this screen's views after it closes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
