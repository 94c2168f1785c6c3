/*
 * Tests the favourites screen, which holds a case list and a photo grid on two tabs with a shared
 * edit button. Favourites are first added through the app's own request, and the favourite ids are
 * loaded into local preferences. The screen is then opened and its rows checked. Chosen rows are
 * removed in edit mode and checked against the server, the local "loved" flags and the count
 * events that Counts collects from EventBus. Counts must be registered before a removal and
 * unregistered at the end.
 */
package com.lorlaren.decoration.pages.mine;

import static com.lorlaren.decoration.FlowSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.event.PhotoFavChangedEvent;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.PhotoPageActivity;
import com.lorlaren.decoration.pages.adapter.GalleryAdapter;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.PhotoLoveSPUtil;
import com.lorlaren.decoration.utils.SubjectLoveSPUtil;
import com.raltetor.base.common.widget.NoFavEmptyView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rx.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class UserFavoriteActivityTest {

    /** The favourite counts the screens tell each other over EventBus. */
    public static class Counts {
        /**
         * One map per CaseFavChangedEvent, kept in arrival order, so index 0 is the first removal.
         */
        final List<Map<String, Integer>> cases = new ArrayList<>();
        /**
         * One map per PhotoFavChangedEvent; each map is keyed by photo id and holds that photo's
         * count.
         */
        final List<Map<String, Integer>> photos = new ArrayList<>();

        @Subscribe
        public void on(CaseFavChangedEvent m) {
            cases.add(m.getCounts());
        }

        @Subscribe
        public void on(PhotoFavChangedEvent m) {
            photos.add(m.getCounts());
        }
    }

    /** Adds or removes favourites through the app's own request, as the hearts elsewhere do. */
    private static void collect(String action, String type, String... ids) {
        // Each id is a separate request, waited for in turn, so the server sees them in the given
        // order.
        for (String id : ids) {
            Map<String, String> params = new HashMap<>();
            params.put("action", action);
            params.put("type", type);
            params.put("collect_id", id);
            // A one-element array lets the anonymous subscriber set a flag the lambda below can
            // read. Only onCompleted sets it, so an error leaves the wait unsatisfied.
            final boolean[] done = {false};
            DecorationBiz.getInstance(RuntimeEnvironment.getApplication()).operateUserFavoriteList(params, new Subscriber<BaseResponse>() {
                public void onCompleted() {
                    done[0] = true;
                }

                public void onError(Throwable e) {
                }

                public void onNext(BaseResponse response) {
                }
            });
            AppTestSupport.waitFor("favourite " + id, () -> done[0]);
        }
    }

    /** Taps the edit button, the first rows' covers (choosing them), remove and the confirmation. */
    private static void removeChosen(UserFavoriteActivity screen, View edit, View remove, String nothingChosen, View... rows) {
        edit.performClick();
        assertEquals("取消", text(edit));
        assertEquals(View.GONE, screen.findViewById(R.id.tablayout).getVisibility());
        // In edit mode the pager must refuse touches, so a swipe cannot change tabs while rows are
        // being chosen.
        assertFalse("paging frozen", screen.findViewById(R.id.pager).onTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        remove.performClick();
        // Removing before anything is chosen only shows the tab's "nothing chosen" toast.
        assertEquals(nothingChosen, toast());
        for (View row : rows) {
            // In edit mode a tap on the cover chooses the row, where outside it the cover opens
            // the detail screen.
            row.findViewById(R.id.iv_cover).performClick();
        }
        remove.performClick();
        assertEquals("取消收藏？", text(ShadowDialog.getLatestDialog().findViewById(com.raltetor.base.common.R.id.base_dialog_title)));
        confirmDialog();
    }

    @Test
    public void editAfterARecreationReachesTheShownList() {
        AppTestSupport.server();
        ActivityController<UserFavoriteActivity> controller = Robolectric.buildActivity(UserFavoriteActivity.class).setup();
        // After recreate the edit button must still reach the list that is actually shown.
        UserFavoriteActivity screen = controller.recreate().get();
        View edit = screen.findViewById(com.raltetor.base.common.R.id.head_right_text);
        edit.performClick();
        assertEquals("取消", text(edit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_remove_fav).getVisibility());
    }

    @Test
    public void favouritesListOpenRowsAndRemoveChosenOnesHereAndOnTheServer() throws Exception {
        StubServer server = AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // Logs in by SMS and keeps the user id, which the server's favourites are later looked up
        // by.
        String user = smsLogin("13911180601");
        collect("add", "1", "101", "102");
        collect("add", "2", "5001", "5002");
        DecorationBiz.getInstance(app).getUserFavoriteIds();
        // Waits until the fetched ids mark the last added case and photo as loved in preferences.
        AppTestSupport.waitFor("ids", () -> SubjectLoveSPUtil.isSubjectLoved(app, "102") && PhotoLoveSPUtil.isPhotoLoved(app, "5002"));
        Counts counts = new Counts();
        EventBus.getDefault().register(counts);

        UserFavoriteActivity screen = Robolectric.buildActivity(UserFavoriteActivity.class).setup().get();
        ListView cases = (ListView) screen.findViewById(R.id.lv_cases);
        RecyclerView photos = (RecyclerView) screen.findViewById(R.id.grid_view);
        // Each list must hold its two favourites before anything is tapped.
        AppTestSupport.waitFor("lists", () -> cases.getChildCount() == 2 && photos.getChildCount() == 2);
        SwipyRefreshLayout photoPull = (SwipyRefreshLayout) photos.getParent();
        // A bottom pull asks for another page; the item count staying at 2 shows that no duplicate
        // or extra rows were appended.
        pull(photoPull, SwipyRefreshLayoutDirection.BOTTOM);
        AppTestSupport.waitFor("photos answered", () -> !photoPull.isRefreshing());
        assertEquals(2, photos.getAdapter().getItemCount());
        // Outside edit mode, a case cover opens the case detail and a photo cover opens the photo
        // page.
        cases.getChildAt(0).findViewById(R.id.iv_cover).performClick();
        assertEquals(CaseDetailActivity2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        photos.getChildAt(0).findViewById(R.id.iv_cover).performClick();
        assertEquals(PhotoPageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        View edit = screen.findViewById(com.raltetor.base.common.R.id.head_right_text);
        View[] rows = {cases.getChildAt(0), cases.getChildAt(1)};
        removeChosen(screen, edit, cases.getRootView().findViewById(R.id.tv_remove_fav), "您还未选择案例", rows);
        AppTestSupport.waitFor("cases removed", () -> cases.getChildAt(0) instanceof NoFavEmptyView);
        assertTrue(server.favourites(user, "1").isEmpty());
        assertFalse(SubjectLoveSPUtil.isSubjectLoved(app, "101") || SubjectLoveSPUtil.isSubjectLoved(app, "102"));
        // The first case event carries one count per removed case, 2 here.
        assertEquals(2, counts.cases.get(0).size());
        assertEquals("编辑", text(edit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tablayout).getVisibility());

        ((TabLayout) screen.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Each tab has its own tv_remove_fav, so the photo one is looked up under the photo list's
        // grandparent.
        View photoRemove = ((View) photos.getParent().getParent()).findViewById(R.id.tv_remove_fav);
        String chosen = ((GalleryAdapter) photos.getAdapter()).getModels().get(0).getId();
        // The order the server returns is not relied on: the first shown photo is the one removed,
        // and the other is the one kept.
        String kept = chosen.equals("5001") ? "5002" : "5001";
        int shown = Integer.parseInt(text(photos.getChildAt(0).findViewById(R.id.tv_like_num)));
        removeChosen(screen, edit, photoRemove, "您还未选择图片", photos.getChildAt(0));
        AppTestSupport.waitFor("photo removed", () -> photos.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList(kept), server.favourites(user, "2"));
        assertFalse(PhotoLoveSPUtil.isPhotoLoved(app, chosen));
        assertTrue(PhotoLoveSPUtil.isPhotoLoved(app, kept));
        // The event reports the removed photo's count as the shown like count minus one, e.g. 7
        // shown gives 6. The kept photo has no entry.
        assertEquals(Integer.valueOf(shown - 1), counts.photos.get(0).get(chosen));
        assertNull(counts.photos.get(0).get(kept));
        EventBus.getDefault().unregister(counts);
        // Removes the remaining photo favourite through the same request, so this user ends with
        // none.
        collect("del", "2", kept);
    }
}
