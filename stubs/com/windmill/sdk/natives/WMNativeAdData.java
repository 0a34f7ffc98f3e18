/*
 * Stand-in for the WindMill ad SDK's express native ad data (see com.windmill.sdk.WindMillAd).
 * render() builds the ad view at the request's AD_WIDTH x AD_HEIGHT (px), or fails for a size that
 * is not positive; the view is exposed once rendered. A click on the view is an ad click; a click on
 * its first child (the close button) is the user's dislike. The ad shows as a plain purple card with
 * a "close" word in its corner.
 */
package com.windmill.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.windmill.sdk.WMConstants;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMNativeAdData {
    private final Context context;
    private final AdInfo adInfo;
    private NativeAdInteractionListener listener;
    private DislikeInteractionCallback dislikeCallback;
    private FrameLayout expressView;

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);
    }

    WMNativeAdData(Context context, AdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
    }

    public void setInteractionListener(NativeAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void render() {
        Object width = adInfo.getOptions().get(WMConstants.AD_WIDTH);
        Object height = adInfo.getOptions().get(WMConstants.AD_HEIGHT);
        if (!(width instanceof Integer) || !(height instanceof Integer) || (Integer) width <= 0 || (Integer) height <= 0) {
            WindMillAd.post(() -> listener.onADError(adInfo, new WindMillError(WindMillError.PLAY_ERROR, "render failed: ad size " + width + "x" + height)), 0);
            return;
        }
        expressView = new FrameLayout(context);
        expressView.setBackgroundColor(Color.parseColor("#6A1B9A"));
        expressView.setOnClickListener(v -> listener.onADClicked(adInfo));
        TextView closeButton = new TextView(context);
        closeButton.setText("close");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setBackgroundColor(Color.BLACK);
        closeButton.setOnClickListener(v -> {
            if (dislikeCallback != null) {
                dislikeCallback.onSelected(0, "close", true);
            }
        });
        expressView.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        WindMillAd.post(() -> {
            listener.onADRenderSuccess(adInfo, expressView, (Integer) width, (Integer) height);
            listener.onADExposed(adInfo);
        }, 0);
    }

    public void destroy() {
        expressView = null;
    }
}
