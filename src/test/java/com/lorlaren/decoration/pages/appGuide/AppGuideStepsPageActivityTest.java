/*
 * Robolectric tests of the first-run guide. Each one opens AppGuideActivity, taps a stage picture
 * and builds the steps page from the intent the guide started. Every grid pick advances the pager,
 * and the final submit or skip sends the answers to the stub server, whose recorded guide logs and
 * the guide preferences are then checked. The static RunTimeConstant.SYNCH_TIMESTAMP shifts the
 * clock used to sign the save, and the @After method puts it back because it is shared by every
 * test in the run.
 */
package com.lorlaren.decoration.pages.appGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.pages.StartUpActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First-run guide: answers page by page or skip, saved by guidelog/save; a refused save is kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class AppGuideStepsPageActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clockBack() {
        RunTimeConstant.SYNCH_TIMESTAMP = 0;
    }

    /** Opens the guide and taps the stage picture, as the user does; gives the steps page it opened. */
    private static AppGuideStepsPageActivity openSteps(int stageView) {
        // The guide screen alone, before any stage is picked.
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        guide.findViewById(stageView).performClick();
        // Tapping a stage finishes the guide screen, so its started intent carries the chosen
        // stage to the steps page.
        assertTrue(guide.isFinishing());
        return Robolectric.buildActivity(AppGuideStepsPageActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the view of the fragment the pager's adapter gives for that page index.
     */
    private static View page(AppGuideStepsPageActivity steps, int index) {
        ViewPager pager = (ViewPager) steps.findViewById(R.id.guide_pager);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    private static void pick(View page, int position) {
        ((GridView) page.findViewById(R.id.list)).performItemClick(null, position, position);
        AppTestSupport.settle(600);
    }

    private static int currentPage(AppGuideStepsPageActivity steps) {
        return ((ViewPager) steps.findViewById(R.id.guide_pager)).getCurrentItem();
    }

    /** Answers every page of the stage-2 guide (engineer stage, area and house type, style) and submits. */
    private static AppGuideStepsPageActivity answerAll() {
        // Stage 2 has three pages: engineer stage, area with house type, and style.
        AppGuideStepsPageActivity steps = openSteps(R.id.iv_gui_stage2);
        assertEquals(3, ((ViewPager) steps.findViewById(R.id.guide_pager)).getAdapter().getCount());
        // Choosing on page 0 moves the pager to page 1 by itself; the next assert proves it.
        pick(page(steps, 0), 1);
        assertEquals(1, currentPage(steps));
        ((EditText) page(steps, 1).findViewById(R.id.et_area)).setText("88");
        pick(page(steps, 1), 0);
        assertEquals(2, currentPage(steps));
        View submit = page(steps, 2).findViewById(R.id.tv_submit);
        // Submit stays disabled until a style is picked on the last page.
        assertFalse(submit.isEnabled());
        pick(page(steps, 2), 2);
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppTestSupport.settle(600);
        return steps;
    }

    @Test
    public void answersAreSavedAndTheMainScreenOpens() {
        StubServer server = AppTestSupport.server();
        // The log count is taken first so the wait looks for a new entry, not an earlier test's.
        int before = server.guideLogs().size();
        AppGuideStepsPageActivity steps = answerAll();
        AppTestSupport.waitFor("guide log", () -> server.guideLogs().size() > before);
        Map<String, String> log = server.guideLogs().get(server.guideLogs().size() - 1);
        assertEquals("0", log.get("is_skipped"));
        assertEquals("2", log.get("decoration_stage"));
        // The expected ids come from the same dictionary positions that were picked: substage 1,
        // house type 0, style 2.
        assertEquals(steps.getGuiList().getEngineer_stage().get(1).getId(), log.get("decoration_substage"));
        assertEquals("88", log.get("area"));
        assertEquals(steps.getGuiList().getHouse_types().get(0).getId(), log.get("house_type_id"));
        assertEquals(steps.getGuiList().getStyles().get(2).getId(), log.get("style_id"));
        assertTrue(AppGuiSPUtil.getFinishGuide(app));
        // No kept parameters means the save succeeded and nothing waits for a retry.
        assertNull(AppGuiSPUtil.getFailParams(app));
        assertNotNull("the dictionary from guidepage/dict/get is kept", AppGuiSPUtil.getData(app));
        assertEquals(MainActivity.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippingSavesTheSkipAndStartsTheSkipTime() {
        StubServer server = AppTestSupport.server();
        // the first screen's skip only starts the skip time
        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        // getSkipTime is true before the first screen's skip and false after it.
        assertTrue(AppGuiSPUtil.getSkipTime(app));
        guide.findViewById(R.id.tv_skip).performClick();
        assertFalse(AppGuiSPUtil.getSkipTime(app));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // the steps page's skip also saves the answers given so far, marked skipped; the guide is not finished
        int before = server.guideLogs().size();
        AppGuideStepsPageActivity steps = openSteps(R.id.iv_gui_stage1);
        // Stage 1 has only two pages.
        assertEquals(2, ((ViewPager) steps.findViewById(R.id.guide_pager)).getAdapter().getCount());
        steps.findViewById(R.id.tv_skip).performClick();
        AppTestSupport.waitFor("skip log", () -> server.guideLogs().size() > before);
        Map<String, String> log = server.guideLogs().get(server.guideLogs().size() - 1);
        assertEquals("1", log.get("is_skipped"));
        assertEquals("1", log.get("decoration_stage"));
        // The skip comes before the style page, so no style_id is sent.
        assertFalse(log.containsKey("style_id"));
        assertFalse(AppGuiSPUtil.getFinishGuide(app));
        assertFalse(AppGuiSPUtil.getSkipTime(app));
        assertEquals(MainActivity.class.getName(), shadowOf(steps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedSaveIsKeptOnlyWhenFinishedAndSentAgainAtNextStart() {
        StubServer server = AppTestSupport.server();
        // the device clock is an hour off: the server refuses the signed save
        RunTimeConstant.SYNCH_TIMESTAMP = 3600 * 1000L;
        AppGuideStepsPageActivity skipped = openSteps(R.id.iv_gui_stage3);
        skipped.findViewById(R.id.tv_skip).performClick();
        // A fixed settle, because the outcome expected here is that nothing is stored, so there is
        // nothing to poll for.
        AppTestSupport.settle(1000);
        assertNull("a skipped run's refused save is not kept", AppGuiSPUtil.getFailParams(app));

        answerAll();
        // A finished run's refused save is stored for later.
        AppTestSupport.waitFor("kept answers", () -> AppGuiSPUtil.getFailParams(app) != null);
        Map<String, String> kept = AppGuiSPUtil.getFailParams(app);
        assertEquals("88", kept.get("area"));
        assertEquals("0", kept.get("is_skipped"));

        // next start with the clock right: sent again, stored by the server, and forgotten
        RunTimeConstant.SYNCH_TIMESTAMP = 0;
        int before = server.guideLogs().size();
        // Only created, with no idle past the animation: the retry of the kept save starts during
        // start-up creation itself.
        Robolectric.buildActivity(StartUpActivity.class).setup();
        AppTestSupport.waitFor("retried upload", () -> AppGuiSPUtil.getFailParams(app) == null);
        List<Map<String, String>> logs = server.guideLogs();
        // Exactly one new log, so the kept save is sent once and not duplicated.
        assertEquals(before + 1, logs.size());
        assertEquals("88", logs.get(logs.size() - 1).get("area"));
        assertEquals(kept.get("style_id"), logs.get(logs.size() - 1).get("style_id"));
    }
}
