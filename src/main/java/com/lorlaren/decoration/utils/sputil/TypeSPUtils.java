/*
 * Caches two lists of TypeBean, for subjects and for photos, as JSON strings in a private
 * SharedPreferences file, each under its own key. The public wrappers only pick the key and
 * delegate to saveType and getType, which can also be called directly with any other key.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.TypeBean;

import java.util.ArrayList;
import java.util.List;

public class TypeSPUtils {
    private static String TYPE_SP = "type_sp";
    private static final String PHOTO_KEY = "photo_key";
    private static final String SUBJECT_KEY = "subject_key";


    public static void saveSubjectType(Context context, List<TypeBean> typeBeans) {
        saveType(context, typeBeans, SUBJECT_KEY);
    }

    public static void savePhototype(Context context, List<TypeBean> typeBeans) {
        saveType(context, typeBeans, PHOTO_KEY);
    }


    public static void saveType(Context context, List<TypeBean> typeBean, String type) {
        // Null or empty lists are not written, so the last non-empty list for that key stays
        // cached.
        if (typeBean != null && typeBean.size() >= 1) {
            SharedPreferences sp = context.getSharedPreferences(TYPE_SP, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            String json = JsonConverter.toJsonString(typeBean);
            editor.putString(type, json);
            editor.commit();
        }
    }

    public static List<TypeBean> getSubjectType(Context context) {
        return getType(context, SUBJECT_KEY);

    }

    public static List<TypeBean> getPhotoType(Context context) {
        return getType(context, PHOTO_KEY);

    }


    public static List<TypeBean> getType(Context context, String type) {
        List<TypeBean> typeBean = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(TYPE_SP, Context.MODE_PRIVATE);
            String result = sp.getString(type, "");
            typeBean = JsonConverter.parseListFromJsonString(result, TypeBean.class);
        } catch (Exception e) {
            // The empty-list fallback runs only when reading or parsing throws; if parsing returns
            // null without throwing, that null is returned to the caller.
            JLog.e("SPUtil", e.toString());
            if (typeBean == null) {
                typeBean = new ArrayList<>();
            }
        }
        return typeBean;
    }
}
