// Stand-in for the MSA OAID SDK (the device's advertising-id service), not served by any registry.
// The device answers "not supported" unless a test or the example gave it an OAID with setDeviceOaid;
// a slow device (a delay) answers later on the main looper.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    private static volatile String sDeviceOaid;
    private static volatile long sDelayMillis;

    /** The OAID this device has; null or "" for a device without one. */
    public static void setDeviceOaid(String oaid) {
        setDeviceOaid(oaid, 0);
    }

    /** The OAID of a device that answers only after delayMillis. */
    public static void setDeviceOaid(String oaid, long delayMillis) {
        sDeviceOaid = oaid;
        sDelayMillis = delayMillis;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = sDeviceOaid;
        if (oaid == null || oaid.isEmpty()) {
            return InfoCode.INIT_ERROR_DEVICE_NOSUPPORT;
        }
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
        if (sDelayMillis > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onSupport(supplier), sDelayMillis);
            return InfoCode.INIT_INFO_RESULT_DELAY;
        }
        listener.onSupport(supplier);
        return InfoCode.INIT_INFO_RESULT_OK;
    }
}
