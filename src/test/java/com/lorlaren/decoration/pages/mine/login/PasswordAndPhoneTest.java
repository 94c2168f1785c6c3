/*
 * Robolectric tests of the password and phone screens, run against the stub server started by
 * AppTestSupport.server(). Each test logs a user in through the FlowSupport helpers, builds the
 * screens from the intents their buttons start, types into their fields and clicks, and waits for
 * the screen to finish. Results of child screens are handed back by hand through receiveResult.
 * Assertions cover the toast shown, the session stored by LoginUtil, and the stub server's user
 * row read through user(column, value).
 */
package com.lorlaren.decoration.pages.mine.login;

import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.LoginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndPhoneTest {

    @Test
    public void forgottenPasswordIsResetByCodeAndLogsIn() {
        StubServer server = AppTestSupport.server();
        smsLogin("13911180201");
        // The SMS login gives the stub server an account for this phone; clearing the local
        // session afterwards leaves that account logged out, so the login screen opens normally.
        LoginUtil.deleteAllWithoutLastUserName(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The intent started by the forgot-password link builds FindPwdActivity and is kept,
        // because receiveResult later has to be given the same intent.
        Intent open = shadowOf(login).getNextStartedActivity();
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, open).setup().get();
        type(find, R.id.text_phone, "13911180201");
        // The code comes from requestCode, so the reset sends a code the stub server issued for
        // this number.
        type(find, R.id.text_code, requestCode(find, "13911180201"));
        type(find, R.id.text_new_pwd, "newpw1");
        find.findViewById(R.id.btn_find_pwd).performClick();
        AppTestSupport.waitFor("reset", find::isFinishing);
        assertEquals("密码已重置，请登录", toast());

        // Handing FindPwdActivity's result back to the login screen is what makes it log in and
        // finish; the stored user then reports has_password "1".
        shadowOf(login).receiveResult(open, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        AppTestSupport.waitFor("login", login::isFinishing);
        assertEquals("13911180201", LoginUtil.getUserInfo(login).getPhone());
        assertEquals("1", LoginUtil.getUserInfo(login).getHas_password());
    }

    @Test
    public void profileChangesPasswordThenPhone() {
        StubServer server = AppTestSupport.server();
        smsLogin("13911180202");
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The profile fills its phone field from the server asynchronously, so the test waits for
        // it before reading the user id.
        AppTestSupport.waitFor("profile", () -> "13911180202".equals(text(profile, R.id.text_phone)));
        String id = LoginUtil.getUserId(profile);
        profile.findViewById(R.id.rl_modify_pwd).performClick();
        UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        // a user from an SMS login has no password yet: no old one asked
        assertEquals(View.GONE, pwd.findViewById(R.id.text_old_pwd).getVisibility());
        type(pwd, R.id.text_new_pwd, "first1");
        type(pwd, R.id.text_new_pwd_again, "first1");
        pwd.findViewById(R.id.btn_reset_pwd).performClick();
        AppTestSupport.waitFor("password", pwd::isFinishing);
        assertEquals("密码修改成功", toast());
        assertEquals("1", LoginUtil.getUserInfo(pwd).getHas_password());
        // The server row is checked as well as the local copy, so a change made only on the device
        // would fail here.
        assertEquals("1", user("user_base_id", id).get("has_password"));

        profile.findViewById(R.id.rl_phone).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        ResetPhoneActivity phone = Robolectric.buildActivity(ResetPhoneActivity.class, open).setup().get();
        type(phone, R.id.et_new_phone_num, "13911180203");
        type(phone, R.id.et_telcode, requestCode(phone, "13911180203"));
        phone.findViewById(R.id.btn_reset_phone).performClick();
        AppTestSupport.waitFor("phone", phone::isFinishing);
        // The server is updated before the profile hears of it; the masked "139****0203" shown
        // below, which keeps the first three and last four digits, appears only once the result is
        // delivered.
        assertEquals("13911180203", user("user_base_id", id).get("phone"));
        shadowOf(profile).receiveResult(open, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals("139****0203", text(profile, R.id.text_phone));
    }

    @Test
    public void passwordAndPhoneChecksRefuseWithTheirMessagesAndSendNothing() {
        StubServer server = AppTestSupport.server();
        login("13800000000", "123456");
        // The stored hash is kept so the end of the test can show that no refused attempt changed
        // it.
        Object hash = user("user_base_id", "10001").get("passwd");
        UpdatePwdActivity pwd = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // A password user is asked for the old password first, unlike the SMS user above, whose
        // old-password field is hidden.
        pwd.findViewById(R.id.btn_reset_pwd).performClick();
        assertEquals("请输入原密码", toast());
        type(pwd, R.id.text_old_pwd, "123456");
        pwd.findViewById(R.id.btn_reset_pwd).performClick();
        assertEquals("请输入新密码", toast());
        type(pwd, R.id.text_new_pwd, "abc123");
        type(pwd, R.id.text_new_pwd_again, "abc124");
        pwd.findViewById(R.id.btn_reset_pwd).performClick();
        assertEquals("两次输入的密码不一致", toast());

        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        find.findViewById(R.id.btn_regain_code).performClick();
        assertEquals("请输入手机号", toast());
        // Each row holds a field, the text typed into it and the toast expected after clicking
        // btn_find_pwd; the first row, with 0, types nothing. "2391118030" fails on format, and
        // each later row passes one check and stops at the next.
        refusals(find, R.id.btn_find_pwd, new Object[][]{{0, "", "请输入手机号"}, {R.id.text_phone, "2391118030", "手机号格式不正确"},
                {R.id.text_phone, "13800000000", "请输入验证码"}, {R.id.text_code, "123456", "请输入新密码"}});

        ResetPhoneActivity phone = Robolectric.buildActivity(ResetPhoneActivity.class).setup().get();
        phone.findViewById(R.id.btn_regain_code).performClick();
        assertEquals("请输入手机号", toast());
        phone.findViewById(R.id.btn_reset_phone).performClick();
        assertEquals("请输入手机号", toast());
        // Ten digits fail the format check before any code is sent.
        type(phone, R.id.et_new_phone_num, "1391118030");
        phone.findViewById(R.id.btn_regain_code).performClick();
        assertEquals("手机号格式不正确", toast());
        type(phone, R.id.et_new_phone_num, "13911180301");
        phone.findViewById(R.id.btn_reset_phone).performClick();
        assertEquals("请输入验证码", toast());

        // After a pause for any stray request, none of the refused actions reached the server: no
        // code for the new number, an unchanged hash and phone, and no screen finished.
        AppTestSupport.settle(300);
        assertNull(server.smsCode("13911180301"));
        assertEquals(hash, user("user_base_id", "10001").get("passwd"));
        assertEquals("13800000000", user("user_base_id", "10001").get("phone"));
        assertFalse(pwd.isFinishing() || find.isFinishing() || phone.isFinishing());
    }
}
