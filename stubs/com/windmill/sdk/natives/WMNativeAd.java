/* Stand-in for the WindMill ad SDK's native (feed) ad (see com.windmill.sdk.WindMillAd): each ad takes one fill. */
package com.windmill.sdk.natives;

import android.content.Context;

import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {
    private final Context context;
    private final WMNativeAdRequest request;
    private final List<WMNativeAdData> dataList = new ArrayList<>();

    public interface NativeAdLoadListener {
        void onError(WindMillError error, String placementId);

        void onFeedAdLoad(String placementId);
    }

    public WMNativeAd(Context context, WMNativeAdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void loadAd(NativeAdLoadListener listener) {
        WindMillAd.post(() -> {
            dataList.clear();
            for (int i = 0; i < request.adCount; i++) {
                AdInfo adInfo = WindMillAd.sharedAds().nextFill(request.placementId, request.options);
                if (adInfo != null) {
                    dataList.add(new WMNativeAdData(context, adInfo));
                }
            }
            if (dataList.isEmpty()) {
                listener.onError(new WindMillError(WindMillError.NO_FILL, "no fill: " + request.placementId), request.placementId);
            } else {
                listener.onFeedAdLoad(request.placementId);
            }
        }, 0);
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return dataList;
    }

    public void destroy() {
        for (WMNativeAdData data : dataList) {
            data.destroy();
        }
        dataList.clear();
    }
}
