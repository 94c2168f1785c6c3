package com.lorlaren.decoration.view.photoview;

import android.view.MotionEvent;

/**
 * Notified when a single fling event is detected.
 */
public interface OnSingleFlingListener {

    /**
     * The return value reports whether the fling was handled.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

}
