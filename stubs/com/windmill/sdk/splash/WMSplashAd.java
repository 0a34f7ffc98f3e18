/*
 * Stand-in for the WindMill ad SDK's splash ad (see com.windmill.sdk.WindMillAd). A shown splash puts
 * its view in the container (a click on it is an ad click) and closes after DISPLAY_MILLIS; unless
 * auto-hide is disabled, it then takes its view out again. The ad shows as a plain green screen.
 */
package com.windmill.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMSplashAd {
    public static final long DISPLAY_MILLIS = 5000;
    private final Activity activity;
    private final WMSplashAdRequest request;
    private final WMSplashAdListener listener;
    private AdInfo adInfo;

    public WMSplashAd(Activity activity, WMSplashAdRequest request, WMSplashAdListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
    }

    public void loadAdOnly() {
        WindMillAd.post(() -> {
            adInfo = WindMillAd.sharedAds().nextFill(request.placementId, request.options);
            if (adInfo == null) {
                listener.onSplashAdFailToLoad(new WindMillError(WindMillError.NO_FILL, "no fill: " + request.placementId), request.placementId);
            } else {
                listener.onSplashAdSuccessLoad(request.placementId);
            }
        }, 0);
    }

    public void showAd(ViewGroup container) {
        if (adInfo == null) {
            return;
        }
        View adView = new View(activity);
        adView.setBackgroundColor(Color.parseColor("#2E7D32"));
        adView.setOnClickListener(v -> listener.onSplashAdClicked(adInfo));
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onSplashAdSuccessPresent(adInfo);
        WindMillAd.post(() -> {
            if (!request.disableAutoHideAd) {
                container.removeView(adView);
            }
            listener.onSplashClosed(adInfo, null);
        }, DISPLAY_MILLIS);
    }
}
