/* Stand-in for the WindMill ad SDK's reward video ad (see com.windmill.sdk.WindMillAd and FullScreenAd). */
package com.windmill.sdk.reward;

import android.app.Activity;

import com.windmill.sdk.FullScreenAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class WMRewardAd extends FullScreenAd {
    private WMRewardAdListener listener;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        super(request.placementId, request.options);
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
        this.listener = listener;
    }

    public List<AdInfo> checkValidAdCaches() {
        return isReady() ? Collections.singletonList(adInfo) : Collections.emptyList();
    }

    protected void onLoaded() {
        listener.onVideoAdLoadSuccess(placementId);
    }

    protected void onLoadError(WindMillError error) {
        listener.onVideoAdLoadError(error, placementId);
    }

    protected void onPlayStart() {
        listener.onVideoAdPlayStart(adInfo);
    }

    protected void onPlayEnd() {
        listener.onVideoRewarded(adInfo, new WMRewardInfo(true, UUID.randomUUID().toString(), new HashMap<>()));
        listener.onVideoAdPlayEnd(adInfo);
    }

    protected void onClicked() {
        listener.onVideoAdClicked(adInfo);
    }

    protected void onClosed() {
        listener.onVideoAdClosed(adInfo);
    }

    protected void onPlayError(WindMillError error) {
        listener.onVideoAdPlayError(error, placementId);
    }
}
