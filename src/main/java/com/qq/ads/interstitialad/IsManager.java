/*
 * Singleton that owns one IsInstance, built in init from the manifest placement id, and turns its
 * callbacks into a status machine plus outside notifications. The anonymous listener updates
 * mCurrentInterStatus on request, load, failure, show and close, then notifies the optional
 * AdsStateChangeListener, sends a message through AdsCallbackCenter and logs a ThinkingManager
 * event. showInterstitial either shows a ready ad and returns 1, or maps the current status to a
 * numeric error code that it logs and returns. init must run before loadInterstitial or
 * showInterstitial; without a manifest id no instance is created and every show returns a code
 * derived from status.
 */
package com.qq.ads.interstitialad;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.ads.AdsCallbackCenter;
import com.qq.ads.AdsManager;
import com.qq.ads.constant.AdLastStatus;
import com.qq.ads.constant.AdLoadStatus;
import com.qq.ads.utils.AdsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.models.AdInfo;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class IsManager {
    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with no explicit
     * locking.
     */
    private static final class Holder {
        private static final IsManager INSTANCE = new IsManager();
    }

    public static IsManager getInstance() {
        return Holder.INSTANCE;
    }

    private String mIsAdId1;
    // 1 未请求, 2 请求中, 3 加载成功, 4 加载失败, 5 播放中, 6 已关闭
    private int mCurrentInterStatus = AdLoadStatus.AD_DEFAULT;
    /**
     * The IsInstance also receives this value; here it decides whether showInterstitial requests a
     * new ad after a stale load or a failure, and it selects between error codes.
     */
    private boolean mAdAutoLoaded;
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    private String mScenes;
    private IsInstance mIsInstance1;
    /**
     * Stays LAST_DEFAULT until the first load succeeds or fails, which lets showInterstitial tell
     * a first request (3210) from a later one (3213).
     */
    private AdLastStatus mAdLastInterStatus = AdLastStatus.LAST_DEFAULT;
    /**
     * False until init runs; in the default state it separates code 3202 (init done, no manual
     * request) from 3203.
     */
    private boolean mInitSigMobAdStates;

    public void init(Activity activity, AdsManager.AdsStateChangeListener adsStateChangeListener, boolean adAutoLoaded) {
        mAdsStateChangeListener = adsStateChangeListener;
        this.mAdAutoLoaded = adAutoLoaded;
        mInitSigMobAdStates = true;
        // A missing or empty manifest value leaves mIsInstance1 null, so loadInterstitial does
        // nothing afterwards.
        mIsAdId1 = AdsUtils.readValueFromManifestString(activity, "tt_interstitial_id1");
        float volumeValue = AdsUtils.readValueFromManifestFloat(activity, "tt_volume_value");

        if (!TextUtils.isEmpty(mIsAdId1)) {
            mIsInstance1 = new IsInstance(mIsAdId1, adAutoLoaded, volumeValue);
            // The listener field is initialized with the object, so it already exists when init
            // passes it on.
            mIsInstance1.setIsManagerListener(listener);
        }

    }

    public void loadInterstitial(Activity activity) {
        // 加载插屏广告
        if (mIsInstance1 != null) {
            // The IsInstance keeps this activity for later automatic reloads.
            mIsInstance1.loadIs(activity);
        }
    }

    public int showInterstitial(Activity activity, String scenes) {
        int errorCode = 0;
        mScenes = scenes;
        // The trigger event is logged on every call, before readiness is checked, and its scenes
        // value is the one just stored.
        ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                "trigger", true, thinkingTaskParams("", ""));

        if (mIsInstance1 != null && mIsInstance1.hasIs(activity)) {
            ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                    "ready", true, thinkingTaskParams("", ""));

            mIsInstance1.showIs(activity, scenes);
            // 1 means the show was started; every other return is a code from the switch below,
            // never 0, since the default case also sets one.
            return 1;
        }


        switch (mCurrentInterStatus) {
            case AdLoadStatus.AD_DEFAULT:
                // Worked example: auto-load off with init already called gives 3202; auto-load on
                // gives 3201 whether or not init ran.
                errorCode = (mAdAutoLoaded ? 3201 : mInitSigMobAdStates ? 3202 : 3203);
                log(mAdAutoLoaded ? "自动模式下，聚合尚未初始化完成" : (mInitSigMobAdStates ? "非自动模式下，插屏没有调用手动请求" : "非自动模式下，聚合尚未初始化完成"));
                break;
            case AdLoadStatus.AD_REQUESTING:
                if (mAdLastInterStatus == AdLastStatus.LAST_DEFAULT) {
                    errorCode = 3210;
                    log("首次插屏广告请求中");
                } else {
                    errorCode = 3213;
                }
                break;
            // The status says loaded although hasIs returned false; in auto-load mode a fresh
            // request starts before 3240 is returned.
            case AdLoadStatus.AD_LOADED:
                log("聚合广告加载成功，实际isReady是false");
                if (mAdAutoLoaded) {
                    loadInterstitial(activity);
                }
                errorCode = 3240;
                break;
            // IsInstance does not reload after a load error, so in auto-load mode this call is
            // what starts the next request.
            case AdLoadStatus.AD_NO_FILL:
                log("聚合广告刚加载失败，状态请求广告之前过早调用has接口");
                if (mAdAutoLoaded) {
                    loadInterstitial(activity);
                }
                errorCode = 3250;
                break;
            case AdLoadStatus.AD_PLAYING:
                errorCode = 3220;
                log("插屏广告正在播放中");
                break;
            case AdLoadStatus.AD_CLOSE:
                // In auto-load mode the status leaves AD_CLOSE once the posted reload reaches
                // onInterstitialRequest, so 3230 marks a call made in that gap; without auto-load
                // it stays AD_CLOSE until loadInterstitial is called, giving 3231.
                errorCode = (mAdAutoLoaded ? 3230 : 3231);
                log(mAdAutoLoaded ? "请求过于频繁，插屏广告间隔小于延迟时间" : "非自动请求广告模式下，插屏没有请求下一个广告");
                break;
            default:
                errorCode = 3290;
                break;
        }

        // The failure event carries the error code instead of thinkingTaskParams, so it has no
        // scenes field.
        JSONArray thinkingArr = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_type", "inter");
            jsonObject.put("tech", "1");
            jsonObject.put("code", errorCode);
            thinkingArr.put(jsonObject);
            ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                    "ready", false, thinkingArr.toString());
        } catch (Exception e) {
        }

        return errorCode;
    }

    /**
     * The callbacks that change status set it before notifying anyone, so a state listener already
     * sees the new status.
     */
    IsManagerListener listener = new IsManagerListener() {
        @Override
        public void onInterstitialRequest() {
            log("插屏请求");
            // Runs synchronously in loadIs before the SDK work is posted, so the status reads
            // AD_REQUESTING even before the ad object exists.
            mCurrentInterStatus = AdLoadStatus.AD_REQUESTING;
            ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                    "request", true, thinkingTaskParams("", ""));
        }

        @Override
        public void onInterstitialLoaded(String flag) {
            log(flag + "插屏加载成功...");

            mCurrentInterStatus = AdLoadStatus.AD_LOADED;
            mAdLastInterStatus = AdLastStatus.LAST_LOADED;

            // 通知方式
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
            }

            // 信息上报通知
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_LOADED");
            ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                    "result", true, thinkingTaskParams("", ""));
        }

        @Override
        public void onInterstitialLoadedFailed(String flag, int errorCode, String errorMsg) {
            log(flag + "插屏加载失败...msg ==" + errorMsg);

            mCurrentInterStatus = AdLoadStatus.AD_NO_FILL;
            mAdLastInterStatus = AdLastStatus.LAST_NO_FILL;

            // Example: code 3 with message "timeout" gives "code:3msg:timeout"; only the state
            // listener gets this text, while AdsCallbackCenter gets just the event name.
            String msg = "code:" + errorCode + "msg:" + errorMsg;

            // 通知方式
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", msg);
            }

            // 信息上报通知
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_FAILED");

            JSONArray thinkingArr = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("code", errorCode);
                jsonObject.put("msg", errorMsg);
                jsonObject.put("duration", 0);
                thinkingArr.put(jsonObject);
            } catch (Exception e) {

            }
            // Logged even when building the JSON failed, in which case the array is empty.
            ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                    "result", false, thinkingArr.toString());

        }

        @Override
        public void onInterstitialShow(String flag, AdInfo adInfo) {
            log("插屏有效曝光");
            mCurrentInterStatus = AdLoadStatus.AD_PLAYING;
            // 通知方式
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
            }

            // 信息上报通知
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_OPEN");
            JSONArray thinkingArr = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String reportChannel;
            try {
                // A null adInfo throws here and is caught, so the impression event is still logged
                // with an empty array. Id 22 needs no options parsing here because only the
                // channel name is sent.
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
                        reportChannel = "pangle";
                        break;
                    default:
                        reportChannel = "other";
                        break;
                }
                jsonObject.put("network", reportChannel);
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("isBid", adInfo.isHeaderBidding() ? "1" : "0");
                jsonObject.put("network_id", adInfo.getNetworkId());

                String reportPrice = adInfo.geteCPM();
                // Same conversion as the revenue report: eCPM "1500" gives revenue 15.0, and the
                // ecpm field holds CommonUtils.div of that. A bad eCPM string drops the whole
                // object from the array, not just the price.
                double cpm = BigDecimal.valueOf(Double.parseDouble(reportPrice)).doubleValue();

                double revenue = cpm / 100.000000;
                double ecpm = CommonUtils.div(revenue);
                jsonObject.put("ecpm", ecpm);
                thinkingArr.put(jsonObject);
            } catch (Exception e) {
                log("插屏曝光上报异常...msg = " + e.getMessage());
            }
            ThinkingManager.instance().logShowEventWithPage("ad", "content",
                    "impression", thinkingArr.toString());
        }

        @Override
        public void onInterstitialPlayFailed(String flag, String message) {
            // Status is not changed here; IsInstance's play-error handler clears the cached ad
            // and, in auto-load mode, starts a reload that moves the status to AD_REQUESTING.
            log(flag + "插屏show失败,移除超时任务...msg = " + message);

            JSONArray thinkingArr = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "inter");
                jsonObject.put("tech", "1");
                jsonObject.put("again", "0");
                // The same message fills both errorcode and msg.
                jsonObject.put("errorcode", message);
                jsonObject.put("msg", message);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            thinkingArr.put(jsonObject);
            ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                    "error", false, thinkingArr.toString());
        }


        @Override
        public void onInterstitialClick(String flag) {
            log(flag + "插屏点击..");
            // A click does not change the status, which stays AD_PLAYING from the show event.
            ThinkingManager.instance().logClickEventWithPage("ad", "content",
                    "adclick", thinkingTaskParams("", ""));

            // 通知方式
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLICK", "");
            }

            // 信息上报通知
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLICK");
        }

        @Override
        public void onInterstitialClose(String flag) {
            log(flag + "插屏关闭.." + "当前状态: AdLoadStatus.AD_CLOSE");

            // IsInstance calls this before clearing its cache and before any automatic reload, so
            // showInterstitial sees AD_CLOSE until the next request begins.
            mCurrentInterStatus = AdLoadStatus.AD_CLOSE;

            ThinkingManager.instance().logTaskEventWithPage("ad", "content",
                    "adclose", true, thinkingTaskParams("", ""));

            // 通知方式
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
            }

            // 信息上报通知
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "INTERSTITIAL_CLOSE");
        }
    };

    /**
     * Returns a one-element JSON array string, leaving out empty arguments; scenes comes from the
     * last showInterstitial call, so events logged before any show carry only ad_type. Every
     * caller here passes empty strings.
     */
    private String thinkingTaskParams(String errorMsg, String techName) {
        JSONArray thinkingArr = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorMsg)) {
                jsonObject.put("errorcode", errorMsg);
            }
            if (!TextUtils.isEmpty(techName)) {
                jsonObject.put("tech", techName);
            }
            if (!TextUtils.isEmpty(mScenes)) {
                jsonObject.put("scenes", mScenes);
            }
            jsonObject.put("ad_type", "inter");
        } catch (Exception e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        thinkingArr.put(jsonObject);
        return thinkingArr.toString();
    }

    private void log(Object object) {
        // Unlike IsInstance, logs without a flag tag.
        Loggers.LogE(object.toString());
    }
}
