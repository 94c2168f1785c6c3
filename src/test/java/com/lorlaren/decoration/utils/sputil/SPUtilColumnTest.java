/*
 * Checks under Robolectric that columns saved during FlowSupport.startUp can be looked up by
 * parent id through SPUtilColumn.getColumnChild.
 */
package com.lorlaren.decoration.utils.sputil;

import static org.junit.Assert.assertEquals;

import com.lorlaren.decoration.FlowSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilColumnTest {
    @Test
    public void theColumnsSavedAtStartUpGiveTheirChildren() {
        // Must run before the lookups, because they read what startUp saved.
        FlowSupport.startUp();
        // the seed's column 1 (装修前) has three sub columns, column 43 none
        assertEquals(3, SPUtilColumn.getColumnChild(RuntimeEnvironment.getApplication(), "1").size());
        // A column without children must give a list, not null, since size() is called on the
        // result.
        assertEquals(0, SPUtilColumn.getColumnChild(RuntimeEnvironment.getApplication(), "43").size());
    }
}
