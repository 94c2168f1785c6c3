package com.lorlaren.decoration.view.photoview;

import android.widget.ImageView;

/**
 * <pre>
 *     desc   : PhotoView 事件回调接口
 * </pre>
 */
public interface OnOutsidePhotoTapListener {
    /**
     * A callback to receive when the user taps outside the photo.
     *
     * @param imageView - View the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
