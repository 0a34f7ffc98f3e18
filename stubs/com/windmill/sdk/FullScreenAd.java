/*
 * Part of the WindMill ad SDK stand-in (see WindMillAd): the load and play cycle shared by its
 * interstitial and reward video ads. A shown ad plays for PLAY_MILLIS: play start, then (reward
 * video) the reward, play end and close. Showing an ad that is not ready, or on a finishing activity, is a play error.
 */
package com.windmill.sdk;

import android.app.Activity;

import com.windmill.sdk.models.AdInfo;

import java.util.Map;

public abstract class FullScreenAd {
    public static final long PLAY_MILLIS = 3000;
    protected final String placementId;
    protected final Map<String, Object> options;
    protected AdInfo adInfo;
    private boolean shown;
    private boolean destroyed;

    protected FullScreenAd(String placementId, Map<String, Object> options) {
        this.placementId = placementId;
        this.options = options;
    }

    protected abstract void onLoaded();

    protected abstract void onLoadError(WindMillError error);

    protected abstract void onPlayStart();

    protected abstract void onPlayEnd();

    protected abstract void onClicked();

    protected abstract void onClosed();

    protected abstract void onPlayError(WindMillError error);

    public void loadAd() {
        shown = false;
        WindMillAd.post(() -> {
            adInfo = WindMillAd.sharedAds().nextFill(placementId, options);
            if (destroyed) {
                return;
            }
            if (adInfo == null) {
                onLoadError(new WindMillError(WindMillError.NO_FILL, "no fill: " + placementId));
            } else {
                onLoaded();
            }
        }, 0);
    }

    public boolean isReady() {
        return adInfo != null && !shown && !destroyed;
    }

    public void show(Activity activity, Map<String, String> showOptions) {
        if (!isReady() || activity == null || activity.isFinishing()) {
            WindMillAd.post(() -> onPlayError(new WindMillError(WindMillError.PLAY_ERROR, "ad not ready or activity finishing")), 0);
            return;
        }
        shown = true;
        WindMillAd.sharedAds().setFullScreenClick(this::onClicked);
        WindMillAd.post(this::onPlayStart, 0);
        WindMillAd.post(() -> {
            WindMillAd.sharedAds().setFullScreenClick(null);
            onPlayEnd();
            onClosed();
        }, PLAY_MILLIS);
    }

    public void destroy() {
        destroyed = true;
    }
}
