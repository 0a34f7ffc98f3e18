/*
 * Finds the process's Application by reflection on ActivityThread.currentApplication, so callers
 * need no Context; a reflection failure is logged and returns null.
 */
package com.qq.tools;

import android.app.Application;

public class ToolsUtil {

    /**
     * 当前进程的 Application (由 ActivityThread 取得)
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Loggers.LogE("getApplication 异常: " + e.getMessage());
            return null;
        }
    }
}
