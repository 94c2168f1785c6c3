/*
 * A banner that shows a list of items in an inner ViewPager. With more than one item, it fakes
 * endless looping by giving the adapter LOOP times as many positions and starting in the middle. A
 * page listener keeps the dot indicator in step and silently recentres the pager when it drifts
 * near either end. Auto-turning is a self-rescheduling Runnable that pauses while a finger is down
 * and while the view is detached.
 */
package com.raltetor.base.common.pages.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltetor.base.common.pages.banner.holder.CBViewHolderCreator;
import com.raltetor.base.common.pages.banner.holder.Holder;
import com.raltetor.base.common.pages.banner.listener.OnItemClickListener;
import com.raltetor.base.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环、自动翻页的广告栏：ViewPager + 底部小圆点指示器
 */
public class ConvenientBanner<T> extends RelativeLayout {
    // 循环时的页数为真实页数的LOOP倍，从中间开始
    private static final int LOOP = 1000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    /**
     * The banner's own copy of the pages; setPages clears and refills it, so later changes to the
     * caller's list are not seen.
     */
    private final List<T> datas = new ArrayList<>();
    private CBViewHolderCreator holderCreator;
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    private long autoTurningTime;
    private boolean turning;

    /**
     * Reschedules itself on every run, even with a single page where it only waits; it stops only
     * through removeCallbacks.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (datas.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            postDelayed(this, autoTurningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = DensityUtil.dp2px(context, 8);
        addView(indicatorLayout, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int size = datas.size();
                int current = viewPager.getCurrentItem();
                // 接近两端时无动画跳回中间的等价位置
                if (state == ViewPager.SCROLL_STATE_IDLE && size > 1
                        && (current < size || current >= size * LOOP - size)) {
                    // Example with 3 pages: idle at 2 jumps to 1500 + 2 = 1502, and idle at 2998
                    // jumps to 1500 + 1 = 1501. The real page stays the same, so the jump is
                    // invisible.
                    viewPager.setCurrentItem(size * (LOOP / 2) + current % size, false);
                }
            }
        });
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        this.autoTurningTime = autoTurningTime;
        turning = true;
        // Removing the task first keeps two copies from being queued. When the view is not
        // attached, onAttachedToWindow posts the task instead.
        removeCallbacks(turnTask);
        if (isAttachedToWindow()) {
            postDelayed(turnTask, autoTurningTime);
        }
        return this;
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        if (this.datas.size() > 1) {
            // Starts at size * 500, a multiple of size, so the first page shown is real position 0
            // with about 500 rounds of room on either side.
            viewPager.setCurrentItem(this.datas.size() * (LOOP / 2), false);
        }
        buildIndicator();
        return this;
    }

    /**
     * @param page_indicatorId {未选中, 选中} 的图片资源
     */
    public ConvenientBanner setPageIndicator(int[] page_indicatorId) {
        indicatorIds = page_indicatorId;
        buildIndicator();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        // No dots are built for a single page, or without both an unselected and a selected image.
        if (indicatorIds == null || indicatorIds.length < 2 || datas.size() < 2) {
            return;
        }
        int margin = DensityUtil.dp2px(getContext(), 4);
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            indicatorLayout.addView(dot, lp);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        int count = indicatorLayout.getChildCount();
        if (count == 0 || datas.isEmpty()) {
            return;
        }
        // Maps the virtual pager position to a real index, e.g. 1502 % 3 = 2.
        int current = viewPager.getCurrentItem() % datas.size();
        for (int i = 0; i < count; i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pauses on touch so the page does not move under the finger; on release, turning
            // restarts with a full delay.
            removeCallbacks(turnTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, autoTurningTime);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, autoTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The task is removed before detaching so it does not keep running for a detached view.
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A single item, or none, is not looped, so the count equals the data size.
            return datas.size() > 1 ? datas.size() * LOOP : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = position % datas.size();
            // A new holder and view are created for every instantiated position; nothing is
            // reused.
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, datas.get(realPosition));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // realPosition is captured per page, so the listener receives the data
                        // index, not the pager position.
                        onItemClickListener.onItemClick(realPosition);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
