/*
 * End-to-end Robolectric tests of the case list, the buildings and their cases, case detail, the
 * photo gallery and pager, and favourites, against the stub server's seed data. Each test drives
 * real views by clicks, pulls and touches, then polls with waitFor because every list fills from
 * asynchronous replies. Lists page 24 items at a time, and failNext makes the next call to one
 * endpoint fail, so the following pull must ask for the same page again. Login comes from
 * smsLogin, and liked state is checked both in local preferences and in the server's favourites.
 */
package com.lorlaren.decoration.pages.cases;

import static com.lorlaren.decoration.AppTestSupport.waitFor;
import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.DecorationCase;
import com.lorlaren.decoration.bean.LoginResult;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.adapter.BaseItemAdapter;
import com.lorlaren.decoration.pages.decoration.DecorationFragment;
import com.lorlaren.decoration.pages.decoration.DesignerCaseListFragment;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.decoration.ListBuildingFragment;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.pages.share.ShareActivity;
import com.lorlaren.decoration.pages.tagImage.TagImageActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.PhotoLoveSPUtil;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;
import com.lorlaren.decoration.view.expandtab.ExpandTabView;
import com.lorlaren.decoration.view.photoview.PhotoView;
import com.lorlaren.decoration.view.photoview.PhotoViewAdapter;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 14: cases, buildings and photos. Seed: 西安 (city 11) has one building, 曲江花园, with 25 cases
 * (113..137, 别墅/美式); case 113 has 14 likers and two 书房 photos (5025 tagged, 5026).
 */
@RunWith(RobolectricTestRunner.class)
public class CasesFlowTest {
    /**
     * SwipyRefreshLayout's BOTTOM direction is the pull-up that loads the next page; TOP is the
     * pull-down that reloads page 1.
     */
    private static final SwipyRefreshLayoutDirection UP = SwipyRefreshLayoutDirection.BOTTOM;
    private static final SwipyRefreshLayoutDirection DOWN = SwipyRefreshLayoutDirection.TOP;

    /** The start-up screen saves the filter dictionaries the lists read. */
    private static MainActivity startUpThenMain() {
        // Main is built only after start-up, so the filter bars find the dictionaries start-up
        // saved.
        startUp();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void pickCity(Activity main, View button) {
        button.performClick();
        // The city button must have started SelectLocationActivity. receiveResult then hands main
        // that intent's result as if the picker had returned city 11.
        Intent pick = started(main, SelectLocationActivity.class);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("city_id", "11").putExtra("cityName", "西安"));
    }

    private static View gallery(MainActivity main) {
        // The gallery is the second section of the case tab.
        main.findViewById(R.id.rb_case).performClick();
        ViewGroup sections = fragment(main.getSupportFragmentManager(), CaseFragment.class).getView().findViewById(R.id.section_button);
        sections.getChildAt(1).performClick();
        return fragment(main.getSupportFragmentManager(), ListGalleryFragment.class).getView();
    }

    private static CaseDetailActivity2 openCase(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaseDetailActivity2.class).putExtra("subjectId", id);
        CaseDetailActivity2 detail = Robolectric.buildActivity(CaseDetailActivity2.class, intent).setup().get();
        // The detail loads asynchronously, and a non-empty title marks that the case has arrived.
        waitFor("case " + id, () -> ((TextView) detail.findViewById(R.id.tv_title)).getText().length() > 0);
        return detail;
    }

    private static int casesOf(ListView list) {
        // The building list has header rows, so its adapter is a HeaderViewListAdapter. This
        // counts the data items of the wrapped adapter, not the header rows.
        return ((BaseItemAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDataSize();
    }

    @Test
    public void caseListByCityAndFiltersPagedToTotal() throws Exception {
        MainActivity main = startUpThenMain();
        main.findViewById(R.id.rb_case).performClick();
        View page = fragment(main.getSupportFragmentManager(), ListCaseFragment.class).getView();
        ListView list = page.findViewById(R.id.list_view);
        SwipyRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        // Waits for the first load of the default city to end before switching city.
        waitFor("cases", () -> size(list) > 0 && !swipe.isRefreshing());

        pickCity(main, page.findViewById(R.id.iv_select_city));
        // 25 cases at 24 per page gives 24 on page 1.
        waitFor("西安 page 1", () -> size(list) == 24 && texts(list, R.id.tv_title).get(0).equals("曲江花园别墅1号"));
        // a failed pull-up asks for the same page again
        AppTestSupport.server().failNext("raltetor/app/lorlaren/subject/list");
        // This first pull-up fails by design.
        assertTrue(pull(swipe, UP));
        waitFor("failed page 2", () -> !swipe.isRefreshing());
        // Had the failed request advanced the page, this pull would skip to page 3 and the list
        // would never reach 25.
        assertTrue(pull(swipe, UP));
        waitFor("西安 page 2", () -> size(list) == 25);
        assertEquals("曲江花园别墅25号", texts(list, R.id.tv_title).get(24));
        // With all 25 listed, a further pull-up is not accepted.
        assertFalse(pull(swipe, UP));

        // each picked filter joins the request
        ExpandTabView bar = page.findViewById(R.id.expand_tab);
        // Child 1 of the bar is 户型, and grid index 3 is 三居室; no 西安 case matches it.
        pickInGrid(bar.getChildAt(1), 3); // 户型: 三居室
        waitFor("no 三居室", () -> size(list) == 0 && !swipe.isRefreshing());
        assertEquals("三居室", text(bar.getChildAt(1), R.id.tv_choose_text));
        // With no cases the list shows one placeholder row carrying the empty message.
        assertEquals("很抱歉，暂时还没有案例作品", text(row(list, 0), R.id.base_empty_title));
        pickInGrid(bar.getChildAt(1), 6); // 户型: 别墅
        waitFor("别墅 alone", () -> size(list) == 24 && !swipe.isRefreshing());
        // Combining the budget with 别墅 leaves 15 cases, fewer than a page.
        pickInGrid(bar.getChildAt(3), 5); // 预算: 50万以上
        waitFor("别墅 50万以上", () -> size(list) == 15 && !swipe.isRefreshing());
        pickInGrid(bar.getChildAt(3), 0); // 预算: 全部
        waitFor("别墅", () -> size(list) == 24 && !swipe.isRefreshing());
        // Choosing 全部 drops the filter and puts the bar's label back to its heading.
        assertEquals("预算", text(bar.getChildAt(3), R.id.tv_choose_text));
        assertTrue(pull(swipe, UP));
        waitFor("page 2", () -> size(list) == 25);
        // A pull-down reloads from page 1, so 25 drops back to 24.
        assertTrue(pull(swipe, DOWN));
        waitFor("page 1 again", () -> size(list) == 24);

        // Liking without a login sends the user to the login screen.
        row(list, 0).findViewById(R.id.iv_user_fav).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void caseDetailShowsCaseLikersSimilarPagedAndItsButtons() throws Exception {
        AppTestSupport.server();
        CaseDetailActivity2 detail = openCase("113");
        assertEquals("别墅|美式|200㎡|40万|曲江花园", ((TextView) detail.findViewById(R.id.tv_lable)).getText().toString());
        // Case 113 has no designer, so its designer block is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_container_designer).getVisibility());
        assertEquals("14", ((TextView) detail.findViewById(R.id.tv_likes_numb)).getText().toString());
        ListView images = detail.findViewById(R.id.list_view);
        // Three rows: the floor plan and the two 书房 photos.
        assertEquals(3, size(images));
        assertEquals("户型图", text(row(images, 0), R.id.photo_description));
        assertEquals("1 别墅书房", text(row(images, 1), R.id.photo_description));
        row(images, 1).findViewById(R.id.iv_cover).performClick();
        // The pager opens at the tapped row's index, 1.
        assertEquals(1, started(detail, PhotoPageActivity.class).getIntExtra("current_position", -1));

        // 14 likers fill the grid; its last cell opens them all
        GridView likers = detail.findViewById(R.id.grid_like_users);
        waitFor("likers", () -> likers.getAdapter().getCount() == 14);
        // Position 13 is the last of the 14 cells, the one that opens the full liker list.
        likers.performItemClick(null, 13, 13);
        CaseLikesUserListActivity users = open(detail, CaseLikesUserListActivity.class);
        ListView userRows = users.findViewById(R.id.list_view);
        waitFor("user list", () -> size(userRows) == 14);
        assertTrue(text(row(userRows, 0), R.id.tv_title).startsWith("业主"));

        // similar cases: 24, then 25; one pull more says there is no more
        RecyclerView similar = detail.findViewById(R.id.recycler_view);
        SwipyRefreshLayout swipe = detail.findViewById(R.id.swipe_container);
        waitFor("similar", () -> similar.getAdapter().getItemCount() == 24);
        AppTestSupport.server().failNext("raltetor/app/lorlaren/subject/similarlylist");
        assertTrue(pull(swipe, UP));
        // This pull shows no spinner, so the failure is observed through its toast rather than the
        // refresh state.
        waitFor("failed similar page 2", () -> toast().equals("程序异常，请稍后再试")); // this pull shows no spinner
        assertTrue(pull(swipe, UP));
        waitFor("similar page 2", () -> similar.getAdapter().getItemCount() == 25 && !swipe.isRefreshing());
        assertTrue(pull(swipe, UP));
        // With 25 similar cases listed, the next pull only reports that there are no more.
        waitFor("no more", () -> !swipe.isRefreshing() && toast().equals("没有更多数据了"));
        assertEquals(25, similar.getAdapter().getItemCount());

        detail.findViewById(R.id.tv_design).performClick();
        started(detail, NewFreeDesignApplyActivity.class);
        detail.findViewById(R.id.base_head_right_one_img).performClick();
        assertTrue(started(detail, ShareActivity.class).getStringExtra("shareLink").endsWith("h5/case/113"));
    }

    @Test
    public void buildingsOfTheCityThenABuildingsCasesPaged() throws Exception {
        AppTestSupport.server();
        // No start-up here, because the building list needs no filter dictionaries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_decoration).performClick();
        ViewGroup sections = fragment(main.getSupportFragmentManager(), DecorationFragment.class).getView().findViewById(R.id.section_button);
        // Section 2 of the decoration tab holds the building list.
        sections.getChildAt(2).performClick();
        View page = fragment(main.getSupportFragmentManager(), ListBuildingFragment.class).getView();
        assertTrue(page.isShown());
        ListView list = page.findViewById(R.id.list_view);
        SwipyRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        waitFor("buildings", () -> size(list) > 1 && !swipe.isRefreshing());

        pickCity(main, page.findViewById(R.id.tv_location));
        waitFor("西安", () -> texts(list, R.id.tv_title).equals(Collections.singletonList("曲江花园")));
        assertEquals("装修案例: 25套", text(row(list, 0), R.id.tv_case));
        // The single building fits on one page, so only the pull-down refresh remains allowed.
        assertEquals(DOWN, swipe.getDirection());
        TextView search = page.findViewById(R.id.auto_complete_search_content);
        search.setText("万科");
        page.findViewById(R.id.iv_search).performClick();
        // The search keyword is applied within the chosen city, and 万科 has no building there.
        waitFor("no 万科 in 西安", () -> size(list) == 0 && !swipe.isRefreshing());
        assertEquals("很抱歉，暂时还没有楼盘信息", text(row(list, 0), R.id.base_empty_title));
        search.setText("曲江");
        page.findViewById(R.id.iv_search).performClick();
        waitFor("曲江", () -> size(list) == 1);

        list.performItemClick(row(list, 0), 0, 0);
        BuildingCaseDetailActivity building = open(main, BuildingCaseDetailActivity.class);
        assertEquals("所在城市: 西安 | 装修案例: 25套", ((TextView) building.findViewById(R.id.tv_city)).getText().toString());
        ListView cases = building.findViewById(R.id.list_view);
        SwipyRefreshLayout caseSwipe = building.findViewById(R.id.swipe_container);
        waitFor("building cases", () -> casesOf(cases) == 24 && !caseSwipe.isRefreshing());
        AppTestSupport.server().failNext("raltetor/app/lorlaren/subject/list");
        assertTrue(pull(caseSwipe, UP));
        waitFor("failed building page 2", () -> !caseSwipe.isRefreshing());
        assertTrue(pull(caseSwipe, UP));
        waitFor("building cases page 2", () -> casesOf(cases) == 25);
        assertFalse(pull(caseSwipe, UP));
        // a tap on the first case's row (below the header row) opens that case
        cases.performItemClick(null, cases.getHeaderViewsCount(), 0);
        assertEquals("113", started(building, CaseDetailActivity2.class).getStringExtra("subjectId"));
    }

    /** New counts for several cases at once (the favourites screen removes several) reach every listed row. */
    @Test
    public void countsOfSeveralCasesReachEachRow() {
        AppTestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        // Building 6 has two cases, 112 among them.
        Intent intent = new Intent(app, BuildingCaseDetailActivity.class).putExtra("building_id", "6");
        ListView cases = Robolectric.buildActivity(BuildingCaseDetailActivity.class, intent).setup().get().findViewById(R.id.list_view);
        DesignerDetailActivity designer = Robolectric.buildActivity(DesignerDetailActivity.class,
                new Intent(app, DesignerDetailActivity.class).putExtra("designer_id", "1")).setup().get();
        waitFor("designer 1", () -> fragment(designer.getSupportFragmentManager(), DesignerCaseListFragment.class) != null);
        // The designer's case fragment appears only after the designer loads, and the extra settle
        // lets its view and list be created.
        AppTestSupport.settle(300);
        ListView designerCases = fragment(designer.getSupportFragmentManager(), DesignerCaseListFragment.class).getView().findViewById(R.id.lv_designer_case);
        waitFor("both lists", () -> casesOf(cases) == 2 && designerCases.getAdapter().getCount() == 2);
        Map<String, Integer> counts = new HashMap<>();
        // Each id gets 50 + id as its count, e.g. 112 → 162. Ids in neither list are sent too, and
        // the rows must take only their own values.
        for (String id : new String[]{"101", "102", "103", "112"}) counts.put(id, 50 + Integer.parseInt(id));
        // One event carries all counts, and both open lists must update their rows from it.
        EventBus.getDefault().post(new CaseFavChangedEvent(counts));
        ListAdapter rows = ((HeaderViewListAdapter) cases.getAdapter()).getWrappedAdapter();
        for (ListAdapter list : new ListAdapter[]{rows, designerCases.getAdapter()}) {
            for (int i = 0; i < 2; i++) {
                String id = ((DecorationCase) list.getItem(i)).getId();
                // getView rebuilds the row from the adapter's data, so the text reflects the
                // updated count.
                assertEquals(String.valueOf(50 + Integer.parseInt(id)), text(list.getView(i, null, cases), R.id.tv_like_num));
            }
        }
    }

    @Test
    public void galleryFilteredAndPagedToTotal() throws Exception {
        MainActivity main = startUpThenMain();
        View page = gallery(main);
        RecyclerView grid = page.findViewById(R.id.grid_view);
        SwipyRefreshLayout swipe = page.findViewById(R.id.swipe_container);
        // 26 photos in total, 24 on page 1.
        waitFor("photos", () -> grid.getAdapter().getItemCount() == 24 && !swipe.isRefreshing());
        assertEquals("客厅全景", text(item(grid, 0), R.id.tv_title));
        assertEquals("12", text(item(grid, 0), R.id.tv_like_num));
        AppTestSupport.server().failNext("raltetor/app/lorlaren/photo/list");
        assertTrue(pull(swipe, UP));
        waitFor("failed photos page 2", () -> !swipe.isRefreshing());
        assertTrue(pull(swipe, UP));
        waitFor("photos page 2", () -> grid.getAdapter().getItemCount() == 26);
        assertFalse(pull(swipe, UP));

        ExpandTabView bar = page.findViewById(R.id.expand_tab);
        // Child 1 is 空间 and index 6 is 书房, 4 photos; adding 美式 from child 0 leaves 2.
        pickInGrid(bar.getChildAt(1), 6); // 空间: 书房
        waitFor("书房", () -> grid.getAdapter().getItemCount() == 4 && !swipe.isRefreshing());
        pickInGrid(bar.getChildAt(0), 5); // 风格: 美式
        waitFor("美式书房", () -> grid.getAdapter().getItemCount() == 2 && !swipe.isRefreshing());
        assertEquals("别墅书房", text(item(grid, 0), R.id.tv_title));

        item(grid, 1).findViewById(R.id.iv_user_fav).performClick();
        // Liking a photo while logged out also opens login.
        started(main, LoginActivity.class);
        item(grid, 1).findViewById(R.id.iv_cover).performClick();
        assertEquals(1, started(main, PhotoPageActivity.class).getIntExtra("current_position", -1));
    }

    @Test
    public void photoPagerSwipesTogglesZoomsShowsSimilarTagsSharesSaves() throws Exception {
        MainActivity main = startUpThenMain();
        View page = gallery(main);
        RecyclerView grid = page.findViewById(R.id.grid_view);
        waitFor("photos", () -> grid.getAdapter().getItemCount() == 24);
        pickInGrid(((ViewGroup) page.findViewById(R.id.expand_tab)).getChildAt(1), 6); // 空间: 书房
        waitFor("书房", () -> grid.getAdapter().getItemCount() == 4);
        // Photo 2 of the 4 书房 photos.
        item(grid, 2).findViewById(R.id.iv_cover).performClick();
        PhotoPageActivity pager = open(main, PhotoPageActivity.class);
        ViewPager photos = pager.findViewById(R.id.view_pager);
        TextView likes = pager.findViewById(R.id.tv_like_num);
        assertEquals(2, photos.getCurrentItem());
        assertEquals("2", likes.getText().toString());
        photos.setCurrentItem(3);
        // The like count follows the current page, switching from 2 to 0 and back.
        assertEquals("0", likes.getText().toString());
        photos.setCurrentItem(2);
        assertEquals("2", likes.getText().toString());
        // Lets the current page's fragment create its view before it is read.
        AppTestSupport.settle(300);
        View photoPage = ((PhotoViewAdapter) photos.getAdapter()).getCurrentFragment().getView();
        assertEquals("曲江花园别墅1号", text(photoPage, R.id.tv_title));

        // a tap hides the bars, the next shows them; a double tap zooms
        PhotoView photo = photoPage.findViewById(R.id.image_turn_show_gestureImageView);
        View header = pager.findViewById(R.id.image_turn_show_layout_header);
        // A press of 0 ms is a single tap; the long press below uses 700 ms.
        tap(photo, 0);
        Animation hide = header.getAnimation();
        assertNotNull(hide);
        tap(photo, 0);
        // A different animation object shows the bars came back rather than the hide repeating.
        assertNotSame(hide, header.getAnimation());
        long t = SystemClock.uptimeMillis();
        // Two 50 ms presses 100 ms apart form a double tap, and the settle lets the zoom animation
        // run.
        touch(photo, MotionEvent.ACTION_DOWN, t, t);
        touch(photo, MotionEvent.ACTION_UP, t, t + 50);
        touch(photo, MotionEvent.ACTION_DOWN, t + 100, t + 100);
        touch(photo, MotionEvent.ACTION_UP, t + 100, t + 150);
        AppTestSupport.settle(500);
        assertTrue(String.valueOf(photo.getScale()), photo.getScale() > 1.1f);

        // a swipe up brings the similar photos
        photoPage.findViewById(R.id.scroll_container).scrollTo(0, 200);
        RecyclerView similar = photoPage.findViewById(R.id.gridview_library_photo);
        waitFor("similar photos", () -> similar.getAdapter().getItemCount() == 5);

        // a long press offers the tagged image
        tap(photo, 700);
        // The long press opens a dialog whose first option leads to the tagged image.
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_items);
        assertEquals("查看标注", ((TextView) options.getChildAt(0)).getText().toString());
        options.getChildAt(0).performClick();
        ViewGroup tags = open(pager, TagImageActivity.class).findViewById(R.id.ll_tags);
        assertEquals("别墅书房", ((TextView) tags.getChildAt(0)).getText().toString());
        // The tag list starts with the photo's title, followed by at least three tags.
        assertTrue(tags.getChildCount() >= 4);

        pager.findViewById(R.id.iv_share).performClick();
        assertTrue(started(pager, ShareActivity.class).getStringExtra("shareLink").contains("/pic/5025"));
        pager.findViewById(R.id.image_detail_save).performClick();
        // Saving needs a login first, then the storage permission granted below.
        started(pager, LoginActivity.class);
        smsLogin("13914000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pager.findViewById(R.id.image_detail_save).performClick();
        // the image lands in Downloads (Robolectric's MediaStore then can't decode it, so its toast is not read)
        waitFor("save done", () -> toast().startsWith("图片"));
        // The saved file is looked for by its name pattern, PIC_*.jpg, in the public Downloads
        // folder.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("PIC_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void favouritesNeedLoginThenToggleCountAndLocalIdsAndReloginOn1004() {
        StubServer server = AppTestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        CaseDetailActivity2 detail = openCase("112");
        // A logged-out like on the detail opens login and changes nothing.
        detail.findViewById(R.id.cbx_like).performClick();
        started(detail, LoginActivity.class);

        String uid = smsLogin("13914000002");
        // The detail is opened again so it reads the new login state.
        CaseDetailActivity2 loggedIn = openCase("112");
        CheckBox heart = loggedIn.findViewById(R.id.cbx_like);
        TextView count = loggedIn.findViewById(R.id.tv_likes_numb);
        assertFalse(heart.isChecked());
        heart.performClick();
        // 14 likers plus this one gives 15; unliking brings it back to 14.
        waitFor("liked", () -> count.getText().toString().equals("15"));
        assertTrue(SubjectLoveSPUtil.isSubjectLoved(app, "112"));
        // The second argument picks the kind: "1" holds case ids and "2" photo ids.
        assertEquals(Collections.singletonList("112"), server.favourites(uid, "1"));
        heart.performClick();
        waitFor("unliked", () -> count.getText().toString().equals("14"));
        assertFalse(SubjectLoveSPUtil.isSubjectLoved(app, "112"));
        assertTrue(server.favourites(uid, "1").isEmpty());

        // the photo pager's heart, on the case's photo
        row((ListView) loggedIn.findViewById(R.id.list_view), 1).findViewById(R.id.iv_cover).performClick();
        PhotoPageActivity pager = open(loggedIn, PhotoPageActivity.class);
        TextView photoLikes = pager.findViewById(R.id.tv_like_num);
        pager.findViewById(R.id.iv_like).performClick();
        waitFor("photo liked", () -> photoLikes.getText().toString().equals("1"));
        assertTrue(PhotoLoveSPUtil.isPhotoLoved(app, "5020"));
        assertEquals(Collections.singletonList("5020"), server.favourites(uid, "2"));
        pager.findViewById(R.id.iv_like).performClick();
        waitFor("photo unliked", () -> photoLikes.getText().toString().equals("0"));
        assertFalse(PhotoLoveSPUtil.isPhotoLoved(app, "5020"));

        // a list row's heart (a building's cases)
        Intent intent = new Intent(app, BuildingCaseDetailActivity.class).putExtra("building_id", "6");
        ListView cases = Robolectric.buildActivity(BuildingCaseDetailActivity.class, intent).setup().get().findViewById(R.id.list_view);
        waitFor("building 6", () -> casesOf(cases) == 2);
        ListAdapter rows = ((HeaderViewListAdapter) cases.getAdapter()).getWrappedAdapter();
        // The two rows come in no fixed order, so the row is found by its title.
        int at = text(rows.getView(0, null, cases), R.id.tv_title).equals("95㎡现代两居") ? 0 : 1;
        rows.getView(at, null, cases).findViewById(R.id.iv_user_fav).performClick();
        // The count is back at 14 after the unlike, so this like makes 15.
        waitFor("row liked", () -> text(rows.getView(at, null, cases), R.id.tv_like_num).equals("15"));
        assertTrue(SubjectLoveSPUtil.isSubjectLoved(app, "112"));
        assertEquals(Collections.singletonList("112"), server.favourites(uid, "1"));

        // the server's "1004" (its session gone): the stored login is dropped and the login screen opens
        LoginResult expired = LoginUtil.getLoginResult(app);
        // The stored token is replaced by one the server does not accept.
        expired.setAuth_token("expired");
        LoginUtil.saveLoginResult(app, expired);
        // This like goes out with that token; the server replies 1004, the stored login is cleared
        // and login opens.
        heart.performClick();
        waitFor("relogin", () -> !LoginUtil.isUserLogin(app));
        started(loggedIn, LoginActivity.class);
        // The refused request changes nothing on the server, so 112 stays the only favourite.
        assertEquals(Collections.singletonList("112"), server.favourites(uid, "1"));
    }
}
