/*
 * Drives the guides and baike screens under Robolectric with the stub server. startUp stores the
 * column and icon data; each test then opens a screen, waits for its lists, and checks the intents
 * its taps start and the rows each request returns. The list screens share three parts: a tab
 * label in tv_expand naming the chosen group and item, a two-list popup picker that changes it,
 * and a SwipyRefreshLayout whose direction shows whether more pages remain. The last tests cover
 * retrying a failed page load and the article page's error and reload handling.
 */
package com.lorlaren.decoration.pages.guides;

import static com.lorlaren.decoration.AppTestSupport.server;
import static com.lorlaren.decoration.AppTestSupport.settle;
import static com.lorlaren.decoration.AppTestSupport.waitFor;
import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.WebViewActivity;
import com.lorlaren.decoration.utils.sputil.SPUtilColumn;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 17: guides index, guide list, baike index and list, reading an article. */
@RunWith(RobolectricTestRunner.class)
public class GuidesFlowTest {
    /**
     * Named by the gesture: pulling up triggers the BOTTOM direction, which loads more, and
     * pulling down triggers TOP, which reloads.
     */
    private static final SwipyRefreshLayoutDirection UP = SwipyRefreshLayoutDirection.BOTTOM;
    private static final SwipyRefreshLayoutDirection DOWN = SwipyRefreshLayoutDirection.TOP;

    private static List<String> titles(ListView list) {
        return texts(list, R.id.title);
    }

    private static String tab(Activity screen) {
        // The tab text is the list's current column label, such as a group name and item name
        // joined by a hyphen.
        return ((TextView) screen.findViewById(R.id.tv_expand)).getText().toString();
    }

    /** Picks group, then item, in the column picker opened from the list's tab. */
    private static void pick(Activity screen, int group, int item) {
        // The popup's first list holds groups and the second holds the chosen group's items. The
        // group click must come first so the item list matches it.
        screen.findViewById(R.id.ll_expand).performClick();
        ViewGroup root = popup();
        ((ListView) root.getChildAt(0)).performItemClick(null, group, group);
        ((ListView) root.getChildAt(1)).performItemClick(null, item, item);
    }

    @Test
    public void guidesIndexFromHomeShowsStartUpIconsColumnsAndBaike() {
        startUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_guides).performClick();
        DecorationGuidesIndexActivity index = open(main, DecorationGuidesIndexActivity.class);
        ListView news = index.findViewById(R.id.grid_column);
        waitFor("story index", () -> size(news) > 0);

        // the story icons saved at start-up, eight to a page
        List<GuidesSubIconBean> icons = SPUtilColumn.getGuiIcon(index);
        ViewPager pager = index.findViewById(R.id.gui_view_pager);
        // The pager needs the ceiling of icons divided by eight pages, for example 17 icons give 3
        // pages; the first grid page shows at most eight icons.
        assertEquals((icons.size() + 7) / 8, pager.getAdapter().getCount());
        GridView iconGrid = index.findViewById(R.id.grid);
        assertEquals(Math.min(8, icons.size()), iconGrid.getAdapter().getCount());
        assertEquals(icons.get(2).getName(), text(row(iconGrid, 2), R.id.title));
        iconGrid.performItemClick(null, 2, 2);
        // The third icon opens the guide list with that icon's own id and pid.
        Intent list = started(index, DecorationGuidesListActivity.class);
        assertEquals(icons.get(2).getId(), list.getStringExtra("id"));
        assertEquals(icons.get(2).getPid(), list.getStringExtra("pid"));

        // the baike icons saved at start-up; a tap opens the whole category
        GridView baike = index.findViewById(R.id.grid_baike);
        assertEquals(SPUtilColumn.getBaiKeIcon(index).size(), baike.getAdapter().getCount());
        assertEquals("材料", text(row(baike, 0), R.id.title));
        baike.performItemClick(null, 0, 0);
        Intent baikeList = started(index, DecorationBaikeListActivity.class);
        // Pid 2 with an empty id is what marks the whole category rather than one sub-category.
        assertEquals("2", baikeList.getStringExtra("pid"));
        assertEquals("", baikeList.getStringExtra("id"));
        index.findViewById(R.id.ll_baike).performClick();
        started(index, DecorationBaikeIndexActivity.class);

        // each column's latest stories under a header; the header opens the column's list
        View first = row(news, 0);
        assertEquals("装修前", text(first, R.id.tv_guides));
        first.findViewById(R.id.rl_guides).performClick();
        Intent column = started(index, DecorationGuidesListActivity.class);
        assertEquals("11", column.getStringExtra("id"));
        assertEquals("1", column.getStringExtra("pid"));
        assertTrue(column.getBooleanExtra("show_tab", false));
        first.findViewById(R.id.rl_container).performClick();
        assertTrue(started(index, WebViewActivity.class).getStringExtra("url").endsWith("h5/story/303"));

        // the general entry: every column's newest stories, loaded once, under its own tab name
        index.findViewById(R.id.ll_guides).performClick();
        DecorationGuidesListActivity all = open(index, DecorationGuidesListActivity.class);
        ListView allList = all.findViewById(R.id.list_view);
        // The test waits for 24 rows and then lets another second pass. A second load that
        // appended would push the count past 24.
        waitFor("every column", () -> size(allList) == 24);
        settle(1000);
        assertEquals("装修攻略", tab(all));
        assertEquals(24, size(allList));
    }

    @Test
    public void guideListPickerReachesRequestAndPagesToTotal() throws Exception {
        startUp();
        // from the "设计选材" icon: column 13 of group 1, restored in the picker
        Intent intent = new Intent().putExtra("id", "13").putExtra("pid", "1").putExtra("show_tab", true)
                .putExtra("title", "装修攻略").putExtra("tabName", "");
        DecorationGuidesListActivity screen = Robolectric.buildActivity(DecorationGuidesListActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), DecorationGuidesListActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        SwipyRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        // Also waiting for refreshing to stop keeps the first pull from arriving while the first
        // request is still in flight.
        waitFor("first page", () -> size(list) == 24 && !swipe.isRefreshing());
        assertEquals("装修前-设计选材", tab(screen));
        // BOTH means more pages remain, so pulls are accepted in either direction.
        assertEquals(SwipyRefreshLayoutDirection.BOTH, swipe.getDirection());

        // pull-up appends page 2 and stops at the total (26)
        assertTrue(pull(swipe, UP));
        waitFor("page 2", () -> size(list) == 26);
        assertEquals(DOWN, swipe.getDirection());
        assertFalse(pull(swipe, UP));
        // Index 25 is the last row, showing that page 2 was appended after page 1.
        assertEquals("选材笔记25", titles(list).get(25));
        // pull-down starts again at page 1
        assertTrue(pull(swipe, DOWN));
        // A pull down replaces the list with page 1 rather than adding to it.
        waitFor("page 1 again", () -> size(list) == 24);

        // the picker's choice becomes the list's column
        pick(screen, 0, 0);
        waitFor("收房验房", () -> titles(list).size() == 2);
        assertEquals("装修前-收房验房", tab(screen));
        assertTrue(titles(list).contains("如何检查房屋空鼓"));
        pick(screen, 1, 1);
        waitFor("泥瓦工程", () -> titles(list).equals(Collections.singletonList("贴砖工艺对比")));
        assertEquals("装修中-泥瓦工程", tab(screen));
    }

    @Test
    public void baikeIndexAndListBySubCategoryThroughPicker() {
        startUp();
        DecorationBaikeIndexActivity index = Robolectric.buildActivity(DecorationBaikeIndexActivity.class).setup().get();
        ListView outer = index.findViewById(R.id.list_view);
        // The outer list has header views, so its adapter is a HeaderViewListAdapter, and the four
        // categories are counted on the wrapped adapter.
        waitFor("baike index", () -> outer.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) outer.getAdapter()).getWrappedAdapter().getCount() == 4);
        ListAdapter categories = ((HeaderViewListAdapter) outer.getAdapter()).getWrappedAdapter();
        // Builds the first category's row straight from the adapter to reach its nested
        // sub-category grid and story list.
        View material = categories.getView(0, null, outer);
        assertEquals("材料", text(material, R.id.tv_guides));
        GridView subs = material.findViewById(R.id.grid_view);
        assertEquals("地板", text(row(subs, 1), R.id.tv_title));
        ListView stories = material.findViewById(R.id.list_view);
        assertTrue(stories.getAdapter().getCount() > 0);

        // a sub-category: the list opens on it through the picker
        row(subs, 1).findViewById(R.id.tv_title).performClick();
        DecorationBaikeListActivity list = open(index, DecorationBaikeListActivity.class);
        ListView items = list.findViewById(R.id.list_view);
        waitFor("地板", () -> titles(items).equals(Collections.singletonList("实木与强化地板")));
        assertEquals("材料-地板", tab(list));
        // picking another category and its "全部"
        pick(list, 1, 0);
        waitFor("家电", () -> titles(items).size() == 2);
        assertEquals("家电-全部", tab(list));

        // the category header: the picker selects the category's "全部" and loads it
        material.findViewById(R.id.rl_guides).performClick();
        DecorationBaikeListActivity all = open(index, DecorationBaikeListActivity.class);
        ListView allItems = all.findViewById(R.id.list_view);
        waitFor("材料 all", () -> titles(allItems).size() == 3);
        assertEquals("材料-全部", tab(all));
    }

    @Test
    public void articleOpensItsPageAndBackLeaves() {
        startUp();
        // Id 85 with an empty pid and show_tab false opens a list with no picker tab, titled by
        // the passed title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorationGuidesListActivity.class).putExtra("id", "85")
                .putExtra("pid", "").putExtra("show_tab", false).putExtra("title", "家居优品").putExtra("tabName", "");
        DecorationGuidesListActivity screen = Robolectric.buildActivity(DecorationGuidesListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        waitFor("家居优品", () -> titles(list).size() == 1);
        row(list, 0).findViewById(R.id.rl_container).performClick();
        WebViewActivity page = open(screen, WebViewActivity.class);
        // The page loads its url extra during setup, so the last loaded URL can be read at once.
        String url = shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("h5/story/312"));
        // The head title is checked on the list screen, not on the article page.
        assertEquals("家居优品", text(screen.findViewById(R.id.head_view), R.id.base_head_title));
        page.findViewById(R.id.head_left_img).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedPullUpLoadsTheSamePageAgain() throws Exception {
        startUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DecorationGuidesListActivity.class).putExtra("id", "13")
                .putExtra("pid", "1").putExtra("show_tab", true).putExtra("title", "装修攻略").putExtra("tabName", "");
        DecorationGuidesListActivity screen = Robolectric.buildActivity(DecorationGuidesListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        SwipyRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        waitFor("first page", () -> size(list) == 24 && !swipe.isRefreshing());
        // The story list path is set to fail before the pull, so the first request for page 2 gets
        // an error.
        server().failNext("raltetor/app/lorlaren/story/list");
        assertTrue(pull(swipe, UP));
        waitFor("the failure", () -> !swipe.isRefreshing());
        // After the failure, pulling up is still accepted and requests page 2 again, not page 3:
        // the list ends at exactly 26.
        assertTrue(pull(swipe, UP));
        waitFor("page 2", () -> size(list) == 26);
    }

    @Test
    public void articlePageKeepsItsPageOnPauseAndOffersReloadAfterAnError() {
        Intent intent = new Intent().putExtra("url", server().baseUrl() + "h5/story/312").putExtra("title", "文章");
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView web = page.get().findViewById(R.id.myWebView);
        // A pause and resume must not reload the WebView; getReloadInvocations counts reload
        // calls.
        page.pause().resume();
        assertEquals(0, shadowOf(web).getReloadInvocations());

        // the load fails: the reload button shows; a tap loads the page again, and success hides it
        View reload = page.get().findViewById(R.id.tv_rerfesh);
        String url = shadowOf(web).getLastLoadedUrl();
        // Replays a failed load's client callbacks in the order a WebView sends them: started,
        // error, then finished. Only after finished is the reload button expected to be visible.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Makes later loads report success, so the load started by the reload tap completes and
        // the button hides.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        reload.performClick();
        settle(100);
        assertEquals(View.GONE, reload.getVisibility());
    }
}
