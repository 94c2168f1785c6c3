/*
 * Keeps an ImageView's matrix as a base matrix, which fits the drawable into the view, followed by
 * a supplementary matrix for user zoom and pan. Touches pass through CustomGestureDetector (drag,
 * fling, pinch) and a GestureDetector (tap, double tap, long press). Every change goes through
 * checkAndDisplayMatrix, which clamps the image against the view, refreshes the edge flags and
 * pushes the combined matrix to the view. Animated zooms and flings are Runnables posted to the
 * view that re-post themselves each frame.
 */
package com.lorlaren.decoration.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * PhotoView 的矩阵与手势处理：缩放、拖动、惯性滑动、点击（点到图片内回调 photo tap，否则回调 click）
 */
class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {
    private static final int ZOOM_DURATION = 200;

    private final ImageView mView;
    private final CustomGestureDetector mDragDetector;
    private final GestureDetector mTapDetector;
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Holds only the user's zoom and pan; getScale reads this matrix, so a scale of 1 means the
     * image is at its fitted size.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private final float[] mValues = new float[9];

    private final float mMinScale = 1f;
    private final float mMidScale = 1.75f;
    private final float mMaxScale = 3f;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    // 图片的各边是否已到视图边缘（到边时把拖动让给父容器）
    private boolean mAtLeft, mAtRight, mAtTop, mAtBottom;
    /**
     * True while more than one finger is down; drags are ignored then so a pinch does not also
     * pan.
     */
    private boolean mMultiTouch;
    private Fling mFling;

    private OnPhotoTapListener mPhotoTapListener;
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;

    PhotoViewAttacher(ImageView view) {
        mView = view;
        view.setOnTouchListener(this);
        mDragDetector = new CustomGestureDetector(view.getContext(), this);
        mTapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // A double tap cycles 1 → 1.75 → 3 → 1. The 0.01 margin absorbs float error from
                // repeated scaling, so 1.7499 still counts as having reached the middle step and
                // goes on to 3.
                float target = scale < mMidScale - 0.01f ? mMidScale
                        : scale < mMaxScale - 0.01f ? mMaxScale : mMinScale;
                setScale(target, e.getX(), e.getY(), true);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(mView);
                }
            }
        });
    }

    void setOnPhotoTapListener(OnPhotoTapListener l) {
        mPhotoTapListener = l;
    }

    void setOnClickListener(View.OnClickListener l) {
        mClickListener = l;
    }

    void setOnLongClickListener(View.OnLongClickListener l) {
        mLongClickListener = l;
    }

    ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    float getScale() {
        mSuppMatrix.getValues(mValues);
        // The hypot of scale-x and skew-y gives the uniform scale of mSuppMatrix, which is 1 right
        // after update().
        return (float) Math.hypot(mValues[Matrix.MSCALE_X], mValues[Matrix.MSKEW_Y]);
    }

    void setScale(float scale, float focusX, float focusY, boolean animate) {
        if (scale < mMinScale || scale > mMaxScale) {
            return;
        }
        if (animate) {
            mView.post(new Zoom(getScale(), scale, focusX, focusY));
        } else {
            // onScale takes a relative factor, so the absolute target is divided by the current
            // scale; going from 1.5 to 3 gives a factor of 2.
            onScale(scale / getScale(), focusX, focusY);
        }
    }

    /** 图片或视图尺寸变化后重算基础矩阵并回到最小缩放 */
    void update() {
        Drawable d = mView.getDrawable();
        float vw = mView.getWidth();
        float vh = mView.getHeight();
        mBaseMatrix.reset();
        // With no drawable, a zero-sized drawable or an unmeasured view, the base matrix stays the
        // identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            switch (mScaleType) {
                case CENTER:
                case CENTER_INSIDE:
                case CENTER_CROP:
                    // Example: a 200x100 drawable in a 400x400 view. CENTER_CROP uses max(2, 4) =
                    // 4, giving 800x400 shifted by (-200, 0). CENTER_INSIDE uses min(1, 2) = 1, so
                    // the image is never enlarged and sits at (100, 150). CENTER also keeps a
                    // scale of 1.
                    float s = mScaleType == ImageView.ScaleType.CENTER ? 1f
                            : mScaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(vw / dw, vh / dh)
                            : Math.min(1f, Math.min(vw / dw, vh / dh));
                    mBaseMatrix.postScale(s, s);
                    mBaseMatrix.postTranslate((vw - dw * s) / 2, (vh - dh * s) / 2);
                    break;
                default:
                    // FIT_CENTER and any remaining scale type fall back to ScaleToFit.CENTER.
                    Matrix.ScaleToFit fit = mScaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                            : mScaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                            : mScaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL
                            : Matrix.ScaleToFit.CENTER;
                    mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), fit);
                    break;
            }
        }
        // Any zoom or pan is discarded here. Scaling by mMinScale about the view centre equals the
        // identity while mMinScale is 1.
        mSuppMatrix.reset();
        mSuppMatrix.postScale(mMinScale, mMinScale, vw / 2, vh / 2);
        checkAndDisplayMatrix();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getActionMasked();
        mMultiTouch = ev.getPointerCount() > 1;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                // Claims the gesture from parent containers at once; onDrag hands it back when the
                // image reaches an edge.
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (mFling != null) {
                mFling.cancel();
                mFling = null;
            }
        }
        // Both detectors see every event and the touch is always consumed, so View's own click
        // handling never runs; clicks arrive through onTap instead.
        mDragDetector.onTouchEvent(ev);
        mTapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (mMultiTouch || mDragDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // 拖到图片边缘（缩放为 1 时各边都在边缘）就让 ViewPager / ScrollView 接手
        boolean atEdge = Math.abs(dx) >= Math.abs(dy) ? (dx > 0 ? mAtLeft : mAtRight) : (dy > 0 ? mAtTop : mAtBottom);
        ViewParent parent = mView.getParent();
        if (atEdge && parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        mFling = new Fling();
        // start returns false when the image cannot move on either axis, and then nothing is
        // posted.
        if (mFling.start((int) velocityX, (int) velocityY)) {
            mView.post(mFling);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if (scale <= 0) {
            return;
        }
        // Clamps the product to [1, 3] and converts it back to a factor. At a scale of 2.5 with a
        // pinch factor of 1.5, 3.75 is clamped to 3, so the applied factor is 1.2.
        float target = Math.max(mMinScale, Math.min(mMaxScale, scale * scaleFactor));
        float factor = target / scale;
        if (factor == 1f) {
            return;
        }
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplayMatrix();
    }

    private void onTap(MotionEvent e) {
        RectF rect = getDisplayRect(getDrawMatrix());
        // Tap coordinates are normalised to the displayed image: with rect.left 100, width 200 and
        // x 150, the listener gets 0.25. Taps outside the image, or taps with no photo listener
        // set, go to the click listener.
        if (rect != null && rect.contains(e.getX(), e.getY()) && mPhotoTapListener != null) {
            mPhotoTapListener.onPhotoTap(mView, (e.getX() - rect.left) / rect.width(),
                    (e.getY() - rect.top) / rect.height());
            return;
        }
        if (mClickListener != null) {
            mClickListener.onClick(mView);
        }
    }

    private Matrix getDrawMatrix() {
        // Returns the shared mDrawMatrix instance, which the next call overwrites. The base matrix
        // is applied first, then the user zoom and pan in view coordinates.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect(Matrix matrix) {
        Drawable d = mView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        // Fills and returns the shared mDisplayRect, so callers must finish with it before the
        // next call.
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect(getDrawMatrix());
        if (rect != null) {
            // -1 pins a smaller image to the start, 1 pins it to the end, and 0 centres it.
            int align = mScaleType == ImageView.ScaleType.FIT_START ? -1 : mScaleType == ImageView.ScaleType.FIT_END ? 1 : 0;
            float vw = mView.getWidth();
            float vh = mView.getHeight();
            float dx = boundDelta(rect.left, rect.right, vw, align);
            float dy = boundDelta(rect.top, rect.bottom, vh, align);
            // The correction is applied to both the matrix and the rect, so the edge flags below
            // describe the corrected position.
            mSuppMatrix.postTranslate(dx, dy);
            rect.offset(dx, dy);
            // The half-pixel tolerance keeps rounding error from making an edge look unreached.
            mAtLeft = rect.left >= -0.5f;
            mAtRight = rect.right <= vw + 0.5f;
            mAtTop = rect.top >= -0.5f;
            mAtBottom = rect.bottom <= vh + 0.5f;
        } else {
            // With no drawable, every edge is reported as reached, so all drags go to the parent.
            mAtLeft = mAtRight = mAtTop = mAtBottom = true;
        }
        mView.setImageMatrix(getDrawMatrix());
    }

    /** 图片在一个方向上小于视图时按对齐方式放置，否则不留空白 */
    private static float boundDelta(float start, float end, float size, int align) {
        float length = end - start;
        if (length <= size) {
            // Centred example with size 400: start 50 and end 250 give (400 - 200) / 2 - 50 = 50,
            // moving the image to 100..300.
            return align < 0 ? -start : align > 0 ? size - end : (size - length) / 2 - start;
        }
        // When the image is larger than the view, any gap is closed. Start 20 gives -20. Start
        // -500 with end 300 gives 400 - 300 = 100, so the end meets the view edge.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    private class Zoom implements Runnable {
        private final long mStart = SystemClock.uptimeMillis();
        private final float mFrom, mTo, mFocusX, mFocusY;

        Zoom(float from, float to, float focusX, float focusY) {
            mFrom = from;
            mTo = to;
            mFocusX = focusX;
            mFocusY = focusY;
        }

        @Override
        public void run() {
            // t runs from 0 to 1 over ZOOM_DURATION ms and is capped, so the last frame lands
            // exactly on mTo. The interpolated absolute scale is turned into a relative factor for
            // onScale.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - mStart) / (float) ZOOM_DURATION);
            float scale = mFrom + mInterpolator.getInterpolation(t) * (mTo - mFrom);
            onScale(scale / getScale(), mFocusX, mFocusY);
            if (t < 1f) {
                mView.postOnAnimation(this);
            }
        }
    }

    private class Fling implements Runnable {
        private final OverScroller mScroller = new OverScroller(mView.getContext());
        private int mCurX, mCurY;

        boolean start(int velocityX, int velocityY) {
            RectF rect = getDisplayRect(getDrawMatrix());
            if (rect == null) {
                return false;
            }
            int vw = mView.getWidth();
            int vh = mView.getHeight();
            // Scroller coordinates are the view's offset into the image (negated rect.left/top),
            // so they grow as the image moves left or up. Example: left -300, width 1200 and view
            // width 400 give a position of 300 in the range 0..800.
            mCurX = Math.round(-rect.left);
            mCurY = Math.round(-rect.top);
            // On an axis where the image fits inside the view, min = max = current, which locks
            // that axis.
            int minX = mCurX, maxX = mCurX, minY = mCurY, maxY = mCurY;
            if (rect.width() > vw) {
                minX = 0;
                maxX = Math.round(rect.width() - vw);
            }
            if (rect.height() > vh) {
                minY = 0;
                maxY = Math.round(rect.height() - vh);
            }
            if (minX == maxX && minY == maxY) {
                return false;
            }
            mScroller.fling(mCurX, mCurY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
            return true;
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Ends the loop once the scroller finishes or after cancel(), because nothing re-posts
            // the Runnable then.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // Moves the image by the scroller's step in the opposite direction, then clamps it
            // through checkAndDisplayMatrix.
            mSuppMatrix.postTranslate(mCurX - x, mCurY - y);
            checkAndDisplayMatrix();
            mCurX = x;
            mCurY = y;
            mView.postOnAnimation(this);
        }
    }
}
