/*
 * Drives the free design application flow under Robolectric against a StubServer: a form is filled
 * through FlowSupport helpers and submitted, and the fields the server recorded are compared with
 * what each entry point should send. checkForm and submit are shared by the standalone apply
 * screen and the design tab fragment, so both go through the same rejection sequence before a
 * successful submission. Tests that open MainActivity may first store a city or the
 * finished-design flag. The stored city prefills the form's location. The second test shows that a
 * successful submission sets the flag and that no second guide layer appears afterwards.
 */
package com.lorlaren.decoration.pages.freeapply;

import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.ImageModel;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.guides.DecorationBaikeListActivity;
import com.lorlaren.decoration.pages.guides.DecorationGuidesListActivity;
import com.lorlaren.decoration.pages.mine.AppInfoWebViewActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.ModularJumpUtil;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.function.IntSupplier;

/** Free design: the apply screen, the design tab, the guide layer and what each entry point passes. */
@RunWith(RobolectricTestRunner.class)
public class FreeDesignApplyTest {
    /**
     * Text FinishActivity must show in tv_message after a successful submission.
     */
    static final String DONE = "提交成功，设计师将尽快与您联系";

    /** Submits the filled form and gives what the server stored. */
    static Map<String, String> submit(View root, StubServer server) {
        // Hands the submit button and server::applications to FlowSupport.sent; the tests read its
        // result as the stored application's fields, such as name, phone, city, province, des and
        // resource.
        return sent(root.findViewById(R.id.tv_submit_apply), server::applications);
    }

    /** The form's checks in their order: each shows its message and sends nothing. */
    public static void checkForm(View root, IntSupplier sent) {
        // The count is taken first so the last assertion proves that none of the refused clicks
        // reached the server. Taking an IntSupplier lets the same check serve the activity and the
        // fragment.
        int before = sent.getAsInt();
        type(root, R.id.et_name, "李女士");
        // The name is already valid, so only the phone rule can fire. The four refused inputs are:
        // empty, ten digits, eleven digits not starting with 1, and eleven characters including a
        // letter. Each input is also the assertion message, so a failure names it.
        for (String bad : new String[]{"", "1391111222", "23911112222", "1391111222a"}) {
            type(root, R.id.et_phone1, bad);
            root.findViewById(R.id.tv_submit_apply).performClick();
            assertEquals(bad, "请输入正确的手机号", toast());
        }
        // With the phone now valid, a name of two spaces must still be refused, so whitespace
        // alone does not count as a name.
        type(root, R.id.et_phone1, "13911112222");
        type(root, R.id.et_name, "  ");
        root.findViewById(R.id.tv_submit_apply).performClick();
        assertEquals("请输入昵称", toast());
        type(root, R.id.et_name, "李女士");
        // Precondition for callers: no city may be stored or picked yet, because the city message
        // is expected next.
        assertEquals("", text(root, R.id.tv_location));
        root.findViewById(R.id.tv_submit_apply).performClick();
        assertEquals("请选择城市", toast());
        // The policy box starts checked, so one click unchecks it. The agreement message then wins
        // while the city is still empty, which shows the agreement is checked before the city.
        root.findViewById(R.id.iv_policy_check).performClick();
        root.findViewById(R.id.tv_submit_apply).performClick();
        assertEquals("您需要先同意《用户协议》才能预约", toast());
        // Rechecks the box so the caller continues from an agreed form; settle lets any pending
        // request land before the count is compared.
        root.findViewById(R.id.iv_policy_check).performClick();
        AppTestSupport.settle(300);
        assertEquals(before, sent.getAsInt());
    }

    /**
     * Opens the apply screen with app_from 4 and an empty app_from_id and runs the shared checks.
     * It then follows the agreement link and a city pick to a stored application and the finish
     * screen.
     */
    @Test
    public void applyScreenChecksThenStoresTheApplication() {
        StubServer server = AppTestSupport.server();
        Intent intent = new Intent().putExtra("app_from", "4").putExtra("app_from_id", "");
        NewFreeDesignApplyActivity a = Robolectric.buildActivity(NewFreeDesignApplyActivity.class, intent).setup().get();
        View root = a.getWindow().getDecorView();
        checkForm(root, () -> server.applications().size());

        a.findViewById(R.id.tv_policy).performClick();
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(AppInfoWebViewActivity.class.getName(), policy.getComponent().getClassName());
        // The default of true means this assertion also fails when the isRegNote extra is missing,
        // not only when it is true.
        assertFalse(policy.getBooleanExtra("isRegNote", true));
        AppInfoWebViewActivity page = Robolectric.buildActivity(AppInfoWebViewActivity.class, policy).setup().get();
        WebView web = page.findViewById(R.id.myWebView);
        // The agreement page loads asynchronously, so the test waits until the WebView has a URL
        // before comparing it with the server's agreement path.
        AppTestSupport.waitFor("the agreement", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.baseUrl() + "h5/agreement/2", shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.tv_location).performClick();
        pickCity(a, "杭州");
        // The location shows province and city names; the province and city ids submitted below
        // are the stub server's ids for this pick.
        assertEquals("浙江 杭州", text(root, R.id.tv_location));
        Map<String, String> app = submit(root, server);
        assertEquals("李女士", app.get("name"));
        assertEquals("13911112222", app.get("phone"));
        assertEquals("7", app.get("city"));
        assertEquals("6", app.get("province"));
        assertEquals("首页-免费设计", app.get("des"));
        assertEquals("1", app.get("resource"));

        // The form finishes before FinishActivity is started, so waiting for isFinishing keeps the
        // next-started read from coming too early.
        AppTestSupport.waitFor("the form to close", a::isFinishing);
        Intent done = shadowOf(a).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), done.getComponent().getClassName());
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, done).setup().get();
        assertEquals(DONE, text(finish.getWindow().getDecorView(), R.id.tv_message));
        // A successful submission stores the finished-design flag, which the guide-layer test
        // depends on.
        assertTrue(AppGuiSPUtil.getFinishDesign(a));
    }

    /**
     * With a stored city and no flag, MainActivity shows exactly one guide layer. Tapping its
     * design image dismisses the layer and opens the form with app_from 8.
     */
    @Test
    public void guideLayerLeadsToTheFormAndStopsOnceApplied() {
        StubServer server = AppTestSupport.server();
        storeCity("2", "上海", "2", "上海");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The layer is not shown synchronously during setup, so settle gives it time to appear
        // before the count is taken.
        AppTestSupport.settle(300);
        assertEquals(1, guideLayers());
        Dialog layer = ShadowDialog.getLatestDialog();
        assertTrue(layer.isShowing());
        layer.findViewById(R.id.iv_design).performClick();
        assertFalse(layer.isShowing());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("8", open.getStringExtra("app_from"));

        NewFreeDesignApplyActivity a = Robolectric.buildActivity(NewFreeDesignApplyActivity.class, open).setup().get();
        View root = a.getWindow().getDecorView();
        // The stored city is prefilled, so this path needs no city pick before submitting.
        assertEquals("上海 上海", text(root, R.id.tv_location));
        type(root, R.id.et_name, "周先生");
        type(root, R.id.et_phone1, "13911113333");
        Map<String, String> app = submit(root, server);
        assertEquals("弹层引导", app.get("des"));
        assertEquals("2", app.get("city"));
        AppTestSupport.waitFor("the form to close", a::isFinishing);

        // A later onCityReady must not show another layer: the count stays at one, which is the
        // earlier, dismissed layer.
        main.onCityReady();
        assertEquals(1, guideLayers());
    }

    /**
     * Counts every dialog ShadowDialog recorded as shown in this test that holds an iv_design
     * view. A dismissed layer still counts, and a second showing would make the count two.
     */
    static int guideLayers() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.iv_design) != null) n++;
        }
        return n;
    }

    /**
     * Opens the design tab of MainActivity and checks the applicant counter. It then runs the same
     * checks and a submission inside the tab's fragment view.
     */
    @Test
    public void designTabChecksAndApplies() {
        StubServer server = AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_design).performClick();
        View root = fragment(main.getSupportFragmentManager(), NewFreeDesignForServiceFragment.class).getView();
        ViewGroup digits = root.findViewById(R.id.ll_container);
        AppTestSupport.waitFor("the applicant count", () -> digits.getChildCount() > 0);
        // The counter is expected to equal 128000 plus everything the stub server holds. For
        // example, 2 applications, 1 appointment and 0 calculations give 128003.
        String count = String.valueOf(128000 + server.applications().size() + server.appointments().size() + server.calculations().size());
        StringBuilder shown = new StringBuilder();
        // Each child of ll_container shows one character, so joining their texts rebuilds the
        // whole number.
        for (int i = 0; i < digits.getChildCount(); i++) shown.append(text(digits.getChildAt(i), R.id.text));
        assertEquals(count, shown.toString());

        checkForm(root, () -> server.applications().size());
        // Drops activities started earlier, so the final check reads the one this submission
        // starts.
        shadowOf(main).clearNextStartedActivities();
        root.findViewById(R.id.tv_location).performClick();
        pickCity(main, "成都");
        assertEquals("四川 成都", text(root, R.id.tv_location));
        Map<String, String> app = submit(root, server);
        assertEquals("tabbar", app.get("des"));
        assertEquals("8", app.get("city"));
        // settle gives the submission time to start FinishActivity before the queue is read.
        AppTestSupport.settle(200);
        assertEquals(FinishActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Collects one intent from each of five entry points, then submits a form built from each and
     * compares the stored des with that entry's source text.
     */
    @Test
    public void eachEntryPointPassesItsSource() {
        StubServer server = AppTestSupport.server();
        storeCity("1", "北京", "1", "北京");
        // The stored city prefills every form built below, so only name and phone need typing.
        AppGuiSPUtil.saveFinishDesign(RuntimeEnvironment.getApplication(), true);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents are read from the application's shadow for every screen in this test; clearing
        // first leaves only the tap's own intent in the queue.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.ll_free_design).performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        main.findViewById(R.id.ll_calculator).performClick();
        // Reading the calculator intent here also removes it from the queue before the guides
        // screen is built.
        assertEquals(DecorationCalculatorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        DecorationGuidesListActivity guides = Robolectric.buildActivity(DecorationGuidesListActivity.class,
                new Intent().putExtra("id", "11").putExtra("pid", "1").putExtra("title", "装修攻略")).setup().get();
        shadowOf(app).clearNextStartedActivities();
        guides.findViewById(R.id.free_design_apply).performClick();
        Intent fromGuides = shadowOf(app).getNextStartedActivity();
        DecorationBaikeListActivity baike = Robolectric.buildActivity(DecorationBaikeListActivity.class,
                new Intent().putExtra("pid", "2").putExtra("id", "")).setup().get();
        shadowOf(app).clearNextStartedActivities();
        baike.findViewById(R.id.free_design_apply).performClick();
        Intent fromBaike = shadowOf(app).getNextStartedActivity();

        ImageModel photo = new ImageModel();
        photo.setId("301");
        // PhotoPageActivity.start queues the intent that builds the pager. The queue is cleared
        // afterwards so only the free-design tap remains.
        PhotoPageActivity.start(main, Collections.singletonList(photo), 0);
        PhotoPageActivity pager = Robolectric.buildActivity(PhotoPageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(app).clearNextStartedActivities();
        pager.findViewById(R.id.rl_free_design).performClick();
        Intent fromPhoto = shadowOf(app).getNextStartedActivity();
        // The app/free_design jump's intent is not read here; it is taken last, inside the array
        // below.
        ModularJumpUtil.modularJump(main, "app/free_design");

        Intent[] opened = {home, fromGuides, fromBaike, fromPhoto, shadowOf(app).getNextStartedActivity()};
        String[] sources = {"首页-免费设计", "装修攻略列表", "装修百科列表", "图片ID:301", "手工块"};
        for (int i = 0; i < opened.length; i++) {
            NewFreeDesignApplyActivity a = Robolectric.buildActivity(NewFreeDesignApplyActivity.class, opened[i]).setup().get();
            View root = a.getWindow().getDecorView();
            type(root, R.id.et_name, "来源" + i);
            // Each form gets its own phone, 13911114000 to 13911114004, so the five applications
            // differ.
            type(root, R.id.et_phone1, "1391111400" + i);
            assertEquals(sources[i], submit(root, server).get("des"));
        }
    }
}
