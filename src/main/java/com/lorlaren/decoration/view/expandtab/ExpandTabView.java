/*
 * Builds a horizontal bar of filter tabs. Each tab is paired with a semi-transparent container
 * holding a PopOneGridView, and the selected tab's container is shown in one shared PopupWindow
 * below the bar. addItemToExpandTab fills mTabViewLists and mViewLists in step, so one index
 * addresses both a tab and its container, and the tab's tag stores that index. A tab click records
 * mSelectPosition and calls expandPopView, which builds the popup on first use and toggles it. A
 * popup dismissal runs onCollapsePopView through the dismiss listener, turning the selected tab's
 * arrow back down, and grid choices call back into setToggleButtonText to relabel the tab.
 */
package com.lorlaren.decoration.view.expandtab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.utils.JLog;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.TypeList;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选条件的选项栏
 */

public class ExpandTabView extends LinearLayout {

    /**
     * Popup containers, one per tab, in the order the tabs were added; element i is shown when tab
     * i is selected.
     */
    private ArrayList<RelativeLayout> mViewLists = new ArrayList<>();
    /**
     * Toggle layouts; the casts in this class expect child 0 to be the label TextView and child 1
     * the arrow ImageView.
     */
    private ArrayList<RelativeLayout> mTabViewLists = new ArrayList<>();
    /**
     * Screen size, read once in the constructor; it is used only when the shared popup is first
     * created.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private Context mContext;
    /**
     * Tab view last clicked; the click handler compares against it to tell a repeat click from a
     * switch to another tab.
     */
    View mSelectedView;
    View mBeforeView;
    /**
     * Index into both lists for the current tab; the text and arrow methods that take no index act
     * on this tab.
     */
    private int mSelectPosition;
    /**
     * Last tab index handed out; it starts at -1 so the first tab added gets tag 0, which matches
     * its position in both lists.
     */
    private int mTabPostion = -1;
    private PopupWindow mPopupWindow;


    public ExpandTabView(Context context) {
        this(context, null);
    }


    public ExpandTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ExpandTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The context is cast to Activity, so building this view with any other context throws a
        // ClassCastException.
        mDisplayWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        mDisplayHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * 添加选项
     */
    public void addItemToExpandTab(final String selectText, List<TypeList> list, int itemLayoutId, PopOneGridView.OnSelectListener listener) {

        //filter bar
        RelativeLayout mToggleLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.expand_tab_toggle_button, this, false);
        TextView tvChooseText = (TextView) mToggleLayout.findViewById(R.id.tv_choose_text);
        tvChooseText.setText(selectText);
        // The original label is kept in the tag so passing "全部" to setToggleButtonText can restore
        // it after a choice has overwritten the text.
        tvChooseText.setTag(selectText);
        mTabPostion++;
        mToggleLayout.setTag(mTabPostion);
        mToggleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the user switches to another tab while a popup exists, this dismisses the
                // popup and turns the old tab's arrow down. mSelectPosition still points at the
                // old tab here because it is updated only below. Closing the popup first lets
                // expandPopView show the new tab's container instead of toggling the popup off.
                if (!view.equals(mSelectedView) && mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    ImageView img = (ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1);
                    img.setImageResource(R.mipmap.ic_down_jiantou);
                }
                //当前所点击的tab
                mSelectedView = view;
                //position
                mSelectPosition = (int) mSelectedView.getTag();
                //展开区域
                expandPopView();
            }
        });
        addView(mToggleLayout);
        mTabViewLists.add(mToggleLayout);
        //container 1
        RelativeLayout mPopContainer = new RelativeLayout(mContext);
        mPopContainer.setBackgroundColor(Color.parseColor("#b0000000"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        //listview 1
        PopOneGridView popOneGridView = new PopOneGridView(mContext, itemLayoutId);
        popOneGridView.setCallBackAndData(list, this, listener);
        mPopContainer.addView(popOneGridView, layoutParams);
        // A click on the backdrop that the grid does not consume collapses the popup.
        mPopContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCollapsePopView();
            }
        });
        // Added last so its index in mViewLists equals the tab's tag set above.
        mViewLists.add(mPopContainer);

    }

    /**
     * Replaces the data of the grid at position, passes 0 to its adapter selection and restores
     * the tab's original label; position must be an index already added, or get throws.
     */
    public void notifyDataChange(int position, List<TypeList> list) {
        ((PopOneGridView) mViewLists.get(position).getChildAt(0)).setListData(list);
        ((PopOneGridView) mViewLists.get(position).getChildAt(0)).resetView();
        setToggleButtonText("全部", position);
    }

    /**
     * Resets the grid selection and restores the label of every tab except the one at index.
     */
    public void resetViewOther(int index) {
        for (int i = 0; i < mViewLists.size(); i++) {
            if (index != i) {
                ((PopOneGridView) mViewLists.get(i).getChildAt(0)).resetView();
                setToggleButtonTextReset(i);
            }
        }
    }

    public void setCurrentItem(int position, int itemPosition) {
        // Set before setSelectStatus because that call collapses and relabels through
        // setToggleButtonText(String), which reads mSelectPosition.
        mSelectPosition = position;
        ((PopOneGridView) mViewLists.get(position).getChildAt(0)).setSelectStatus(itemPosition);
    }


    /**
     * Wraps the caller's listener so that a choice first resets every grid whose index is not 3
     * and restores those tabs' labels, and only then forwards the item; an exception during a
     * reset is logged and the loop moves on to the next container.
     */
    public void addSectionItemToExpandTab(String selectText, List<TypeList> list, int itemLayoutId, final PopOneGridView.OnSelectListener onSelectListener) {
        addItemToExpandTab(selectText, list, itemLayoutId, new PopOneGridView.OnSelectListener() {
            @Override
            public void getValue(TypeList item, int position) {
                for (ViewGroup v : mViewLists) {
                    try {
                        if (mViewLists.indexOf(v) != 3) {
                            ((PopOneGridView) v.getChildAt(0)).resetView();
                            setToggleButtonText("全部", mViewLists.indexOf(v));

                        }
                    } catch (Exception e) {
                        JLog.e("addITemsToExpandTab", e.toString());
                    }

                }
                onSelectListener.getValue(item, position);
            }

            @Override
            public void onPopShow() {
                onSelectListener.onPopShow();
            }
        });
    }

    /**
     * Counterpart of addSectionItemToExpandTab: a choice here resets only the grid at index 3 and
     * its label before forwarding, and with fewer than four tabs the loop changes nothing.
     */
    public void addOtherItemToExpandTab(String selectText, List<TypeList> list, int itemLayoutId, final PopOneGridView.OnSelectListener onSelectListener) {
        addItemToExpandTab(selectText, list, itemLayoutId, new PopOneGridView.OnSelectListener() {
            @Override
            public void getValue(TypeList item, int position) {
                for (ViewGroup v : mViewLists) {
                    try {
                        if (mViewLists.indexOf(v) == 3) {
                            ((PopOneGridView) v.getChildAt(0)).resetView();
                            setToggleButtonText("全部", mViewLists.indexOf(v));

                        }
                    } catch (Exception e) {
                        JLog.e("addITemsToExpandTab", e.toString());
                    }

                }
                onSelectListener.getValue(item, position);
            }

            @Override
            public void onPopShow() {
                onSelectListener.onPopShow();
            }
        });
    }

    /**
     * Called only from a tab click, after mSelectedView and mSelectPosition have been updated.
     */
    private void expandPopView() {
        // The popup is created once, with the first selected container and a height fixed at that
        // moment; later tabs reuse it, and showPopView swaps in their content.
        if (mPopupWindow == null) {
            //列表部分的高度
            int[] mLocation = new int[2];
            mTabViewLists.get(mSelectPosition).getLocationOnScreen(mLocation);
            // Height left below the tab: display height, minus the tab's top on screen, minus its
            // bottom within this bar, minus dimen_50. For example, 1920 - 300 - 120 - 150 gives
            // 1350 pixels.
            int mHeight = mDisplayHeight - mLocation[1] - mTabViewLists.get(mSelectPosition).getBottom() - getResources().getDimensionPixelSize(R.dimen.dimen_50);

            mPopupWindow = new PopupWindow(mViewLists.get(mSelectPosition), mDisplayWidth, mHeight);
            // On older Android versions, closing the popup by an outside touch needs a background
            // drawable, so an empty BitmapDrawable is set alongside setOutsideTouchable.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(false);
            // Sends each dismissal, including one caused by an outside touch, through
            // onCollapsePopView so the selected tab's arrow is turned down.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onCollapsePopView();
                }
            });
        }

        // A second click on the open tab closes it, while a click on another tab finds the popup
        // already dismissed by the click handler and opens it.
        if (mTabViewLists.get(mSelectPosition).equals(mSelectedView)) {

            if (!mPopupWindow.isShowing()) {
                showPopView();
            } else {
                onCollapsePopView();

            }
        } else {
            onCollapsePopView();

        }
    }


    /**
     * Returns true only when this call dismissed a showing popup, so callers can tell whether
     * anything was closed; the arrow is reset even when nothing was showing.
     */
    public boolean onCollapsePopView() {
        boolean isHide = false;
        if (mTabViewLists != null && mTabViewLists.size() > 0) {
            ImageView img = (ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1);
            img.setImageResource(R.mipmap.ic_down_jiantou);
        }

        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            isHide = true;
        }
        return isHide;
    }


    /**
     * Expects the popup to exist, so it must run after expandPopView has created it; calling it
     * earlier throws a NullPointerException on mPopupWindow.
     */
    public void showPopView() {
        // Swaps in the selected tab's container, because the single popup was created with
        // whichever container was chosen first.
        if (mPopupWindow.getContentView() != mViewLists.get(mSelectPosition)) {
            mPopupWindow.setContentView(mViewLists.get(mSelectPosition));
        }
        ImageView img = (ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1);
        img.setImageResource(R.mipmap.ic_up_jiantou);
        // Anchored to the whole bar with zero offsets, so the popup opens directly beneath the bar
        // at full display width.
        mPopupWindow.showAsDropDown(this, 0, 0);
        // Notifies the grid's listener only when the container's first child is a PopOneGridView,
        // which is where addItemToExpandTab places it.
        View childView = mViewLists.get(mSelectPosition).getChildCount() > 0 ? (mViewLists.get(mSelectPosition).getChildAt(0) instanceof PopOneGridView ? mViewLists.get(mSelectPosition).getChildAt(0) : null) : null;
        if (childView != null) {
            PopOneGridView popOneGridView = (PopOneGridView) childView;
            if (popOneGridView.getOnSelectListener() != null)
                popOneGridView.getOnSelectListener().onPopShow();
        }
    }

    /**
     * Relabels the current tab: "全部" restores the tag label in color_text_middle, and any other
     * text is shown as given in color_tab_text; the arrow is turned down in both cases.
     */
    public void setToggleButtonText(String result) {
        TextView v = (TextView) mTabViewLists.get(mSelectPosition).getChildAt(0);

        if (mTabViewLists != null) {
            ImageView img = (ImageView) mTabViewLists.get(mSelectPosition).getChildAt(1);
            img.clearAnimation();
            img.setImageResource(R.mipmap.ic_down_jiantou);

        }
        if ("全部".equals(result)) {
            v.setText((String) v.getTag());
            v.setTextColor(getResources().getColor(R.color.color_text_middle));
        } else {
            v.setTextColor(getResources().getColor(R.color.color_tab_text));
            v.setText(result);

        }
    }


    /**
     * Same as the one-argument form, but it acts on the tab at index instead of mSelectPosition.
     */
    public void setToggleButtonText(String result, int index) {
        TextView v = (TextView) mTabViewLists.get(index).getChildAt(0);

        if (mTabViewLists != null) {
            ImageView img = (ImageView) mTabViewLists.get(index).getChildAt(1);
            img.clearAnimation();
            img.setImageResource(R.mipmap.ic_down_jiantou);

        }
        if ("全部".equals(result)) {
            v.setText((String) v.getTag());
            v.setTextColor(getResources().getColor(R.color.color_text_middle));
        } else {
            v.setTextColor(getResources().getColor(R.color.color_tab_text));
            v.setText(result);

        }
    }

    /**
     * Restores the original label and color_text_middle whatever was shown before, and turns the
     * arrow down.
     */
    public void setToggleButtonTextReset(int index) {
        TextView v = (TextView) mTabViewLists.get(index).getChildAt(0);

        if (mTabViewLists != null) {
            ImageView img = (ImageView) mTabViewLists.get(index).getChildAt(1);
            img.clearAnimation();
            img.setImageResource(R.mipmap.ic_down_jiantou);

        }
        v.setText((String) v.getTag());
        v.setTextColor(getResources().getColor(R.color.color_text_middle));
    }

}
