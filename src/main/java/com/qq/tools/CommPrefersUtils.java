/*
 * Opens the app-private "comm_prefers" preferences file, or returns null when no Application can
 * be found, so callers must check for null.
 */
package com.qq.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class CommPrefersUtils {
    private static final String PREFERS_FILE = "comm_prefers";

    public static SharedPreferences getSharedPreferences() {
        Application application = ToolsUtil.getApplication();
        if (application == null) {
            return null;
        }
        return application.getSharedPreferences(PREFERS_FILE, Context.MODE_PRIVATE);
    }
}
