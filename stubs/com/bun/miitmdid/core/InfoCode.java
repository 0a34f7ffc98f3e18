// Stand-in for the MSA OAID SDK (the device's advertising-id service), not served by any registry.
// The SDK's result codes of InitSdk, with the SDK's values.
package com.bun.miitmdid.core;

public class InfoCode {
    public static final int INIT_INFO_RESULT_OK = 1008610;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    public static final int INIT_INFO_RESULT_DELAY = 1008614;
}
