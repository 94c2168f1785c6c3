/*
 * Checks the province and city picker against the stub server. Provinces load into an
 * ExpandableListView, and tapping a province expands its cities. Tapping a city finishes the
 * screen with RESULT_OK, and the result carries the chosen ids and names as extras.
 */
package com.lorlaren.decoration.pages.freeapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The province and city picker (no screen opens it yet): provinces from the server, a city tap returns it. */
@RunWith(RobolectricTestRunner.class)
public class LocationforApplyDesignActivityTest {
    @Test
    public void pickACityOfAProvince() {
        AppTestSupport.server();
        LocationforApplyDesignActivity a = Robolectric.buildActivity(LocationforApplyDesignActivity.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.pull_to_refresh_province_city_expandable);
        AppTestSupport.waitFor("the provinces", () -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The position is found by each group's province text rather than assumed from the
        // server's order. It stays -1 if the province is absent, and then the click below fails.
        int guangdong = -1;
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View group = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            if ("广东".contentEquals(((TextView) group.findViewById(R.id.tv_province)).getText())) guangdong = i;
        }
        // Using the group index as the flat position works because no earlier group is expanded;
        // idling the main looper lets the expansion apply.
        list.performItemClick(null, guangdong, list.getAdapter().getItemId(guangdong));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isGroupExpanded(guangdong));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(guangdong));
        // Child 1 of the expanded group is its second city.
        View shenzhen = list.getExpandableListAdapter().getChildView(guangdong, 1, true, null, list);
        assertEquals("深圳", ((TextView) shenzhen.findViewById(R.id.tv_city)).getText().toString());

        // Flat positions count the group row and then its children, so child 1 of group g sits at
        // g + 2. For example, group 3 gives position 5.
        list.performItemClick(shenzhen, guangdong + 2, list.getAdapter().getItemId(guangdong + 2));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("5", result.getStringExtra("province"));
        assertEquals("广东", result.getStringExtra("province_name"));
        assertEquals("6", result.getStringExtra("city"));
        assertEquals("深圳", result.getStringExtra("city_name"));
    }
}
