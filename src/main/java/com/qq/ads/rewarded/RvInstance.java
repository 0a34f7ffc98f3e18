/*
 * Wraps one rewarded-video ad unit. loadRv builds the SDK reward ad on the main thread when none
 * exists, loads it, and forwards the load, play, click, close and reward callbacks to the
 * RvManagerListener, tagged with mFlag and mGroup. The load state and eCPM live in the AdsInstance
 * base: a load success sets them, and clearRv and setAdsGroup reset them. When playback starts it
 * also derives cost figures from the ad's eCPM and reports them through
 * AdsManager.ThinkingTaskEvent, together with the scene stored by showRV.
 */
package com.qq.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.ads.AdsManager;
import com.qq.ads.constant.AdLoadStatus;
import com.qq.ads.utils.AdsInstance;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RvInstance extends AdsInstance {
    //激励视频
    private WMRewardAd mRewardAd;
    /**
     * Must be set through setRvManagerListener before loadRv, which calls it with no null check.
     */
    private RvManagerListener mListener;
    private String mOpenId;
    //广告code
    private String mRewardAdId;
    //声音
    private float mVolumeValue;

    //场景id
    private String mScenes;

    private boolean mIsAutoLoaded;

    void setRvManagerListener(RvManagerListener listener) {
        mListener = listener;
    }

    public RvInstance(String rewardAdId, boolean autoLoad, String openId, float volumeValue) {
        mRewardAdId = rewardAdId;
        mIsAutoLoaded = autoLoad;
        mVolumeValue = volumeValue;
        mOpenId = openId;
    }

    /**
     * Destroys and drops the SDK ad so the next loadRv builds a fresh WMRewardAd, and zeroes eCPM
     * and load state so isOKState stays false until a new load succeeds.
     */
    public void clearRv() {
        if (mRewardAd != null) {
            mRewardAd.destroy();
            mRewardAd = null;
        }
        mECpm = 0;
        setLoadState(AdLoadStatus.AD_DEFAULT);
    }

    /**
     * Needs both checks: AD_LOADED is set on load success and cleared only by clearRv or a
     * setLoadState call, so hasRv confirms the SDK still holds a playable ad.
     */
    public boolean isOKState() {
        return (getLoadState() == AdLoadStatus.AD_LOADED) && hasRv();
    }

    /**
     * 设置广告分组
     * @param group 广告分组
     */
    public void setAdsGroup(int group){
        log("设置广告分组 initCustomMap S ==" + group);
        // Zeroes eCPM so a value from the previous group is not carried over, then passes the
        // group to the SDK as custom map entry "S" (group 2 becomes "2").
        mECpm = 0;
        mGroup = group;
        Map<String, String> customMap = new HashMap<>();
        customMap.put("S", group + "");
        WindMillAd.sharedAds().initCustomMap(customMap);
    }

    void loadRv(final Activity activity) {
        if (TextUtils.isEmpty(mRewardAdId)) {
            log("激励广告id不能为空....");
            return;
        }
        log("loadRv激励广告id = " + mRewardAdId);
        // The request is reported with the current group before the main-thread post, whatever
        // thread loadRv is called on.
        mListener.onRewardVideoRequest(mGroup);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> options = new HashMap<>();
                // A new token is made on every load, but it reaches the SDK only when mRewardAd is
                // created here; an existing ad keeps the request it was built with.
                String token = SHAUtil.getRandomStr(mOpenId);
                options.put("token", token);
                if (mRewardAd == null) {
                    mRewardAd = new WMRewardAd(activity, new WMRewardAdRequest(mRewardAdId, mOpenId, options));
                }
                // The listener is set again on each load; its callbacks read mFlag, mGroup and
                // mScenes when they fire, not when it is registered.
                mRewardAd.setRewardedAdListener(new WMRewardAdListener() {
                @Override
                public void onVideoAdLoadSuccess(String adId) {
                    setLoadState(AdLoadStatus.AD_LOADED);
                    // eCPM comes from the first valid cached ad; if none is cached, the listener
                    // still gets a loaded callback with null info and mECpm keeps its previous
                    // value.
                    List<AdInfo> loadInfo = mRewardAd.checkValidAdCaches();
                    if (loadInfo != null && loadInfo.size() > 0) {
                        AdInfo adInfo = loadInfo.get(0);
                        log(mFlag + "onVideoAdLoadSuccess =====原始广告数据..." + adInfo.toString() + "mGroup:" + mGroup);
                        try {
                            // Divides the SDK's eCPM string by 100, so "1250" gives 12.5; on a
                            // parse failure mECpm is left as it was and the loaded callback still
                            // fires.
                            mECpm = Double.parseDouble(adInfo.geteCPM()) / 100;
                        } catch (Exception e) {
                            log(mFlag + "eCPM 解析异常..." + e.getMessage());
                        }
                        mListener.onRewardVideoLoaded(mFlag, adInfo,mGroup);
                    } else {
                        mListener.onRewardVideoLoaded(mFlag, null,mGroup);
                    }
                }

                @Override
                public void onVideoAdLoadError(WindMillError error, String adId) {
                    mListener.onRewardVideoLoadedFailed(mFlag, error.getErrorCode(), error.getMessage(),mGroup);
                }

                @Override
                public void onVideoAdPlayStart(AdInfo info) {
                    mListener.onRewardVideoShow(mFlag, info,mGroup);
                    if(info != null){
                        try {
                            String adnCodeID = info.getNetworkPlacementId();
                            String thirdPlaceId = info.getPlacementId();
                            int networkId = info.getNetworkId();
                            String channel ;
                            // Maps the SDK network id to a channel label for the report; ids not
                            // listed become "other".
                            switch (networkId){
                                case 13://穿山甲
                                    channel = "pangle";
                                    break;
                                case 16:
                                    channel = "gdt";
                                    break;
                                case 9://sigmob
                                    channel = "sigmob";
                                    break;
                                case 19:
                                    channel = "ks";
                                    break;
                                case 21:
                                    channel = "baidu";
                                    break;
                                // Reported under the same label as id 13, but the network code id
                                // is replaced by adnNetworkRitId from the options JSON when
                                // options exist; a missing key throws and the report is skipped.
                                case 22:
                                    channel = "pangle";
                                    String netWorkOptions = info.getNetWorkOptions();
                                    if (!TextUtils.isEmpty(netWorkOptions)) {
                                        JSONObject jsonObject = new JSONObject(netWorkOptions);
                                        adnCodeID = jsonObject.getString("adnNetworkRitId");
                                    }
                                    break;
                                default:
                                    channel = "other";
                            }
                            // Example: eCPM "1250" gives getCash 12.5, cost is
                            // CommonUtils.div(12.5), and realCost is that cost divided by 1000. A
                            // non-numeric eCPM throws and skips the event.
                            BigDecimal ecpm = BigDecimal.valueOf(Double.parseDouble(info.geteCPM()));
                            double getCash = ecpm.doubleValue() / 100;
                            double cost = CommonUtils.div(getCash);
                            double realCost = cost / 1000;
                            // The token defaults to an empty string when the ad's options have no
                            // "token" entry.
                            String token = "";
                            Map<String, Object> cusData = info.getOptions();
                            if (cusData.containsKey("token")) {
                                token = (String) cusData.get("token");
                            }

                            // mScenes holds the scene from the latest showRV call, which stores it
                            // before showing.
                            AdsManager.instance().ThinkingTaskEvent(channel, adnCodeID, mRewardAdId,
                                    "reward", thirdPlaceId, realCost, mScenes, token, cost,getCash,String.valueOf(mGroup));
                            log("isbid = " + info.isHeaderBidding());
                        }catch (Exception e){
                            Loggers.LogE("ads", " msg 712 ===== " + e.getMessage());
                        }

                    }
                }

                @Override
                public void onVideoAdPlayError(WindMillError error, String adId) {
                    mListener.onRewardVideoPlayFailed(mFlag, error.toString(),mGroup);
                }

                @Override
                public void onVideoAdPlayEnd(AdInfo info) {

                }

                @Override
                public void onVideoAdClicked(AdInfo info) {
                    mListener.onRewardVideoClick(mFlag,mGroup);
                }

                @Override
                public void onVideoAdClosed(AdInfo info) {
                    mListener.onRewardVideoClose(mFlag,mGroup);

                }

                @Override
                public void onVideoRewarded(AdInfo adInfo, WMRewardInfo rewardInfo) {
                    // The reward is forwarded, with mOpenId, only when the SDK supplies ad info.
                    if (adInfo != null) {
                        mListener.onRewardVideoAdVerify(mFlag, adInfo, rewardInfo,mOpenId,mGroup);
                    }
                }
            });
                mRewardAd.loadAd();

            }
        });
    }

    /**
     * False before the first load and after clearRv; otherwise the SDK's own readiness decides.
     */
    boolean hasRv() {
        if (mRewardAd == null) {
            return false;
        }
        return mRewardAd.isReady();
    }

    /**
     * The scene is stored even when there is no ad to show; show then runs on the UI thread with a
     * null second argument.
     */
    void showRV(Activity activity, String scenes) {
        mScenes = scenes;
        if (mRewardAd == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            mRewardAd.show(activity, null);
        });
    }


    private void log(Object o) {
        Loggers.LogE(mFlag, o.toString());
    }

}
