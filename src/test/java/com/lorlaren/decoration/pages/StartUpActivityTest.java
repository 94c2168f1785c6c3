/*
 * Robolectric tests that steer StartUpActivity by what is already stored in shared preferences
 * before each launch: the guide-finished flag, the guide skip time and a saved start-up advert.
 * They also check that the first start fills the dictionary and advert caches from the stub
 * server. launch() is the single entry point, and each call builds a new activity, so several
 * launches in one test see the preferences the earlier ones left behind.
 */
package com.lorlaren.decoration.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.bean.AdvertData;
import com.lorlaren.decoration.pages.appGuide.AppGuideActivity;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;
import com.lorlaren.decoration.utils.sputil.SPUtilColumn;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up: the dictionaries it caches and where it goes after the logo animation. */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    /**
     * One day in milliseconds, 86,400,000; skippedDaysAgo multiplies it by fractional days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Robolectric gives each test a fresh application, so the preference files start empty and the
     * first launch of a test acts as a first start.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the launcher, lets the 2 s logo animation end and gives the screen it opened. */
    static Intent launch() {
        // setup() runs create, start and resume, which is where the start-up screen begins its
        // animation and requests.
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // Runs the main-looper messages due within 2.1 s, which covers the 2 s animation end with
        // a margin. Without it no next screen would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The start-up screen finishes itself once it has routed, so this proves the routing step
        // ran before the started intent is read.
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue, and each launch reads
        // its own new activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes the skip time straight into the guide preference file as a string of epoch
     * milliseconds. For 7.95 days that is 7.95 × 86,400,000 = 686,880,000 ms before now. commit()
     * writes synchronously, so the next launch already reads it.
     */
    private void skippedDaysAgo(double days) {
        app.getSharedPreferences("app_gui_sp", Context.MODE_PRIVATE).edit()
                .putString("time_key", String.valueOf(System.currentTimeMillis() - (long) (days * DAY))).commit();
    }

    /**
     * endSeconds is epoch seconds, the unit the tests compare against System.currentTimeMillis() /
     * 1000.
     */
    private void savedAdvert(long endSeconds) {
        AdvertData ad = new AdvertData();
        ad.setH5_url("http://127.0.0.1/h5/ad/saved");
        ad.setTime_length("4");
        ad.setEnd(String.valueOf(endSeconds));
        AppInfoSPUtil.saveStartingAD(app, ad);
    }

    /**
     * A null list and an empty list both count as not yet cached.
     */
    private static boolean filled(java.util.List<?> list) {
        return list != null && !list.isEmpty();
    }

    @Test
    public void firstStartCachesDictionariesAndAdvertThenOpensGuide() {
        // Starts the stub server that the app's requests reach for dictionaries and the advert.
        AppTestSupport.server();
        assertEquals(AppGuideActivity.class.getName(), launch().getComponent().getClassName());
        // The caches are written when the network replies arrive after routing, so the test polls
        // until every dictionary and the advert are stored.
        AppTestSupport.waitFor("start-up caches", () -> !SPUtilColumn.getGuiColumn(app).isEmpty()
                && !SPUtilColumn.getBaiKeIcon(app).isEmpty() && !SPUtilColumn.getBaiKeColumn(app).isEmpty()
                && !SPUtilColumn.getGuiIcon(app).isEmpty() && filled(TypeSPUtils.getSubjectType(app))
                && filled(TypeSPUtils.getPhotoType(app)) && AppInfoSPUtil.getStartingAD(app) != null);
        assertFalse(SPUtilColumn.getGuiColumn(app).get(0).sub.isEmpty());
        assertEquals("全部", SPUtilColumn.getBaiKeColumn(app).get(0).sub.get(0).getName());
        AdvertData ad = AppInfoSPUtil.getStartingAD(app);
        // The fetched advert's end is in epoch seconds and must lie in the future, or the next
        // start would skip it.
        assertTrue(Long.parseLong(ad.getEnd()) > System.currentTimeMillis() / 1000);

        // the next start, guide done: the advert saved by the first start shows, for its own time
        AppGuiSPUtil.saveFinishGuide(app, true);
        // This second launch reads the advert the first launch saved.
        Intent next = launch();
        assertEquals(AdvertWebView.class.getName(), next.getComponent().getClassName());
        assertEquals(ad.getH5_url(), next.getStringExtra("url"));
        assertEquals(ad.getTime_length(), next.getStringExtra("durationTime"));
    }

    @Test
    public void routingFollowsFinishFlagSkipTimeAndAdvertEnd() {
        AppTestSupport.server();
        long now = System.currentTimeMillis() / 1000;
        // guide not finished, skipped a day ago: no guide; the saved advert still runs, so it shows
        skippedDaysAgo(1);
        savedAdvert(now + 3600);
        assertEquals(AdvertWebView.class.getName(), launch().getComponent().getClassName());
        // whole days count: 7 days 23 hours still holds the guide back, 8 days opens it again
        skippedDaysAgo(7.95);
        assertEquals(AdvertWebView.class.getName(), launch().getComponent().getClassName());
        skippedDaysAgo(8.01);
        assertEquals(AppGuideActivity.class.getName(), launch().getComponent().getClassName());
        // guide finished overrides the skip time
        AppGuiSPUtil.saveFinishGuide(app, true);
        assertEquals(AdvertWebView.class.getName(), launch().getComponent().getClassName());
        // an advert whose end has passed is not shown: the main screen opens and a new advert is fetched
        savedAdvert(now - 10);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        AppTestSupport.waitFor("a fresh advert", () -> Long.parseLong(AppInfoSPUtil.getStartingAD(app).getEnd()) > now);
    }

    @Test
    public void savedAdvertWithoutEndOpensMainScreen() {
        AppTestSupport.server();
        AppGuiSPUtil.saveFinishGuide(app, true);
        AdvertData ad = new AdvertData();
        ad.setH5_url("http://127.0.0.1/h5/ad/saved");
        ad.setTime_length("4");
        // The end is never set here, so the saved advert has no end at all, and that alone sends
        // the start to the main screen.
        AppInfoSPUtil.saveStartingAD(app, ad);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
