/*
 * Runs ad initialization and the banner and native ads itself, and hands splash, interstitial and
 * reward work to their own managers, as one process-wide instance. Each state change goes through
 * onAdsState, which informs the optional AdsStateChangeListener and then sends the state name to
 * Unity through AdsCallbackCenter. Banner and native keep their current ad, view and holder in
 * fields, so a new request or a hide tears the old one down first. Impressions become network,
 * eCPM and revenue figures that go to the listener, Unity and ThinkingManager.
 */
package com.qq.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.ads.constant.AdsState;
import com.qq.ads.interstitialad.IsManager;
import com.qq.ads.rewarded.RvManager;
import com.qq.ads.utils.AdsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;
import com.windmill.sdk.WMConstants;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.natives.WMNativeAd;
import com.windmill.sdk.natives.WMNativeAdData;
import com.windmill.sdk.natives.WMNativeAdRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告核心: AdsControl 的各项广告任务
 */
public class AdsManager {

    /**
     * The first argument is the state name; the second is empty, error text, or the impression
     * JSON for LTV_IMPRESSION_DATA.
     */
    public interface AdsStateChangeListener {
        void onAdsStateChange(String channel, String msg);
    }

    /**
     * The nested class is loaded on the first instance() call and the JVM initializes it once, so
     * the singleton is built lazily without locking.
     */
    private static final class Holder {
        private static final AdsManager INSTANCE = new AdsManager();
    }

    public static AdsManager instance() {
        return Holder.INSTANCE;
    }

    /**
     * initAds passes this reference to the reward and interstitial managers, so a listener set
     * after initAds reaches only this class's own callbacks.
     */
    private AdsStateChangeListener mAdsStateChangeListener;
    /**
     * The holder stays null when the caller supplies its own container, so removeBanner then
     * leaves that container in place.
     */
    private WMBannerView mBannerView;
    private View mBannerHolder;
    /**
     * mNativeAd also marks which request is live; callbacks from an older request compare against
     * it and are dropped.
     */
    private WMNativeAd mNativeAd;
    private View mNativeView;
    private View mNativeHolder;

    public void setAdsStateChangeListener(AdsStateChangeListener listener) {
        mAdsStateChangeListener = listener;
    }

    //--------------------------------------------------------------------   初始化
    public void initAds(Activity activity) {
        initAds(activity, AdsUtils.readValueFromManifestBoolean(activity, "DEBUG_MODEL"));
    }

    public void initAds(Activity activity, boolean debug) {
        Loggers.setDebug(debug);
        String appId = AdsUtils.readValueFromManifestInt(activity, "tt_app_id");
        log("初始化广告 appId = " + appId);
        // A missing tt_app_id gives an empty id, and init stops with INIT_FAIL before WindMill is
        // started.
        if (TextUtils.isEmpty(appId)) {
            onAdsState(AdsState.INIT_FAIL, "tt_app_id 未配置");
            return;
        }
        // A false return from WindMill also stops here, so the managers below are never set up.
        if (!WindMillAd.sharedAds().startWithAppId(activity, appId)) {
            onAdsState(AdsState.INIT_FAIL, "WindMill 初始化失败 appId = " + appId);
            return;
        }
        boolean autoLoad = AdsUtils.readValueFromManifestBoolean(activity, "tt_auto_load");
        String openId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        RvManager.getInstance().init(activity, mAdsStateChangeListener, openId, autoLoad);
        IsManager.getInstance().init(activity, mAdsStateChangeListener, autoLoad);
        // Reported only after both managers are set up; with tt_auto_load on, the first reward and
        // interstitial requests start right after.
        onAdsState(AdsState.INIT_SUCCEED, "");
        if (autoLoad) {
            loadRewardVideo(activity);
            loadInterstitial(activity);
        }
    }

    //--------------------------------------------------------------------   开屏 / 插屏 / 激励
    public void loadSplash(Activity activity, boolean canSkip) {
        SplashManager.getInstance().loadSplash(activity, canSkip);
    }

    public void loadInterstitial(Activity activity) {
        IsManager.getInstance().loadInterstitial(activity);
    }

    public int showInterstitial(Activity activity, String placement) {
        return IsManager.getInstance().showInterstitial(activity, placement);
    }

    public void loadRewardVideo(Activity activity) {
        RvManager.getInstance().loadRewardVideo(activity);
    }

    public int showRewardVideo(Activity activity, String placement) {
        return RvManager.getInstance().showRewardVideo(activity, placement);
    }

    //--------------------------------------------------------------------   Banner
    public void showBanner(Activity activity, ViewGroup container) {
        // runOnUiThread runs the block at once on the UI thread and queues it otherwise; the old
        // banner is removed before the new one is added, so only one banner is tracked.
        activity.runOnUiThread(() -> {
            removeBanner();
            loadBanner(activity, container);
        });
    }

    public void showBanner(Activity activity, boolean centerBottom) {
        activity.runOnUiThread(() -> {
            removeBanner();
            // Bottom or top edge, centred horizontally over the activity content; the holder is
            // remembered so a hide removes it too.
            FrameLayout holder = addHolder(activity, ViewGroup.LayoutParams.MATCH_PARENT, centerBottom ? Gravity.BOTTOM : Gravity.TOP);
            mBannerHolder = holder;
            loadBanner(activity, holder);
        });
    }

    public void hideBanner() {
        // Runs synchronously when called on the main thread, so the holder is already detached
        // when hideBanner returns.
        runOnMain(this::removeBanner);
    }

    private void loadBanner(Activity activity, ViewGroup container) {
        String bannerId = AdsUtils.readValueFromManifestString(activity, "tt_banner_id");
        // Without tt_banner_id no view is created and no state is reported, only a log line.
        if (TextUtils.isEmpty(bannerId)) {
            log("banner id 不能为空");
            return;
        }
        WMBannerView bannerView = new WMBannerView(activity);
        bannerView.setAdListener(new WMBannerAdListener() {
            @Override
            public void onAdLoadSuccess(String placementId) {
                log("banner 加载成功");
                onAdsState(AdsState.BANNER_LOADED, "");
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("banner", ""));
            }

            @Override
            public void onAdLoadError(WindMillError error, String placementId) {
                log("banner 加载失败 " + error);
                onAdsState(AdsState.BANNER_FAILED, error.toString());
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams("banner", error.toString()));
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                onAdsState(AdsState.BANNER_IMPRESSION, "");
                reportImpression("banner", bannerId, adInfo);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                onAdsState(AdsState.BANNER_CLICK, "");
                ThinkingManager.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("banner", ""));
            }
        });
        // The view is attached and tracked before the request starts, so a removeBanner during
        // loading still finds and destroys it.
        container.addView(bannerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mBannerView = bannerView;
        // Logged before loadAd, so the request event precedes the result event even when the load
        // reports back at once.
        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("banner", ""));
        bannerView.loadAd(new WMBannerAdRequest(bannerId, null, null));
    }

    /**
     * With no banner shown this only clears the holder field; removeFromParent skips a null
     * holder.
     */
    private void removeBanner() {
        if (mBannerView != null) {
            removeFromParent(mBannerView);
            mBannerView.destroy();
            mBannerView = null;
        }
        removeFromParent(mBannerHolder);
        mBannerHolder = null;
    }

    //--------------------------------------------------------------------   信息流
    public void loadNativeAd(Activity activity, double width, double height) {
        activity.runOnUiThread(() -> {
            removeNative();
            FrameLayout holder = addHolder(activity, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mNativeHolder = holder;
            requestNative(activity, holder, width, height);
        });
    }

    /**
     * No holder is tracked here, so removeNative removes the ad view but leaves the caller's
     * container.
     */
    public void loadNativeAd(Activity activity, ViewGroup container, double width, double height) {
        activity.runOnUiThread(() -> {
            removeNative();
            requestNative(activity, container, width, height);
        });
    }

    public void hideNative() {
        runOnMain(this::removeNative);
    }

    private void requestNative(Activity activity, ViewGroup container, double width, double height) {
        String nativeId = AdsUtils.readValueFromManifestString(activity, "tt_native_id");
        // Without tt_native_id mNativeAd stays null, so a later hideNative reports no close.
        if (TextUtils.isEmpty(nativeId)) {
            log("native id 不能为空");
            return;
        }
        // Width and height are in dp and become pixels rounded to nearest: 300 dp at density 2.625
        // gives 787.5, plus 0.5 is 788.0, so 788 px.
        float density = activity.getResources().getDisplayMetrics().density;
        Map<String, Object> options = new HashMap<>();
        options.put(WMConstants.AD_WIDTH, (int) (width * density + 0.5f));
        options.put(WMConstants.AD_HEIGHT, (int) (height * density + 0.5f));
        WMNativeAd nativeAd = new WMNativeAd(activity, new WMNativeAdRequest(nativeId, null, 1, options));
        // Set before loadAd so the callbacks below can compare against it; removeNative or a newer
        // request replaces it and makes this request stale.
        mNativeAd = nativeAd;
        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("native", ""));
        nativeAd.loadAd(new WMNativeAd.NativeAdLoadListener() {
            @Override
            public void onError(WindMillError error, String placementId) {
                log("native 加载失败 " + error);
                onAdsState(AdsState.NATIVE_FAILED, error.toString());
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, thinkingTaskParams("native", error.toString()));
            }

            @Override
            public void onFeedAdLoad(String placementId) {
                List<WMNativeAdData> dataList = nativeAd.getNativeADDataList();
                // Stale loads and empty lists stop here without any state, so NATIVE_LOADED fires
                // only for the live request with data.
                if (mNativeAd != nativeAd || dataList.isEmpty()) {
                    return;
                }
                log("native 加载成功");
                onAdsState(AdsState.NATIVE_LOADED, "");
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", true, thinkingTaskParams("native", ""));
                WMNativeAdData adData = dataList.get(0);
                adData.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
                    @Override
                    public void onADExposed(AdInfo adInfo) {
                        onAdsState(AdsState.NATIVE_OPEN, "");
                        reportImpression("native", nativeId, adInfo);
                    }

                    @Override
                    public void onADClicked(AdInfo adInfo) {
                        onAdsState(AdsState.NATIVE_CLICK, "");
                        ThinkingManager.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("native", ""));
                    }

                    @Override
                    public void onADRenderSuccess(AdInfo adInfo, View view, float w, float h) {
                        // A render arriving after the ad was removed or replaced is not attached,
                        // so no view is left that the fields no longer track.
                        if (mNativeAd == nativeAd) {
                            container.addView(view, new ViewGroup.LayoutParams((int) w, (int) h));
                            mNativeView = view;
                        }
                    }

                    @Override
                    public void onADError(AdInfo adInfo, WindMillError error) {
                        log("native 渲染失败 " + error);
                        onAdsState(AdsState.NATIVE_PLAY_ERROR, error.toString());
                        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "error", false, thinkingTaskParams("native", error.toString()));
                    }
                });
                // When the dislike callback fires, the ad is removed the same way hideNative does
                // it, NATIVE_CLOSE included.
                adData.setDislikeInteractionCallback(activity, (position, value, enforce) -> removeNative());
                adData.render();
            }
        });
    }

    private void removeNative() {
        // Nothing is reported when no request is live, so NATIVE_CLOSE and the adclose event come
        // once per request.
        if (mNativeAd == null) {
            return;
        }
        removeFromParent(mNativeView);
        removeFromParent(mNativeHolder);
        // Views are detached first, then the ad is destroyed and all three fields cleared, which
        // makes any late callback stale.
        mNativeAd.destroy();
        mNativeAd = null;
        mNativeView = null;
        mNativeHolder = null;
        onAdsState(AdsState.NATIVE_CLOSE, "");
        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("native", ""));
    }

    //--------------------------------------------------------------------   销毁
    public void onDestroy(Activity activity) {
        hideBanner();
        hideNative();
    }

    public String getAppDomainName() {
        return AdsUtils.readValueFromManifestString(ToolsUtil.getApplication(), "app_domain_name");
    }

    /**
     * 广告展示的价值数据: 回传给监听者、Unity, 并上报
     */
    public void ThinkingTaskEvent(String network, String adnPlacementId, String adUnitId, String adType,
                                  String placementId, double revenue, String scenes, String token,
                                  double ecpm, double cpm, String group) {
        // One JSON object of these values goes three ways: to the listener as LTV_IMPRESSION_DATA,
        // to Unity as IMPRESSION_DATA, and to ThinkingManager inside a one-element array.
        JSONObject data = new JSONObject();
        try {
            data.put("network", network);
            data.put("adnPlacementId", adnPlacementId);
            data.put("adUnitId", adUnitId);
            data.put("adType", adType);
            data.put("placementId", placementId);
            data.put("revenue", revenue);
            data.put("scenes", scenes);
            data.put("token", token);
            data.put("ecpm", ecpm);
            data.put("cpm", cpm);
            data.put("group", group);
        } catch (Exception e) {
            // If a put fails the object keeps the keys written so far and is still sent.
            log("ThinkingTaskEvent 参数异常");
        }
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange(AdsState.LTV_IMPRESSION_DATA, data.toString());
        }
        AdsCallbackCenter.sendMessageComm(AdsState.IMPRESSION_DATA, data.toString());
        ThinkingManager.instance().logThinkingDataEventArgs(AdsState.IMPRESSION_DATA, new JSONArray().put(data).toString());
    }

    //--------------------------------------------------------------------   工具
    private void onAdsState(String state, String msg) {
        // Only the state name reaches Unity; msg goes to the listener alone, so an INIT_FAIL
        // reaches Unity as Callback(INIT_FAIL) without its text.
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange(state, msg);
        }
        AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), state);
    }

    private void reportImpression(String adType, String adUnitId, AdInfo adInfo) {
        try {
            String network = networkName(adInfo.getNetworkId());
            // eCPM arrives as text in cents: "12345" gives cpm 123.45, and the banner test expects
            // ecpm 123.45 and revenue 0.12345, the ecpm divided by 1000. An empty or non-numeric
            // string throws here, so that impression goes unreported while the ad itself still
            // shows.
            double cpm = Double.parseDouble(adInfo.geteCPM()) / 100;
            double ecpm = CommonUtils.div(cpm);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("network", network);
            jsonObject.put("ad_type", adType);
            jsonObject.put("isBid", adInfo.isHeaderBidding() ? "1" : "0");
            jsonObject.put("network_id", adInfo.getNetworkId());
            jsonObject.put("ecpm", ecpm);
            ThinkingManager.instance().logShowEventWithPage("ad", "content", "impression", new JSONArray().put(jsonObject).toString());
            ThinkingTaskEvent(network, adInfo.getNetworkPlacementId(), adUnitId, adType, adInfo.getPlacementId(),
                    ecpm / 1000, "", "", ecpm, cpm, "");
        } catch (Exception e) {
            log(adType + " 展示上报异常 " + e.getMessage());
        }
    }

    private static String networkName(int networkId) {
        // Maps WindMill network ids to names; 13 and 22 both give "pangle", and any unlisted id,
        // such as 7, gives "other".
        switch (networkId) {
            case 9:
                return "sigmob";
            case 13:
            case 22:
                return "pangle";
            case 16:
                return "gdt";
            case 19:
                return "ks";
            case 21:
                return "baidu";
            default:
                return "other";
        }
    }

    private String thinkingTaskParams(String adType, String errorCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            // errorcode appears only with error text; ("banner", "") gives [{"ad_type":"banner"}].
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            jsonObject.put("ad_type", adType);
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        return new JSONArray().put(jsonObject).toString();
    }

    //在 activity 内容之上加一个水平居中的容器
    private static FrameLayout addHolder(Activity activity, int width, int verticalGravity) {
        // addContentView puts the holder above the existing content instead of replacing it; the
        // gravity joins the vertical edge with horizontal centring.
        FrameLayout holder = new FrameLayout(activity);
        activity.addContentView(holder, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                verticalGravity | Gravity.CENTER_HORIZONTAL));
        return holder;
    }

    private static void removeFromParent(View view) {
        // Null views and views outside a ViewGroup are ignored, so callers need no checks of their
        // own.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline on the main thread and posts otherwise, so the view work here happens on the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private void log(Object value) {
        Loggers.LogE(value.toString());
    }
}
