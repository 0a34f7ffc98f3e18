package com.qq.ads.utils;

public class AdsInstance {
    public String mFlag = "";
    public int mGroup = -1;
    public double mECpm = 0;
    private int sLoadState = 1;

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
