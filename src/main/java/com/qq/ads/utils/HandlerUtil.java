/*
 * Builds a Handler from a callback and a chosen Looper, so messages run on that Looper's thread.
 */
package com.qq.ads.utils;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {

    public static class HandlerHolder extends Handler {

        public HandlerHolder(Handler.Callback callback, Looper looper) {
            super(looper, callback);
        }
    }
}
