/*
 * Adapter for a list or grid of filter options that tracks one highlighted position. setList
 * replaces the items and, if a selector text was set earlier, moves the highlight to the first
 * item with that name. A click moves the highlight to the clicked row, redraws, then tells the
 * listener. The caller supplies the item layout, so getView looks up the name view and an optional
 * icon view in whichever layout is used.
 */
package com.lorlaren.decoration.view.expandtab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.TypeList;
import com.lorlaren.decoration.utils.ImageLoaderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选格子的 adapter；itemLayoutId 为 item_find_case（带图标）或 expand_tab_popview_item1_layout
 */
public class PopViewAdapter extends BaseAdapter {
    private Context mContext;
    private int mItemLayoutId;
    private List<TypeList> mList = new ArrayList<>();
    /**
     * Starts at 0, so the first item is highlighted until a click, setSelectedPositionNotify or a
     * matching selector text changes it.
     */
    private int mSelectedPosition = 0;
    private String mSelectorText;
    /**
     * -1 means keep the size from the item layout; only positive values are applied.
     */
    private float mTextSize = -1;
    private OnItemClickListener mListener;

    public PopViewAdapter(Context context, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setList(List<TypeList> list) {
        // The caller's list is kept, not copied. When no name matches the selector text, the old
        // position stays, even if it is now past the end and nothing is highlighted.
        mList = list == null ? new ArrayList<TypeList>() : list;
        if (mSelectorText != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mSelectorText.equals(mList.get(i).getName())) {
                    mSelectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only read by setList, so it must be called before setList to take effect.
     */
    public void setSelectorText(String text) {
        mSelectorText = text;
    }

    public void setSelectedPositionNotify(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        }
        TypeList item = mList.get(position);
        boolean selected = position == mSelectedPosition;
        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(item.getName());
        name.setTextColor(ContextCompat.getColor(mContext, selected ? R.color.color_theme : R.color.color_text_dark));
        if (mTextSize > 0) {
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_cover);
        // Only some item layouts have iv_cover; the others skip the image.
        if (icon != null) {
            ImageLoaderManager.getInstance().show(item.getIcon(), icon);
        }
        // Lets state-list backgrounds in the item layout show the highlight.
        convertView.setSelected(selected);
        // Rebound on every bind, because a recycled view shows a different position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedPositionNotify(position);
                if (mListener != null) {
                    mListener.onItemClick(PopViewAdapter.this, position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(PopViewAdapter adapter, int position);
    }
}
