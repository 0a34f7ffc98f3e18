package com.qq.ads.utils;

import com.qq.ads.constant.AdLoadStatus;

public class AdsInstance {
    public String mFlag = "";
    public int mGroup = -1;
    public double mECpm = 0;
    private int sLoadState = AdLoadStatus.AD_DEFAULT;

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public void setLoadState(int loadState) {
        sLoadState = loadState;
    }

    public int getLoadState() {
        return sLoadState;
    }
}
