/*
 * Drives MainActivity through first-run location, keeping tabs and pager in step, the back-twice
 * rule and the free-design layer. Each test starts the stub server first so the screen's requests
 * are answered. The later tests store a chosen city beforehand, so the screen skips the location
 * and picker steps. The layer is read as Robolectric's latest dialog, and the city picker is
 * rebuilt from the intent MainActivity started for a result.
 */
package com.lorlaren.decoration.pages;

import static com.lorlaren.decoration.FlowSupport.storeCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: location mapped to the app's city, the five tabs over the pager, the free-design layer, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context for reading and writing the preferences the screen shares with the
     * tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static ViewPager pager(Activity main) {
        return (ViewPager) main.findViewById(R.id.viewPager);
    }

    /** The inner pager of one of the main pager's pages. */
    private static ViewPager innerPager(Activity main, int page, int id) {
        // Each page names its inner pager differently, so callers pass the id: viewPager on page
        // 3, vpContainer on page 1.
        return (ViewPager) ((FragmentPagerAdapter) pager(main).getAdapter()).getItem(page).getView().findViewById(id);
    }

    private static void pressBack(Activity activity) {
        // Sends a full press, down then up, as a real key would; the activity's default back
        // handling reacts to the up event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void firstRunLocatesTheCityThenOpensThePicker() {
        AppTestSupport.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the user allows the location asked for; the fix is kept and its Baidu city code mapped to the app's city, which becomes the chosen one
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // Drops the activity started for a result before the permission answer, so the later peek
        // sees only what is started after it.
        shadowOf(main).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Calls the result handler directly with both permissions granted, as the system would
        // after the user answers the dialog.
        main.onRequestPermissionsResult(17, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The location is resolved on a background thread, so the test waits for the saved city id
        // rather than checking at once.
        AppTestSupport.waitFor("located city", () -> "1".equals(LocationSPUtil.getSelectCity(app).getCity_id()));
        assertEquals("北京", LocationSPUtil.getLocation(app).getCity_name());
        assertEquals("39.915119", LocationSPUtil.getLatitude(app));
        assertEquals("116.403963", LocationSPUtil.getLongitude(app));

        // no city was chosen when the home page opened: the picker opens by itself, saving the pick
        AppTestSupport.waitFor("city picker", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SelectLocationActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("save_city", false));
        assertNull("the free-design layer waits for the city", ShadowDialog.getLatestDialog());

        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, picker).setup().get();
        ListView list = (ListView) select.findViewById(R.id.listview_all_city);
        AppTestSupport.waitFor("city list", () -> list.getAdapter().getCount() > 2);
        // the located row shows the city the main screen mapped
        AppTestSupport.waitFor("located row", () -> "北京".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_located_city)).getText().toString()));
        list.getChildAt(0).findViewById(R.id.layout_locate).performClick();
        assertEquals("1", shadowOf(select).getResultIntent().getStringExtra("city_id"));
        // Returns the picker's result under the same intent, as on a real return to the main
        // screen.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Gives the main screen time to act on the result before the dialog is checked.
        AppTestSupport.settle(200);
        assertTrue("then the free-design layer shows", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tabsAndPagesStayInStepAndBackTwiceLeaves() {
        AppTestSupport.server();
        // A stored city and a saved layer time put the screen past its first-run steps, so only
        // tabs and pages are exercised.
        storeCity("1", "北京", "1", "北京");
        AppGuiSPUtil.saveDesignLayerTime(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rg);
        int[] ids = {R.id.rb_home, R.id.rb_case, R.id.rb_design, R.id.rb_decoration, R.id.rb_mine};
        // Going from the last tab back to the first shows that every tab moves the pager,
        // including moves to lower pages.
        for (int page = ids.length - 1; page >= 0; page--) {
            main.findViewById(ids[page]).performClick();
            assertEquals(page, pager(main).getCurrentItem());
        }
        // In the other direction, paging must check the matching radio button.
        for (int page = 0; page < ids.length; page++) {
            pager(main).setCurrentItem(page);
            assertEquals(ids[page], tabs.getCheckedRadioButtonId());
        }
        // a tab and its inner page: cases/photos (3) and companies/designers/buildings (1)
        main.selectTab(3, 1);
        assertEquals(R.id.rb_decoration, tabs.getCheckedRadioButtonId());
        assertEquals(1, innerPager(main, 3, R.id.viewPager).getCurrentItem());
        // A page index beyond the five tabs leaves the pager where it was, on page 3.
        main.selectTab(7, 0);
        assertEquals(3, pager(main).getCurrentItem());
        // start only queues the intent; passing it to onNewIntent applies tab 1 and inner page 2
        // to the same running instance.
        MainActivity.start(main, 1, 2);
        Intent again = shadowOf(main).getNextStartedActivity();
        main.onNewIntent(again);
        assertEquals(R.id.rb_case, tabs.getCheckedRadioButtonId());
        assertEquals(2, innerPager(main, 1, R.id.vpContainer).getCurrentItem());

        // back: the first press only warns, a second one within 1.5 s leaves
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        pressBack(main);
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 300 ms later is still inside the 1.5 s window, so the second press finishes the screen.
        AppTestSupport.settle(300);
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /** Its tap to the form and its end once the design is applied: FreeDesignApplyTest. */
    @Test
    public void designLayerClosedStaysAwayForAWeek() {
        AppTestSupport.server();
        storeCity("1", "北京", "1", "北京");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a city stored and no layer time saved, the layer is showing as soon as the screen
        // is set up.
        Dialog layer = ShadowDialog.getLatestDialog();
        assertTrue(layer.isShowing());
        layer.findViewById(R.id.iv_close).performClick();
        assertFalse(layer.isShowing());
        // Asking for the guide again after the close shows no new dialog; the latest dialog is
        // still the closed one.
        main.showDesignGuide();
        assertSame("closed: not again within the week", layer, ShadowDialog.getLatestDialog());
    }
}
