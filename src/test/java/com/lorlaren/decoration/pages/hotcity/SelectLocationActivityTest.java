/*
 * Drives the city picker end to end under Robolectric, against the server that
 * AppTestSupport.server() starts. The first test opens the picker from the home page's header. It
 * checks the sorted rows and the letter-bar jump, then picks a city and hands the result back to
 * MainActivity. It then checks that the home page and the company list reload for that city. The
 * second test opens the picker directly and checks when a pick is written to LocationSPUtil,
 * including the located-city row once a CityChoice event arrives.
 */
package com.lorlaren.decoration.pages.hotcity;

import static com.lorlaren.decoration.FlowSupport.city;
import static com.lorlaren.decoration.FlowSupport.storeCity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.City;
import com.lorlaren.decoration.event.CityChoice;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;
import com.lorlaren.decoration.utils.sputil.LocationSPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** City choice: the list by pinyin with its letter bar, hot and located cities, and a pick saved and reloaded. */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {
    /**
     * Application context, used for the LocationSPUtil and AppGuiSPUtil reads and writes that must
     * see the same preferences as the activities.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** What the list shows at a row: the city name, with its letter heading when visible. */
    private static String row(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate a fresh row, so any position can be
        // read without scrolling the ListView to it.
        View view = list.getAdapter().getView(position, null, list);
        TextView letter = (TextView) view.findViewById(R.id.tv_item_city_listview_letter);
        String name = ((TextView) view.findViewById(R.id.tv_item_city_listview_name)).getText().toString();
        // Only the first city under a letter shows its heading, so the second C city reads "重庆"
        // while the first reads "C:成都".
        return (letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "") + name;
    }

    /**
     * Starts the picker with the given intent and returns its city list once it is filled; the
     * activity is reached later through list.getContext().
     */
    private static ListView openList(Intent intent) {
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.listview_all_city);
        // Positions 0 and 1 always hold the located row and the hot-city grid, so a count above 2
        // means the city list has arrived.
        AppTestSupport.waitFor("city list", () -> list.getAdapter().getCount() > 2);
        return list;
    }

    @Test
    public void pickedCityIsSavedAndHomeAndListsReloadForIt() {
        AppTestSupport.server();
        storeCity("1", "北京", "1", "北京");
        AppGuiSPUtil.saveFinishDesign(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = (ViewPager) main.findViewById(R.id.viewPager);
        View home = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView();
        home.findViewById(R.id.base_head_left_text).performClick();
        // The picker was started for a result; this intent is kept so the same request can be
        // answered through receiveResult below.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;

        // the seeded cities, sorted by pinyin under their letters, after the located and hot rows
        ListView list = openList(picker);
        SelectLocationActivity select = (SelectLocationActivity) list.getContext();
        // 11 cities plus the located row at position 0 and the hot grid at position 1.
        assertEquals(11 + 2, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        assertEquals(Arrays.asList("B:北京", "C:成都", "重庆", "G:广州", "H:杭州", "N:南京", "S:上海", "深圳", "T:天津",
                "W:武汉", "X:西安"), rows);
        // the letter bar jumps to the letter's first city
        SideLetterBar bar = (SideLetterBar) select.findViewById(R.id.side_letter_bar);
        // The bar is treated as 28 equal slots, with two slots before 'A'. 'G' - 'A' is 6, so G is
        // slot 8, and the touch lands at 8.5/28 of the bar's height, the middle of that slot.
        float g = (2 + 'G' - 'A' + 0.5f) * bar.getHeight() / 28;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, g, 0));
        assertEquals("G", ((TextView) select.findViewById(R.id.tv_letter_overlay)).getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, g, 0));
        // Runs what the letter bar posted to the main looper, so the list has scrolled before its
        // position is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // 广州 is the fourth city row, and city rows start at position 2, so the jump lands on
        // position 5.
        assertEquals(5, list.getFirstVisiblePosition());

        AdapterView<?> hot = (AdapterView<?>) list.getAdapter().getView(1, null, list).findViewById(R.id.gridview_hot_city);
        assertEquals("全国", ((City) hot.getAdapter().getItem(0)).getCity_name());

        // a pick (天津, where no company is yet): saved, back to the home page, which and the lists reload for it
        list.getAdapter().getView(10, null, list).findViewById(R.id.tv_item_city_listview_name).performClick();
        Intent result = shadowOf(select).getResultIntent();
        assertTrue(select.isFinishing());
        assertEquals("3", result.getStringExtra("city_id"));
        assertEquals("天津", result.getStringExtra("cityName"));
        // The pick is written to preferences here, unlike in the plain-intent picker of the next
        // test.
        assertEquals("3", LocationSPUtil.getSelectCity(app).getCity_id());
        AdapterView<?> companies = (AdapterView<?>) home.findViewById(R.id.lv_company);
        // The company adapter is captured before the result is delivered; the reload is detected
        // by the adapter being replaced, not by its contents.
        Object before = companies.getAdapter();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
        assertEquals("天津", ((TextView) home.findViewById(R.id.base_head_left_text)).getText().toString());
        AppTestSupport.waitFor("Tianjin index", () -> companies.getAdapter() != before);
        ViewGroup sections = (ViewGroup) home.findViewById(R.id.ll_container);
        View last = sections.getChildAt(sections.getChildCount() - 1);
        // The company section must still be the last child of ll_container after the reload.
        assertEquals("the company section stays, last", "天津装修公司", ((TextView) last.findViewById(R.id.tv_company)).getText().toString());
        // With no companies for the city, position 0 of the new adapter is the empty view carrying
        // the city name.
        View empty = companies.getAdapter().getView(0, null, companies);
        assertEquals("很抱歉，暂时还没有天津的装修公司！", ((TextView) empty.findViewById(R.id.base_empty_title)).getText().toString());
        // The main pager's second page holds its own inner pager; that pager's first page shows
        // the company list's location.
        View companyList = ((FragmentPagerAdapter) ((ViewPager) ((FragmentPagerAdapter) pages.getAdapter()).getItem(1)
                .getView().findViewById(R.id.vpContainer)).getAdapter()).getItem(0).getView();
        assertEquals("天津", ((TextView) companyList.findViewById(R.id.tv_location)).getText().toString());
    }

    @Test
    public void aPickIsSavedOnlyWhenAskedAndTheLocatedCityToo() {
        AppTestSupport.server();
        // a picker opened by a list screen returns the city without saving it
        ListView list = openList(new Intent());
        // Position 2 is the first city row, 北京, with city and province id "1".
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_item_city_listview_name).performClick();
        Intent result = shadowOf((Activity) list.getContext()).getResultIntent();
        assertEquals("1", result.getStringExtra("city_id"));
        assertEquals("1", result.getStringExtra("province_id"));
        // Without the "save_city" extra, the picked city is returned in the result intent only;
        // the stored selection stays empty.
        assertNull(LocationSPUtil.getSelectCity(app).getCity_id());

        // the located row: a tap while locating does nothing; once located, the pick is saved like any other
        list = openList(new Intent().putExtra("save_city", true));
        SelectLocationActivity select = (SelectLocationActivity) list.getContext();
        // While locating has no result yet, tapping the located row must leave the picker open.
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_locate).performClick();
        assertTrue(!select.isFinishing());
        City located = city("6", "深圳", "5", "广东");
        CityChoice choice = new CityChoice(located);
        // A CityChoice counts as a located city only with the SUCCESS state; it is posted on the
        // default EventBus, where the picker listens.
        choice.setPosition(LocateState.SUCCESS);
        EventBus.getDefault().post(choice);
        // Lets the posted event reach the picker and its adapter refresh before row 0 is
        // re-inflated.
        AppTestSupport.settle(100);
        View locateRow = list.getAdapter().getView(0, null, list);
        assertEquals("深圳", ((TextView) locateRow.findViewById(R.id.tv_located_city)).getText().toString());
        locateRow.findViewById(R.id.layout_locate).performClick();
        result = shadowOf(select).getResultIntent();
        assertEquals("6", result.getStringExtra("city_id"));
        assertEquals("5", result.getStringExtra("province_id"));
        assertEquals("深圳", LocationSPUtil.getSelectCity(app).getCity_name());
        assertEquals("6", LocationSPUtil.getSelectCity(app).getCity_id());
    }
}
