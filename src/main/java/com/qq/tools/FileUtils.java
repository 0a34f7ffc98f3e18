/*
 * Passes a boolean manifest lookup straight through to AdsUtils.readValueFromManifestBoolean.
 */
package com.qq.tools;

import android.content.Context;

import com.qq.ads.utils.AdsUtils;

public class FileUtils {

    public static boolean readValueFromManifestForBool(Context context, String key) {
        return AdsUtils.readValueFromManifestBoolean(context, key);
    }
}
