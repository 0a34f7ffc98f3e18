/*
 * Gives the app one entry point for splash, banner, interstitial, reward video and native ads.
 * Load, show, hide and destroy requests go straight to AdsManager, or to SplashManager for the
 * splash overloads that set up a container. Results come back the other way: initAd registers this
 * object as AdsManager's state listener, and onAdsStateChange turns each channel string into a
 * call on the listener the app has set for that ad type. One listener is held per type, so setting
 * a new one replaces the old one, and an event whose listener is unset is dropped. Call initAd
 * before expecting any callbacks here.
 */
package com.qq.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 广告管理类
 */

public class AdsControl implements AdsManager.AdsStateChangeListener {

    /**
     * Shared instance, created by the first instance() call.
     */
    private static AdsControl adsControlInstance = null;

    /**
     * Returns the same object on every call after the first, which creates it.
     */
    public static AdsControl instance() {
        if (null == adsControlInstance) {
            adsControlInstance = new AdsControl();
        }
        return adsControlInstance;
    }

    //-------------------------------------------------------------------- interface
    public interface AdInitListener {
        /**
         * Called on the INIT_SUCCEED channel; onFailed below receives the INIT_FAIL message.
         */
        void onInitSucceed();

        void onFailed(String msg);
    }

    /**
     * Set only by the initAd overload that takes a listener; the other overloads leave whatever
     * was stored before.
     */
    private AdInitListener mAdInitListener;

    /**
     * Receives the four BANNER_* channels; only onFailed gets the message text.
     */
    public interface BannerStateListener {
        void onLoaded();

        void onImpression();

        void onFailed(String msg);

        void onClick();
    }

    private BannerStateListener bannerStateListener;

    /**
     * Receives the five INTERSTITIAL_* channels from onAdsStateChange; onFailed carries the
     * failure message.
     */
    public interface InterstitialStateListener {
        void onLoaded();

        void onFailed(String msg);

        void onOpen();

        void onClick();

        void onClose();
    }

    private InterstitialStateListener interstitialStateListener;

    /**
     * Receives the REWARD_* channels: REWARD_FAILED maps to onLoadFailed, REWARD_PLAY_ERROR to
     * onPlayFailed and REWARD_PLAY_ERROR_AGAIN to onPlayFailedAgain, while REWARD_COMPLETE and
     * REWARD_AGAIN_COMPLETE pass their message as the from argument.
     */
    public interface RewardVideoStateStateListener {
        void onLoaded();

        void onLoadFailed(String msg);

        void onPlayFailed(String msg);

        void onPlayFailedAgain(String msg);

        void onOpen();

        void onClick();

        void onClose();

        void onComplete(String from);

        void onAgainComplete(String from);

        void onRewardVerifyFailed();

        void onRewardInterruptAgain();

        void onRewardInterrupt();
    }

    private RewardVideoStateStateListener rewardVideoStateStateListener;

    /**
     * Passed to SplashManager through initSplash rather than dispatched by onAdsStateChange, which
     * handles no splash channel.
     */
    public interface SplashListener {
        void onAdLoad();

        void onSplashOver();

        void onFailed(String msg);
    }

    private SplashListener splashListener;

    /**
     * Receives the NATIVE_* channels; NATIVE_FAILED arrives as onNativeFailed and
     * NATIVE_PLAY_ERROR as onRenderFail, both with the message.
     */
    public interface NativeListener {
        void onNativeOpen();

        void onNativeLoaded();

        void onNativeFailed(String msg);

        void onNativeClose();

        void onNativeClick();

        void onRenderFail(String msg);
    }

    /**
     * Public, unlike the other listener fields, so callers can assign or clear it directly as well
     * as through setNativeListener.
     */
    public NativeListener nativeListener;

    //广告展示监听器=>成功展示
    private AdImpressionListener mAdImpressionListener;

    /**
     * Receives the LTV_IMPRESSION_DATA message string exactly as AdsManager sent it.
     */
    public interface AdImpressionListener {
        void onAdLtvData(String data);
    }


    /**
     * Public, so objects other than the one from instance() can be made; events reach whichever
     * object initAd registered with AdsManager.
     */
    public AdsControl() {

    }

    //--------------------------------------------------------------------   set/get
    public void setSplashListener(SplashListener splashListener) {
        this.splashListener = splashListener;
    }

    /**
     * Replaces any earlier listener; passing null silences banner callbacks, because dispatch
     * checks each listener for null.
     */
    public void setBannerStateListener(BannerStateListener listener) {
        bannerStateListener = listener;
    }

    public void setAdImpressionListener(AdImpressionListener adImpressionListener) {
        mAdImpressionListener = adImpressionListener;
    }

    public void setInterstitialStateListener(InterstitialStateListener listener) {
        interstitialStateListener = listener;
    }

    public void setRewardVideoStateStateListener(RewardVideoStateStateListener listener) {
        rewardVideoStateStateListener = listener;
    }

    public void setNativeListener(NativeListener listener) {
        nativeListener = listener;
    }

    //--------------------------------------------------------------------   function
    //初始化
    public void initAd(final Activity activity) {
        // Registration comes before initAds, so any state change reported during initialization,
        // including the init result, already finds this object registered.
        AdsManager.instance().setAdsStateChangeListener(this);
        AdsManager.instance().initAds(activity);
    }

    public void initAd(final Activity activity, boolean debug) {
        AdsManager.instance().setAdsStateChangeListener(this);
        // Same as the first overload but forwards the debug flag; it does not touch the stored
        // init listener.
        AdsManager.instance().initAds(activity, debug);
    }

    public void initAd(final Activity activity, AdInitListener initListener) {
        // Stored before initAd runs so the init result can reach it; passing null clears any
        // earlier init listener.
        mAdInitListener = initListener;
        initAd(activity);
    }

    //开屏
    //预加载开屏
    public void loadSplash(final Activity activity, boolean canSkip) {
        // Goes through AdsManager, while the container-based splash methods below go through
        // SplashManager; canSkip is passed on unchanged.
        AdsManager.instance().loadSplash(activity, canSkip);
    }

    //初始化开屏
    public void initSplash(final Activity activity, boolean canSkip, SplashListener listener) {
        // The listener goes straight to SplashManager and is not stored in this object.
        SplashManager.getInstance().initSplash(activity, canSkip, listener);
    }

    /**
     * @param splashContainer 调用时候生效广告容器显示开屏广告
     */
    public void loadSplash(Activity activity, ViewGroup splashContainer) {
        SplashManager.getInstance().loadSplash(activity, splashContainer);
    }

    /**
     * 广告loaded之后调用展示广告
     */
    public void showSplash() {
        SplashManager.getInstance().showSplash();
    }


    //Banner
    public void showBanner(final Activity activity, ViewGroup container) {
        // Banner results arrive through the BANNER_* channels, not as a return value.
        AdsManager.instance().showBanner(activity, container);
    }

    public void showBanner(final Activity activity, boolean centerBottom) {
        AdsManager.instance().showBanner(activity, centerBottom);
    }

    public void hideBanner() {
        AdsManager.instance().hideBanner();
    }


    //插屏
    public void loadInterstitial(Activity activity) {
        AdsManager.instance().loadInterstitial(activity);
    }

    /**
     * Returns AdsManager's int result unchanged; open, click, close and failure still arrive
     * through the INTERSTITIAL_* channels.
     */
    public int showInterstitial(Activity activity, String placement) {
        return AdsManager.instance().showInterstitial(activity, placement);
    }


    //激励视频
    public void loadRewardVideo(Activity activity) {
        AdsManager.instance().loadRewardVideo(activity);
    }

    /**
     * Returns AdsManager's int result unchanged; playback outcomes arrive later through the
     * REWARD_* channels.
     */
    public int showRewardVideo(Activity activity, String placement) {
        return AdsManager.instance().showRewardVideo(activity, placement);
    }


    //信息流
    public void loadNativeAd(final Activity activity, double width, double height) {
        // Width and height are forwarded as given; this overload passes no container.
        AdsManager.instance().loadNativeAd(activity, width, height);
    }

    public void loadNativeAd(final Activity activity, ViewGroup container, double width,
                             double height) {
        AdsManager.instance().loadNativeAd(activity, container, width, height);
    }

    public void hideNative() {
        AdsManager.instance().hideNative();
    }


    //广告销毁
    public void onDestroy(Activity activity) {
        // Forwards to AdsManager only; the listeners held here stay set.
        AdsManager.instance().onDestroy(activity);
    }

    //--------------------------------------------------------------------   广告状态统一返回
    @Override
    public void onAdsStateChange(String channel, String msg) {
        // channel must not be null, because switching on a null String throws
        // NullPointerException. Each case checks its listener first, so for example
        // ("BANNER_FAILED", "timeout") calls bannerStateListener.onFailed("timeout") when a banner
        // listener is set and does nothing otherwise.
        switch (channel) {
            case "INIT_SUCCEED":
                if (null != mAdInitListener) {
                    mAdInitListener.onInitSucceed();
                }
                break;
            case "INIT_FAIL":
                if (null != mAdInitListener) {
                    mAdInitListener.onFailed(msg);
                }
                break;
            case "BANNER_LOADED":
                if (null != bannerStateListener) {
                    bannerStateListener.onLoaded();
                }
                break;
            case "BANNER_FAILED":
                if (null != bannerStateListener) {
                    bannerStateListener.onFailed(msg);
                }
                break;
            case "BANNER_IMPRESSION":
                if (null != bannerStateListener) {
                    bannerStateListener.onImpression();
                }
                break;
            case "BANNER_CLICK":
                if (null != bannerStateListener) {
                    bannerStateListener.onClick();
                }
                break;
            case "INTERSTITIAL_LOADED":
                if (null != interstitialStateListener) {
                    interstitialStateListener.onLoaded();
                }
                break;
            case "INTERSTITIAL_FAILED":
                if (null != interstitialStateListener) {
                    interstitialStateListener.onFailed(msg);
                }
                break;
            case "INTERSTITIAL_CLICK":
                if (null != interstitialStateListener) {
                    interstitialStateListener.onClick();
                }
                break;
            case "INTERSTITIAL_OPEN":
                if (null != interstitialStateListener) {
                    interstitialStateListener.onOpen();
                }
                break;
            case "INTERSTITIAL_CLOSE":
                if (null != interstitialStateListener) {
                    interstitialStateListener.onClose();
                }
                break;
            case "NATIVE_LOADED":                   //信息流广告加载成功
                if (null != nativeListener) {
                    nativeListener.onNativeLoaded();
                }
                break;
            case "NATIVE_OPEN":                     //信息流广告展示成功
                if (null != nativeListener) {
                    nativeListener.onNativeOpen();
                }
                break;
            case "NATIVE_FAILED":                    //信息流广告失败
                if (null != nativeListener) {
                    nativeListener.onNativeFailed(msg);
                }
                break;
            // A playback error on a native ad is reported through onRenderFail, not
            // onNativeFailed.
            case "NATIVE_PLAY_ERROR":                    //信息流广告播放失败
                if (null != nativeListener) {
                    nativeListener.onRenderFail(msg);
                }
                break;
            case "NATIVE_CLICK":                    //广告被点击
                if (null != nativeListener) {
                    nativeListener.onNativeClick();
                }
                break;
            case "NATIVE_CLOSE":                    //信息流广告被关闭
                if (null != nativeListener) {
                    nativeListener.onNativeClose();
                }
                break;
            case "REWARD_LOADED":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onLoaded();
                }
                break;
            case "REWARD_FAILED":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onLoadFailed(msg);
                }
                break;
            // Load and playback failures use separate callbacks: REWARD_FAILED goes to
            // onLoadFailed, this channel to onPlayFailed.
            case "REWARD_PLAY_ERROR":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onPlayFailed(msg);
                }
                break;
            case "REWARD_PLAY_ERROR_AGAIN":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onPlayFailedAgain(msg);
                }
                break;
            case "REWARD_CLICK":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onClick();
                }
                break;
            case "REWARD_OPEN":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onOpen();
                }
                break;
            case "REWARD_VERIFY_FAILED":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onRewardVerifyFailed();
                }
                break;
            case "REWARD_INTERRUPT_AGAIN":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onRewardInterruptAgain();
                }
                break;
            case "REWARD_CLOSE":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onClose();
                }
                break;
            // msg is handed over unchanged as the from argument.
            case "REWARD_COMPLETE":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onComplete(msg);
                }
                break;
            case "REWARD_AGAIN_COMPLETE":
                if (null != rewardVideoStateStateListener) {
                    rewardVideoStateStateListener.onAgainComplete(msg);
                }
                break;
            // Routed to the separate impression listener, independent of the per-type listeners
            // above.
            case "LTV_IMPRESSION_DATA":
                if (null != mAdImpressionListener) {
                    mAdImpressionListener.onAdLtvData(msg);
                }
                break;
            // Any other channel is ignored, including one that differs only in letter case, since
            // String switches compare exactly.
            default:
                break;
        }
    }
}
