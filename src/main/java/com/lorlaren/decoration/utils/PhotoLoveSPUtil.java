/*
 * Keeps favourite photo ids through SubjectLoveSPUtil's package-private helpers under its own key.
 * They sit in the same preferences file as the case ids, but in a separate set.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;

/**
 * Ids of the photos the logged-in user has favourited.
 */
public class PhotoLoveSPUtil {
    private static final String KEY = "love_photo_ids";

    public static boolean isPhotoLoved(Context context, String photoId) {
        return SubjectLoveSPUtil.contains(context, KEY, photoId);
    }

    public static void putOnePhoto(Context context, String photoId) {
        SubjectLoveSPUtil.change(context, KEY, photoId, true);
    }

    public static void removeOnePhoto(Context context, String photoId) {
        SubjectLoveSPUtil.change(context, KEY, photoId, false);
    }
}
