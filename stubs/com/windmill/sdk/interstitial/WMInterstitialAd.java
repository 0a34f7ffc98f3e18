/* Stand-in for the WindMill ad SDK's interstitial ad (see com.windmill.sdk.WindMillAd and FullScreenAd). */
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.windmill.sdk.FullScreenAd;
import com.windmill.sdk.WindMillError;

public class WMInterstitialAd extends FullScreenAd {
    private WMInterstitialAdListener listener;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        super(request.placementId, request.options);
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    protected void onLoaded() {
        listener.onInterstitialAdLoadSuccess(placementId);
    }

    protected void onLoadError(WindMillError error) {
        listener.onInterstitialAdLoadError(error, placementId);
    }

    protected void onPlayStart() {
        listener.onInterstitialAdPlayStart(adInfo);
    }

    protected void onPlayEnd() {
        listener.onInterstitialAdPlayEnd(adInfo);
    }

    protected void onClicked() {
        listener.onInterstitialAdClicked(adInfo);
    }

    protected void onClosed() {
        listener.onInterstitialAdClosed(adInfo);
    }

    protected void onPlayError(WindMillError error) {
        listener.onInterstitialAdPlayError(error, placementId);
    }
}
