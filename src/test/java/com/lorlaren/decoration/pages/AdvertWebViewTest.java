/*
 * Tests the start-up advert's countdown and links with the Choreographer paused, stepping the main
 * looper in 100 ms slices so delayed tasks fire near their due times. Every screen is opened with
 * a duration of "3". The tests check that nothing starts before about three seconds and that the
 * main screen starts after that. They also check that skipping, following the link or leaving
 * early cancels that later start. The advert URL points at the stub server so the WebView's last
 * loaded URL can be compared.
 */
package com.lorlaren.decoration.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The start-up advert: its page for its time, then the main screen; its link opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class AdvertWebViewTest {

    private static ActivityController<AdvertWebView> open(String url) {
        // a running animation would otherwise move the clock by its whole length at once
        ShadowChoreographer.setPaused(true);
        // The duration is passed as a string; with "3", the main screen is expected after 2.9 s of
        // looper time and by 3.1 s.
        Intent intent = new Intent().putExtra("url", url).putExtra("durationTime", "3");
        return Robolectric.buildActivity(AdvertWebView.class, intent).setup();
    }

    /** Runs the main looper for that long, in steps, so each delayed task runs at its time. */
    private static void idle(long millis) {
        // Looper time moves only inside idleFor, so, for example, idle(2900) runs 29 steps of 100
        // ms each.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void advertShowsForItsTimeThenTheMainScreen() {
        String url = AppTestSupport.server().baseUrl() + "h5/ad/1";
        AdvertWebView ad = open(url).get();
        WebView web = (WebView) ad.findViewById(R.id.myWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // 2.9 s in, just before the three-second duration ends.
        idle(2900);
        assertNull("still counting down", shadowOf(ad).getNextStartedActivity());
        // Another 0.2 s passes the end, so the countdown must have started MainActivity by now.
        idle(200);
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void linkOpensDetailAndSkipOpensMainOnce() {
        String url = AppTestSupport.server().baseUrl() + "h5/ad/1";
        // skip: the main screen at once, and the countdown opens nothing more
        AdvertWebView skipped = open(url).get();
        skipped.findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        // Running well past the duration shows the skipped countdown starts no second main screen.
        idle(4000);
        assertNull(shadowOf(skipped).getNextStartedActivity());

        // a tap on the advert's link: its detail page, the countdown stopped
        AdvertWebView ad = open(url).get();
        WebView web = (WebView) ad.findViewById(R.id.myWebView);
        String link = AppTestSupport.server().baseUrl() + "h5/ad/1/detail";
        // Calls the WebView client directly, as the WebView would for a link tap. true means the
        // app handled the link itself by opening its detail screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent detail = shadowOf(ad).getNextStartedActivity();
        assertEquals(AdvertDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(link, detail.getStringExtra("url"));
        // The link stopped the countdown, so no main screen follows on this screen.
        idle(4000);
        assertNull(shadowOf(ad).getNextStartedActivity());

        // the detail shows that page; its skip opens the main screen
        AdvertDetailActivity page = Robolectric.buildActivity(AdvertDetailActivity.class, detail).setup().get();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl());
        // On the detail screen the header's right text acts as skip.
        page.findViewById(R.id.head_right_text).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backBeforeTheEndOpensNothingLater() {
        ActivityController<AdvertWebView> ad = open(AppTestSupport.server().baseUrl() + "h5/ad/1");
        ad.get().findViewById(R.id.head_left_img).performClick();
        // Runs the rest of the lifecycle before the clock moves, so anything the screen cancels on
        // pause, stop or destroy is already cancelled.
        ad.pause().stop().destroy();
        idle(4000);
        assertNull(shadowOf(ad.get()).getNextStartedActivity());
    }

    @Test
    public void detailLinkToTheAdSiteLoadsWithItsFlag() {
        Intent intent = new Intent().putExtra("url", AppTestSupport.server().baseUrl() + "h5/ad/1/detail");
        AdvertDetailActivity page = Robolectric.buildActivity(AdvertDetailActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.myWebView);
        // The return value is not checked; only what the WebView loads next.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.jm8.example/zt/");
        // The link is loaded with flash=yes added as its query.
        assertEquals("http://m.jm8.example/zt/?flash=yes", shadowOf(web).getLastLoadedUrl());
    }
}
