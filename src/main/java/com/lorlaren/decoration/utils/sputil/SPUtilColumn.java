/*
 * Caches column data in a private SharedPreferences file: two lists of TypeList columns under
 * separate keys and two icon lists, each serialized to JSON with JsonConverter. Save methods skip
 * null or empty lists, so an empty result never erases an earlier cache, and readers log any
 * exception and fall back to an empty list. getColumnChild reads the same JSON that saveGuiColumn
 * writes and pulls out one column's sub list directly with org.json. saveBaiKeColumn changes the
 * incoming lists before storing them, so getBaiKeColumn returns columns whose sub lists begin with
 * the added entry.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.BaikeColumnBean;
import com.lorlaren.decoration.bean.ColumnData;
import com.lorlaren.decoration.bean.GuidesSubIconBean;
import com.lorlaren.decoration.bean.TypeList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SPUtilColumn {
    /**
     * Preferences file holding all four keys; deleteAll empties it in one call.
     */
    private static String SP = "column_sp";
    private static String GUI_ICON_KEY = "gui_icon_key";
    private static String BAIKE_ICON_KEY = "baike_icon_key";
    private static String GUI_COLUMN_KEY = "gui_column_key";
    private static String BAIKE_COLUMN_KEY = "baike_column_key";


    public static void deleteAll(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveGuiColumn(Context context, List<TypeList> columnBeans) {
        // Returning early keeps the previously cached columns when the new list is null or has no
        // items.
        if (columnBeans==null||columnBeans.size()<1) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        String json = JsonConverter.toJsonString(columnBeans);
        editor.putString(GUI_COLUMN_KEY, json);
        editor.commit();
    }

    public static List<TypeList> getGuiColumn(Context context) {
        List<TypeList> typeLists = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
            String result = sp.getString(GUI_COLUMN_KEY, "");
            // Parse errors are logged and swallowed; a null result becomes an empty list below, so
            // callers can iterate without a null check.
            typeLists = JsonConverter.parseListFromJsonString(result, TypeList.class);
        } catch (Exception e) {
            JLog.e("SPUtilColumn", e.toString());
        }
        if (typeLists == null) {
            typeLists = new ArrayList<>();
        }
        return typeLists;
    }

    /**
     * Reads the column list stored under GUI_COLUMN_KEY and parses the sub list of the column whose
     * id is key. The result starts as an empty list, so that list is returned when no column has
     * that id, and after any failure before parsing finishes, which is logged.
     */
    public static List<ColumnData> getColumnChild(Context context,String key) {
        List<ColumnData> columnData =new ArrayList<>();
        try {

            SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
            String result = sp.getString(GUI_COLUMN_KEY, "");

            // Works on raw JSON rather than TypeList, so each stored object must carry an id field
            // and a sub array; a missing sub makes getString throw, which is caught and logged.
            JSONArray columns=new JSONArray(result);
            // The loop does not stop at the first match: if two columns share the id, the sub list
            // of the later one is returned.
            for (int i = 0; i < columns.length(); i++) {
                // optString yields an empty string for a column with no id, and a null key throws
                // here and ends in the empty list.
                if (key.equals(columns.getJSONObject(i).optString("id"))) {
                    columnData = JsonConverter.parseListFromJsonString(columns.getJSONObject(i).getString("sub"), ColumnData.class);
                }
            }
        } catch (Exception e) {
            JLog.e("SPUtilColumn", e.toString());
        }
        return columnData;
    }

    public static void saveGuiIcon(Context context, List<GuidesSubIconBean> guidsIconData) {
        // As with the columns, a null or empty icon list leaves the stored icons untouched.
        if (guidsIconData==null||guidsIconData.size()<1) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        String json = JsonConverter.toJsonString(guidsIconData);
        editor.putString(GUI_ICON_KEY, json);
        editor.commit();
    }

    public static List<GuidesSubIconBean> getGuiIcon(Context context) {
        List<GuidesSubIconBean> guidsIconData = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
            String result = sp.getString(GUI_ICON_KEY, "");
            guidsIconData = JsonConverter.parseListFromJsonString(result, GuidesSubIconBean.class);
        } catch (Exception e) {
            JLog.e("SPUtilColumn", e.toString());
        }
        if (guidsIconData == null) {
            guidsIconData = new ArrayList<>();
        }
        return guidsIconData;
    }


    public static void saveBaiKeIcon(Context context, List<BaikeColumnBean> baikeColumnBeans) {
        if (baikeColumnBeans==null||baikeColumnBeans.size()<1) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        String json = JsonConverter.toJsonString(baikeColumnBeans);
        editor.putString(BAIKE_ICON_KEY, json);
        editor.commit();
    }

    public static List<BaikeColumnBean> getBaiKeIcon(Context context) {
        List<BaikeColumnBean> baikeColumnBeans = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
            String result = sp.getString(BAIKE_ICON_KEY, "");
            baikeColumnBeans = JsonConverter.parseListFromJsonString(result, BaikeColumnBean.class);
        } catch (Exception e) {
            JLog.e("SPUtilColumn", e.toString());
        }
        if (baikeColumnBeans == null) {
            baikeColumnBeans = new ArrayList<>();
        }
        return baikeColumnBeans;
    }

    public static void saveBaiKeColumn(Context context, List<TypeList> baikeColumnBeans) {
        if (baikeColumnBeans==null||baikeColumnBeans.size()<1) {
            return;
        }

        // Prepend an "all" entry to every column's sub list
        for (int i = 0; i <baikeColumnBeans.size() ; i++) {
            // A fresh TypeList is built for each column so no two sub lists share the same object;
            // with three columns, each sub list ends up one item longer than it came in.
            TypeList typeLists=new TypeList();
            typeLists.setId("");
            typeLists.setName("全部");
            // Columns whose sub is null are stored unchanged. The caller's lists are modified in
            // place, so saving the same list twice inserts the entry twice.
            if(baikeColumnBeans.get(i).sub!=null){
                baikeColumnBeans.get(i).sub.add(0,typeLists);
            }
        }
        SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        // Serialized after the insertion, so the stored JSON already contains the added first
        // entry.
        String json = JsonConverter.toJsonString(baikeColumnBeans);
        editor.putString(BAIKE_COLUMN_KEY, json);
        editor.commit();
    }

    public static List<TypeList> getBaiKeColumn(Context context) {
        List<TypeList> baikeColumnBeans = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
            String result = sp.getString(BAIKE_COLUMN_KEY, "");
            baikeColumnBeans = JsonConverter.parseListFromJsonString(result, TypeList.class);
        } catch (Exception e) {
            JLog.e("SPUtilColumn", e.toString());
        }
        if (baikeColumnBeans == null) {
            baikeColumnBeans = new ArrayList<>();
        }
        return baikeColumnBeans;
    }
}
