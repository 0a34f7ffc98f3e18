/*
 * Callbacks for rewarded-video events from request through load, show, click and close; each takes
 * an int group, and all but the request also take a String flag.
 */
package com.qq.ads.rewarded;

import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardInfo;

public interface RvManagerListener {

    void onRewardVideoRequest(int group);

    void onRewardVideoLoaded(String flag, AdInfo info,int group);

    void onRewardVideoLoadedFailed(String flag, int errorCode, String errorMsg,int group);

    void onRewardVideoShow(String flag, AdInfo info,int group);

    void onRewardVideoPlayFailed(String flag, String errorMsg,int group);

    void onRewardVideoClick(String flag,int group);

    void onRewardVideoClose(String flag ,int group);

    /**
     * Reward verification also passes the SDK reward info and an openId.
     */
    void onRewardVideoAdVerify(String flag, AdInfo info, WMRewardInfo rewardInfo, String openId,int group);
}
