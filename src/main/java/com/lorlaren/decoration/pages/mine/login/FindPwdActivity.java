/*
 * Lets a user reset a password by phone. Tapping the regain button sends the entered phone number
 * to request a verification code, and it starts a 60-second countdown that drives the regain
 * button and the countdown text. Tapping the find button checks the phone, code and new password,
 * then submits them. On a success code it returns the phone and password to the caller as the
 * activity result and closes. The icon switches password visibility, analytics page timing follows
 * onResume and onPause, and any running countdown is cancelled in onDestroy.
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

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.CustomCountDownTimer;
import com.lorlaren.decoration.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class FindPwdActivity extends BaseDecorationActivity implements View.OnClickListener {

    /**
     * Log tag passed to JLog, taken from the class's simple name.
     */
    private static String TAG = FindPwdActivity.class.getSimpleName();

    private HeadView headView;//标题栏
    private EditText phoneEditText;//手机号
    private EditText codeEditText;//验证码
    private TextView regainCodeButton;//重新获取验证码
    private TextView countDownText;//countDown

    private EditText newPwdEditText;//新密码
    private ImageView pwdShowIcon;// 显示密码
    private TextView findPwdButton;//找回密码

    /**
     * Null until the first code request, then replaced on each request, so only the latest
     * countdown is kept for cancelling.
     */
    private CustomCountDownTimer countDownTimer;//countDown类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_pwd);
        setStatusBar(R.color.color_theme);

        initView();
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

    @Override
    public String getPageId() {
        // Page id that onPause reports to the analytics agent when the page ends.
        return "page_account_reset_pwd";
    }

    public static void start(Activity activity) {
        Intent i = new Intent(activity, FindPwdActivity.class);
        // The caller gets request code 1108 back in onActivityResult, with RESULT_OK and the
        // username and password extras only when resetPwd succeeds.
        activity.startActivityForResult(i, 1108);
    }

    /**
     * 初始化标题栏
     */
    private void initHead() {
        JLog.v(TAG, "initHead");

        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setTitle(getString(R.string.find_pwd));
        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // extras.
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        initHead();

        phoneEditText = (EditText) findViewById(R.id.text_phone);
        codeEditText = (EditText) findViewById(R.id.text_code);
        regainCodeButton = (TextView) findViewById(R.id.btn_regain_code);
        regainCodeButton.setOnClickListener(this);
        countDownText = (TextView) findViewById(R.id.text_count_down);
        newPwdEditText = (EditText) findViewById(R.id.text_new_pwd);
        pwdShowIcon = (ImageView) findViewById(R.id.iv_pwd_show);
        pwdShowIcon.setOnClickListener(this);
        findPwdButton = (TextView) findViewById(R.id.btn_find_pwd);
        findPwdButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Views are matched by identity against the three views that initView registers with this
        // listener.
        if (view == findPwdButton) {
            resetPwd();
        } else if (view == regainCodeButton) {
            sendCode();
        } else if (view == pwdShowIcon) {
            // The icon's selected state records visibility: selected means
            // HideReturnsTransformationMethod shows the plain characters, unselected means they
            // are masked.
            pwdShowIcon.setSelected(!pwdShowIcon.isSelected());
            if (pwdShowIcon.isSelected()) {
                newPwdEditText.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            } else {
                newPwdEditText.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            }

            newPwdEditText.postInvalidate();
            // Switching the transformation can move the cursor, so it is placed after the last
            // character again; for an 8-character password the selection becomes index 8.
            CharSequence charSequence = newPwdEditText.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }

    /**
     * 获取验证码
     */
    private void sendCode() {

        // Only emptiness is checked here. The phone format is validated only in resetPwd.
        if (TextUtils.isEmpty(phoneEditText.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));

        } else {

            try {
                // Cancels any earlier countdown before a new request, so two timers never update
                // the same button and text.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneEditText.getText().toString());
                // Every code request sends a fixed site_id of "1" along with the phone.
                params.put("site_id", "1");
                LoginBiz.getInstance(getApplicationContext()).getTelCode(params, new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                        // On a failed request, the timer's finish handler is called directly and
                        // the timer is then cancelled, so the countdown ends early instead of
                        // running its full 60 seconds.
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handleResponse(baseResponse);
                    }

                    public void handleResponse(BaseResponse response) {
                        // The server's description is shown whatever the response code, and the
                        // countdown keeps running in either case.
                        ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());

                    }
                });

            } catch (Exception e) {
                JLog.e("AlertDialogUtil", e.toString());
            }

            //这里开始countdownTimer
            countDownTimer = new CustomCountDownTimer(60000L, 1000L,
                    regainCodeButton, countDownText);
            countDownTimer.start();
        }

    }

    private void resetPwd() {

        // All three inputs are trimmed, and the trimmed password is both the one sent and the one
        // returned to the caller.
        String userName = phoneEditText.getText().toString().trim();

        String authCode = codeEditText.getText().toString().trim();
        String passWord = newPwdEditText.getText().toString().trim();

        // Checks run in order and only the first failing one shows a toast. For example, an empty
        // code with an empty password reports only the missing code.
        if (TextUtils.isEmpty(userName)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
        } else if (!LoginUtil.isPhoneNumberValid(userName)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_invald));
        } else if (TextUtils.isEmpty(authCode)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
        } else if (TextUtils.isEmpty(passWord)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_empty));
        } else {
            // The loading dialog stays up until the subscriber's onCompleted or onError dismisses
            // it.
            ProgressDialogUtil.showLoadingDialog(this, R.string.pwd_modify);
            Map<String, String> params = new HashMap<>();
            params.put("phone", userName);
            params.put("telcode", authCode);
            params.put("passwd", passWord);
            LoginBiz.getInstance(getApplicationContext()).doFindPwd(params, new Subscriber<BaseResponse>() {
                @Override
                public void onCompleted() {
                    ProgressDialogUtil.dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable e) {
                    ProgressDialogUtil.dismissLoadingDialog();
                    ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                }

                @Override
                public void onNext(BaseResponse baseResponse) {
                    handleResponse(baseResponse);

                }

                public void handleResponse(BaseResponse response) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    // Only a code equal to Constants.RESPONE_SUCCESS sets the result and closes
                    // the screen. Any other code leaves the user here after the description toast.
                    if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                        Intent intent = new Intent();
                        intent.putExtra("username", userName);
                        intent.putExtra("password", passWord);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }
}
