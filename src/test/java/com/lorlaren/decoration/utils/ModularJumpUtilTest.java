/*
 * Tests ModularJumpUtil's link following. The jump helper follows a URL on a plain activity and
 * records whether the link was taken and what it started, so one array shows both the return value
 * and the opened screen. Known names with an id open their detail screens with that id as an
 * extra. Links that are malformed, unknown or empty are refused, and a known name without an id is
 * taken but opens nothing. The bean form is also checked, which alone knows the calculator.
 */
package com.lorlaren.decoration.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorlaren.decoration.bean.ModularBean;
import com.lorlaren.decoration.pages.cases.BuildingCaseDetailActivity;
import com.lorlaren.decoration.pages.cases.CaseDetailActivity2;
import com.lorlaren.decoration.pages.decoration.CompanyDetailActivity;
import com.lorlaren.decoration.pages.decoration.DesignerDetailActivity;
import com.lorlaren.decoration.pages.freeapply.DecorationCalculatorActivity;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Module links: the last path segment names the screen, the query's id the item. */
@RunWith(RobolectricTestRunner.class)
public class ModularJumpUtilTest {
    /**
     * A bare activity serves as the launcher; every screen a jump starts queues on its shadow.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Follows a link as a banner does and gives the screen opened (null for none) with the extra named. */
    private String[] jump(String url, String extra) {
        boolean known = ModularJumpUtil.modularJump(activity, url);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A one-element array means nothing was started; three elements add the class name and the
        // requested extra.
        return next == null ? new String[]{String.valueOf(known)}
                : new String[]{String.valueOf(known), next.getComponent().getClassName(), next.getStringExtra(extra)};
    }

    private static void assertOpens(String[] got, Class<?> screen, String extra) {
        assertEquals("true", got[0]);
        assertEquals(screen.getName(), got[1]);
        assertEquals(extra, got[2]);
    }

    @Test
    public void linksOpenTheirScreensWithTheIdOfTheQuery() {
        // The free-design screen needs no id and is opened with app_from "5".
        assertOpens(jump("app://h/free_design", "app_from"), NewFreeDesignApplyActivity.class, "5");
        assertOpens(jump("app://h/company?id=4", "company_id"), CompanyDetailActivity.class, "4");
        assertOpens(jump("app://h/case?id=12&k=1", "subjectId"), CaseDetailActivity2.class, "12");
        assertOpens(jump("app://h/building?id=3", "building_id"), BuildingCaseDetailActivity.class, "3");
        // The id is found in the query even when another parameter comes first.
        assertOpens(jump("http://m.example/a/designer?from=x&id=7", "designer_id"), DesignerDetailActivity.class, "7");
    }

    @Test
    public void unknownOrIncompleteLinksOpenNothing() {
        // a known screen without an id is taken (the page fallback is not used) but opens nothing
        assertEquals("true", jump("app://h/case", "subjectId")[0]);
        // A query naming "uid" instead of "id" starts nothing.
        assertEquals(1, jump("app://h/designer?uid=7", "designer_id").length);
        // no '/' before the name, a trailing '/', an unknown name, nothing: not taken
        for (String url : new String[]{"case?id=12", "app://h/case/", "app://h/calculator", "app://h/shop?id=1", "", null}) {
            String[] got = jump(url, "subjectId");
            assertEquals(url, 1, got.length);
            assertFalse(url, Boolean.parseBoolean(got[0]));
        }
        // the module-list form also knows the calculator
        ModularBean calculator = new ModularBean();
        calculator.setUrl("app://h/calculator");
        ModularJumpUtil.modularJump(activity, calculator, "");
        assertEquals(DecorationCalculatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        calculator.setUrl("calculator");
        // A bare name without a preceding '/' is not matched, so nothing starts.
        ModularJumpUtil.modularJump(activity, calculator, "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
