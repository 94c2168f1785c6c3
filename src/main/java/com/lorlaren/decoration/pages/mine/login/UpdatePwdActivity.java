/*
 * Changes or sets the account password. The stored user info's has_password flag decides whether
 * the old-password field is shown, required and sent; only the value "1" counts, and it is read
 * fresh from LoginUtil each time. After its checks, the screen shows a loading dialog and sends
 * the request. A success sets the flag to "1", so later visits ask for the old password.
 */
package com.lorlaren.decoration.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

/**
 * 修改密码界面
 */
public class UpdatePwdActivity extends BaseDecorationActivity {

    private static String logTag = UpdatePwdActivity.class.getSimpleName();

    private HeadView headView;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private TextView submitBtn;

    @Override
    public String getPageId() {
        return "page_account_modify_pwd";
    }

    /**
     * 启动当前界面
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UpdatePwdActivity.class);
        // Started without a result, so the caller learns nothing back from this screen.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);

        setStatusBar(R.color.color_theme);

        initViews();
    }

    private void initHead() {
        JLog.v(logTag, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setTitle(getString(R.string.text_update_pwd));
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        initHead();
        oldPwdInput = (EditText) findViewById(R.id.text_old_pwd);
        // A flag of "1" shows the old-password field. Any other value hides it with GONE, so it
        // takes no layout space.
        if ("1".equals(LoginUtil.getUserInfo(getApplicationContext()).getHas_password())) {
            oldPwdInput.setVisibility(View.VISIBLE);
        } else {
            oldPwdInput.setVisibility(View.GONE);
        }
        newPwdInput = (EditText) findViewById(R.id.text_new_pwd);
        confirmPwdInput = (EditText) findViewById(R.id.text_new_pwd_again);
        submitBtn = (TextView) findViewById(R.id.btn_reset_pwd);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPwdChange();
            }
        });
    }

    /**
     * 修改密码
     */
    private void submitPwdChange() {

        // The old password is required only when the flag is "1", and the checks run in order with
        // the first failure stopping. For example, with the flag "1" and every field empty, only
        // the old-password message appears.
        if ("1".equals(LoginUtil.getUserInfo(getApplicationContext()).getHas_password())
                && TextUtils.isEmpty(oldPwdInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_old_pwd_empty));
        } else if (TextUtils.isEmpty(newPwdInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_empty));
        } else if (!newPwdInput.getText().toString().equals(confirmPwdInput.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.new_password_different));
        } else {

            // The loading dialog is dismissed in both onCompleted and onError, so it closes on
            // either outcome.
            ProgressDialogUtil.showLoadingDialog(this, R.string.pwd_changing);
            Map<String, String> params = new HashMap<>();
            if ("1".equals(LoginUtil.getUserInfo(getApplicationContext()).getHas_password())) {
                params.put("old_pwd", oldPwdInput.getText().toString());
            }
            params.put("new_pwd", newPwdInput.getText().toString());
            // confirm_new_pwd is sent from newPwdInput; the equality check above ensures it
            // matches the confirm field.
            params.put("confirm_new_pwd", newPwdInput.getText().toString());

            LoginBiz.getInstance(getApplicationContext()).doUpdatePwd(params, new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleUpdateResult((BaseResponse) o);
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

                // Every response shows the server description. Success updates the stored flag to
                // "1" before finishing, and a re-login code opens the login screen while this one
                // stays open.
                public void handleUpdateResult(BaseResponse response) {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());

                    if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                        UserInfo userInfo = LoginUtil.getUserInfo(getApplicationContext());
                        userInfo.setHas_password("1");
                        LoginUtil.saveUserInfo(getApplicationContext(), userInfo);
                        finish();
                    } else if (response.getCode().equals(Constants.RESPONSE_NEED_RELOGIN)) {
                        LoginActivity.startLogin(UpdatePwdActivity.this);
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
}
