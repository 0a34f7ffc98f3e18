/*
 * Reads application meta-data from the manifest as a string, a stringified int, a float or a
 * boolean, with empty or zero results when a key or the meta-data is missing.
 */
package com.qq.ads.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qq.tools.Loggers;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class AdsUtils {

    /**
     * Returning an empty Bundle instead of null lets every reader call get or containsKey without
     * null checks; a lookup failure is logged and treated as no meta-data.
     */
    private static Bundle metaData(Context context) {
        try {
            Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (bundle != null) {
                return bundle;
            }
        } catch (Exception e) {
            Loggers.LogE("读取 meta-data 异常: " + e.getMessage());
        }
        return new Bundle();
    }

    public static String readValueFromManifestString(Context context, String key) {
        Object value = metaData(context).get(key);
        return value == null ? "" : value.toString();
    }

    public static String readValueFromManifestInt(Context context, String key) {
        Bundle bundle = metaData(context);
        // Only present keys are converted; Bundle.getInt gives 0 when the stored value is not an
        // int.
        return bundle.containsKey(key) ? String.valueOf(bundle.getInt(key)) : "";
    }

    public static float readValueFromManifestFloat(Context context, String key) {
        Object value = metaData(context).get(key);
        // Any Number is accepted, so an integer 3 gives 3.0f; missing or text values give 0.
        return value instanceof Number ? ((Number) value).floatValue() : 0f;
    }

    public static boolean readValueFromManifestBoolean(Context context, String key) {
        // A missing key reads as false.
        return metaData(context).getBoolean(key);
    }
}
