/*
 * Caches one list of decoration cases as JSON in the private preference file "DecorationCase_sp".
 * saveDecorationCaseData overwrites the whole list, getDecorationCaseData parses it back, and
 * deleteAll clears the file.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.DecorationCase;

import java.util.List;

public class DecorationCasesSPUtil {

	private static String DECORATION_CASE_SP = "DecorationCase_sp";
	private static final String KEY = "DecorationCase_key";

	public static void deleteAll(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DECORATION_CASE_SP,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}

	public static void saveDecorationCaseData(Context context,
			List<DecorationCase> params) {
		SharedPreferences sp = context.getSharedPreferences(DECORATION_CASE_SP,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// No null check is made here, so whatever JsonConverter produces for the argument is
		// stored.
		edit.putString(KEY, JsonConverter.toJsonString(params));
		edit.commit();
	}

	public static List<DecorationCase> getDecorationCaseData(Context context) {
		SharedPreferences sp = context.getSharedPreferences(DECORATION_CASE_SP,
				Context.MODE_PRIVATE);
		String json = sp.getString(KEY, "");
		// There is no try/catch, so any exception the parser throws reaches the caller.
		return JsonConverter.parseListFromJsonString(json, DecorationCase.class);
	}

}
