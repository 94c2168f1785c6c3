/*
 * Title bar inflated from base_head_view, with a centered title, a left icon and text, and a right
 * icon and text. Each side setter fills in its view, makes it visible and passes the listener to
 * setClick. setClick wraps an OnButtonClickListener in a View.OnClickListener, and a null listener
 * clears the view's click handler. The Gone methods only hide their view and keep the listener
 * attached.
 */
package com.raltetor.base.common.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltetor.base.common.R;

/**
 * 标题栏：居中标题，左侧图标+文字，右侧图标+文字；未设置的都不显示
 */
public class HeadView extends RelativeLayout {
    private final ImageView leftImg;
    private final TextView leftText;
    private final TextView title;
    private final ImageView rightOneImg;
    private final TextView rightText;

    public interface OnButtonClickListener {
        void onClick(View v);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.base_head_view, this);
        // Sets a minimum height from base_head_height, whatever the inflated children measure.
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_head_height));
        leftImg = (ImageView) findViewById(R.id.head_left_img);
        leftText = (TextView) findViewById(R.id.base_head_left_text);
        title = (TextView) findViewById(R.id.base_head_title);
        rightOneImg = (ImageView) findViewById(R.id.base_head_right_one_img);
        rightText = (TextView) findViewById(R.id.head_right_text);
    }

    private static void setClick(View view, final OnButtonClickListener listener) {
        // A null listener removes any earlier handler instead of leaving the previous one
        // attached.
        view.setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /**
     * @param colorResId 颜色资源id
     */
    public void setTitleColor(int colorResId) {
        // Expects a resource id, not a color value. An id that does not resolve makes the lookup
        // throw.
        title.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    public void setLeftBtn(int iconResId, OnButtonClickListener listener) {
        leftImg.setImageResource(iconResId);
        leftImg.setVisibility(VISIBLE);
        setClick(leftImg, listener);
    }

    public void setLeftTwoText(String text, OnButtonClickListener listener) {
        // The text is set and shown before the listener is replaced. With a null listener the text
        // stays but taps are ignored.
        setLeftText(text);
        setClick(leftText, listener);
    }

    /**
     * 更新左侧文字（与setLeftTwoText同一个控件）
     */
    public void setLeftText(String text) {
        leftText.setText(text);
        leftText.setVisibility(VISIBLE);
    }

    public void setRightOneBtn(int iconResId, OnButtonClickListener listener) {
        rightOneImg.setImageResource(iconResId);
        rightOneImg.setVisibility(VISIBLE);
        setClick(rightOneImg, listener);
    }

    public void setRightOneBtnGone() {
        rightOneImg.setVisibility(GONE);
    }

    /**
     * 没有第二个右侧图标，无需隐藏
     */
    public void setRightTwoBtnGone() {
    }

    public void setRightText(String text, OnButtonClickListener listener) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
        setClick(rightText, listener);
    }

    public void setRightTextGone() {
        rightText.setVisibility(GONE);
    }

    /**
     * 右侧文字按钮，返回前设为可见
     */
    public TextView getRightOneTextView() {
        // Made visible here, so a caller that only styles the returned view still sees it on
        // screen.
        rightText.setVisibility(VISIBLE);
        return rightText;
    }
}
