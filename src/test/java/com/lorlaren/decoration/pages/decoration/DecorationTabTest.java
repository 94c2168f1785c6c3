/*
 * Opens MainActivity on the decoration tab and exercises its company and designer lists against
 * the stub server. It covers the nationwide default, a city change through the picker, a search,
 * paging by pulling the designer list, and the page each row opens. Row text comes from a fresh
 * adapter view per position, so checks do not depend on what is laid out, and taps are turned into
 * the intent they start. The designer test builds that intent into DesignerDetailActivity and
 * checks its header, two tabs and bottom buttons.
 */
package com.lorlaren.decoration.pages.decoration;

import static com.lorlaren.decoration.FlowSupport.pickCity;
import static com.lorlaren.decoration.FlowSupport.text;
import static com.lorlaren.decoration.FlowSupport.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.FlowSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;

import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The decoration tab's company and designer lists, and a designer's page. */
@RunWith(RobolectricTestRunner.class)
public class DecorationTabTest {
    /**
     * The Robolectric application, whose shadow queues the activities started by taps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicking rb_case selects the decoration tab before the fragment of the given class is looked
     * up; the view is null if that page has not been created.
     */
    static View decorationPage(MainActivity main, Class<? extends Fragment> page) {
        main.findViewById(R.id.rb_case).performClick();
        return FlowSupport.fragment(main.getSupportFragmentManager(), page).getView();
    }

    static String[] names(ListView list, int nameId) {
        String[] s = new String[list.getAdapter().getCount()];
        // getView with a null convertView inflates a new row for every position, so each name
        // comes from its own row view.
        for (int i = 0; i < s.length; i++) s[i] = text(list.getAdapter().getView(i, null, list), nameId);
        return s;
    }

    static View row(ListView list, int nameId, String name) {
        // The name must be present: otherwise indexOf gives -1 and that is handed to the adapter.
        return list.getAdapter().getView(Arrays.asList(names(list, nameId)).indexOf(name), null, list);
    }

    Intent tap(ListView list, int position) {
        // Clears the queue first, so the intent returned is the one this tap started, or null if
        // it started none.
        shadowOf(app).clearNextStartedActivities();
        list.performItemClick(null, position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void companiesOfTheCityOpenTheirKindOfPage() {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = decorationPage(main, CompanyListFragment.class);
        ListView list = page.findViewById(R.id.lv_company);
        // Seven companies are expected before any city is picked, with 全国 as the location.
        AppTestSupport.waitFor("the companies", () -> list.getAdapter().getCount() == 7);
        assertEquals("全国", text(page, R.id.tv_location));
        View certified = row(list, R.id.tv_compnay_name, "安居装饰"), uncertified = row(list, R.id.tv_compnay_name, "小鹿家装");
        assertEquals("案例4套", text(certified, R.id.tv_compnay_case_count));
        // Only the certified company shows a case count; the uncertified row hides that view
        // altogether.
        assertEquals(View.GONE, uncertified.findViewById(R.id.tv_compnay_case_count).getVisibility());

        shadowOf(app).clearNextStartedActivities();
        page.findViewById(R.id.tv_location).performClick();
        pickCity(main, "上海");
        assertEquals("上海", text(page, R.id.tv_location));
        AppTestSupport.waitFor("the city's companies", () -> list.getAdapter().getCount() == 2);
        int certifiedAt = Arrays.asList(names(list, R.id.tv_compnay_name)).indexOf("海派装饰");
        Intent open = tap(list, certifiedAt);
        assertEquals(CompanyDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("company_id"));
        // With exactly two companies for 上海, 1 - certifiedAt is the other row. The certified
        // company opens CompanyDetailActivity with id 4, and the uncertified one opens
        // CompanyDetailUncertActivity with id 5.
        open = tap(list, 1 - certifiedAt);
        assertEquals(CompanyDetailUncertActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("5", open.getStringExtra("company_id"));

        type(page, R.id.auto_complete_search_content, "申城");
        page.findViewById(R.id.iv_search).performClick();
        // The search must narrow the list to the one matching company, 申城家装.
        AppTestSupport.waitFor("the search", () -> list.getAdapter().getCount() == 1);
        assertEquals("申城家装", names(list, R.id.tv_compnay_name)[0]);
    }

    @Test
    public void designersOfTheCityAndADesignersPage() throws Exception {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = decorationPage(main, DesignerListFragment.class);
        ListView list = page.findViewById(R.id.lv_designer);
        SwipyRefreshLayout swipe = page.findViewById(R.id.swipy_container);
        AppTestSupport.waitFor("the designers", () -> list.getAdapter().getCount() == 24);
        // The list pulls in both directions. A bottom pull grows it from 24 rows to 33, and a
        // second bottom pull after that last page must report false.
        assertEquals(SwipyRefreshLayoutDirection.BOTH, swipe.getDirection());
        assertTrue(FlowSupport.pull(swipe, SwipyRefreshLayoutDirection.BOTTOM));
        AppTestSupport.waitFor("the next page", () -> list.getAdapter().getCount() == 33);
        // Row 32 is the last of the 33.
        assertEquals("西安设计师25", text(FlowSupport.row(list, 32), R.id.tv_designer_name));
        assertFalse(FlowSupport.pull(swipe, SwipyRefreshLayoutDirection.BOTTOM));

        shadowOf(app).clearNextStartedActivities();
        page.findViewById(R.id.tv_location).performClick();
        pickCity(main, "北京");
        AppTestSupport.waitFor("the city's designers", () -> list.getAdapter().getCount() == 4);
        assertArrayEquals(new String[]{"李明", "王芳", "赵磊", "吴越"}, names(list, R.id.tv_designer_name));
        // Prices are read in row order and line up with the names above; 王芳 shows 面议 instead of a
        // price per ㎡.
        assertArrayEquals(new String[]{"300元/㎡", "面议", "500元/㎡", "600元/㎡"}, names(list, R.id.tv_price));

        // Builds the launch intent of row 0, 李明, straight into the designer page.
        DesignerDetailActivity a = Robolectric.buildActivity(DesignerDetailActivity.class, tap(list, 0)).setup().get();
        ViewPager pager = a.findViewById(R.id.vp_container);
        AppTestSupport.waitFor("the designer", () -> pager.getAdapter() != null);
        View root = a.getWindow().getDecorView();
        assertEquals("北京 北京", text(root, R.id.tv_designer_location));
        assertEquals("300元/㎡", text(root, R.id.tv_designer_price));
        assertEquals("安居装饰", text(root, R.id.tv_comapny_name));
        assertEquals(2, pager.getAdapter().getCount());
        AppTestSupport.settle(300);
        // Fragment 0 is taken as the cases tab and fragment 1 as the description tab, in the order
        // the fragment manager lists them.
        View cases = a.getSupportFragmentManager().getFragments().get(0).getView();
        AppTestSupport.waitFor("the designer's cases", () -> ((ListView) cases.findViewById(R.id.lv_designer_case)).getAdapter().getCount() == 2);
        assertEquals("擅长现代简约，注重收纳与采光。",
                text(a.getSupportFragmentManager().getFragments().get(1).getView(), R.id.tv_designer_description));

        // The queue is cleared once, then each of the three taps below pops the single launch it
        // caused, in order. These are a dial intent to the app's stored phone number, the free
        // design application, and the company page with id 1.
        shadowOf(app).clearNextStartedActivities();
        a.findViewById(R.id.ll_seek_advice).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + AppInfoSPUtil.getAppInfo(app).getApp_tel(), dial.getData().toString());
        a.findViewById(R.id.ll_apply_design).performClick();
        assertEquals(NewFreeDesignApplyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.rl_company_container).performClick();
        assertEquals("1", shadowOf(app).getNextStartedActivity().getStringExtra("company_id"));

        // Row 3, 吴越, must open a page with the company block hidden.
        DesignerDetailActivity free = Robolectric.buildActivity(DesignerDetailActivity.class, tap(list, 3)).setup().get();
        AppTestSupport.waitFor("the designer", () -> "吴越".equals(text(free.getWindow().getDecorView(), R.id.tv_designer_name)));
        assertEquals(View.GONE, free.findViewById(R.id.rl_company_container).getVisibility());
    }
}
