/*
 * Stand-in for the WindMill ad SDK's banner view (see com.windmill.sdk.WindMillAd). A filled banner
 * puts its ad view inside itself (a click on it is an ad click) and is shown right after it loads.
 * The ad shows as a plain orange strip, 50 dp high.
 */
package com.windmill.sdk.banner;

import android.content.Context;
import android.graphics.Color;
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
            adView.setBackgroundColor(Color.parseColor("#EF6C00"));
            adView.setOnClickListener(v -> listener.onAdClicked(adInfo));
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * getResources().getDisplayMetrics().density)));
            listener.onAdLoadSuccess(request.placementId);
            listener.onAdShown(adInfo);
        }, 0);
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
