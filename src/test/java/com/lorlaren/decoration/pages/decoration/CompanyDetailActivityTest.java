/*
 * Drives the company pages through Robolectric against the stub server. It covers the certified
 * page with its header, four-tab pager and summary form, and the uncertified single page. It also
 * covers the shared form checks, a summary fragment removed before its data arrives, and the
 * header collapse gesture. The static helpers open a certified page, reach a tab's root view and
 * count list rows, and CompanyMapTest reuses openCertified and tab. Each test starts from
 * AppTestSupport.server(), and appoint returns what that server stored, so the asserted fields are
 * what was sent rather than what the screen shows.
 */
package com.lorlaren.decoration.pages.decoration;

import static com.lorlaren.decoration.FlowSupport.pickCity;
import static com.lorlaren.decoration.FlowSupport.sent;
import static com.lorlaren.decoration.FlowSupport.text;
import static com.lorlaren.decoration.FlowSupport.toast;
import static com.lorlaren.decoration.FlowSupport.type;
import static com.lorlaren.decoration.pages.freeapply.FreeDesignApplyTest.checkForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A company's page, certified (header and four tabs) or not, and its appointment form. */
@RunWith(RobolectricTestRunner.class)
public class CompanyDetailActivityTest {
    /**
     * Builds the page for the given company id through setup, then polls until the pager has an
     * adapter, the sign these tests use that the company has arrived. The 300 ms settle lets the
     * tab fragments be created before callers use tab.
     */
    static CompanyDetailActivity openCertified(String id) {
        CompanyDetailActivity a = Robolectric.buildActivity(CompanyDetailActivity.class,
                new Intent().putExtra("company_id", id)).setup().get();
        ViewPager pager = a.findViewById(R.id.vp_container);
        AppTestSupport.waitFor("the company", () -> pager.getAdapter() != null);
        AppTestSupport.settle(300);
        return a;
    }

    /**
     * Indexes the fragment manager's list, so i matches a tab only while the fragments are held in
     * pager order; the view is null for a fragment whose view has not been created.
     */
    static View tab(CompanyDetailActivity a, int i) {
        return a.getSupportFragmentManager().getFragments().get(i).getView();
    }

    /**
     * Counts what the list's adapter holds, not the rows laid out on screen, so lists taller than
     * the window still count fully.
     */
    static int rows(View root, int list) {
        return ((ListView) root.findViewById(list)).getAdapter().getCount();
    }

    /** Picks 北京 on the form and sends it; gives what the server stored. */
    static Map<String, String> appoint(Activity a, View form, StubServer server) {
        // Empties the started-activity queue so only launches caused by the steps below remain in
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        form.findViewById(R.id.tv_location).performClick();
        pickCity(a, "北京");
        // The returned map is the server-side record, so the city comes back as an id ("1" for 北京
        // in both tests) rather than the picked label.
        Map<String, String> stored = sent(form.findViewById(R.id.tv_submit_apply), server::appointments);
        AppTestSupport.settle(200);
        // A success toast and emptied name and phone fields are required after every appointment,
        // so a failed send fails here rather than in the caller's field checks.
        assertEquals("预约成功", toast());
        assertEquals("", text(form, R.id.et_name));
        assertEquals("", text(form, R.id.et_phone1));
        return stored;
    }

    static void drag(View layout, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // All events share one x and one timestamp. From 300 to 60 the step is -20 and moves go to
        // 280, 260 … 60, thirteen in all, the last landing exactly on toY because both ends are
        // multiples of 20.
        int step = toY > fromY ? 20 : -20;
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
        // Gives the view 300 ms so the title the caller reads reflects the finished drag.
        AppTestSupport.settle(300);
    }

    @Test
    public void certifiedCompanyTabsAndAppointment() {
        StubServer server = AppTestSupport.server();
        CompanyDetailActivity a = openCertified("1");
        View root = a.getWindow().getDecorView();
        assertEquals("安居装饰", text(root, R.id.tv_compnay_name));
        assertEquals("朝阳区建国路88号", text(root, R.id.tv_compnay_location));
        ViewPager pager = a.findViewById(R.id.vp_container);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("公司门店", pager.getAdapter().getPageTitle(3));

        View summary = tab(a, 0);
        assertEquals("十五年家装经验，设计施工一体化，全程环保材料。", text(summary, R.id.tv_company_description));
        assertTrue(text(summary, R.id.tv_apply_count).startsWith("已有128"));
        assertEquals(2, rows(summary, R.id.lv_designers));
        assertEquals(3, rows(summary, R.id.lv_cases));
        assertEquals(2, rows(summary, R.id.lv_company_shops));
        // The other three tabs fill on their own, so their counts are polled rather than asserted:
        // two designers, four cases against three in the summary, and two shops.
        AppTestSupport.waitFor("the tab lists", () -> rows(tab(a, 1), R.id.lv_designer) == 2
                && rows(tab(a, 2), R.id.lv_cases) == 4 && rows(tab(a, 3), R.id.lv_shops) == 2);
        // The summary's more-shops link must switch the pager to index 3, the store tab titled
        // 公司门店 above.
        summary.findViewById(R.id.tv_company_shop_more).performClick();
        assertEquals(3, pager.getCurrentItem());

        type(summary, R.id.et_name, "钱先生");
        type(summary, R.id.et_phone1, "13933330001");
        Map<String, String> sent = appoint(a, summary, server);
        // Along with the typed name and phone, the form sends the page's company id and the fixed
        // des 装修公司.
        assertEquals("1", sent.get("company_id"));
        assertEquals("1", sent.get("city"));
        assertEquals("钱先生", sent.get("name"));
        assertEquals("13933330001", sent.get("phone"));
        assertEquals("装修公司", sent.get("des"));
    }

    @Test
    public void uncertifiedCompanyInfoAndAppointment() {
        StubServer server = AppTestSupport.server();
        CompanyDetailUncertActivity a = Robolectric.buildActivity(CompanyDetailUncertActivity.class,
                new Intent().putExtra("company_id", "3")).setup().get();
        View root = a.getWindow().getDecorView();
        // Without a pager there is no adapter to wait on, so the test polls until the name view
        // shows the company, then asserts the other fields at once.
        AppTestSupport.waitFor("the company", () -> "小鹿家装".equals(text(root, R.id.tv_compnay_name)));
        assertEquals("丰台区南三环西路16号", text(root, R.id.tv_compnay_location));
        assertEquals("专注中小户型翻新。", text(root, R.id.tv_company_description));
        // The service text is HTML loaded into a WebView, so the shadow's last loadDataWithBaseURL
        // data is compared instead of a text view.
        assertEquals("<p>旧房翻新、厨卫改造</p>", shadowOf((WebView) a.findViewById(R.id.tv_company_service)).getLastLoadDataWithBaseURL().data);
        assertEquals(1, rows(root, R.id.lv_cases));
        ListView shops = a.findViewById(R.id.lv_company_shops);
        assertEquals(2, shops.getAdapter().getCount());
        assertEquals("小鹿家装", text(shops.getAdapter().getView(1, null, shops), R.id.tv_shop_name));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        a.findViewById(R.id.ll_join_us).performClick();
        // The join link must open WebViewActivity with a url built from the server base and the
        // company id, here 3.
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(server.baseUrl() + "h5/join/3", join.getStringExtra("url"));

        type(root, R.id.et_name, "孙女士");
        type(root, R.id.et_phone1, "13933330002");
        Map<String, String> sent = appoint(a, root, server);
        assertEquals("3", sent.get("company_id"));
        assertEquals("1", sent.get("city"));
    }

    @Test
    public void appointmentFormsCheckBeforeSending() {
        StubServer server = AppTestSupport.server();
        CompanyDetailActivity certified = openCertified("2");
        // checkForm gets a counter of stored appointments so it can prove each refused submit sent
        // nothing; the same check runs on the certified summary tab and the uncertified page.
        checkForm(tab(certified, 0), () -> server.appointments().size());
        CompanyDetailUncertActivity uncertified = Robolectric.buildActivity(CompanyDetailUncertActivity.class,
                new Intent().putExtra("company_id", "5")).setup().get();
        checkForm(uncertified.getWindow().getDecorView(), () -> server.appointments().size());
    }

    @Test
    public void applyCountArrivingAfterTheSummaryIsGone() {
        AppTestSupport.server();
        // A bare FragmentActivity hosts the summary fragment alone, so it can be removed while its
        // request is still pending.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CompanySummaryFragment summary = new CompanySummaryFragment();
        Bundle args = new Bundle();
        args.putString("company_id", "1");
        summary.setArguments(args);
        List<Throwable> crashes = new ArrayList<>();
        // Collects uncaught exceptions on this thread so a crash in a late response handler shows
        // up as a failed assertion instead of ending the run.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // commitNow adds and then removes the fragment synchronously, so it is already
            // detached before the count can arrive.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, summary).commitNow();
            host.getSupportFragmentManager().beginTransaction().remove(summary).commitNow();
            // The stored free-service info becoming non-null marks that the response has been
            // handled; the extra 100 ms lets anything queued after it run.
            AppTestSupport.waitFor("the count", () -> AppInfoSPUtil.getFreeServiceInfo(host) != null);
            AppTestSupport.settle(100);
        } finally {
            // Restores the default handler whatever happens, so later tests on this thread keep
            // normal crash behaviour.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // Comparing with an empty list prints any caught throwables in the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void headerCollapsesOnlyWhileTheListIsAtItsTop() {
        AppTestSupport.server();
        CompanyDetailActivity a = openCertified("1");
        View drag = a.findViewById(R.id.drag_layout);
        View root = a.getWindow().getDecorView();
        // An upward drag collapses the header, which the title shows by switching from 装修公司 to the
        // company name; a downward drag brings it back.
        drag(drag, 300, 60);
        assertEquals("安居装饰", text(root, R.id.base_head_title));
        drag(drag, 60, 300);
        assertEquals("装修公司", text(root, R.id.base_head_title));

        View scroll = tab(a, 0).findViewById(R.id.sv_container);
        // With the summary scrolled down, the same upward drag must leave the header open;
        // collapsing applies only while the current list is at its top.
        scroll.scrollTo(0, 300);
        AppTestSupport.settle(100);
        assertTrue(scroll.getScrollY() > 0);
        drag(drag, 300, 60);
        assertEquals("装修公司", text(root, R.id.base_head_title));
        scroll.scrollTo(0, 0);
        AppTestSupport.settle(100);
        drag(drag, 300, 60);
        assertEquals("安居装饰", text(root, R.id.base_head_title));
        // Reopens the header so the cases-tab checks start from the expanded state.
        drag(drag, 60, 300);

        // After the cases link, the same rule is checked on the cases tab's ListView: a first
        // visible position above 0 blocks the collapse, and position 0 allows it.
        tab(a, 0).findViewById(R.id.tv_case_more).performClick();
        AppTestSupport.settle(200);
        ListView cases = tab(a, 2).findViewById(R.id.lv_cases);
        cases.setSelection(3);
        AppTestSupport.settle(200);
        assertTrue(cases.getFirstVisiblePosition() > 0);
        drag(drag, 300, 60);
        assertEquals("装修公司", text(root, R.id.base_head_title));
        cases.setSelection(0);
        AppTestSupport.settle(200);
        drag(drag, 300, 60);
        assertEquals("安居装饰", text(root, R.id.base_head_title));
    }
}
