// Stand-in for the Weibo SDK's ImageObject (the image is not sent anywhere).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public void setImageObject(Bitmap bitmap) {
    }
}
