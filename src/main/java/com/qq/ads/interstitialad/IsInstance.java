/*
 * Wraps one interstitial placement of the WindMill SDK. loadIs builds a WMInterstitialAd on the
 * main thread, and the load-success callback caches it in mIsAds under the placement id, so the
 * map holds at most one ad. hasIs and showIs read that cached ad, and each lifecycle event is
 * passed to the IsManagerListener along with mFlag so the manager can track status. A close, a
 * load error or a play error clears the cache. After a close or play error, auto-load mode calls
 * loadInter, which calls loadIs again with the activity last stored in mRefAct.
 * setIsManagerListener must be called before loadIs, because loadIs and every callback use
 * mListener without a null check.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class IsInstance {
    /**
     * Passed back as the flag in each listener callback and used as the log tag; setFlag replaces
     * it.
     */
    private String mFlag = "234";
    /**
     * Set by showIs and sent with the revenue report when play starts, so it holds the scene of
     * the most recent show call.
     */
    private String mScenes;
    private String mInterstitialId;
    private boolean mIsAutoLoaded;
    private float mVolumeValue;
    /**
     * Weak so this object does not keep an activity alive; loadIs and hasIs refresh it, and
     * loadInter reuses whichever activity was stored last.
     */
    private WeakReference<Activity> mRefAct;
    private IsManagerListener mListener;
    /**
     * Keyed only by mInterstitialId, so a new successful load replaces the previous ad and a clear
     * drops the single cached ad.
     */
    private ConcurrentMap<String, WMInterstitialAd> mIsAds;

    public IsInstance(String is_ad_id, boolean isAutoLoaded, float volumeValue) {
        this.mInterstitialId = is_ad_id;
        mIsAds = new ConcurrentHashMap<>();
        this.mIsAutoLoaded = isAutoLoaded;
        this.mVolumeValue = volumeValue;
    }

    void setFlag(String flag) {
        mFlag = flag;
    }

    void setIsManagerListener(IsManagerListener listener) {
        mListener = listener;
    }

    void loadIs(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        // An empty id returns before onInterstitialRequest, so the manager's status stays as it
        // was.
        if (TextUtils.isEmpty(mInterstitialId)) {
            log("插屏广告id不能为空....");
            return;
        }
        log("插屏广告id = " + mInterstitialId);

        mListener.onInterstitialRequest();
        // The ad is created and loaded inside a post to the main looper, so loadIs can be called
        // from any thread; the activity is read from the weak reference only when the task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = mRefAct.get();
                WMInterstitialAdRequest request = new WMInterstitialAdRequest(mInterstitialId, null, null);
                WMInterstitialAd interAd = new WMInterstitialAd(currentActivity, request);
                interAd.setInterstitialAdListener(new WMInterstitialAdListener() {
                    @Override
                    public void onInterstitialAdLoadSuccess(String placementId) {

                        // The ad is cached only once it has loaded, so hasIs returns false while a
                        // request is in flight.
                        mIsAds.put(mInterstitialId, interAd);
                        mListener.onInterstitialLoaded(mFlag);
                    }

                    @Override
                    public void onInterstitialAdPlayStart(AdInfo adInfo) {
                        mListener.onInterstitialShow(mFlag, adInfo);

                        // Revenue is reported only when adInfo is present; any failure while
                        // parsing or reporting is swallowed, and the show event already sent to
                        // the listener is unaffected.
                        if (adInfo != null) {
                            try {
                                String reportChannel;
                                String reportPrice;
                                String reportAdnPlacementId = adInfo.getNetworkPlacementId();
                                String reportPlacementId = adInfo.getPlacementId();
                                switch (adInfo.getNetworkId()) {
                                    case 16:
                                        reportChannel = "gdt";
                                        break;
                                    case 9:
                                        reportChannel = "sigmob";
                                        break;
                                    case 13:
                                        reportChannel = "pangle";
                                        break;
                                    case 21:
                                        reportChannel = "baidu";
                                        break;
                                    case 19:
                                        reportChannel = "ks";
                                        break;
                                    case 22:
                                        // For network id 22 the ADN placement id is replaced by
                                        // "adnNetworkRitId" from the options JSON; if that key is
                                        // missing, getString throws and the whole revenue report
                                        // is skipped.
                                        String netWorkOptions = adInfo.getNetWorkOptions();
                                        if (!TextUtils.isEmpty(netWorkOptions)) {
                                            JSONObject bundle = new JSONObject(netWorkOptions);
                                            reportAdnPlacementId = bundle.getString("adnNetworkRitId");
                                        }
                                        reportChannel = "pangle";
                                        break;
                                    default:
                                        reportChannel = "other";
                                        break;
                                }
                                reportPrice = adInfo.geteCPM();
                                // Worked example: an eCPM string "1500" gives cpm 1500.0 and
                                // revenue 15.0; ecpm is whatever CommonUtils.div returns for 15.0,
                                // and ecpm2 is that divided by 1000. A non-numeric or null eCPM
                                // throws here and lands in the catch.
                                double cpm = BigDecimal.valueOf(Double.parseDouble(reportPrice)).doubleValue();

                                double revenue = cpm / 100.000000;
                                double ecpm = CommonUtils.div(revenue);
                                double ecpm2 = ecpm / 1000.000000;
                                AdsManager.instance().ThinkingTaskEvent(reportChannel, reportAdnPlacementId,
                                        mInterstitialId, "inter", reportPlacementId, ecpm2, mScenes, "", ecpm,
                                        revenue, "");
                                log("inter广告价值 networkName = " + reportChannel + "原生ecpm = " + cpm + "ecpm = " + ecpm + " revenue = " + ecpm2 + "adInfo getNetworkName() = " + adInfo.getNetworkName());
                            } catch (Exception e) {
                                // 忽略上报异常
                            }
                        }

                    }

                    @Override
                    public void onInterstitialAdClicked(AdInfo adInfo) {
                        mListener.onInterstitialClick(mFlag);
                    }

                    @Override
                    public void onInterstitialAdClosed(AdInfo adInfo) {
                        mListener.onInterstitialClose(mFlag);
                        // Clearing before the reload makes hasIs return false until the next load
                        // succeeds.
                        onInterStatusClear();

                        if (mIsAutoLoaded) {
                            loadInter();
                        }
                    }

                    @Override
                    public void onInterstitialAdPlayEnd(AdInfo adInfo) {

                    }


                    @Override
                    public void onInterstitialAdLoadError(WindMillError error, String placementId) {
                        mListener.onInterstitialLoadedFailed(mFlag, error.getErrorCode(), error.getMessage());
                        // Unlike close and play error, there is no automatic reload here; a new
                        // request waits for another loadIs call.
                        onInterStatusClear();
                    }

                    @Override
                    public void onInterstitialAdPlayError(WindMillError error, String placementId) {
                        mListener.onInterstitialPlayFailed(mFlag, error.toString());
                        onInterStatusClear();
                        if (mIsAutoLoaded) {
                            loadInter();
                        }
                    }


                });

                interAd.loadAd();
            }
        });
    }


    private void onInterStatusClear() {
        mIsAds.clear();

    }

    boolean hasIs(Activity activity) {
        if (mIsAds == null) {
            return false;
        }
        // Refreshing the reference here means a later automatic reload uses the activity from the
        // most recent availability check.
        mRefAct = new WeakReference<>(activity);
        WMInterstitialAd sigmobAd = mIsAds.get(mInterstitialId);
        // True only when an ad is cached and the SDK reports it ready.
        if (sigmobAd != null && sigmobAd.isReady()) {

            return sigmobAd.isReady();
        }
        return false;
    }

    void showIs(Activity activity, String scenes) {
        this.mScenes = scenes;
        if (mIsAds == null) {
            return;
        }
        // The lookup runs on the UI thread, so an ad cleared between the call and the run is
        // skipped silently.
        activity.runOnUiThread(() -> {
            WMInterstitialAd sigmobAd = mIsAds.get(mInterstitialId);
            if (sigmobAd != null)
                sigmobAd.show(activity, null);
        });
    }

    void loadInter() {
        log("插屏广告加载...");
        // Posting to the current thread's looper defers loadIs until after the current SDK
        // callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                loadIs(mRefAct.get());
            }
        });
    }


    private void log(Object object) {
        Loggers.LogE(mFlag, object.toString());
    }
}
