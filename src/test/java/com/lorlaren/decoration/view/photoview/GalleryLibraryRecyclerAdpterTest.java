/*
 * Checks that holding a press on a photo of GalleryLibraryRecyclerAdpter calls only onLongClick,
 * never onClick as well. The test builds an adapter over a single photo and shows it in a
 * two-column MyStaggeredGridLayoutManager grid set as the activity's content. It then drains the
 * main looper so the first item is bound, presses that item's photo view through FlowSupport.tap,
 * and compares the recorded calls.
 */
package com.lorlaren.decoration.view.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorlaren.decoration.FlowSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.ImageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryLibraryRecyclerAdpterTest {
    @Test
    public void aLongPressOnAPhotoIsNotAlsoATap() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageModel photo = new ImageModel();
        photo.setId("5025");
        photo.setImgurl_small("http://127.0.0.1/img/p_4x3.png");
        // The ArrayList constructor copies the one-element list into a mutable list; the photo
        // sits at position 0.
        GalleryLibraryRecyclerAdpter adapter = new GalleryLibraryRecyclerAdpter(a, new ArrayList<>(Collections.singletonList(photo)));
        List<String> calls = new ArrayList<>();
        adapter.setOnItemClickListener(new GalleryLibraryRecyclerAdpter.OnItemClickListener() {
            @Override
            public void onClick(int pos, View view) {
                // Each entry records its position, so the final check covers both which callback
                // ran and for which item.
                calls.add("tap " + pos);
            }

            @Override
            public void onLongClick(int pos, View view) {
                calls.add("long press " + pos);
            }
        });
        // the similar photos' grid as the photo page sets it up
        RecyclerView grid = new RecyclerView(a);
        grid.setLayoutManager(new MyStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        grid.setAdapter(adapter);
        a.setContentView(grid);
        // Drains the queued main-looper work so that the grid is laid out and its first item is
        // bound before getChildAt(0) is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The target is the photo view inside the first child, so the listener should receive
        // position 0.
        FlowSupport.tap(grid.getChildAt(0).findViewById(R.id.gallery_photo), 700);
        // A tap recorded alongside the long press, or in its place, makes this single-entry list
        // differ.
        assertEquals(Collections.singletonList("long press 0"), calls);
    }
}
