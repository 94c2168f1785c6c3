/*
 * Horizontal segmented control. setItems rebuilds one TextView per label from
 * base_item_section_button and selects the first. Tapping a segment marks it selected and then
 * reports its index to the listener. Selection is only the selected flag on each child, and
 * setSelectedItem changes it without reporting.
 */
package com.raltetor.base.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.base.common.R;

import java.util.List;

/**
 * 分段选择按钮，每项一个TextView
 */
public class SectionButton extends LinearLayout {
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public SectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.base_bg_section);
    }

    /**
     * 生成各段并选中第0项
     */
    public void setItems(List<String> items) {
        // Old segments are removed first, so a second call replaces the segments instead of
        // appending.
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // items must not be null. An empty list leaves no segments, and the setSelectedItem(0)
        // call below then selects nothing.
        for (int i = 0; i < items.size(); i++) {
            TextView item = (TextView) inflater.inflate(R.layout.base_item_section_button, this, false);
            item.setText(items.get(i));
            final int position = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated before the listener runs, so the listener sees the
                    // tapped segment already selected.
                    setSelectedItem(position);
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            addView(item);
        }
        setSelectedItem(0);
    }

    public void setOnItemClickListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 只改变选中状态，不回调
     */
    public void setSelectedItem(int position) {
        // An index out of range clears every segment. For example, -1 leaves none selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
