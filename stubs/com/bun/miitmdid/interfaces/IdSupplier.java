// Stand-in for the MSA OAID SDK (the device's advertising-id service), not served by any registry.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
