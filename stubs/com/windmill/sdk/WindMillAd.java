/*
 * Stand-in for the WindMill (Sigmob ToBid) ad mediation SDK, an ad service that no registry serves.
 * Plain working replacement written from the library's calls: ads fill only from fill lists that a
 * test's or the example's own call sets per placement (addFill); callbacks come on the main looper.
 */
package com.windmill.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.windmill.sdk.models.AdInfo;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Map<String, Deque<Object[]>> fills = new HashMap<>();
    private Map<String, String> customMap = new HashMap<>();
    private String appId;
    private Runnable fullScreenClick;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    /** Refuses an empty app id. */
    public boolean startWithAppId(Context context, String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    public void initCustomMap(Map<String, String> map) {
        customMap = new HashMap<>(map);
    }

    /** Test/example call: the next load of this placement fills with this network, eCPM (cents) and bidding flag. */
    public synchronized void addFill(String placementId, int networkId, String eCPM, boolean headerBidding) {
        fills.computeIfAbsent(placementId, k -> new ArrayDeque<>()).add(new Object[]{networkId, eCPM, headerBidding});
    }

    public synchronized void clearFills() {
        fills.clear();
        fullScreenClick = null;
    }

    /** Test/example call: the user taps the full-screen ad that is playing. */
    public void clickFullScreenAd() {
        if (fullScreenClick != null) {
            fullScreenClick.run();
        }
    }

    /** Takes the next fill of the placement, or null (no fill). */
    public synchronized AdInfo nextFill(String placementId, Map<String, Object> options) {
        Deque<Object[]> queue = fills.get(placementId);
        Object[] fill = queue == null || appId == null ? null : queue.poll();
        if (fill == null) {
            return null;
        }
        return new AdInfo(placementId, (Integer) fill[0], (String) fill[1], (Boolean) fill[2],
                options == null ? new HashMap<>() : options, customMap.get("S"));
    }

    public void setFullScreenClick(Runnable click) {
        fullScreenClick = click;
    }

    public static void post(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
