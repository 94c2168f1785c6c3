/*
 * Runs the sign-in screen. It offers a phone-and-password form, a phone-and-SMS-code form, and
 * third-party sign-in through the WeChat, QQ and Weibo SDKs. Every route ends in a LoginBiz call
 * that reports to loginSubscriber. On success, that subscriber stores the phone number just used
 * and the login result, then requests the profile through userInfoSubscriber, which saves it,
 * closes the screen and posts UserStateChangeEvent. The WeChat route only sends a request; the
 * server login happens later, when onResume finds weChatLoginPending set and weChatCode non-empty.
 * The static helpers start, startLogin and logout clear stored login data, keeping the last user
 * name, before opening this screen.
 */
package com.lorlaren.decoration.pages.mine.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.UserStateChangeEvent;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.LoginResult;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.net.LoginBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.CustomCountDownTimer;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.observers.Subscribers;

/**
 * Implements OnClickListener itself, so every view registered in initViews is dispatched in
 * onClick by comparing the clicked view against the fields.
 */
public class LoginActivity extends BaseDecorationActivity implements View.OnClickListener {
    private HeadView headView;

    private TextView pwdLoginTab;
    private TextView codeLoginTab;

    private LinearLayout pwdLoginLayout;
    private EditText pwdPhoneEditText;
    private TextView pwdLine;
    private EditText pwdEditText;

    private RelativeLayout codeLoginLayout;
    private EditText codePhoneEditText;
    private TextView codeLine;
    private RelativeLayout stubCodeLayout;
    private EditText codeEditText;
    private TextView regainCodeButton;
    private TextView countDownText;

    private TextView loginButton;
    private TextView forgetPwdText;

    private ImageButton weChatButton;
    private ImageButton qqButton;
    private ImageButton weiboButton;

    /**
     * Tells which form is active. initViews restores it from the saved last-login info, the tabs
     * change it, and loginSubscriber reads it to decide which phone number to remember. With
     * nothing saved it stays false, so the SMS-code form shows.
     */
    private boolean isPwdLogin = false;
    private String channel;
    /**
     * onClick picks channel by index: 0 WeChat, 1 Weibo, 2 QQ, 3 password form, 4 code form. The
     * chosen string is saved by LoginUtil.saveChannel and later passed to analytics in
     * userInfoSubscriber.
     */
    private String[] channels = new String[]{"weixin", "weibo", "tencent ", "telpass", "telcode"};

    //Weibo
    private SsoHandler ssoHandler;

    //QQ
    private Tencent qqApi;

    //WeChat
    private IWXAPI weChatApi;
    /**
     * This class only reads this flag and weChatCode, and only ever clears the flag. Both are
     * public static, so another class can set them while this activity is in the background.
     */
    public static boolean weChatLoginPending = false;
    public static String weChatCode = "";

    /**
     * Drives the resend lockout on the SMS button. sendVerifyCode replaces it on each send, and
     * onDestroy cancels it.
     */
    private CustomCountDownTimer countDownTimer;

    /**
     * Shared by all login routes, including the password login started from onActivityResult; each
     * request gets a fresh wrapper of it (Subscribers.from), as a used Subscriber stays unsubscribed. Only
     * code "1000" counts as success. The server's description is shown as a toast either way.
     */
    Subscriber<BaseResponse<LoginResult>> loginSubscriber = new Subscriber<BaseResponse<LoginResult>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ProgressDialogUtil.dismissLoadingDialog();
            // Any transport failure ends the attempt: the loading dialog opened by the chosen
            // route is closed and the exception becomes a network toast.
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            ProgressDialogUtil.dismissLoadingDialog();
            JLog.e("message", e.toString() + "");
        }

        @Override
        public void onNext(BaseResponse<LoginResult> response) {
            JLog.e("message", response.getCode() + "===" + response.getDescription());
            ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
            if (Constants.RESPONE_SUCCESS.equals(response.getCode())) {
                // Updates the saved record instead of replacing it, so each form keeps its own
                // remembered number. A password login overwrites only the password-side name, and
                // a code login overwrites only the fast-login name.
                LoginUtil.LastLoginInfo lastLoginInfo = LoginUtil.getLastLoginInfo(getApplicationContext());
                if (lastLoginInfo == null) {
                    lastLoginInfo = new LoginUtil.LastLoginInfo();
                }
                lastLoginInfo.setPwdLogin(isPwdLogin);
                if (isPwdLogin) {
                    lastLoginInfo.setPwdLoginName(pwdPhoneEditText.getText().toString());
                } else {
                    lastLoginInfo.setFastLoginName(codePhoneEditText.getText().toString());
                }

                LoginUtil.saveLastUsername(LoginActivity.this, lastLoginInfo);
                LoginUtil.saveLoginResult(getApplicationContext(), response.getData());
                // The loading dialog stays open here; userInfoSubscriber closes it when the
                // profile request completes or fails. getUserFavoriteIds is started alongside with
                // no subscriber in this class.
                LoginBiz.getInstance(getApplicationContext()).getUserInfo(Subscribers.from(userInfoSubscriber));
                DecorationBiz.getInstance(getApplicationContext()).getUserFavoriteIds();
            } else {
                //登录失败
                ProgressDialogUtil.dismissLoadingDialog();
            }
        }
    };
    /**
     * Second stage of every successful login. Only a success code saves the profile and closes the
     * screen; with any other code nothing is stored and the activity stays open.
     */
    Subscriber<BaseResponse<UserInfo>> userInfoSubscriber = new Subscriber<BaseResponse<UserInfo>>() {
        @Override
        public void onCompleted() {
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onError(Throwable e) {
            // onCompleted does not follow an error, so the dialog is closed here too.
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
        }

        @Override
        public void onNext(BaseResponse<UserInfo> response) {
            if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                LoginUtil.saveUserInfo(getApplicationContext(), response.getData());
                // channel is whatever the last click set. A login started from onActivityResult
                // does not change it, so it keeps its earlier value, which may still be null.
                AnalyzeAgent.getInstance().onUserLogin(channel, response.getData().getId(),
                        response.getData().getLoginname());
                // The profile is saved before the event is posted, so listeners of
                // UserStateChangeEvent can already read the new user from LoginUtil.
                finish();
                EventBus.getDefault().post(new UserStateChangeEvent());
            }
        }
    };

    /**
     * Clears stored login data except the last user name, then opens this screen. Unlike
     * startLogin and logout, it adds no NEW_TASK flag, so it relies on the caller's context being
     * able to start an activity.
     */
    public static void start(Context context) {
        LoginUtil.deleteAllWithoutLastUserName(context);
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * For the server's "1004" (the session is no longer valid): the user signs in again. Like
     * start, but any context will do.
     */
    public static void startLogin(Context context) {
        LoginUtil.deleteAllWithoutLastUserName(context);
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The logout is reported to analytics first, with the stored channel, user id and login name,
     * because deleteAllWithoutLastUserName removes that data right after. It always adds NEW_TASK,
     * so any context works.
     */
    public static void logout(Context context) {
        String user_id = LoginUtil.getLoginResult(context).getUser_base_id();
        AnalyzeAgent.getInstance().onUserLogout(LoginUtil.getChannel(context), user_id,
                LoginUtil.getUserInfo(context).getLoginname());
        LoginUtil.deleteAllWithoutLastUserName(context);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBar(R.color.color_theme);
        // initSdk has to run before any click can reach weChatApi, qqApi or ssoHandler. initViews
        // then restores the last form and phone numbers.
        initSdk();
        initViews();
    }

    @Override
    public String getPageId() {
        return "page_account_login";
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
        // If a session already exists, for example because a login finished while this screen was
        // in the background, the screen closes at once.
        if (LoginUtil.isUserLogin(this.getApplicationContext())) {
            finish();
        }

        // A pending WeChat code is picked up on each resume, not when the request is sent.
        handleWeChatCode();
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

    private void initSdk() {
        // The WeChat SDK needs the app registered with its id before sendReq is used in
        // loginWithWeChat. The SsoHandler is bound to this activity so its result can come back
        // through onActivityResult.
        weChatApi = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, true);
        weChatApi.registerApp(RunTimeConstant.WECHAT_APP_ID);
        qqApi = Tencent.createInstance(RunTimeConstant.QQ_APP_ID, getApplicationContext());
        ssoHandler = new SsoHandler(this);
    }

    private void initViews() {
        initHead();
        pwdLoginTab = (TextView) findViewById(R.id.tv_login_by_pwd);
        codeLoginTab = (TextView) findViewById(R.id.tv_login_by_code);

        pwdLoginLayout = (LinearLayout) findViewById(R.id.rl_login_by_pwd);
        pwdPhoneEditText = (EditText) findViewById(R.id.text_phone);
        pwdLine = (TextView) findViewById(R.id.tv_line);
        pwdEditText = (EditText) findViewById(R.id.text_password);

        codeLoginLayout = (RelativeLayout) findViewById(R.id.rl_login_by_code);
        codePhoneEditText = (EditText) findViewById(R.id.text_phone1);
        codeLine = (TextView) findViewById(R.id.tv_line1);
        stubCodeLayout = (RelativeLayout) findViewById(R.id.stub_code);
        codeEditText = (EditText) findViewById(R.id.text_code);
        regainCodeButton = (TextView) findViewById(R.id.btn_regain_code);
        countDownText = (TextView) findViewById(R.id.text_count_down);

        loginButton = (TextView) findViewById(R.id.tv_login);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);

        weChatButton = (ImageButton) findViewById(R.id.wexinBtn);
        qqButton = (ImageButton) findViewById(R.id.qqBtn);
        weiboButton = (ImageButton) findViewById(R.id.sinaBtn);

        pwdLoginTab.setOnClickListener(this);
        codeLoginTab.setOnClickListener(this);
        regainCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        weChatButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);

        // Restores the last used form and both phone numbers. With no saved info, both phone
        // fields stay empty and the SMS-code form shows.
        LoginUtil.LastLoginInfo lastLoginInfo = LoginUtil.getLastLoginInfo(getApplicationContext());
        if (lastLoginInfo != null) {
            isPwdLogin = lastLoginInfo.getPwdLogin();
            pwdPhoneEditText.setText(lastLoginInfo.getPwdLoginName());
            codePhoneEditText.setText(lastLoginInfo.getFastLoginName());
        }

        // Must come after the findViewById calls, since it changes both tabs and both form
        // layouts.
        switchLoginMode(isPwdLogin);
    }

    private void initHead() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("登录");
        headView.setTitleColor(R.color.color_white);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightText("立即注册", new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.start(LoginActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request codes 17 and 1108, the result extras carry a username and password, and this
        // screen signs in with them at once through normalLogin. This route does not set channel.
        if ((requestCode == 17 || requestCode == 1108) && resultCode == Activity.RESULT_OK) {
            String username = data.getStringExtra("username");
            String password = data.getStringExtra("password");
            normalLogin(username, password);
        } else if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onError(UiError e) {
                    ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));
                }

                @Override
                public void onCancel() {
                    ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));
                }

                @Override
                public void onComplete(Object response) {
                }
            });
        }

        // Every result is also handed to the Weibo SsoHandler, which completes an authorize call
        // started in loginWithWeibo.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == weChatButton) {
            channel = channels[0];
            loginWithWeChat();
        } else if (v == qqButton) {
            channel = channels[2];
            loginWithQq();
        } else if (v == weiboButton) {
            channel = channels[1];
            loginWithWeibo();
        } else if (v == loginButton) {
            // The visible form decides the route: the password form uses channel index 3 and
            // normalLogin, and the code form uses index 4 and fastLogin.
            if (isPwdLogin) {
                channel = channels[3];
                normalLogin(pwdPhoneEditText.getText().toString(), pwdEditText.getText().toString());
            } else {
                channel = channels[4];
                fastLogin(codePhoneEditText.getText().toString(), codeEditText.getText().toString());
            }
        } else if (v == forgetPwdText) {
            FindPwdActivity.start(this);
        } else if (v == pwdLoginTab) {
            isPwdLogin = true;
            switchLoginMode(isPwdLogin);
        } else if (v == codeLoginTab) {
            isPwdLogin = false;
            switchLoginMode(isPwdLogin);
        } else if (v == regainCodeButton) {
            sendVerifyCode();
        }

        // Runs after every click, including tab switches, resend and forgot-password. It saves
        // whatever channel holds at that moment, which is null until a login route is first
        // picked.
        LoginUtil.saveChannel(this, channel);
    }

    /**
     * An empty phone field only shows a toast. Otherwise the old countdown is dropped, the code
     * request is sent with the phone and a fixed site_id of "1", and a new countdown starts at
     * once without waiting for the reply.
     */
    private void sendVerifyCode() {
        if (TextUtils.isEmpty(codePhoneEditText.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
        } else {
            try {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                Map<String, String> map = new HashMap<>();
                map.put("phone", codePhoneEditText.getText().toString());
                map.put("site_id", "1");
                LoginBiz.getInstance(getApplicationContext()).getTelCode(map, new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                        // A failed request ends the lockout early by calling the timer's onFinish
                        // by hand and then cancelling it, so the user can ask again without
                        // waiting out the 60 seconds.
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the request is only logged; the
                // countdown below still starts.
                JLog.e("AlertDialogUtil", e.toString());
            }

            // Runs for 60 * 1000 = 60000 ms with a tick every 1000 ms, so about 60 ticks. The
            // timer is given the resend button and the countdown text view.
            countDownTimer = new CustomCountDownTimer(60 * 1000, 1000, regainCodeButton, countDownText);
            countDownTimer.start();
        }

    }

    /**
     * Checks the phone first, then the code, and stops at the first empty one with its own toast.
     * Only a full pair opens the loading dialog, which loginSubscriber or userInfoSubscriber
     * closes later.
     */
    private void fastLogin(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.phone_number_empty));
        } else if (TextUtils.isEmpty(code)) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.code_empty));
        } else {
            ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
            Map<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("telcode", code);
            LoginBiz.getInstance(getApplicationContext()).doFastLogin(map, Subscribers.from(loginSubscriber));
        }
    }

    /**
     * Unlike fastLogin, it does no empty check, so blank fields go to the server as they are.
     * onActivityResult uses the same path for credentials returned by another screen.
     */
    private void normalLogin(String username, String password) {
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
        Map<String, String> map = new HashMap<>();
        map.put("loginname", username);
        map.put("passwd", password);
        LoginBiz.getInstance(getApplicationContext()).doNormalLogin(map, Subscribers.from(loginSubscriber));
    }

    /**
     * The active tab gets a transparent background and the other tab the grey one. The hidden form
     * is made INVISIBLE rather than GONE, so it still keeps its space in the layout.
     */
    private void switchLoginMode(boolean isPwdLogin) {
        if (isPwdLogin) {
            codeLoginTab.setBackgroundResource(R.color.color_f9f9f9);
            pwdLoginTab.setBackgroundResource(android.R.color.transparent);
            pwdLoginLayout.setVisibility(View.VISIBLE);
            codeLoginLayout.setVisibility(View.INVISIBLE);
        } else {
            pwdLoginTab.setBackgroundResource(R.color.color_f9f9f9);
            codeLoginTab.setBackgroundResource(android.R.color.transparent);
            pwdLoginLayout.setVisibility(View.INVISIBLE);
            codeLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //Weibo SDK
    ///////////////////////////////////////////////////////////////////////////

    private void loginWithWeibo() {
        // The dialog opens before authorize. Every outcome except a valid token closes it; a valid
        // token keeps it open through the server login.
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                // A token can arrive without a valid session; that case is handled the same as a
                // failure.
                if (oauth2AccessToken.isSessionValid()) {
                    loginWithWeiboToken(oauth2AccessToken);
                } else {
                    ProgressDialogUtil.dismissLoadingDialog();
                    ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));
                }
            }

            @Override
            public void cancel() {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));
            }
        });
    }

    private void loginWithWeiboToken(Oauth2AccessToken oauth2AccessToken) {
        // The Weibo uid is sent as openid, together with the token.
        String openid = oauth2AccessToken.getUid();
        String accessToken = oauth2AccessToken.getToken();
        Map<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("access_token", accessToken);
        LoginBiz.getInstance(getApplicationContext()).loginByWeibo(map, Subscribers.from(loginSubscriber));
    }

    ///////////////////////////////////////////////////////////////////////////
    //QQ SDK
    ///////////////////////////////////////////////////////////////////////////
    private void loginWithQq() {
        // The dialog stays open from here through both QQ SDK steps and the server login. Cancel
        // or error in either step closes it.
        ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
        qqApi.login(LoginActivity.this, "all", new IUiListener() {
            @Override
            public void onCancel() {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));
            }

            @Override
            public void onError(UiError e) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));
            }

            @Override
            public void onComplete(Object response) {
                // A JSON error here is only printed. fetchQqUserInfo still runs, using whatever
                // openid and token qqApi already holds.
                try {
                    String openId = ((JSONObject) response).getString("openid");
                    String token = ((JSONObject) response).getString("access_token");
                    String expires = ((JSONObject) response).getString("expires_in");
                    qqApi.setOpenId(openId);
                    qqApi.setAccessToken(token, expires);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fetchQqUserInfo();
            }
        });
    }

    private void fetchQqUserInfo() {
        final Map<String, String> params = new HashMap<>();
        // Reads the token that loginWithQq's onComplete stored in qqApi, so it must run after that
        // step.
        com.tencent.connect.UserInfo qqUserInfo = new com.tencent.connect.UserInfo(getApplicationContext(), qqApi.getQQToken());
        qqUserInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // If the response lacks a field, the map keeps the entries put before the failing
                // one, and the login request below is still sent with them.
                try {
                    params.put("openid", qqApi.getOpenId());
                    params.put("access_token", qqApi.getAccessToken());
                    params.put("nickname", ((JSONObject) response).getString("nickname"));
                    params.put("imgfile", ((JSONObject) response).getString("figureurl_qq_2"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LoginBiz.getInstance(getApplicationContext()).loginByQQ(params, Subscribers.from(loginSubscriber));
            }

            @Override
            public void onError(UiError e) {
                JLog.e(TAG, e.toString());
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_failed));
            }

            @Override
            public void onCancel() {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.login_canceled));
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //WeChat SDK
    ///////////////////////////////////////////////////////////////////////////

    private void loginWithWeChat() {
        // Without the WeChat app installed, no request is sent and only a toast appears.
        if (!weChatApi.isWXAppInstalled()) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.wechat_not_installed_tip));
        } else {
            // sendReq only hands off to the WeChat app. The dialog opened here stays up until
            // handleWeChatCode sends the code or finds it empty.
            ProgressDialogUtil.showLoadingDialog(this, R.string.new_login);
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            weChatApi.sendReq(req);
        }
    }

    private void handleWeChatCode() {
        JLog.e("loginByWeChatID", RunTimeConstant.WECHAT_APP_ID);
        // With the flag set but an empty code, only the dialog is closed and the flag stays set.
        // With a code, the server login starts and the flag is cleared, so a later onResume does
        // not send the same code twice.
        if (weChatLoginPending) {
            if (TextUtils.isEmpty(weChatCode)) {
                ProgressDialogUtil.dismissLoadingDialog();
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("weixin_code", weChatCode);
                LoginBiz.getInstance(getApplicationContext()).loginByWeChat(map, Subscribers.from(loginSubscriber));
                weChatLoginPending = false;
            }

        }
    }
}
