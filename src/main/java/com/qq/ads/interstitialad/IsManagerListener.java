/*
 * Receives an interstitial ad's lifecycle events from request to close; every event except the
 * request carries a flag string.
 */
package com.qq.ads.interstitialad;

import com.windmill.sdk.models.AdInfo;

public interface IsManagerListener {

    void onInterstitialRequest();

    void onInterstitialLoaded(String flag);

    void onInterstitialLoadedFailed(String flag, int errorCode, String errorMsg);

    void onInterstitialShow(String flag, AdInfo info);

    void onInterstitialPlayFailed(String flag, String errorMsg);

    void onInterstitialClick(String flag);

    void onInterstitialClose(String flag);
}
