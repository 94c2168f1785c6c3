/*
 * Caches one list of image models as JSON in the private preference file "imageview_sp". Save
 * replaces the whole list, get parses it back, and deleteAll empties the file.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.ImageModel;

import java.util.List;

public class ImageViewSPUtil {

    private static String IMAGEVIEW_SP = "imageview_sp";
    /**
     * The key string matches the file name, but keys and files are separate namespaces, so the two
     * do not collide.
     */
    private static final String KEY = "imageview_sp";

    public static void deleteAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(IMAGEVIEW_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }

    public static void saveImageData(Context context, List<ImageModel> params) {
        SharedPreferences sp = context.getSharedPreferences(IMAGEVIEW_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The list is not null-checked, and each call overwrites the previous list entirely.
        edit.putString(KEY, JsonConverter.toJsonString(params));
        edit.commit();
    }

    public static List<ImageModel> getImageData(Context context) {
        SharedPreferences sp = context.getSharedPreferences(IMAGEVIEW_SP, Context.MODE_PRIVATE);
        String json = sp.getString(KEY, "");
        // Parser exceptions are not caught here and reach the caller.
        return JsonConverter.parseListFromJsonString(json, ImageModel.class);
    }

}
