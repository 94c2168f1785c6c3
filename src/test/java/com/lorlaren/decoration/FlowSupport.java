package com.lorlaren.decoration;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.decoration.pages.adapter.BaseItemAdapter;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.utils.LoginUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the flow tests do as a user: read rows, pull lists, tap, pick in pop-ups, log in. */
public final class FlowSupport {
    private FlowSupport() {
    }

    /** The next activity of that class the screen started (others started meanwhile are skipped). */
    public static Intent started(Activity from, Class<?> cls) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** A row as the list would show it. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    public static View item(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static int size(ListView list) {
        return ((BaseItemAdapter<?>) list.getAdapter()).getDataSize();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of each data row's view {@code id}. */
    public static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < size(list); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    /** The user's pull on a list: only possible in a direction the layout allows at the moment. */
    public static boolean pull(SwipyRefreshLayout swipe, SwipyRefreshLayoutDirection direction) throws Exception {
        SwipyRefreshLayoutDirection allowed = swipe.getDirection();
        if (allowed != SwipyRefreshLayoutDirection.BOTH && allowed != direction) {
            return false;
        }
        Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh(direction);
        return true;
    }

    /** The content of the pop-up shown last. */
    public static ViewGroup popup() {
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps option {@code option} in the grid of the pop-up opened by {@code tab}. */
    public static void pickInGrid(View tab, int option) {
        tab.performClick();
        GridView grid = popup().findViewById(R.id.expand_tab_popview1_gridView);
        grid.getAdapter().getView(option, null, grid).performClick();
    }

    /** A fragment of that class anywhere under the manager. */
    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            T found = cls.isInstance(f) ? cls.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void touch(View v, int action, long down, long at) {
        MotionEvent e = MotionEvent.obtain(down, at, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the middle of the view held {@code holdMillis} (long enough: a long press). */
    public static void tap(View v, long holdMillis) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, t, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        touch(v, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    public static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
    }

    /** Logs a new user in through the login screen with the SMS code; gives the user's id. */
    public static String login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_by_code).performClick();
        ((EditText) login.findViewById(R.id.text_phone1)).setText(phone);
        login.findViewById(R.id.btn_regain_code).performClick();
        AppTestSupport.waitFor("sms code", () -> AppTestSupport.server().smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.text_code)).setText(AppTestSupport.server().smsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", () -> LoginUtil.isUserLogin(login));
        return LoginUtil.getUserId(login);
    }
}
