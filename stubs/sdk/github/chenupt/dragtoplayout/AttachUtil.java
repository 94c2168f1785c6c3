// Stand-in for the DragTopLayout library's AttachUtil: tells whether a scrolling child sits at its top.
package github.chenupt.dragtoplayout;

import android.widget.AbsListView;
import android.widget.ScrollView;

public class AttachUtil {

    /**
     * True when the list is empty, or its first row is the first item and fully shown.
     */
    public static boolean isAdapterViewAttach(AbsListView view) {
        if (view == null || view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= 0;
    }

    public static boolean isScrollViewAttach(ScrollView view) {
        return view == null || view.getScrollY() <= 0;
    }
}
