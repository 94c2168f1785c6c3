/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on an OnGestureListener. Every
 * event goes to a ScaleGestureDetector first. A switch then tracks one active pointer: ACTION_DOWN
 * starts a VelocityTracker and remembers the position, moves past the touch slop become drags, and
 * ACTION_UP may turn the recorded velocity into a fling. The tracker, active pointer id and last
 * position carry over between events, so calls must follow one gesture's DOWN … UP/CANCEL order.
 */
package com.lorlaren.decoration.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 拖动、惯性滑动和双指缩放的识别，结果交给 OnGestureListener
 */
class CustomGestureDetector {
    private final OnGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinVelocity;
    /**
     * Exists only from ACTION_DOWN until ACTION_UP/CANCEL and is null otherwise, hence the null
     * checks below.
     */
    private VelocityTracker mTracker;
    private int mActivePointerId = -1;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    CustomGestureDetector(Context context, OnGestureListener listener) {
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinVelocity = config.getScaledMinimumFlingVelocity();
        mListener = listener;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Drops degenerate factors, so the listener never receives a zero, negative or
                // non-finite scale.
                if (Float.isNaN(factor) || Float.isInfinite(factor) || factor <= 0) {
                    return false;
                }
                mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    boolean onTouchEvent(MotionEvent ev) {
        try {
            mScaleDetector.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mTracker = VelocityTracker.obtain();
                mTracker.addMovement(ev);
                mLastX = ev.getX();
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upIndex = ev.getActionIndex();
                if (ev.getPointerId(upIndex) == mActivePointerId) {
                    // Hands tracking to a finger that is still down and rebases the last position
                    // on it. Without this, the next move would report the gap between the two
                    // fingers as a drag. Example: if index 0 lifts, index 1 becomes active.
                    int newIndex = upIndex == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastX = ev.getX(newIndex);
                    mLastY = ev.getY(newIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - mLastX;
                float dy = y - mLastY;
                // Until the slop is passed, the last position stays at the down point, so small
                // moves add up. With a slop of 8, moves of 3, 3 and 3 px reach 9 px, and the third
                // move reports a drag of 9.
                if (!mDragging) {
                    mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mDragging) {
                    mListener.onDrag(dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                if (mTracker != null) {
                    mTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging && mTracker != null) {
                    mTracker.addMovement(ev);
                    // A unit of 1000 gives velocities in pixels per second. The fling receives the
                    // negated velocity, so a leftward swipe of -1500 px/s arrives as +1500.
                    mTracker.computeCurrentVelocity(1000);
                    float vx = mTracker.getXVelocity();
                    float vy = mTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinVelocity) {
                        mListener.onFling(mLastX, mLastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (mTracker != null) {
                    mTracker.recycle();
                    mTracker = null;
                }
                mActivePointerId = -1;
                mDragging = false;
                break;
        }
        return true;
    }
}
