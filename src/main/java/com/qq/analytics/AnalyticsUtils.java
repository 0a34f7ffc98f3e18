/*
 * Stores the OAID and the last OAID lookup error in the shared preferences file, and reads the
 * OAID back.
 */
package com.qq.analytics;

import android.content.SharedPreferences;

import com.qq.tools.CommPrefersUtils;

/**
 * oaid 及其获取结果, 保存在本地
 */
public class AnalyticsUtils {
    private static final String USER_OAID = "user_oaid";
    private static final String USER_OAID_ERROR = "user_oaid_error";

    public static String getUserOaId() {
        SharedPreferences sp = CommPrefersUtils.getSharedPreferences();
        // Returns "" when no Application exists yet or nothing was saved.
        return sp == null ? "" : sp.getString(USER_OAID, "");
    }

    public static void setUserOaId(String oaId) {
        putString(USER_OAID, oaId);
    }

    public static void setUserOaIdError(String messageError) {
        putString(USER_OAID_ERROR, messageError);
    }

    private static void putString(String key, String value) {
        SharedPreferences sp = CommPrefersUtils.getSharedPreferences();
        if (sp != null) {
            // apply updates memory at once and writes to disk in the background; without
            // preferences the write is dropped.
            sp.edit().putString(key, value).apply();
        }
    }
}
