/*
 * Loads and shows a WindMill splash ad through one shared instance, and reports each stage to
 * analytics and to listeners. initSplash must run first: it stores the listener and the auto-hide
 * flag, reads the splash and app ids from the manifest, and starts the SDK. Both loadSplash
 * overloads reach requestSplash, which records the container and creates the ad but only loads it.
 * showSplash later displays the loaded ad into that recorded container. The callbacks forward
 * load, failure, click and close to AdsCallbackCenter, ThinkingManager and the listener, and clear
 * the views on failure or close.
 */
package com.qq.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qq.ads.constant.AdsState;
import com.qq.ads.utils.AdsUtils;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.splash.IWMSplashEyeAd;
import com.windmill.sdk.splash.WMSplashAd;
import com.windmill.sdk.splash.WMSplashAdListener;
import com.windmill.sdk.splash.WMSplashAdRequest;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashManager {

    /**
     * Ad from the latest requestSplash call; each request replaces it, and showSplash uses it.
     */
    private WMSplashAd mWMSplashAd;
    private String mSplashId;
    /**
     * Passed unchanged to setDisableAutoHideAd on each request.
     */
    private boolean mIsAutoHideAd;
    private AdsControl.SplashListener mListener;
    /**
     * Container the ad is shown into. requestSplash sets it, and it is emptied on failure, on
     * close, and before a new overlay is added.
     */
    private FrameLayout splashContainer;
    /**
     * Logo view, set only by the inflating loadSplash overload; the other overload leaves any
     * earlier value in place.
     */
    private ImageView splashImage;

    /**
     * Returns the single instance that Holder creates on first use, so every caller shares the
     * fields above.
     */
    public static SplashManager getInstance() {
        return Holder.INSTANCE;
    }

    public void initSplash(Activity activity, boolean isAutoHideAd, AdsControl.SplashListener listener) {
        mListener = listener;
        mIsAutoHideAd = isAutoHideAd;
        // An empty splash id here makes the inflating loadSplash return early without requesting
        // anything.
        mSplashId = AdsUtils.readValueFromManifestString(activity, "tt_splash_id");
        String appId = AdsUtils.readValueFromManifestInt(activity, "tt_app_id");
        WindMillAd.sharedAds().startWithAppId(activity, appId);
    }

    //开屏广告加载
    public void loadSplash(Activity activity, boolean isMainDelay) {
        if (TextUtils.isEmpty(mSplashId)) {
            log("splash id 不能为空");
            return;
        }
        log("splash id  === " + mSplashId);
        // Inflation, view changes and the request all run inside this runnable on the UI thread,
        // so the method can be called from any thread.
        activity.runOnUiThread(() -> {
            View splashView = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout adContainer = splashView.findViewById(R.id.sp_container);
            splashImage = splashView.findViewById(R.id.iv_logo);
            // clear the previously used container before attaching a new one
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            // When the main screen is not delayed, the logo is shown until a failure or close
            // hides it again.
            if (!isMainDelay) {
                splashImage.setVisibility(View.VISIBLE);
            }
            // The overlay fills the content area and is added after the activity's existing
            // content.
            activity.addContentView(splashView, ll);
            requestSplash(activity, adContainer);
        });
    }

    /**
     * Uses a caller-supplied container instead of the inflated overlay. requestSplash casts it to
     * FrameLayout, so any other ViewGroup ends in the load-failure path.
     */
    protected void loadSplash(Activity activity, ViewGroup splashView) {
        if (splashView == null) {
            log("splashView 父view不能为空");
            return;
        }
        requestSplash(activity, splashView);
    }

    //开屏广告展示
    protected void showSplash() {
        // Both fields are set only by requestSplash, so nothing is shown before a request. showAd
        // is posted to the main looper.
        if (splashContainer != null && mWMSplashAd != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                log("开屏展示 showSplash");
                mWMSplashAd.showAd(splashContainer);
            });
        } else {
            log("开屏 === showSplash  splashContainer || mWMSplashAd 不能为空");
        }
    }


    private void requestSplash(Activity activity, final ViewGroup adContainer) {
        log("请求开屏广告....");
        // With these arguments the params string is a one-element array holding tech "1" and
        // ad_type "splash".
        ThinkingManager.instance().logTaskEventWithPage("ad","content","request",true,thinkingTaskParams("","1"));
        try {
            // A container that is not a FrameLayout makes this cast throw, and the catch below
            // reports that as a load failure.
            splashContainer = (FrameLayout) adContainer;
            WMSplashAdRequest wmSplashAdRequest = new WMSplashAdRequest(mSplashId, null, null);
            wmSplashAdRequest.setDisableAutoHideAd(mIsAutoHideAd);
            mWMSplashAd = new WMSplashAd(activity, wmSplashAdRequest, new WMSplashAdListener() {
                @Override
                public void onSplashAdSuccessPresent(AdInfo adInfo) {
                    log("splash 展示...");
                    if (adInfo != null) {
                        // A null or non-numeric eCPM, or options without adnNetworkRitId, throws
                        // here; the exception is only logged and the revenue report is skipped.
                        try {
                            double ecpm;
                            double adprice;
                            String networkName;
                            String ritId = adInfo.getNetworkPlacementId();
                            String placementId = adInfo.getPlacementId();
                            int networkId = adInfo.getNetworkId();
                            // Maps the SDK network id to a short label, and unknown ids become
                            // "other". Id 22 also replaces ritId with adnNetworkRitId from the
                            // options JSON when those options are present.
                            switch (networkId) {
                                case 19:
                                    networkName = "ks";
                                    break;
                                case 22:
                                    networkName = "pangle";
                                    String netWorkOptions = adInfo.getNetWorkOptions();
                                    if (!TextUtils.isEmpty(netWorkOptions)) {
                                        JSONObject net_obj = new JSONObject(netWorkOptions);
                                        ritId = net_obj.getString("adnNetworkRitId");
                                    }
                                    break;
                                case 9:
                                    networkName = "sigmob";
                                    break;
                                case 16:
                                    networkName = "gdt";
                                    break;
                                case 13:
                                    networkName = "pangle";
                                    break;
                                case 21:
                                    networkName = "baidu";
                                    break;
                                default:
                                    networkName = "other";
                            }
                            // Example: an eCPM of "250" gives adprice 250.0, and 2.5 is passed to
                            // CommonUtils.div; the revenue argument is that result divided by
                            // 1000.
                            ecpm = Double.parseDouble(adInfo.geteCPM());
                            adprice = BigDecimal.valueOf(ecpm).doubleValue();
                            double uploadprice = CommonUtils.div(adprice / 100.0);
                            AdsManager.instance().ThinkingTaskEvent(networkName, ritId,
                                    mSplashId, "splash", placementId, uploadprice / 1000, "", "", uploadprice, adprice / 100.0, "");
                            log("splash广告价值 networkName = " + networkName + "原生ecpm = " + adprice + "ecpm = " + uploadprice + " revenue = " + uploadprice / 1000);
                        } catch (Exception e) {
                            log("splash 异常..." + e.getMessage());
                        }
                    }

                }

                @Override
                public void onSplashAdSuccessLoad(String placement) {
                    log("splash 加载成功...");
                    // Load success goes to analytics, then to the callback center, then to the
                    // listener.
                    ThinkingManager.instance().logTaskEventWithPage("ad","content","result",true,thinkingTaskParams("","1"));
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), AdsState.SPLASH_LOADED);
                    if (mListener != null) {
                        mListener.onAdLoad();
                    }
                }

                @Override
                public void onSplashAdFailToLoad(final WindMillError windMillError, String placement) {
                    log("开屏加载失败 msg = " + windMillError.getMessage() + "|| " + windMillError.toString());
                    // View cleanup is posted to the main looper, so it runs on the UI thread after
                    // the failure reports below have been sent.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (splashImage != null) {
                            splashImage.setVisibility(View.GONE);
                        }
                        if (splashContainer != null) {
                            splashContainer.removeAllViews();
                        }
                    });
                    ThinkingManager.instance().logTaskEventWithPage("ad","content","result",false,thinkingTaskParams(windMillError.toString(),"1"));
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), AdsState.SPLASH_FAILED);
                    if (mListener != null) {
                        mListener.onFailed(windMillError.toString());
                    }
                }

                @Override
                public void onSplashAdClicked(AdInfo adInfo) {
                    log("开屏广告点击...");
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), AdsState.SPLASH_CLICK);
                    ThinkingManager.instance().logClickEventWithPage("ad","content","adclick",thinkingTaskParams("",""));
                }

                @Override
                public void onSplashClosed(AdInfo adInfo, IWMSplashEyeAd iwmSplashEyeAd) {
                    log("开屏广告结束..");
                    // A close is reported to the callback center with the SPLASH_SHOW state.
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), AdsState.SPLASH_SHOW);
                    ThinkingManager.instance().logTaskEventWithPage("ad","content","adclose",true,thinkingTaskParams("",""));
                    if (mListener != null) {
                        mListener.onSplashOver();
                    }
                    // The cleanup is posted, so onSplashOver above runs before the logo is hidden
                    // and the container emptied.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (splashImage != null) {
                            splashImage.setVisibility(View.GONE);
                        }
                        if (splashContainer != null) {
                            splashContainer.removeAllViews();
                        }
                    });
                }
            });
            // Only loads the ad; nothing is displayed until showSplash is called.
            mWMSplashAd.loadAdOnly();
        } catch (Exception e) {
            // Any exception while building or starting the request is reported like an SDK load
            // failure, but without the view cleanup.
            log("splash 加载异常...msg = " + e.getMessage());
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), AdsState.SPLASH_FAILED);
            if (mListener != null) {
                mListener.onFailed(e.toString());
            }
        }
    }

    /**
     * Example: ("", "1") yields a one-element array holding tech "1" and ad_type "splash". Empty
     * arguments are left out, and ad_type is always set.
     */
    private String thinkingTaskParams(String errorCode,String tech) {

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
            jsonObject.put("ad_type", "splash");
        } catch (Exception ex) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        // A one-element array is returned even when a put throws; the object then lacks the keys
        // that come after the failing put.
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    /**
     * JVM class initialization creates INSTANCE once, on the first getInstance call, without
     * explicit locking.
     */
    private static final class Holder {
        private static final SplashManager INSTANCE = new SplashManager();
    }

    /**
     * Every message is routed through Loggers.LogE.
     */
    private void log(Object value) {
        Loggers.LogE(value.toString());
    }
}
