/*
 * Stand-in for the WindMill ad SDK's banner view (see com.windmill.sdk.WindMillAd). A filled banner
 * puts its ad view inside itself (a click on it is an ad click) and is shown right after it loads.
 */
package com.windmill.sdk.banner;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMBannerView extends FrameLayout {
    private WMBannerAdListener listener;
    private boolean destroyed;

    public WMBannerView(Context context) {
        super(context);
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(WMBannerAdRequest request) {
        WindMillAd.post(() -> {
            AdInfo adInfo = WindMillAd.sharedAds().nextFill(request.placementId, request.options);
            if (destroyed) {
                return;
            }
            if (adInfo == null) {
                listener.onAdLoadError(new WindMillError(WindMillError.NO_FILL, "no fill: " + request.placementId), request.placementId);
                return;
            }
            View adView = new View(getContext());
            adView.setOnClickListener(v -> listener.onAdClicked(adInfo));
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoadSuccess(request.placementId);
            listener.onAdShown(adInfo);
        }, 0);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
