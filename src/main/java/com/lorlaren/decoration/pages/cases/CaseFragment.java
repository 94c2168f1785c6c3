/*
 * Shows two child list fragments in a ViewPager and keeps a SectionButton in step with it: tapping
 * a section moves the pager, and swiping the pager moves the section highlight. Both widgets use
 * the same positions, so section item i matches fragments entry i. When visibility changes, the
 * analytics agent gets a page start or a page end, and the end is reported with a null page id.
 * selectTab lets outside code switch pages once initView has run.
 */
package com.lorlaren.decoration.pages.cases;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltetor.base.common.widget.SectionButton;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;
import com.lorlaren.decoration.pages.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CaseFragment extends AppBaseFragment {

    private ViewPager viewPager;
    private FragmentListAdapter adapter;
    /**
     * The order in this list must match the section labels added in initView, because both widgets
     * pass positions straight to each other.
     */
    private List<Fragment> fragments;
    private SectionButton sectionButton;

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_case;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokedByActivity) {
        super.onVisibleToUserChanged(isVisibleToUser, invokedByActivity);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            // getPageId returns null here, so the page end is reported with a null id and no event
            // map.
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected void initView(View rootView) {

        sectionButton = (SectionButton) rootView.findViewById(R.id.section_button);
        ArrayList<String> items = new ArrayList<>();
        items.add("案例");
        items.add("图库");
        sectionButton.setItems(items);
        // The position from the section button goes straight to the pager. The listener reads
        // viewPager only on a click, after the field is assigned further down.
        sectionButton.setOnItemClickListener(new SectionButton.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // This is assigned after the section listener is created, which works because that
        // listener reads the field only when it runs.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        fragments = new ArrayList<>();
        fragments.add(new ListCaseFragment());
        fragments.add(new ListGalleryFragment());
        // The child fragment manager is used because the pages are nested inside this fragment,
        // not in the activity.
        adapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This keeps the section highlight matched to pages the user reaches by swiping.
                sectionButton.setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initData() {
        super.initData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void selectTab(int index) {
        // A call before initView finds viewPager null and does nothing. An index at or above the
        // fragment count (two) is also ignored.
        if (viewPager != null && index < fragments.size()) {
            viewPager.setCurrentItem(index);
        }
    }
}
