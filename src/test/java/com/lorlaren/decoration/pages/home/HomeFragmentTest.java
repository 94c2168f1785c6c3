/*
 * Covers the home fragment of MainActivity against the stub server, with a city stored and the
 * finished-design flag set. openHome builds MainActivity, takes page 0 of the main ViewPager as
 * the home view and waits until the case list has rows. The helpers find adapters by view id,
 * consume the next started activity, and reach the inner pagers of pages 1 and 3. The tests check
 * the index content, the banner timer, pull-to-refresh, and where each row, entry, banner and
 * section link leads.
 */
package com.lorlaren.decoration.pages.home;

import static com.lorlaren.decoration.FlowSupport.pull;
import static com.lorlaren.decoration.FlowSupport.storeCity;
import static com.lorlaren.decoration.FlowSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BuildingCaseBean;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.pages.cases.BuildingCaseDetailActivity;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.decoration.CompanyDetailActivity;
import com.lorlaren.decoration.pages.decoration.CompanyDetailUncertActivity;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.freeapply.DecorationCalculatorActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.pages.guides.DecorationGuidesIndexActivity;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page: the chosen city's index, pull to refresh, and each item opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity main;
    /**
     * Root view of the pager's page 0 fragment, found again by openHome for each test.
     */
    private View home;

    @Before
    public void openHome() {
        AppTestSupport.server();
        storeCity("1", "北京", "1", "北京");
        // Set before MainActivity is built, so the home page opens as it does after a successful
        // free-design submission.
        AppGuiSPUtil.saveFinishDesign(RuntimeEnvironment.getApplication(), true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = ((FragmentPagerAdapter) pager(-1).getAdapter()).getItem(0).getView();
        AppTestSupport.waitFor("home index", () -> adapter(R.id.lv_case) != null && adapter(R.id.lv_case).getCount() > 0);
    }

    /** The main pager (page -1) or the inner pager of page 1 or 3. */
    private ViewPager pager(int page) {
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager);
        // Page 1's inner pager is vpContainer; any other non-negative page is looked up as
        // viewPager, which the tests use for page 3.
        return page < 0 ? pages : (ViewPager) ((FragmentPagerAdapter) pages.getAdapter()).getItem(page).getView()
                .findViewById(page == 1 ? R.id.vpContainer : R.id.viewPager);
    }

    private ListAdapter adapter(int list) {
        // Unchecked cast: every id passed here is an AdapterView on the home view. It returns null
        // until the list has an adapter, which openHome's wait allows for.
        return ((AdapterView<ListAdapter>) home.findViewById(list)).getAdapter();
    }

    /** Asserts the screen the last tap opened and gives its intent. */
    private Intent opened(Class<?> screen) {
        // Consumes one queued intent, so each call checks exactly one tap in order. If nothing was
        // started, next is null and the call throws before the assertion.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private void tapRow(int list, int position) {
        ((AdapterView<?>) home.findViewById(list)).performItemClick(null, position, position);
    }

    @Test
    public void homeShowsTheCityIndexTurnsBannersAndRefreshes() throws Exception {
        assertEquals("北京", text(home, R.id.base_head_left_text));
        assertEquals("北京装修案例", text(home, R.id.tv_case));
        assertEquals("北京装修公司", text(home, R.id.tv_company));
        assertEquals(3, adapter(R.id.lv_company).getCount());
        assertTrue(adapter(R.id.lv_designer).getCount() > 0 && adapter(R.id.lv_building).getCount() > 0);
        assertTrue(adapter(R.id.grid_plan).getCount() > 0);
        // Six gallery tiles at four to a page need two pages, the ceiling of 6 divided by 4.
        assertEquals("6 tiles, 4 a page", 2, ((ViewPager) home.findViewById(R.id.vp_gallery)).getAdapter().getCount());
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.ll_container);
        assertEquals(5, sections.getChildCount());

        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        int shown = banners.getCurrentItem();
        // 31 steps of 100 ms make 3.1 s, just past one 3 s period, so the banner advances by
        // exactly one.
        for (int i = 0; i < 31; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("a banner turns every 3 s", shown + 1, banners.getCurrentItem());

        // pull to refresh loads the index again and rebuilds the sections
        ListAdapter cases = adapter(R.id.lv_case);
        SwipyRefreshLayout swipe = (SwipyRefreshLayout) home.findViewById(R.id.swipe_container);
        assertTrue(pull(swipe, SwipyRefreshLayoutDirection.TOP));
        // A reload is detected by the case list getting a new adapter instance rather than by its
        // count, and refreshing must also have stopped.
        AppTestSupport.waitFor("reloaded index", () -> adapter(R.id.lv_case) != cases && !swipe.isRefreshing());
        assertEquals(4, adapter(R.id.lv_case).getCount());
        // The same five sections after the reload show they are rebuilt, not appended.
        assertEquals(5, sections.getChildCount());
    }

    @Test
    public void homeItemsOpenTheirScreens() {
        ((ViewGroup) home.findViewById(R.id.lv_case)).getChildAt(0).findViewById(R.id.iv_cover).performClick();
        assertEquals(((DecorationCase) adapter(R.id.lv_case).getItem(0)).getId(), opened(CaseDetailActivity2.class).getStringExtra("subjectId"));
        for (int i = 0; i < adapter(R.id.lv_company).getCount(); i++) {
            CompanyInfo company = (CompanyInfo) adapter(R.id.lv_company).getItem(i);
            tapRow(R.id.lv_company, i);
            // Companies with authentication 1 open the certified detail screen; every other value
            // opens the uncertified one.
            Class<?> page = company.getAuthentication() == 1 ? CompanyDetailActivity.class : CompanyDetailUncertActivity.class;
            assertEquals(company.getId(), opened(page).getStringExtra("company_id"));
        }
        tapRow(R.id.lv_designer, 0);
        assertEquals(((DesignerDetail) adapter(R.id.lv_designer).getItem(0)).getId(), opened(DesignerDetailActivity.class).getStringExtra("designer_id"));
        tapRow(R.id.lv_building, 0);
        assertEquals(((BuildingCaseBean) adapter(R.id.lv_building).getItem(0)).getId(),
                ((BuildingCaseBean) opened(BuildingCaseDetailActivity.class).getParcelableExtra("building_info")).getId());
        int[] entries = {R.id.ll_guides, R.id.rl_plan, R.id.ll_free_design, R.id.ll_calculator};
        // Both the guides entry and the plan entry open the guides index.
        Class<?>[] screens = {DecorationGuidesIndexActivity.class, DecorationGuidesIndexActivity.class,
                NewFreeDesignApplyActivity.class, DecorationCalculatorActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            opened(screens[i]);
        }
        home.findViewById(R.id.base_head_right_one_img).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent's number comes from the app info stored in preferences.
        assertEquals("tel:" + AppInfoSPUtil.getAppInfo(main).getApp_tel(), call.getDataString());

        // the banners: 0 app://h/case?id=101, 1 app://h/free_design, 2 no app link: its page
        ViewPager banners = (ViewPager) ((ViewGroup) home.findViewById(R.id.convenientBanner)).getChildAt(0);
        Class<?>[] bannerScreens = {CaseDetailActivity2.class, NewFreeDesignApplyActivity.class, WebViewActivity.class};
        for (int i = 0; i < bannerScreens.length; i++) {
            // The test relies on the adapter's middle position being banner 0, so adding i selects
            // banner i.
            banners.setCurrentItem(banners.getAdapter().getCount() / 2 + i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < banners.getChildCount(); c++) {
                // After idling, the page on screen is the child whose left edge equals the pager's
                // scroll offset, and only that child is clicked.
                if (banners.getChildAt(c).getLeft() == banners.getScrollX()) {
                    banners.getChildAt(c).performClick();
                }
            }
            Intent page = opened(bannerScreens[i]);
            // Only the case banner carries subjectId 101, and only the web-page banner carries a
            // title.
            assertEquals(i == 0 ? "101" : null, page.getStringExtra("subjectId"));
            assertEquals(i == 2 ? "装修攻略" : null, page.getStringExtra("title"));
        }

        // section links switch tabs: companies, designers, buildings; cases, photos; so does an image tile
        int[][] links = {{R.id.ll_company, 1, 0}, {R.id.rl_designer, 1, 1}, {R.id.rl_building, 1, 2}, {R.id.rl_case, 3, 0}, {R.id.rl_gallery, 3, 1}};
        for (int[] link : links) {
            home.findViewById(link[0]).performClick();
            assertEquals(link[1], pager(-1).getCurrentItem());
            assertEquals(link[2], pager(link[1]).getCurrentItem());
        }
        // Both pagers are reset, so the tile tap below must itself move to main page 3 and inner
        // page 1.
        pager(-1).setCurrentItem(0);
        pager(3).setCurrentItem(0);
        ((AdapterView<?>) ((ViewGroup) home.findViewById(R.id.vp_gallery)).getChildAt(0)).performItemClick(null, 0, 0);
        assertEquals(3, pager(-1).getCurrentItem());
        assertEquals(1, pager(3).getCurrentItem());
    }
}
