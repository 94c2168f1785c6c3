/*
 * Callbacks a photo viewer host receives for taps, long presses and leaving full screen.
 */
package com.lorlaren.decoration.view.photoview;

public interface ImageViewClickInterface {
    void onGestureImageViewClick();

    void onLong();

    void onClickExitFullScreen();
}
