/*
 * Placeholder for a list with no data or a failed load, inflated from base_empty_view. It switches
 * between two exclusive areas: the standard content (icon, title, subtitle, button) and a custom
 * container. The two preset states go back to the standard area and hide the subtitle and button.
 * setCustomView switches to the custom area. The title, subtitle and button setters only reveal
 * their own view, so call them after a preset, which would hide them again.
 */
package com.raltetor.base.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.base.common.R;

/**
 * 列表无数据/加载失败时的占位视图；新建时为空白
 */
public class EmptyView extends LinearLayout {
    /**
     * The group holding the icon and texts. It is hidden whenever the custom container is shown.
     */
    private final View content;
    private final ImageView icon;
    private final TextView title;
    private final TextView subTitle;
    private final TextView button;
    private final FrameLayout custom;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.base_empty_view, this);
        content = findViewById(R.id.base_empty_content);
        icon = (ImageView) findViewById(R.id.base_empty_icon);
        title = (TextView) findViewById(R.id.base_empty_title);
        subTitle = (TextView) findViewById(R.id.base_empty_subtitle);
        button = (TextView) findViewById(R.id.base_empty_button);
        custom = (FrameLayout) findViewById(R.id.base_empty_custom);
    }

    /**
     * 加载失败（网络错误）
     */
    public void setFetchError() {
        showState(R.drawable.base_ic_empty_error, R.string.base_empty_fetch_error);
    }

    /**
     * 暂无数据
     */
    public void setNoDataError() {
        showState(R.drawable.base_ic_empty_no_data, R.string.base_empty_no_data);
    }

    /**
     * Every standard child is reset, so a subtitle or button from an earlier state does not
     * linger.
     */
    private void showState(int iconRes, int titleRes) {
        custom.setVisibility(GONE);
        content.setVisibility(VISIBLE);
        icon.setImageResource(iconRes);
        icon.setVisibility(VISIBLE);
        title.setText(titleRes);
        title.setVisibility(VISIBLE);
        subTitle.setVisibility(GONE);
        button.setVisibility(GONE);
    }

    /**
     * The content/custom switch is left alone, so after setCustomView this title stays hidden
     * along with the content.
     */
    public void setEmptyViewTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(VISIBLE);
    }

    public void setEmptyViewSubTitle(CharSequence text) {
        subTitle.setText(text);
        subTitle.setVisibility(VISIBLE);
    }

    public void setButton(String text, OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }

    /**
     * 用自定义视图替换默认内容
     */
    public void setCustomView(View view) {
        // Earlier custom views are removed first, so the container holds only the view passed
        // last.
        custom.removeAllViews();
        custom.addView(view);
        custom.setVisibility(VISIBLE);
        content.setVisibility(GONE);
    }
}
