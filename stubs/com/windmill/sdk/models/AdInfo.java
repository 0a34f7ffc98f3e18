/* Stand-in for the WindMill ad SDK's filled-ad info (see WindMillAd); carries the request's options map. */
package com.windmill.sdk.models;

import java.util.Map;

public class AdInfo {
    private final String placementId;
    private final int networkId;
    private final String eCPM;
    private final boolean headerBidding;
    private final Map<String, Object> options;
    private final String group;

    public AdInfo(String placementId, int networkId, String eCPM, boolean headerBidding,
                  Map<String, Object> options, String group) {
        this.placementId = placementId;
        this.networkId = networkId;
        this.eCPM = eCPM;
        this.headerBidding = headerBidding;
        this.options = options;
        this.group = group;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getNetworkPlacementId() {
        return networkId + "_" + placementId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getNetworkName() {
        return "network" + networkId;
    }

    public String getNetWorkOptions() {
        return "{\"adnNetworkRitId\":\"" + getNetworkPlacementId() + "\"}";
    }

    public String geteCPM() {
        return eCPM;
    }

    public boolean isHeaderBidding() {
        return headerBidding;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "AdInfo{placementId=" + placementId + ", networkId=" + networkId + ", eCPM=" + eCPM
                + ", headerBidding=" + headerBidding + ", group=" + group + ", options=" + options + "}";
    }
}
