/*
 * An ImageView whose drawing matrix is owned by a PhotoViewAttacher, which handles zoom, pan and
 * taps. The view's own scale type is pinned to MATRIX, and every scale-type query or change is
 * routed to the attacher. Any new image or changed frame calls attacher.update(), which refits the
 * image and resets the zoom.
 */
package com.lorlaren.decoration.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 可缩放的图片：双指/双击缩放，放大后拖动和惯性滑动；单击图片回调 OnPhotoTapListener，
 * 点在图片外（或没有设置 photo tap）回调 OnClickListener；缩放为 1 时拖动交给外层 ViewPager / ScrollView
 */
public class PhotoView extends AppCompatImageView {
    private PhotoViewAttacher mAttacher;
    private ScaleType mPendingScaleType;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(this);
        // Calls super directly to set MATRIX on the ImageView itself, bypassing the override that
        // would hand the value to the attacher.
        super.setScaleType(ScaleType.MATRIX);
        // mPendingScaleType has no initializer, so a value stored while the superclass constructor
        // ran survives and is applied here.
        if (mPendingScaleType != null) {
            mAttacher.setScaleType(mPendingScaleType);
            mPendingScaleType = null;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mAttacher == null ? super.getScaleType() : mAttacher.getScaleType();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mAttacher == null) {
            mPendingScaleType = scaleType;
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        update();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (changed) {
            update();
        }
        return changed;
    }

    private void update() {
        // The setImage methods may run inside the superclass constructor, before mAttacher is
        // assigned. The null check skips the update in that case.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mAttacher.setOnClickListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mAttacher.setOnLongClickListener(l);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener l) {
        mAttacher.setOnPhotoTapListener(l);
    }

    public float getScale() {
        return mAttacher.getScale();
    }
}
