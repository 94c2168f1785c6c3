/*
 * Inflates a grid of TypeList options for one ExpandTabView tab and turns an item choice into
 * three steps in order: collapse the owner's popup, relabel the current tab with the item's name,
 * then call the OnSelectListener. ExpandTabView sets the owner and listener through
 * setCallBackAndData right after construction, and clicks that arrive while no listener is set are
 * ignored.
 */
package com.lorlaren.decoration.view.expandtab;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.TypeList;

import java.util.List;

/**
 * expand tab view 的PopView
 */
public class PopOneGridView extends RelativeLayout {

    //list数据
    private PopViewAdapter mAdapter;
    private GridView mListView;
    private String mDefaultParentText = null;
    private OnSelectListener mOnSelectListener;
    private ExpandTabView mExpandPopTabView;
    private float lastX;
    private float lastY;
    private long lastTouchDownTime;

    /**
     * itemLayoutId is passed to PopViewAdapter.
     */
    public PopOneGridView(Context context, int itemLayoutId) {
        super(context);
        init(context, itemLayoutId);
    }

    public void setOnSelectListener(ExpandTabView expandTabView,OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
        mExpandPopTabView = expandTabView;

    }

    public void init(Context context, int itemLayoutId) {
        LayoutInflater.from(context).inflate(R.layout.expand_tab_popview_layout_grid, this, true);
        mListView = (GridView) findViewById(R.id.expand_tab_popview1_gridView);
        mAdapter = new PopViewAdapter(context, itemLayoutId);
        mAdapter.setTextSize(16);
        mListView.setAdapter(mAdapter);
        //点击事件
        mAdapter.setOnItemClickListener(new PopViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PopViewAdapter adapter, int position) {
                //将数据返回
                if (mOnSelectListener != null) {
                    // The tab is relabeled before getValue runs, so a listener that resets labels,
                    // such as the wrappers in ExpandTabView, decides the final text.
                    TypeList typeList = (TypeList) mAdapter.getItem(position);
                    String showText = typeList.getName();
                    onSelectItemExandPopView(showText);
                    mOnSelectListener.getValue(typeList, position);
                }
            }
        });

    }

    /**
     * Selects an item from code along the same path as a click, then passes the position to the
     * adapter's selection; nothing happens while no listener is set.
     */
    public void setSelectStatus(int position) {
        if (mOnSelectListener != null) {
            TypeList typeList = (TypeList) mAdapter.getItem(position);
            String showText = typeList.getName();
            onSelectItemExandPopView(showText);
            mOnSelectListener.getValue(typeList, position);

            mAdapter.setSelectedPositionNotify(position);

        }
    }


    /**
     * Requires mExpandPopTabView, set by setCallBackAndData or setOnSelectListener; the relabel
     * acts on the owner's current tab (mSelectPosition), not necessarily on this grid's tab.
     */
    public void onSelectItemExandPopView(String value) {
        mExpandPopTabView.onCollapsePopView();
        mExpandPopTabView.setToggleButtonText(value);
    }


    public void setCallBackAndData(List<TypeList> typeList, ExpandTabView expandTabView, OnSelectListener onSelectListener) {
        if (mDefaultParentText != null && !mDefaultParentText.equals("")) {
            mAdapter.setSelectorText(mDefaultParentText);
        }
        mAdapter.setList(typeList);
        mOnSelectListener = onSelectListener;
        mExpandPopTabView = expandTabView;
    }

    public OnSelectListener getOnSelectListener(){
        return mOnSelectListener;
    }

    /**
     * Passes position 0 to the adapter's selection; ExpandTabView calls this when it restores a
     * tab to its original label.
     */
    public void resetView() {
        mAdapter.setSelectedPositionNotify(0);
    }

    public void setListData(List<TypeList> typeList) {
        mAdapter.setList(typeList);
    }

    /**
     * select & show callback
     */
    public interface OnSelectListener {

        /**
         * Receives the chosen item and its adapter position.
         */
        void getValue(TypeList typeList, int position);

        /**
         * Called by ExpandTabView.showPopView each time this grid's container is shown in the
         * popup.
         */
        void onPopShow();
    }
}
