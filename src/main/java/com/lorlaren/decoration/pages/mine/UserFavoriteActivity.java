/*
 * Hosts the user's favourites in two tabs, saved cases and saved photos, each a fragment in a
 * ScrollableViewPager linked to a TabLayout. The header's right text button toggles edit mode on
 * whichever page is current. While editing, setScanScroll is switched off and the tabs are hidden,
 * and both are restored when editing ends. Favourite-change events from EventBus, received between
 * onCreate and onDestroy, run the same toggle.
 */
package com.lorlaren.decoration.pages.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.widget.HeadView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.event.CaseFavChangedEvent;
import com.lorlaren.decoration.event.PhotoFavChangedEvent;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.view.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserFavoriteActivity extends BaseDecorationActivity {

    private HeadView headView;
    private TextView editButton;
    private ScrollableViewPager pager;
    private TabLayout tabLayout;
    /**
     * Index 0 holds the case fragment and index 1 the photo fragment; both toggleEditMode and the
     * adapter rely on that order.
     */
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favorite);
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
        headView.setTitle(getString(R.string.text_user_favorite));
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right text view serves as the edit button; toggleEditMode switches its label between
        // edit and cancel.
        editButton = headView.getRightOneTextView();
        editButton.setText("编辑");
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });
    }

    private void toggleEditMode() {
        // Does nothing before the pager has any child pages.
        if (null == pager || pager.getChildCount() <= 0) {
            return;
        }

        // The cast is chosen by position, matching the fragment order in fragments.
        if (pager.getCurrentItem() == 0) {
            Boolean isEditMode = ((UserFavoriteCaseFragment) fragments.get(pager.getCurrentItem()))
                    .isEditMode();
            ((UserFavoriteCaseFragment) fragments.get(pager.getCurrentItem())).setEditMode(!isEditMode);
            // isEditMode holds the state before the flip. False means editing just started, so
            // scrolling is switched off and the tabs are hidden; true means editing just ended, so
            // both are restored.
            if (!isEditMode) {
                editButton.setText("取消");
                pager.setScanScroll(false);
                tabLayout.setVisibility(View.GONE);
            } else {
                editButton.setText("编辑");
                pager.setScanScroll(true);
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else if (pager.getCurrentItem() == 1) {
            // Same flow for the photo page at index 1.
            Boolean isEditMode = ((UserFavoritePhotoFragment) fragments.get(pager.getCurrentItem()))
                    .isEditMode();
            ((UserFavoritePhotoFragment) fragments.get(pager.getCurrentItem())).setEditMode(!isEditMode);
            if (!isEditMode) {
                editButton.setText("取消");
                pager.setScanScroll(false);
                tabLayout.setVisibility(View.GONE);
            } else {
                editButton.setText("编辑");
                pager.setScanScroll(true);
                tabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        initHead();

        pager = (ScrollableViewPager) findViewById(R.id.pager);
        // Starts enabled; toggleEditMode switches it off only while editing.
        pager.setScanScroll(true);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dimen_1));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_theme));
        final List<String> titles = new ArrayList<>();
        titles.add("案例");
        titles.add("图库");
        fragments = new ArrayList<>();
        fragments.add(new UserFavoriteCaseFragment());
        fragments.add(new UserFavoritePhotoFragment());
        // After a recreation the pager shows the pages the fragment manager restored, not new ones.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof UserFavoriteCaseFragment) {
                fragments.set(0, restored);
            } else if (restored instanceof UserFavoritePhotoFragment) {
                fragments.set(1, restored);
            }
        }
        // A limit of 3 exceeds the two pages, so neither fragment is destroyed when switching
        // tabs, and each keeps its state.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances held in fragments, restored ones included, so the casts in
                // toggleEditMode act on the same objects the pager shows.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Tabs take their labels from getPageTitle, so titles must stay in the same order as
        // fragments.
        tabLayout.setupWithViewPager(pager);
        // Adds a vertical divider between tabs by configuring the TabLayout's child layouts.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(i);
            tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            tabStrip.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        }
    }
    @Override
    public String getPageId() {
        return null;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UserFavoriteActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUserCaseFavChanged(CaseFavChangedEvent event) {
        toggleEditMode();
    }

    @Subscribe
    public void onUserPhotoFavChanged(PhotoFavChangedEvent event) {
        toggleEditMode();
    }
}
