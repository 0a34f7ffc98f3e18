/*
 * Persists attribution state in the shared preferences file: a boolean status, a first-install
 * date as a long and a raw conversion-data string. Reads fall back to false or 0 and writes are
 * dropped when no Application exists.
 */
package com.qq.attribution;

import android.content.SharedPreferences;

import com.qq.tools.CommPrefersUtils;

/**
 * 归因数据, 保存在本地
 */
public class AttributionUtils {
    private static final String AF_DATA_STATUS = "af_data_status";
    private static final String FIRST_INSTALL_DATE = "first_install_date";
    //Analytics.getAfConversionData() 读取此键
    private static final String AF_CONVERSION_DATA = "af_conversion_data";

    public static boolean getAfDataStatus() {
        SharedPreferences sp = CommPrefersUtils.getSharedPreferences();
        // Unset or unavailable preferences read as false.
        return sp != null && sp.getBoolean(AF_DATA_STATUS, false);
    }

    public static void saveAfDataStatus(boolean status) {
        SharedPreferences sp = CommPrefersUtils.getSharedPreferences();
        if (sp != null) {
            sp.edit().putBoolean(AF_DATA_STATUS, status).apply();
        }
    }

    public static long getFirstInstallDate() {
        SharedPreferences sp = CommPrefersUtils.getSharedPreferences();
        // 0 means never saved or no Application; DKHttpManager sends this value as it stands.
        return sp == null ? 0L : sp.getLong(FIRST_INSTALL_DATE, 0L);
    }

    public static void saveFirstInstallDate(long date) {
        SharedPreferences sp = CommPrefersUtils.getSharedPreferences();
        if (sp != null) {
            sp.edit().putLong(FIRST_INSTALL_DATE, date).apply();
        }
    }

    public static void saveAfConversionData(String data) {
        SharedPreferences sp = CommPrefersUtils.getSharedPreferences();
        if (sp != null) {
            // Only a writer exists here; per SharedPreferences, putting null removes the key
            // instead of storing it.
            sp.edit().putString(AF_CONVERSION_DATA, data).apply();
        }
    }
}
