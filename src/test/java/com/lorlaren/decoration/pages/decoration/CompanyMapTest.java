/*
 * Checks the two map screens reached from a certified company: the company map opened from the
 * header address, and the store map opened from a store row. On the store map, a picker switches
 * between all stores and one. Helpers read the BaiduMap from map_shops, tap a marker and read its
 * info window, and wait for the device location the maps report. The last test holds a lock on the
 * stub server's backend, so the store screen and its picker open before any store list is
 * answered.
 */
package com.lorlaren.decoration.pages.decoration;

import static com.lorlaren.decoration.FlowSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.stubserver.StubServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The company's map (header address) and the store map (a store row), with the device's fix and marker taps. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMapTest {
    static BaiduMap map(android.app.Activity a) {
        return ((MapView) a.findViewById(R.id.map_shops)).getMap();
    }

    /** Taps the marker and gives the text of the info window shown over the map. */
    static String tapMarker(android.app.Activity a, Marker marker) {
        map(a).clickMarker(marker);
        MapView view = a.findViewById(R.id.map_shops);
        // Reads the MapView's last child, where the shown info window is expected as a TextView
        // holding name and address on two lines.
        return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    static void waitForFix(BaiduMap map) {
        // Polls until the map has location data, then requires the same latitude and longitude in
        // every test, compared within 1e-6 degrees.
        AppTestSupport.waitFor("the device's fix", () -> map.getLocationData() != null);
        assertEquals(39.915119, map.getLocationData().latitude, 1e-6);
        assertEquals(116.403963, map.getLocationData().longitude, 1e-6);
    }

    @Test
    public void companyMapFromTheHeader() {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        CompanyDetailActivity detail = CompanyDetailActivityTest.openCertified("1");
        shadowOf(app).clearNextStartedActivities();
        detail.findViewById(R.id.tv_compnay_location).performClick();
        // The intent the header tap started is replayed to build the map activity, so its extras
        // are exactly those the detail page put in.
        CompanyLocationActivity a = Robolectric.buildActivity(CompanyLocationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("安居装饰", text(a.getWindow().getDecorView(), R.id.base_head_title));
        BaiduMap map = map(a);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(39.9087, marker.getPosition().latitude, 1e-6);
        assertEquals(116.4605, marker.getPosition().longitude, 1e-6);
        waitForFix(map);
        // The camera is centred on the company's marker at 39.9087, not on the device location at
        // 39.915119.
        assertEquals(39.9087, map.getMapStatus().target.latitude, 1e-6);
        assertEquals("安居装饰\n朝阳区建国路88号", tapMarker(a, marker));
    }

    @Test
    public void storeMapFromAStoreRowAndItsPicker() {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        CompanyDetailActivity detail = CompanyDetailActivityTest.openCertified("1");
        ListView rows = CompanyDetailActivityTest.tab(detail, 3).findViewById(R.id.lv_shops);
        AppTestSupport.waitFor("the stores", () -> rows.getAdapter().getCount() == 2);
        shadowOf(app).clearNextStartedActivities();
        // A null view with position and id 1 taps the second store row.
        rows.performItemClick(null, 1, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("company_id"));
        CompanyShopLocationActivity a = Robolectric.buildActivity(CompanyShopLocationActivity.class, open).setup().get();
        BaiduMap map = map(a);
        assertEquals("望京店", text(a.getWindow().getDecorView(), R.id.et_search_content));
        assertEquals(1, map.getMarkers().size());
        waitForFix(map);
        // The camera target is the opened store's latitude, 39.9965, again not the device
        // location.
        assertEquals(39.9965, map.getMapStatus().target.latitude, 1e-6);

        a.findViewById(R.id.iv_search).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView picker = (ListView) popup.getContentView();
        // The picker holds 全部 at position 0 followed by the two stores, so choosing 0 shows both
        // markers and choosing 1 narrows to 国贸店 and moves the camera to its point.
        assertEquals(3, picker.getAdapter().getCount());
        assertEquals("国贸店", ((TextView) picker.getAdapter().getView(1, null, picker)).getText().toString());
        picker.performItemClick(null, 0, 0);
        assertEquals("全部", text(a.getWindow().getDecorView(), R.id.et_search_content));
        assertEquals(2, map.getMarkers().size());

        // The test relies on the reopened popup showing the same list view it already holds as
        // picker.
        a.findViewById(R.id.iv_search).performClick();
        picker.performItemClick(null, 1, 1);
        assertEquals(1, map.getMarkers().size());
        AppTestSupport.settle(100);
        assertEquals(39.9087, map.getMapStatus().target.latitude, 1e-6);
        assertEquals("国贸店\n朝阳区建国路88号", tapMarker(a, map.getMarkers().get(0)));
    }

    @Test
    public void storeWithoutCoordinatesAndAPickerOpenedBeforeTheStoresArrive() throws Exception {
        // The private api field is read by reflection only to get the object whose monitor is held
        // below.
        Field backend = StubServer.class.getDeclaredField("api");
        backend.setAccessible(true);
        // The store in the intent has an id and name but no coordinates, so the test expects no
        // marker and only the name in the search field.
        Intent open = new Intent().putExtra("company_id", "1").putExtra("store_obj", "{\"id\":\"13\",\"name\":\"新店\"}");
        CompanyShopLocationActivity a;
        synchronized (backend.get(AppTestSupport.server())) { // the server answers nothing meanwhile
            a = Robolectric.buildActivity(CompanyShopLocationActivity.class, open).setup().get();
            a.findViewById(R.id.iv_search).performClick();
        }
        assertEquals("新店", text(a.getWindow().getDecorView(), R.id.et_search_content));
        assertEquals(0, map(a).getMarkers().size());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Once the lock is released, the stores arrive, and the picker opened earlier must fill to
        // three entries.
        AppTestSupport.waitFor("the stores", () -> ((ListView) popup.getContentView()).getAdapter().getCount() == 3);
        View picker = a.findViewById(R.id.iv_search);
        // After two more taps the picker must be showing and sized for its entries, with a height
        // above 0.
        picker.performClick();
        picker.performClick();
        assertTrue(popup.isShowing());
        assertTrue(popup.getHeight() > 0);
    }
}
