/*
 * Holds the log tag, group, eCPM and load status that RvInstance reads and updates through these
 * public fields and accessors.
 */
package com.qq.ads.utils;

import com.qq.ads.constant.AdLoadStatus;

public class AdsInstance {
    public String mFlag = "";
    public int mGroup = -1;
    public double mECpm = 0;
    private int mLoadState = AdLoadStatus.AD_DEFAULT;

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public void setLoadState(int loadState) {
        mLoadState = loadState;
    }

    public int getLoadState() {
        return mLoadState;
    }
}
