/*
 * A popup with two side-by-side lists for picking a second-level item: the left lists groups, and
 * the right lists the sub items of whichever group is shown. Tapping the left only changes which
 * group is shown. Tapping the right commits a selection through select, which redraws both lists
 * and calls back with the group and child. mShownGroup drives the right list's contents and the
 * left highlight. mSelectedGroup and mSelectedChild mark the committed pick, which is highlighted
 * only while its group is shown.
 */
package com.lorlaren.decoration.view.LinkageTab;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.TypeList;
import com.raltetor.base.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 两级栏目选择：左边一级栏目，右边所选一级栏目的 sub；点右边的项回调 getValue
 */
public class LinkagePopwindow extends PopupWindow {
    private final Context mContext;
    private final List<TypeList> mGroups;
    private final onSelectItem mCallback;
    private final ColumnAdapter mLeftAdapter = new ColumnAdapter(true);
    private final ColumnAdapter mRightAdapter = new ColumnAdapter(false);
    // 右边正在显示的一级栏目；已选中的一级/二级位置
    private int mShownGroup = 0;
    private int mSelectedGroup = -1;
    private int mSelectedChild = -1;

    public LinkagePopwindow(Context context, List<TypeList> groups, onSelectItem callback) {
        super(context);
        mContext = context;
        // Stored as is, not copied; a null list becomes empty, so every index check sees size 0.
        mGroups = groups == null ? new ArrayList<TypeList>() : groups;
        mCallback = callback;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(color(R.color.color_white));
        ListView left = newList(mLeftAdapter);
        left.setBackgroundColor(color(R.color.color_bg));
        left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Browsing only: there is no callback and the committed selection stays. Both
                // lists redraw because the right one now shows different children.
                mShownGroup = position;
                mLeftAdapter.notifyDataSetChanged();
                mRightAdapter.notifyDataSetChanged();
            }
        });
        ListView right = newList(mRightAdapter);
        right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes children(mShownGroup), the list the right column currently
                // shows, so it is always in range.
                select(mShownGroup, position, true);
            }
        });
        // Weights 1 and 2 give the groups a third of the width and the children two thirds.
        root.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(right, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(DensityUtil.dp2px(context, 300));
        setFocusable(true);
        setOutsideTouchable(true);
        // The background drawable goes with outside-touchable, because older Android versions do
        // not dismiss a PopupWindow on an outside touch without one.
        setBackgroundDrawable(new ColorDrawable(color(R.color.color_white)));
    }

    /** 按位置选中，只标出该项、不回调（标题由调用方自己设），越界时不做处理 */
    public void setCurrentItem(int groupIndex, int childIndex) {
        setCurrentItem(groupIndex, childIndex, false);
    }

    /**
     * Guards both indexes, so a group with no children can never be selected; it also moves the
     * shown group to the selection.
     */
    private void setCurrentItem(int groupIndex, int childIndex, boolean callBack) {
        if (groupIndex < 0 || groupIndex >= mGroups.size()
                || childIndex < 0 || childIndex >= children(groupIndex).size()) {
            return;
        }
        mShownGroup = groupIndex;
        select(groupIndex, childIndex, callBack);
    }

    /** 按 id 选中并回调，null 视为 ""；一级找到而二级 id 不在其中（如百科首页标题传的 "0"）时选该级第一项 */
    public void setCurrentItem(String groupId, String childId) {
        // Example: groupId "2" and childId "9", where group "2" has children "21" and "22". No
        // child matches, so "21" is selected and the callback fires. If the matched group has no
        // children, the bounds check rejects the fallback and nothing changes; an unknown groupId
        // also changes nothing.
        for (int i = 0; i < mGroups.size(); i++) {
            if (sameId(groupId, mGroups.get(i).getId())) {
                List<TypeList> children = children(i);
                for (int j = 0; j < children.size(); j++) {
                    if (sameId(childId, children.get(j).getId())) {
                        setCurrentItem(i, j, true);
                        return;
                    }
                }
                setCurrentItem(i, 0, true);
                return;
            }
        }
    }

    /**
     * Callers must pass valid indexes, because children(group).get(child) throws otherwise.
     */
    private void select(int group, int child, boolean callBack) {
        mSelectedGroup = group;
        mSelectedChild = child;
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
        if (callBack && mCallback != null) {
            mCallback.getValue(mGroups.get(group), children(group).get(child));
        }
    }

    private List<TypeList> children(int group) {
        // A missing group or a null sub reads as an empty list, so the right column simply shows
        // nothing.
        if (group < 0 || group >= mGroups.size() || mGroups.get(group).sub == null) {
            return Collections.emptyList();
        }
        return mGroups.get(group).sub;
    }

    private static boolean sameId(String a, String b) {
        // null and empty compare equal, so sameId(null, "") is true.
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }

    private ListView newList(BaseAdapter adapter) {
        ListView list = new ListView(mContext);
        list.setDivider(new ColorDrawable(color(R.color.color_line)));
        list.setDividerHeight(1);
        list.setAdapter(adapter);
        return list;
    }

    private int color(int resId) {
        return ContextCompat.getColor(mContext, resId);
    }

    private class ColumnAdapter extends BaseAdapter {
        private final boolean mLeft;

        ColumnAdapter(boolean left) {
            mLeft = left;
        }

        /**
         * The right column's contents follow mShownGroup, so they change whenever that field
         * changes and the adapter is notified.
         */
        private List<TypeList> items() {
            return mLeft ? mGroups : children(mShownGroup);
        }

        @Override
        public int getCount() {
            return items().size();
        }

        @Override
        public Object getItem(int position) {
            return items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only TextViews are ever created here, so the recycled view can be cast directly.
            TextView text = (TextView) convertView;
            if (text == null) {
                text = new TextView(mContext);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(14);
                text.setSingleLine(true);
                text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(mContext, 44)));
            }
            text.setText(items().get(position).getName());
            // The left highlights the shown group. The right highlights the committed child only
            // while its group is the one shown, so after browsing to another group no right row is
            // highlighted.
            boolean selected = mLeft ? position == mShownGroup
                    : mShownGroup == mSelectedGroup && position == mSelectedChild;
            text.setTextColor(color(selected ? R.color.color_theme : R.color.color_text_dark));
            if (mLeft) {
                // The shown group's row turns white, matching the right column, which shows the
                // root's white background.
                text.setBackgroundColor(color(selected ? R.color.color_white : R.color.color_bg));
            }
            return text;
        }
    }

    public interface onSelectItem {
        void getValue(TypeList left, TypeList right);
    }
}
