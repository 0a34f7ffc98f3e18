// Stand-in for the MSA OAID SDK (the device's advertising-id service), not served by any registry.
// The device answers "not supported" unless a test or the example gave it an OAID with setDeviceOaid.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    private static volatile String sDeviceOaid;

    /** The OAID this device has; null or "" for a device without one. */
    public static void setDeviceOaid(String oaid) {
        sDeviceOaid = oaid;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String oaid = sDeviceOaid;
        if (oaid == null || oaid.isEmpty()) {
            return InfoCode.INIT_ERROR_DEVICE_NOSUPPORT;
        }
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return InfoCode.INIT_INFO_RESULT_OK;
    }
}
