/*
 * Hosts three list pages in a ViewPager: companies, designers and buildings. A section button
 * above it is kept in step both ways: choosing a section moves the pager, and each page change
 * selects the matching section.
 */
package com.lorlaren.decoration.pages.decoration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raltetor.base.common.widget.SectionButton;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;

import java.util.ArrayList;

public class DecorationFragment extends AppBaseFragment {
    private SectionButton sectionButton;
    private ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_decoration;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null, and this same null is what onPageEnd receives when the page is hidden.
     */
    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
        if (isVisibleToUser) {
            AnalyzeAgent.getInstance().onPageStart();
        } else {
            AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
        }
    }

    @Override
    protected void initView(View rootView) {
        sectionButton = (SectionButton) rootView.findViewById(R.id.section_button);
        ArrayList<String> items = new ArrayList<>();
        items.add("装修公司");
        items.add("设计师");
        items.add("装修楼盘");
        sectionButton.setItems(items);
        // viewPager is assigned a few lines below. This listener only runs on a later tap, by
        // which time the field is set.
        sectionButton.setOnItemClickListener(new SectionButton.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.vpContainer);
        // A limit of 3 with only three pages keeps every child fragment alive while the pager
        // exists.
        viewPager.setOffscreenPageLimit(3);
        // The fragments are created once per initView call and returned by getItem by index. Their
        // order matches the section labels.
        final Fragment[] fragments = new Fragment[]{new CompanyListFragment(), new DesignerListFragment(), new ListBuildingFragment()};
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                sectionButton.setSelectedItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void showPage(int pageNum) {
        // Does nothing before initView has set the pager, and ignores any index of 3 or more.
        if (viewPager != null && pageNum < 3) {
            viewPager.setCurrentItem(pageNum);
        }
    }
}
