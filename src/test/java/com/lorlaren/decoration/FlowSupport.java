/*
 * Drives app screens the way a user would under Robolectric: reading what rows and fields show,
 * typing, pulling lists, tapping, choosing in pop-ups and the city picker, and logging in. Most
 * helpers act on views directly, then rely on AppTestSupport.waitFor so background requests can
 * reach the stub server and their callbacks can run on the main looper. Screens hand control on
 * through started intents, so started, open and pickCity read the shadow's queue of started
 * activities and rebuild the next screen from the queued intent.
 */
package com.lorlaren.decoration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.pages.StartUpActivity;
import com.lorlaren.decoration.pages.adapter.BaseItemAdapter;
import com.lorlaren.decoration.pages.hotcity.SelectLocationActivity;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.stubserver.StubServer;
import com.lorlaren.decoration.utils.LoginUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;
import com.lorlaren.decoration.utils.sputil.SPUtilColumn;
import com.lorlaren.decoration.utils.sputil.TypeSPUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests do as a user: read rows and fields, type, pull lists, tap, pick in pop-ups and the city list, log in. */
public final class FlowSupport {
    private FlowSupport() {
    }

    /** The next activity of that class the screen started (others started meanwhile are skipped). */
    public static Intent started(Activity from, Class<?> cls) {
        Intent next;
        // Each getNextStartedActivity call removes that intent from the queue, so skipped intents
        // are also gone for later calls. An empty queue ends in the AssertionError.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Builds the screen from the intent that was actually started, so its extras reach the new
        // activity. setup runs the activity to the resumed state.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** A row as the list would show it. */
    public static View row(AdapterView<?> list, int position) {
        // Asks the adapter for a fresh view with no convertView, so the row reflects the adapter's
        // current data even if the list has not laid it out.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    public static View item(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Creates and binds a holder outside the RecyclerView's own layout pass. It uses the
        // item's view type, so adapters with mixed item types get the right layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static int size(ListView list) {
        // Counts data through BaseItemAdapter rather than getCount, so any other adapter type
        // fails here with a ClassCastException.
        return ((BaseItemAdapter<?>) list.getAdapter()).getDataSize();
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    /** The text of each data row's view {@code id}. */
    public static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Reads size on every pass and builds each row with row(), so a list with no data gives an
        // empty result.
        for (int i = 0; i < size(list); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    /** The user's pull on a list: only possible in a direction the layout allows at the moment. */
    public static boolean pull(SwipyRefreshLayout swipe, SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayoutDirection allowed = swipe.getDirection();
        // For example, a layout that currently allows only TOP refuses a BOTTOM pull and its
        // listener is not called, while BOTH accepts either direction.
        if (allowed != SwipyRefreshLayoutDirection.BOTH && allowed != direction) {
            return false;
        }
        // Reads the private listener by reflection and calls it directly instead of simulating the
        // drag gesture. If no listener is set, the call below throws a NullPointerException.
        Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh(direction);
        return true;
    }

    /** The content of the pop-up shown last. */
    public static ViewGroup popup() {
        // Reads the pop-up the application shadow recorded last, so this must run after the click
        // that shows it.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps option {@code option} in the grid of the pop-up opened by {@code tab}. */
    public static void pickInGrid(View tab, int option) {
        tab.performClick();
        GridView grid = popup().findViewById(R.id.expand_tab_popview1_gridView);
        // Clicks a freshly built option view, so only a click listener that the adapter sets in
        // getView reacts. An item click listener on the grid is not reached this way.
        grid.getAdapter().getView(option, null, grid).performClick();
    }

    /** A fragment of that class anywhere under the manager. */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            // Searches depth-first: a match at this level wins, otherwise the search continues in
            // an added fragment's child manager. Fragments that are not added are not searched.
            T found = cls.isInstance(f) ? cls.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void touch(View v, int action, long down, long at) {
        // Touches the centre computed from the view's laid-out size, so a view that was never
        // measured is touched at 0,0. down is the gesture's start time and at is the time of this
        // event.
        MotionEvent e = MotionEvent.obtain(down, at, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the middle of the view held {@code holdMillis} (long enough: a long press). */
    public static void tap(View v, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t);
        // Moving the looper clock between the down and up events lets the long-press timeout
        // elapse when holdMillis exceeds it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        touch(v, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis());
        // The extra 400 ms lets the click the view posts after the up event run before the caller
        // checks its effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The text of the latest toast (the app's ToastView puts it in its own layout), or "". */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    /** Each row: the field typed first (0: none) and its text, then the message a tap on the button must show. */
    public static void refusals(Activity a, int button, Object[][] rows) {
        for (Object[] row : rows) {
            // A row with 0 leaves every field as the earlier rows left it, so rows build on each
            // other; for example, a first row {0, null, msg} checks the message for the empty
            // form.
            if ((int) row[0] != 0) type(a, (int) row[0], (String) row[1]);
            a.findViewById(button).performClick();
            // Compares with the latest toast, so every tap must show a new one or the previous
            // message is read again.
            assertEquals(row[2], toast());
        }
    }

    /** Taps the button and gives the record the server then stored in that list. */
    public static Map<String, String> sent(View button, Supplier<List<Map<String, String>>> stored) {
        // Counts the records before the tap and then returns the one at index before, which is the
        // first record added when the list grows at its end.
        int before = stored.get().size();
        button.performClick();
        AppTestSupport.waitFor("the stored record", () -> stored.get().size() > before);
        return stored.get().get(before);
    }

    /** Clicks the left (confirm) button of the app's latest dialog. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_left).performClick();
    }

    /** The stand-in server's user with this value under this key, or null. */
    public static Map<String, Object> user(String key, String value) {
        for (Map<String, Object> u : AppTestSupport.server().users()) {
            // Calling equals on value means a user without that key never matches; a null value
            // throws.
            if (value.equals(u.get(key))) {
                return u;
            }
        }
        return null;
    }

    /** Asks for an SMS code with the screen's button and returns the new code the server made. */
    public static String requestCode(Activity a, String phone) {
        StubServer server = AppTestSupport.server();
        // Keeps the previous code so the wait ends only when a different, non-null code appears.
        String before = server.smsCode(phone);
        a.findViewById(R.id.btn_regain_code).performClick();
        AppTestSupport.waitFor("sms code", () -> server.smsCode(phone) != null && !server.smsCode(phone).equals(before));
        return server.smsCode(phone);
    }

    /** Logs in on the login screen's password tab and waits until it closes. */
    public static void login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switches to the password tab first, because text_phone and text_password are the fields
        // used there.
        a.findViewById(R.id.tv_login_by_pwd).performClick();
        type(a, R.id.text_phone, phone);
        type(a, R.id.text_password, password);
        a.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", a::isFinishing);
    }

    /** Logs in with an SMS code on the login screen (an unknown phone becomes a new user without a password); gives the user's id. */
    public static String smsLogin(String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_login_by_code).performClick();
        type(a, R.id.text_phone1, phone);
        // Calls requestCode before typing, because the code exists only after the server makes it.
        type(a, R.id.text_code, requestCode(a, phone));
        a.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", a::isFinishing);
        // Reads the id through the finished screen's context, so it is the id saved by the login
        // that just completed.
        return LoginUtil.getUserId(a);
    }

    /** A city as the city list hands it on. */
    public static City city(String id, String name, String provinceId, String provinceName) {
        City c = new City();
        c.setCity_id(id);
        c.setCity_name(name);
        c.setProvince_id(provinceId);
        c.setProvince_name(provinceName);
        return c;
    }

    /** What the city list stores when the user picks a city on the home screen. */
    public static void storeCity(String id, String name, String provinceId, String provinceName) {
        // Writes straight into LocationSPUtil, so screens built afterwards see this city as chosen
        // without going through the picker.
        LocationSPUtil.saveSelectCity(RuntimeEnvironment.getApplication(), city(id, name, provinceId, provinceName));
    }

    /** The location label has opened the city list: tap the city there and hand its result back. */
    public static void pickCity(Activity from, String cityName) {
        // Takes the very next started intent, so nothing else may have been started since the tap
        // on the location label.
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(SelectLocationActivity.class.getName(), open.getComponent().getClassName());
        SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.listview_all_city);
        // The loop below skips rows 0 and 1, so the list counts as loaded once it has more than
        // two rows.
        AppTestSupport.waitFor("city list", () -> list.getAdapter().getCount() > 2);
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_item_city_listview_name);
            if (cityName.contentEquals(row.getText())) {
                // The click on the matching row should finish the picker with its result, which
                // the assertion after the loop checks.
                row.performClick();
            }
        }
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the calling screen, as the framework
        // would on return.
        shadowOf(from).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Runs the start-up screen until it has saved the filter types, columns and icons the other screens read. */
    public static void startUp() {
        // Starts the server first so the start-up screen's requests are answered.
        AppTestSupport.server();
        Activity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // Each of these values is written when a start-up request answers. Waiting for all six
        // keeps later tests from reading a half-filled cache.
        AppTestSupport.waitFor("start-up caches", () -> TypeSPUtils.getSubjectType(start) != null && TypeSPUtils.getPhotoType(start) != null
                && !SPUtilColumn.getGuiIcon(start).isEmpty() && !SPUtilColumn.getBaiKeIcon(start).isEmpty()
                && !SPUtilColumn.getGuiColumn(start).isEmpty() && !SPUtilColumn.getBaiKeColumn(start).isEmpty());
    }
}
