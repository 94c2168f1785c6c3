/*
 * Tests the session's lifetime on the device. Logout, confirmed in a dialog, clears the stored
 * session and the favourite ids but keeps the last login name, then opens the login screen. A
 * session the stub server no longer accepts gets the "登录已失效" toast, is removed from the device and
 * leads to the login screen. After logging in again, the refused action succeeds when repeated.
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
import android.view.View;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.LoginResult;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Test
    public void logoutClearsTheLoginButTheLastNameTellsTheServerAndOpensLogin() {
        AppTestSupport.server();
        login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        // Opening the mine tab loads the favourite ids; waiting for id "106" makes the later check
        // that logout cleared them meaningful.
        AppTestSupport.waitFor("favourite ids", () -> SubjectLoveSPUtil.isSubjectLoved(main, "106"));
        // The session is kept so it can be put back after the server has dropped it.
        LoginResult session = LoginUtil.getLoginResult(main);

        main.findViewById(R.id.iv_settings).performClick();
        assertEquals("确定要退出登录吗？", text(ShadowDialog.getLatestDialog()
                .findViewById(com.raltetor.base.common.R.id.base_dialog_title)));
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginUtil.isUserLogin(main));
        assertNull(LoginUtil.getLoginResult(main));
        assertFalse(SubjectLoveSPUtil.isSubjectLoved(main, "106"));
        // Only the last name used for a password login survives logout, to prefill the login
        // screen.
        assertEquals("13800000001", LoginUtil.getLastLoginInfo(main).getPwdLoginName());
        assertEquals("登录", text(main, R.id.tv_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.iv_settings).getVisibility());

        // the server dropped the session: brought back, it is refused and the login screen opens
        AppTestSupport.settle(1000);
        // Putting the old session back bypasses the server, so the profile's first request is the
        // one that gets refused.
        LoginUtil.saveLoginResult(main, session);
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The refused request closes the profile and sends the user to the login screen.
        AppTestSupport.waitFor("refused", profile::isFinishing);
        assertEquals("登录已失效，请重新登录", toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionSendsTheUserToLogInAndBack() {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        login("13800000001", "123456");
        LoginResult old = LoginUtil.getLoginResult(app);
        // a new login ends the first session on the server; this device is then given the old one back
        LoginUtil.deleteAllWithoutLastUserName(app);
        login("13800000001", "123456");
        LoginUtil.saveLoginResult(app, old);

        UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(pwd, R.id.text_old_pwd, "123456");
        // The new password equals the old one, so the account's credentials stay "123456" for the
        // login below.
        type(pwd, R.id.text_new_pwd, "123456");
        type(pwd, R.id.text_new_pwd_again, "123456");
        pwd.findViewById(R.id.btn_reset_pwd).performClick();
        AppTestSupport.waitFor("refused", () -> "登录已失效，请重新登录".equals(toast()));
        Intent relogin = shadowOf(pwd).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), relogin.getComponent().getClassName());
        assertFalse(LoginUtil.isUserLogin(pwd));
        assertNull(LoginUtil.getLoginResult(pwd));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin).setup().get();
        // The login screen opened by the refusal arrives with the last phone filled in.
        assertEquals("13800000001", text(login, R.id.text_phone));
        type(login, R.id.text_password, "123456");
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", login::isFinishing);

        // The password screen stays open with its fields kept, so the same click is retried with
        // the fresh session.
        assertFalse(pwd.isFinishing());
        pwd.findViewById(R.id.btn_reset_pwd).performClick();
        AppTestSupport.waitFor("changed", pwd::isFinishing);
        assertEquals("密码修改成功", toast());
        assertTrue(LoginUtil.isUserLogin(pwd));
    }
}
