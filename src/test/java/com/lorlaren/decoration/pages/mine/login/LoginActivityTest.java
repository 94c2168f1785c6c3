/*
 * Covers LoginActivity's password, SMS, QQ, Weibo and WeChat sign-ins, and RegisterActivity,
 * through their real views. Responses come from the server that AppTestSupport.server() starts.
 * Each test checks the outcome through LoginUtil, the server's records and the toasts shown. The
 * WeChat test feeds a SendAuth response through the SDK's MMessageActV2 channel into
 * WXEntryActivity. The login screen then completes on its next resume. The register flow hands its
 * result back to the login screen, which logs in with it.
 */
package com.lorlaren.decoration.pages.mine.login;

import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;
import com.lorlaren.decoration.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void passwordLoginFromMineTabShowsRefusalThenLogsInRefreshesTheTabAndIsRemembered() {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        assertEquals("登录", text(main, R.id.tv_user_name));
        main.findViewById(R.id.tv_user_name).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The screen opens on SMS login; this switches to the password pane whose fields are
        // filled below.
        login.findViewById(R.id.tv_login_by_pwd).performClick();
        type(login, R.id.text_phone, "13800000000");
        type(login, R.id.text_password, "wrong1");
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("refusal", () -> "账号或密码错误".equals(toast()));
        // A refused password neither finishes the screen nor leaves the user logged in.
        assertFalse(login.isFinishing() || LoginUtil.isUserLogin(login));

        // a second try on the same screen goes out too
        type(login, R.id.text_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", login::isFinishing);
        assertEquals("小王", LoginUtil.getUserInfo(login).getNickname());
        // After the login, favourite ids are fetched too, shown by case "102" becoming loved
        // locally.
        AppTestSupport.waitFor("favourite ids", () -> SubjectLoveSPUtil.isSubjectLoved(login, "102"));
        assertEquals("小王", text(main, R.id.tv_user_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_settings).getVisibility());

        // Logs out but keeps the last user name, so a fresh screen opens on the password pane with
        // the phone filled in.
        LoginUtil.deleteAllWithoutLastUserName(login);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_login_by_pwd).getVisibility());
        assertEquals("13800000000", text(again, R.id.text_phone));
    }

    @Test
    public void userInfoFailingAfterTheLoginClosesTheLoadingDialog() {
        // Only the next user-info request fails, so the login itself succeeds and the failure
        // comes in the step after it.
        AppTestSupport.server().failNext("raltetor/user/app/home/get_user_info");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_by_pwd).performClick();
        type(login, R.id.text_phone, "13800000000");
        type(login, R.id.text_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("error shown", () -> "程序异常，请稍后再试".equals(toast()));
        // The failure must also dismiss the loading dialog, not just show the error toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smsLoginChecksItsFieldsCountsDownTheResendAndCreatesTheUser() {
        StubServer server = AppTestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View resend = login.findViewById(R.id.btn_regain_code);
        View countDown = login.findViewById(R.id.text_count_down);
        assertEquals(View.VISIBLE, login.findViewById(R.id.rl_login_by_code).getVisibility());
        // Without a phone, the resend button shows a toast and stays visible, so no countdown
        // starts.
        resend.performClick();
        assertEquals("请输入手机号", toast());
        assertEquals(View.VISIBLE, resend.getVisibility());
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入手机号", toast());
        type(login, R.id.text_phone1, "13911180001");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("请输入验证码", toast());
        AppTestSupport.settle(200);
        // None of the refused attempts reached the server, so no code was issued and nothing was
        // stored as a login result.
        assertNull(server.smsCode("13911180001"));
        assertNull(LoginUtil.getLoginResult(login));

        // Asks for a code through the screen and returns what the server issued, for typing in
        // below.
        String code = requestCode(login, "13911180001");
        AppTestSupport.waitFor("sent", () -> "验证码已发送，请注意查收".equals(toast()));
        assertEquals(View.INVISIBLE, resend.getVisibility());
        assertEquals(View.VISIBLE, countDown.getVisibility());
        // After 30 seconds the countdown reads 29s or 30s, depending on where the one-second tick
        // falls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(text(countDown), text(countDown).matches("(29|30)s"));
        // 61 seconds in all have passed, so the countdown is over and resend is offered again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(View.INVISIBLE, countDown.getVisibility());

        type(login, R.id.text_code, code);
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", login::isFinishing);
        assertEquals("13911180001", LoginUtil.getUserInfo(login).getPhone());
        LoginUtil.LastLoginInfo last = LoginUtil.getLastLoginInfo(login);
        // An SMS login is remembered as not a password login, with the phone as the quick-login
        // name.
        assertFalse(last.getPwdLogin());
        assertEquals("13911180001", last.getFastLoginName());
    }

    @Test
    public void qqAndWeiboSignInsReachTheirLoginType() {
        AppTestSupport.server();
        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
        qq.findViewById(R.id.qqBtn).performClick();
        AppTestSupport.waitFor("qq login", qq::isFinishing);
        assertEquals("QQ用户", LoginUtil.getUserInfo(qq).getNickname());
        String qqUser = LoginUtil.getUserId(qq);

        LoginActivity.start(qq);
        LoginActivity weibo = Robolectric.buildActivity(LoginActivity.class, shadowOf(qq).getNextStartedActivity()).setup().get();
        weibo.findViewById(R.id.sinaBtn).performClick();
        AppTestSupport.waitFor("weibo login", weibo::isFinishing);
        assertTrue(LoginUtil.isUserLogin(weibo));
        // The two channels must give different users; the stored channel names the last one,
        // Weibo.
        assertFalse(qqUser.equals(LoginUtil.getUserId(weibo)));
        assertEquals("weibo", LoginUtil.getChannel(weibo));
    }

    @Test
    public void weChatWithoutTheAppSaysSoAndItsCallbackCodeLogsIn() {
        AppTestSupport.server();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.wexinBtn).performClick();
        // With no WeChat app installed, the button only shows this toast and starts nothing.
        assertEquals("您还没有安装微信", toast());

        // WeChat answers through the SDK's channel into the app's callback activity
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        // The authorization code the callback passes on for the login request.
        resp.code = "wx-demo-openid";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + RunTimeConstant.WECHAT_APP_ID;
        MMessageActV2.send(app, args);
        // WXEntryActivity is built from the intent the SDK started; it hands the response on and
        // finishes at once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());

        // The login screen acts on a pending WeChat response when it resumes, so a pause and
        // resume is needed before the login goes out.
        controller.pause().resume();
        AppTestSupport.waitFor("wechat login", login::isFinishing);
        assertEquals("10004", LoginUtil.getUserId(login));
        // Once the WeChat login completes, the static pending flag is cleared, so a later resume
        // does not log in again.
        assertFalse(LoginActivity.weChatLoginPending);
    }

    @Test
    public void registerFromTheLoginScreenShowsTheAgreementAndEndsLoggedIn() {
        StubServer server = AppTestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The header's right text on the login screen opens registration; its intent is kept to
        // send the result back later.
        login.findViewById(com.raltetor.base.common.R.id.head_right_text).performClick();
        Intent open = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();

        register.findViewById(R.id.agree_policy).performClick();
        AppInfoWebViewActivity policy = Robolectric.buildActivity(AppInfoWebViewActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        WebView web = (WebView) policy.findViewById(R.id.myWebView);
        AppTestSupport.waitFor("agreement", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The agreement page is loaded from the server's base URL, so it follows whichever server
        // the test started.
        assertEquals(server.baseUrl() + "h5/agreement/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("注册协议", text(policy, com.raltetor.base.common.R.id.base_head_title));

        type(register, R.id.text_phone1, "13911180101");
        type(register, R.id.text_code, requestCode(register, "13911180101"));
        type(register, R.id.text_nickname, "新邻居");
        type(register, R.id.text_new_pwd, "abc123");
        register.findViewById(R.id.btn_register).performClick();
        AppTestSupport.waitFor("registered", register::isFinishing);
        // The server now holds a user with this phone and nickname.
        assertEquals("新邻居", user("phone", "13911180101").get("nickname"));

        // the login screen logs in with what the register screen hands back
        shadowOf(login).receiveResult(open, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        AppTestSupport.waitFor("logged in", () -> "登录成功".equals(toast()) && login.isFinishing());
        assertEquals(user("phone", "13911180101").get("user_base_id"), LoginUtil.getUserId(login));
        assertEquals("新邻居", LoginUtil.getUserInfo(login).getNickname());
    }

    @Test
    public void registerChecksRefuseWithTheirMessagesAndSendNothing() {
        StubServer server = AppTestSupport.server();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int users = server.users().size();
        register.findViewById(R.id.btn_regain_code).performClick();
        assertEquals("请输入手机号", toast());
        // Each row names a field, a value to type and the toast expected when register is tapped.
        // The rows fill one field at a time, so each refusal concerns the next field, e.g. the
        // 10-digit phone gives the format error and the 11-digit one moves on to the password.
        refusals(register, R.id.btn_register, new Object[][]{{0, "", "请输入手机号"}, {R.id.text_phone1, "1391118010", "手机号格式不正确"},
                {R.id.text_phone1, "13911180102", "请输入新密码"}, {R.id.text_new_pwd, "abc123", "请输入验证码"},
                {R.id.text_code, "123456", "请输入昵称"}});
        type(register, R.id.text_nickname, "小新");
        // With every field valid, this tap on the policy check is what the agreement refusal below
        // turns on.
        register.findViewById(R.id.iv_policy_check).performClick();
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请先阅读并同意《用户协议》", toast());
        AppTestSupport.settle(300);
        // No refused attempt created a user or asked for a code.
        assertEquals(users, server.users().size());
        assertNull(server.smsCode("13911180102"));
        assertFalse(register.isFinishing());
    }
}
