/*
 * Stores favourite case ids as a string set in shared preferences. contains and change are
 * package-private so that PhotoLoveSPUtil can reuse them with its own key.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the cases the logged-in user has favourited. The ids live in the login preferences
 * file, so logging out or in again clears them with the rest of the login.
 */
public class SubjectLoveSPUtil {
    private static final String LOGIN_SP = "login_sp";
    private static final String KEY = "love_subject_ids";

    public static boolean isSubjectLoved(Context context, String caseId) {
        return contains(context, KEY, caseId);
    }

    public static void putOneSubject(Context context, String caseId) {
        change(context, KEY, caseId, true);
    }

    public static void removeOneSubject(Context context, String caseId) {
        change(context, KEY, caseId, false);
    }

    static boolean contains(Context context, String key, String id) {
        // Empty ids are never loved, and a missing set counts as empty.
        return !TextUtils.isEmpty(id) && prefs(context).getStringSet(key, new HashSet<String>()).contains(id);
    }

    /**
     * synchronized stops two toggles in this process from reading the same old set and losing one
     * change.
     */
    static synchronized void change(Context context, String key, String id, boolean add) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        SharedPreferences sp = prefs(context);
        // Copies the set, because Android forbids changing the instance that getStringSet returns.
        Set<String> ids = new HashSet<>(sp.getStringSet(key, new HashSet<String>()));
        // Writes only when the set changed: adding an id already present or removing an absent one
        // saves nothing.
        if (add ? ids.add(id) : ids.remove(id)) {
            sp.edit().putStringSet(key, ids).apply();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(LOGIN_SP, Context.MODE_PRIVATE);
    }
}
