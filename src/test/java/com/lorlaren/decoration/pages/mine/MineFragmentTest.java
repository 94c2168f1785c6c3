/*
 * Exercises the "mine" tab of MainActivity and the feedback screen. Each tap's started intent is
 * reduced to a comparable string by opened(). The first test walks the logged-out entries, waits
 * for the app info to arrive so the customer-service entry dials the fetched number, then logs in
 * and checks that the same entries now lead to the user's screens. The second test checks the
 * feedback form's length cap and input checks against the server's stored feedback.
 */
package com.lorlaren.decoration.pages.mine;

import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.pages.mine.login.UserInfoActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Clicks a view and reads the intent it started. An explicit intent yields its class name.
     * Otherwise it yields action plus data, e.g. "android.intent.action.DIAL tel:4008001234".
     */
    private static String opened(Activity from, int clicked) {
        from.findViewById(clicked).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void mineTabOffersLoginWhileLoggedOutThenTheUsersEntries() {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_mine).performClick();
        assertEquals("登录", text(main, R.id.tv_user_name));
        assertEquals(View.GONE, main.findViewById(R.id.iv_settings).getVisibility());
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.rl_edit_user));
        // While logged out, the favourites entry leads to LoginActivity as well.
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.rl_user_favorite));
        assertEquals(SuggestionActivity.class.getName(), opened(main, R.id.rl_feedback));
        // The dial entry uses the stored telephone, so the test waits until it differs from this
        // number before tapping.
        AppTestSupport.waitFor("app info", () -> !"12300000000".equals(AppInfoSPUtil.getAppInfo(main).getApp_tel()));
        assertEquals(Intent.ACTION_DIAL + " tel:4008001234", opened(main, R.id.rl_contact_cs));

        // Logging in through the helper updates the already-open tab, with no new activity built.
        login("13800000001", "123456");
        assertEquals("小李", text(main, R.id.tv_user_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_settings).getVisibility());
        assertEquals(UserInfoActivity.class.getName(), opened(main, R.id.iv_user_photo));
        assertEquals(UserFavoriteActivity.class.getName(), opened(main, R.id.rl_user_favorite));
    }

    @Test
    public void feedbackIsSentAnEmptyTextRefusedAndALongOneCut() {
        StubServer server = AppTestSupport.server();
        SuggestionActivity feedback = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // 151 characters are typed and 150 are kept, so the field is capped at 150.
        type(feedback, R.id.et_suggestion, "装".repeat(151));
        assertEquals("装".repeat(150), text(feedback, R.id.et_suggestion));
        type(feedback, R.id.et_suggestion, "");
        // The feedback count before any submit; the refused attempts below must leave it
        // unchanged.
        int stored = server.feedback().size();
        feedback.findViewById(R.id.btn_submit_suggestion).performClick();
        assertEquals("请输入您的意见或建议", toast());
        type(feedback, R.id.et_suggestion, "希望多些小户型案例");
        // A 7-digit phone is refused, while an 11-digit one goes through below.
        type(feedback, R.id.et_phone, "1380000");
        feedback.findViewById(R.id.btn_submit_suggestion).performClick();
        assertEquals("请输入正确的手机号", toast());
        // Gives any request that was wrongly sent time to reach the server before the count is
        // compared.
        AppTestSupport.settle(300);
        assertEquals(stored, server.feedback().size());
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_phone, "13911180501");
        feedback.findViewById(R.id.btn_submit_suggestion).performClick();
        AppTestSupport.waitFor("sent", feedback::isFinishing);
        // The accepted submission is the first record after the baseline, at index stored;
        // "resource" is sent as "1".
        Map<String, String> sent = server.feedback().get(stored);
        assertEquals("希望多些小户型案例", sent.get("message"));
        assertEquals("13911180501", sent.get("contact"));
        assertEquals("1", sent.get("resource"));
    }
}
