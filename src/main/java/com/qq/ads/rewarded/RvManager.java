/*
 * Runs a three-slot pool of rewarded video ad instances, choosing which slot to load next, which
 * price group to request and which loaded ad to show. Loading follows a small state machine held
 * in iRunInWhere: a probe request in group 0 records an eCPM in adDIPECpm, and the shared
 * listener's load callback then either issues a real request in a group picked from that eCPM or
 * arms a 5-second main-thread retry timer whose runnable starts a new probe. showRewardVideo shows
 * the ready slot with the highest eCPM, and a close or play failure restarts probing. Ad events
 * are forwarded to the state listener, AdsCallbackCenter and ThinkingManager analytics, and each
 * show is also posted to a verification endpoint with a SHA-256 signature. init must run first,
 * because it builds the slots and the handler the other methods use.
 */
package com.qq.ads.rewarded;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.ads.AdsCallbackCenter;
import com.qq.ads.AdsManager;
import com.qq.ads.R;
import com.qq.ads.utils.AdsUtils;
import com.qq.ads.utils.HandlerUtil;
import com.qq.ads.utils.HttpAdShowManager;
import com.qq.analytics.ThinkingManager;
import com.qq.tools.CommonUtils;
import com.qq.tools.Loggers;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RvManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Group passed to the last load; ClcWhichGroup returns it unchanged when the state is neither
     * a probe nor a real phase, such as PLAYING or STOP.
     */
    private int iRunWhichGroup = 0;
    /**
     * Current phase of the load state machine, one of the RunInWhere constants; the listener
     * callbacks switch on it to decide the next step.
     */
    private int iRunInWhere = 0;
    /**
     * Time of the last show attempt that got past the throttle, used to reject a second show
     * within 1000 ms.
     */
    private long lastShowTime = 0;

    /**
     * eCPM of the most recent load, read from nowLoadRV in onRewardVideoLoaded; it picks the real
     * request's group and is compared with the pool's cheapest ad. TimerStart resets it to 0.
     */
    private double adDIPECpm = 0;
    /**
     * Number of timed retries allowed between two TimerStop calls.
     */
    private int TIMER_MAX = 5;
    /**
     * Retries left; TimerStart decrements it and TimerStop or init put it back to TIMER_MAX.
     */
    private int iTimerRunWhere = -1;

    private boolean mAdAutoLoaded;
    private RvInstance mRvInstance1, mRvInstance2, mRvInstance3;
    private AdsManager.AdsStateChangeListener mAdsStateChangeListener;
    /**
     * Gate for showRewardVideo and loadRewardVideo(Activity); set only by init.
     */
    private boolean mInitSigMobAdStates;

    /**
     * Handler on the main looper that runs TimeoutRunnable, so retries run on the UI thread.
     */
    private HandlerUtil.HandlerHolder mHandler = null;
    private TimeoutRunnable mTimeoutRunnable = null;

    /**
     * When true, a show also adds the top text banner and the short popup image over the current
     * activity.
     */
    private boolean mTiSwitch;

    /**
     * Activity from the most recent onActivityCreated; used only for the overlays drawn on show.
     */
    private WeakReference<Activity> mRefAct;
    /**
     * Activity passed to the public loadRewardVideo overload; every later load, including those
     * started from timers and callbacks, loads into it.
     */
    private WeakReference<Activity> mAdsRefAct;
    /**
     * Scene name from the last showRewardVideo call, added to analytics payloads by
     * thinkingTaskParams.
     */
    private String mScenes;

    private List<RvInstance> mRvInstanceList;
    /**
     * Slot picked by the last loadRewardVideo call; onRewardVideoLoaded reads its eCPM as the
     * probe value.
     */
    private RvInstance nowLoadRV;

    /**
     * Returns the single shared manager; the holder class is initialised only on first access, and
     * the JVM's class-initialisation lock makes that creation thread-safe.
     */
    public static RvManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        private static final RvManager INSTANCE = new RvManager();
    }

    /**
     * Runs on the main looper 5 seconds after TimerStart and begins a new probe in the LOOP phase;
     * clearing mTimeoutRunnable first lets TimerStart post a fresh one later.
     */
    private class TimeoutRunnable implements Runnable {
        public void run() {
            removeTimeout();
            iRunInWhere = RunInWhere.RunInWhere_LOOP;
            log("TimeoutRunnable 5秒超时结束..当前状态： RunInWhere.RunInWhere_LOOP");

            loadRewardVideo();
        }
    }


    /**
     * Registers for activity lifecycle events, reads the placement id, tip switch and volume from
     * manifest metadata, and builds three slots that share one placement id and the shared
     * listener. It does not load anything itself; loading starts with loadRewardVideo(Activity).
     */
    public void init(Activity activity, AdsManager.AdsStateChangeListener adsStateChangeListener,
                     String openId, boolean adAutoLoaded) {

        activity.getApplication().registerActivityLifecycleCallbacks(this);

        mAdsStateChangeListener = adsStateChangeListener;
        mAdAutoLoaded = adAutoLoaded;

        mInitSigMobAdStates = true;

        String rewardVideoId = AdsUtils.readValueFromManifestString(activity, "tt_rewardVideo_id1");
        mTiSwitch = AdsUtils.readValueFromManifestBoolean(activity, "tt_tip_switch");
        float volume= AdsUtils.readValueFromManifestFloat(activity, "tt_volume_value");
        if (!TextUtils.isEmpty(rewardVideoId)) {

            mRvInstanceList = new ArrayList<>();

            // Flags "1", "2" and "3" identify the slots in the flag argument the listener receives
            // and in the log lines.
            mRvInstance1 = new RvInstance(rewardVideoId, adAutoLoaded, openId,volume);
            mRvInstance1.setRvManagerListener(listener);
            mRvInstance1.setFlag("1");

            mRvInstanceList.add(mRvInstance1);

            mRvInstance2 = new RvInstance(rewardVideoId, adAutoLoaded, openId,volume);
            mRvInstance2.setRvManagerListener(listener);
            mRvInstance2.setFlag("2");
            mRvInstanceList.add(mRvInstance2);

            mRvInstance3 = new RvInstance(rewardVideoId, adAutoLoaded, openId,volume);
            mRvInstance3.setRvManagerListener(listener);
            mRvInstance3.setFlag("3");

            mRvInstanceList.add(mRvInstance3);

        }

        // Starts in the probe phase with no probed eCPM and a full retry budget, so the first load
        // is a group 0 probe.
        iRunInWhere = RunInWhere.RunInWhere_DIP;
        adDIPECpm = 0;
        iTimerRunWhere = TIMER_MAX;

        mHandler = new HandlerUtil.HandlerHolder(null, Looper.getMainLooper());
    }


    /**
     * Called when an ad is about to be shown: it restores the full retry budget and cancels any
     * pending probe, so no load timer fires while the ad plays.
     */
    public void TimerStop() {
        iTimerRunWhere = TIMER_MAX;
        removeTimeout();
    }

    /**
     * Arms one delayed probe, allowing at most TIMER_MAX in a row. Starting from 5 the counter
     * goes 4, 3, 2, 1, 0 and posts a runnable each time; the sixth call drops it to -1, sets STOP
     * and posts nothing, so loading halts until a show, close or play failure resets it.
     */
    public void TimerStart() {
        adDIPECpm = 0;
        iTimerRunWhere -= 1;
        if (iTimerRunWhere < 0) {
            iRunInWhere = RunInWhere.RunInWhere_STOP;
            return;
        }
        // Only one retry may be pending; an earlier runnable is removed before the new one is
        // posted.
        if (mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }

        mTimeoutRunnable = new TimeoutRunnable();
        mHandler.postDelayed(mTimeoutRunnable, 5000);
    }

    /**
     * Cancels the pending probe if there is one. It is safe to call before init, because both the
     * handler and the runnable are null-checked.
     */
    protected void removeTimeout() {
        if (mHandler != null && mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
        mTimeoutRunnable = null;
    }

    /**
     * Returns 1 when an ad was handed to a slot, 3199 when called within 1000 ms of the last
     * accepted attempt, 3190 when no slot is ready and 3101 before init. On 3199 or 3190 it logs a
     * failed ready event and starts a new load for the given activity.
     */
    public int showRewardVideo(Activity activity, String scenes) {

        int errorCode = 1;

        if (mInitSigMobAdStates) {
            // The timer is stopped and the state set to PLAYING before the throttle check, so even
            // a throttled call cancels the pending retry.
            TimerStop();
            iRunInWhere = RunInWhere.RunInWhere_PLAYING;
            mScenes = scenes;
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "trigger", true, thinkingTaskParams("", ""));
            long now = System.currentTimeMillis();
            if (now - lastShowTime < 1000) {
                errorCode = 3199;
                log( "请求频繁...3199" );
            } else {
                // lastShowTime is updated only on calls that pass the throttle; a burst of calls
                // 400 ms apart is measured from the first accepted one.
                lastShowTime = now;

                // Picks the ready slot with the highest eCPM; -1 means the pool has no ready ad.
                int iMaxEcpmID = ClcWhoIsMaxEcpm();
                log( "iMaxEcpmID=========" + iMaxEcpmID );
                if (iMaxEcpmID > -1) {
                    RvInstance rvInstance = mRvInstanceList.get(iMaxEcpmID);
                    ThinkingManager.instance().logTaskEventWithPage("ad", "content", "ready", true, thinkingTaskParams("", String.valueOf(rvInstance.mGroup)));

                    // The return here skips the failure report and the reload below; the next load
                    // comes from the close or play-failure callback.
                    rvInstance.showRV(activity, mScenes);

                    return 1;
                } else {
                    errorCode = 3190;
                }
            }
            // The failure payload carries the numeric error code chosen above, 3199 or 3190.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", "");
                jsonObject.put("code", errorCode);
                jsonArray.put(jsonObject);
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "ready", false, jsonArray.toString());
            } catch (Exception e) {
                Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
            }

            loadRewardVideo(activity);

        } else {
            log( "未初始化广告" );
            errorCode = 3101;
        }
        return errorCode;
    }

    /**
     * Phase values for iRunInWhere. DIP and LOOP are probe loads (after a show ends, or after a
     * timer), the _REAL variants are follow-up loads in a priced group, STOP means the retry
     * budget is spent and PLAYING is set while an ad is being shown.
     */
    static class RunInWhere {
        private static final int RunInWhere_STOP = 0;
        private static final int RunInWhere_DIP = 1;
        private static final int RunInWhere_DIP_REAL = 2;
        private static final int RunInWhere_LOOP = 3;
        private static final int RunInWhere_LOOP_REAL = 4;
        private static final int RunInWhere_PLAYING = 100;
    }

    // Probe requests use group 0; real requests pick a group by the probed eCPM
    public int ClcWhichGroup(double tpecpm) {

        // Bands for the real phases, traced: 2500 gives group 1, 1500 gives 2, 750 gives 3, 300
        // gives 4, 50 gives 5 and 49.9 or a reset value of 0 gives 6. Each lower bound is
        // inclusive, so exactly 1000 lands in group 2.
        if (iRunInWhere == RunInWhere.RunInWhere_DIP) {
            iRunWhichGroup = 0;
            return iRunWhichGroup;
        }
        // This branch stores the band and falls through the LOOP checks below, which cannot match,
        // to the final return.
        if (iRunInWhere == RunInWhere.RunInWhere_DIP_REAL) {
            final int ecpm1 = 2000;
            final int ecpm2 = 1000;
            final int ecpm3 = 500;
            final int ecpm4 = 200;
            final int ecpm5 = 50;

            if (tpecpm >= ecpm1) {
                iRunWhichGroup = 1;
            } else if (tpecpm >= ecpm2 && tpecpm < ecpm1) {
                iRunWhichGroup = 2;
            } else if (tpecpm >= ecpm3 && tpecpm < ecpm2) {
                iRunWhichGroup = 3;
            } else if (tpecpm >= ecpm4 && tpecpm < ecpm3) {
                iRunWhichGroup = 4;
            } else if (tpecpm >= ecpm5 && tpecpm < ecpm4) {
                iRunWhichGroup = 5;
            } else {
                iRunWhichGroup = 6;
            }
        }

        // The LOOP and LOOP_REAL branches repeat the probe and band logic for timer-started
        // rounds, so both rounds use the same thresholds.
        if (iRunInWhere == RunInWhere.RunInWhere_LOOP) {
            iRunWhichGroup = 0;
            return iRunWhichGroup;
        }
        if (iRunInWhere == RunInWhere.RunInWhere_LOOP_REAL) {
            final int ecpm1 = 2000;
            final int ecpm2 = 1000;
            final int ecpm3 = 500;
            final int ecpm4 = 200;
            final int ecpm5 = 50;

            if (tpecpm >= ecpm1) {
                iRunWhichGroup = 1;
            } else if (tpecpm >= ecpm2 && tpecpm < ecpm1) {
                iRunWhichGroup = 2;
            } else if (tpecpm >= ecpm3 && tpecpm < ecpm2) {
                iRunWhichGroup = 3;
            } else if (tpecpm >= ecpm4 && tpecpm < ecpm3) {
                iRunWhichGroup = 4;
            } else if (tpecpm >= ecpm5 && tpecpm < ecpm4) {
                iRunWhichGroup = 5;
            } else {
                iRunWhichGroup = 6;
            }
        }

        // Reached by the real phases and by STOP or PLAYING; the last two return the group stored
        // by an earlier call.
        return iRunWhichGroup;
    }

    /**
     * Counts slots whose isOKState is true; the load callback uses this count to decide whether
     * another real request is needed.
     */
    public int ClcHasAdsCount() {

        int iCountAds = 0;
        for (int i = 0; i < mRvInstanceList.size(); i++) {
            if (mRvInstanceList.get(i).isOKState()) {
                iCountAds = iCountAds + 1;
            }
        }
        return iCountAds;
    }

    /**
     * Finds the ready slot with the lowest eCPM and returns its index only if the given eCPM is
     * strictly higher, else -1. With ready eCPMs 300, 800 and 120 and a probe of 200 it returns 2;
     * a probe of 120 returns -1, and an empty pool always returns -1 because nothing exceeds
     * Double.MAX_VALUE.
     */
    public int ClcDipEcpmWinWhich(double ecpm) {
        double fdipval = Double.MAX_VALUE;
        int iDipWinWhich = -1;
        int i = 0;
        for (i = 0; i < mRvInstanceList.size(); i++) {
            if (mRvInstanceList.get(i).isOKState()) {
                if (fdipval > mRvInstanceList.get(i).mECpm) {
                    fdipval = mRvInstanceList.get(i).mECpm;
                    iDipWinWhich = i;
                }
            }
        }
        if (ecpm > fdipval) {
            return iDipWinWhich;
        } else {
            return -1;
        }
    }

    /**
     * Returns the index of the ready slot with the highest eCPM, or -1 when none is ready. The
     * strict comparison keeps the earliest index on ties, so with eCPMs 500, 500 and 200 it picks
     * index 0.
     */
    public int ClcWhoIsMaxEcpm() {

        double fdipval = -Double.MAX_VALUE;
        int iDipWinWhich = -1;
        int i = 0;
        for (i = 0; i < mRvInstanceList.size(); i++) {
            if (mRvInstanceList.get(i).isOKState()) {
                if (fdipval < mRvInstanceList.get(i).mECpm) {
                    fdipval = mRvInstanceList.get(i).mECpm;
                    iDipWinWhich = i;
                }
            }
        }
        return iDipWinWhich;
    }

    /**
     * Returns the first slot that is not ready; when every slot is ready it evicts the cheapest
     * one by asking ClcDipEcpmWinWhich with Double.MAX_VALUE. With ready eCPMs 300, 800 and 120
     * that call returns index 2.
     */
    public RvInstance getEmptyRvInstance() {
        int iDipWinWhich = -1;
        int i = 0;
        for (i = 0; i < mRvInstanceList.size(); i++) {
            if (!mRvInstanceList.get(i).isOKState()) {
                iDipWinWhich = i;
                break;
            }
        }
        if (iDipWinWhich == -1) {
            iDipWinWhich = ClcDipEcpmWinWhich(Double.MAX_VALUE);
        }

        if(iDipWinWhich == -1)
        {
            log( "iDipWinWhich"+iDipWinWhich + "size======" + mRvInstanceList.size());
        }

        return mRvInstanceList.get(iDipWinWhich);
    }

    /**
     * Public entry for loading: it records the activity that every later load uses, then loads
     * only if init has run.
     */
    public void loadRewardVideo(Activity activity) {
        mAdsRefAct = new WeakReference<>(activity);
        if (mInitSigMobAdStates) {
            loadRewardVideo();
        } else {
            log( "请先初始化广告！！！" );
        }
    }

    /**
     * Picks a slot, clears it, computes the group from the current phase and adDIPECpm, and loads
     * into the activity stored by the public overload, so that overload must have run at least
     * once. Callbacks and the timer call this directly to chain loads.
     */
    private void loadRewardVideo() {
        nowLoadRV = getEmptyRvInstance();
        if (nowLoadRV != null) {
            nowLoadRV.clearRv();
            iRunWhichGroup = ClcWhichGroup(adDIPECpm);
            nowLoadRV.setAdsGroup(iRunWhichGroup);
            nowLoadRV.loadRv(mAdsRefAct.get());
        } else {
            log( "不应该进入这个判断.." );
        }
    }

    /**
     * Builds the one-element JSON array string used as event arguments. Empty error codes, techs
     * and scenes are left out, and ad_type is always "reward".
     */
    private String thinkingTaskParams(String errorCode, String tech) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorCode)) {
                jsonObject.put("errorcode", errorCode);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
            if (!TextUtils.isEmpty(mScenes)) {
                jsonObject.put("scenes", mScenes);
            }
            jsonObject.put("ad_type", "reward");

        } catch (Exception e) {
            log( "ThinkingTaskArgs == 扩展参数异常" );
        }
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only activities created after init registered these callbacks are seen here, so mRefAct
        // points to the most recently created one.
        mRefAct = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * Shared by all three slots; each callback receives the slot's flag and the group it loaded
     * with, and reads or changes the manager's phase fields.
     */
    RvManagerListener listener = new RvManagerListener() {

        @Override
        public void onRewardVideoRequest(int group) {
            log( "激励请求 onRewardVideoRequest" );
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "request", true, thinkingTaskParams("", String.valueOf(group)));

        }

        @Override
        public void onRewardVideoLoaded(String flag, AdInfo adInfo, int group) {

            // The probe value comes from nowLoadRV, the slot this manager last asked to load.
            adDIPECpm = nowLoadRV.mECpm;
            log(flag + "激励加载成功...onRewardVideoLoaded flag = " + flag);

            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            String adid = adInfo.getNetworkPlacementId();
            try {

                int networkId = adInfo.getNetworkId();

                // Maps the numeric network id to a label; id 22 also replaces the placement id
                // with the adnNetworkRitId field from the network options JSON, and unknown ids
                // stay "other".
                String network = "other";
                if (networkId == 9) {
                    network = "sigmob";
                } else if (networkId == 13) {
                    network = "pangle";
                } else if (networkId == 16) {
                    network = "gdt";
                } else if (networkId == 19) {
                    network = "ks";
                } else if (networkId == 21) {
                    network = "baidu";
                } else if (networkId == 22) {
                    network = "pangle";
                    String netWorkOptions = adInfo.getNetWorkOptions();

                    if (!TextUtils.isEmpty(netWorkOptions)) {
                        JSONObject baseJSONObject = new JSONObject(netWorkOptions);

                        adid = baseJSONObject.getString("adnNetworkRitId");
                    }
                }
                jsonObject.put("network", network);
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", String.valueOf(group));
                jsonObject.put("network_id", adid);

                // The SDK's eCPM string is parsed and divided by 100 before CommonUtils.div; for
                // example "1250" becomes 12.5 ahead of that call. A parse error skips the rest of
                // the payload, but the loaded events below still fire.
                double doubleValue = BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100;
                jsonObject.put("ecpm", CommonUtils.div(doubleValue));
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
            }
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_LOADED");
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", true, jsonArray.toString());
            // The next step depends on the phase: a probe may chain a real load at once, while a
            // finished real load only arms the retry timer.
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_DIP:
                case RunInWhere.RunInWhere_LOOP:

                    // After a probe load, follow up with a real request when the pool allows it
                    int iHasAdsCount = ClcHasAdsCount();
                    // The count covers every ready slot, whichever phase loaded it.
                    log( "到底探到几个广告！！！！！！！count========" + iHasAdsCount );
                    // With at most one ready ad the pool needs filling, so a real request follows
                    // at once in the group matching the probed eCPM.
                    if (iHasAdsCount <= 1) {
                        log( "探底完成, 广告池只有" + iHasAdsCount + "个广告" );
                        iRunInWhere = iRunInWhere == RunInWhere.RunInWhere_DIP
                                ? RunInWhere.RunInWhere_DIP_REAL : RunInWhere.RunInWhere_LOOP_REAL;
                        loadRewardVideo();
                    } else if (iHasAdsCount == 2 || iHasAdsCount == 3) {
                        // With two or three ready ads, a real request follows only if the probed
                        // eCPM beats the cheapest ready ad; otherwise the pool is kept and a retry
                        // is scheduled.
                        int iDipWinWhich = ClcDipEcpmWinWhich(adDIPECpm);
                        log( "rvOld和自己对比" + iDipWinWhich + "iDipWinWhich" );
                        if (iDipWinWhich > -1) {
                            iRunInWhere = iRunInWhere == RunInWhere.RunInWhere_DIP
                                    ? RunInWhere.RunInWhere_DIP_REAL : RunInWhere.RunInWhere_LOOP_REAL;
                            loadRewardVideo();
                        } else {
                            log( "探底值太低,不做处理=====TimerStart" );
                            TimerStart();
                        }
                    }
                    break;
                // A real load ends the round; the next probe comes from the timer, within the
                // TIMER_MAX budget.
                case RunInWhere.RunInWhere_DIP_REAL:
                case RunInWhere.RunInWhere_LOOP_REAL:
                    TimerStart();
                    break;
            }
        }

        @Override
        public void onRewardVideoLoadedFailed(String flag, int errorCode, String errorMsg, int group) {
            log( flag + "激励加载失败...code =" + errorCode + " msg =" + errorMsg );
            // A failed probe in the DIP phase still moves on to a real request, which then uses
            // the reset or previous adDIPECpm to pick its group.
            switch (iRunInWhere) {
                case RunInWhere.RunInWhere_LOOP_REAL:
                case RunInWhere.RunInWhere_DIP_REAL:
                    TimerStart();
                    break;
                case RunInWhere.RunInWhere_DIP:
                    iRunInWhere = RunInWhere.RunInWhere_DIP_REAL;
                    loadRewardVideo();
                    break;
                case RunInWhere.RunInWhere_LOOP:
                    // A LOOP probe that fails jumps to a real request only on the first timed
                    // retry, when exactly one TimerStart has run since the last stop (counter 4
                    // with TIMER_MAX 5); later failures just spend another retry.
                    if (iTimerRunWhere == TIMER_MAX - 1) {
                        iRunInWhere = RunInWhere.RunInWhere_LOOP_REAL;
                        loadRewardVideo();
                    } else {
                        TimerStart();
                    }

                    break;
            }

            // Listeners and analytics hear of every failure, whatever the phase handling above
            // did.
            String msg = "code:" + errorCode + "msg:" + errorMsg;
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", msg);
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_FAILED");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", String.valueOf(group));
                jsonObject.put("code", errorCode);
                jsonObject.put("msg", errorMsg);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
                Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
            }
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "result", false, jsonArray.toString());
        }

        @Override
        public void onRewardVideoClose(String flag, int group) {
            log( flag + "激励关闭..." );

            // Once an ad closes, the round restarts as a probe in the DIP phase, so the freed slot
            // is refilled.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            loadRewardVideo();

            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "adclose", true, thinkingTaskParams("", String.valueOf(group)));

            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLOSE");
        }

        @Override
        public void onRewardVideoShow(String flag, AdInfo adInfo, int group) {
            log( flag + "激励展示成功.." );
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_OPEN");

            // Everything below runs in one try block, so a failure in parsing, signing or the
            // overlays is logged and stops the rest, after the open events above have already
            // fired.
            try {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                int networkId = adInfo.getNetworkId();

                String adid = adInfo.getNetworkPlacementId();
                // Same id-to-label mapping as the load callback, defaulting to "other".
                String network = "other";
                if (networkId == 9) {
                    network = "sigmob";
                } else if (networkId == 13) {
                    network = "pangle";
                } else if (networkId == 16) {
                    network = "gdt";
                } else if (networkId == 19) {
                    network = "ks";
                } else if (networkId == 21) {
                    network = "baidu";
                } else if (networkId == 22) {
                    network = "pangle";
                    String netWorkOptions = adInfo.getNetWorkOptions();

                    if (!TextUtils.isEmpty(netWorkOptions)) {
                        JSONObject baseJSONObject = new JSONObject(netWorkOptions);

                        adid = baseJSONObject.getString("adnNetworkRitId");
                    }
                }
                jsonObject.put("network", network);
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", String.valueOf(group));
                // Here network_id is the numeric SDK network id, while the load payload uses the
                // placement id under the same key.
                jsonObject.put("isBid", adInfo.isHeaderBidding() ? "1" : "0");
                jsonObject.put("network_id", adInfo.getNetworkId());


                double doubleValue = BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100;
                double ecpm = CommonUtils.div(doubleValue);

                jsonObject.put("ecpm", ecpm);
                jsonArray.put(jsonObject);

                ThinkingManager.instance().logShowEventWithPage("ad", "content", "impression", jsonArray.toString());

                // The token comes from the SDK's options map and stays empty when the key is
                // absent.
                Map<String, Object> objectMap = adInfo.getOptions();
                String token = "";
                if (objectMap.containsKey("token")) {
                    token = (String) objectMap.get("token");
                }
                Map<String, String> map = new LinkedHashMap<>();
                map.put("network", network);
                map.put("token", token);
                map.put("placeId", adid);
                map.put("ecpm", String.valueOf(ecpm));
                map.put("bidding", adInfo.isHeaderBidding() ? "1" : "0");
                // The signature is the SHA-256 of network, token, placement id, eCPM and bidding
                // flag joined with colons, in the same order as the map entries above.
                String sign = SHAUtil.getSHA256(network + ":" + token + ":" + adid + ":" + ecpm + ":" + (adInfo.isHeaderBidding() ? "1" : "0"));

                map.put("sign", sign);

                showAdVerify(map);

                // The overlays use mRefAct, the last created activity, rather than the activity
                // that asked for the show.
                if (mTiSwitch) {
                    addText(mRefAct.get());
                    showPopupWindow(mRefAct.get());
                }


            } catch (Exception e) {
                log("激励展示上报异常...msg = " + e.getMessage());
            }

        }

        @Override
        public void onRewardVideoPlayFailed(String flag, String errorMsg, int group) {
            log( flag + "激励show失败,移除超时任务..." + "msg = " + errorMsg );
            // A play failure restarts probing just like a close, so the pool keeps loading.
            iRunInWhere = RunInWhere.RunInWhere_DIP;
            loadRewardVideo();
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_PLAY_ERROR", errorMsg);
            }

            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_PLAY_ERROR");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ad_type", "reward");
                jsonObject.put("tech", String.valueOf(group));
                jsonObject.put("again", "0");
                jsonObject.put("errorcode", "");
                jsonObject.put("msg", errorMsg);
            } catch (Exception e) {
                // A JSON error here is rethrown as an unchecked exception, unlike the other
                // callbacks, which log it and go on.
                throw new RuntimeException(e);
            }
            jsonArray.put(jsonObject);
            ThinkingManager.instance().logTaskEventWithPage("ad", "content", "error", false, jsonArray.toString());
        }

        @Override
        public void onRewardVideoAdVerify(String flag, AdInfo adInfo, WMRewardInfo rewardInfo, String openId, int group) {
            log( "是否下发奖励: " + rewardInfo.isReward() + " info = " + adInfo.toString() );

            // Only a reward the SDK marks as granted produces the complete events and the
            // transaction-id callback; otherwise a verify-failed event is sent.
            if (rewardInfo.isReward()) {
                JSONObject jsonObject = new JSONObject();
                try {

                    Map<String, Object> map = rewardInfo.getCustomData();

                    int errorCode = 0;
                    int networkId = adInfo.getNetworkId();

                    String adid = adInfo.getNetworkPlacementId();
                    String errorMsg = "";
                    // Unknown network ids get the label "bid" in this callback, not "other".
                    String network = "bid";
                    if (networkId == 9) {
                        network = "sigmob";
                    } else if (networkId == 13) {
                        network = "pangle";
                    } else if (networkId == 16) {
                        network = "gdt";
                    } else if (networkId == 19) {
                        network = "ks";
                    } else if (networkId == 21) {
                        network = "baidu";
                    } else if (networkId == 22) {
                        network = "pangle";
                        String netWorkOptions = adInfo.getNetWorkOptions();

                        if (!TextUtils.isEmpty(netWorkOptions)) {
                            JSONObject baseJSONObject = new JSONObject(netWorkOptions);

                            adid = baseJSONObject.getString("adnNetworkRitId");
                        }
                        // The network error code and message are read from the custom reward data
                        // only for network id 22; every other network keeps errorCode 0.
                        if (map != null) {
                            if (map.get("errorCode") != null) {
                                errorCode = (int) map.get("errorCode");
                                errorMsg = (String) map.get("errorMsg");
                            }
                        }
                    }
                    // The signature is the SHA-256 of the error code and openId joined with a
                    // colon, so a reward with no error signs "0:" plus the openId.
                    String sign = SHAUtil.getSHA256(errorCode + ":" + openId);
                    if (errorCode != 0) {
                        // Non-zero network error codes get a separate analytics event carrying the
                        // same signature.
                        onNetworkErrorCode(sign, errorCode, errorMsg);
                    }

                    double doubleValue = CommonUtils.div(BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100);
                    String token = "";
                    Map<String, Object> objectMap = adInfo.getOptions();
                    if (objectMap.containsKey("token")) {
                        token = (String) objectMap.get("token");
                    }
                    jsonObject.put("sign", sign);
                    jsonObject.put("adUnitId", adid);
                    jsonObject.put("ecpm", String.valueOf(doubleValue));
                    jsonObject.put("networkName", network);
                    jsonObject.put("token", token);
                    jsonObject.put("transId", rewardInfo.getTrans_id());
                } catch (Exception e) {
                    log("激励验证异常...getTrans_id 不存在" + e.getMessage());
                }

                log("激励验证成功..." + jsonObject.toString());
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "rewardcplete", true, thinkingTaskParams("", String.valueOf(group)));


                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", jsonObject.toString());
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_COMPLETE");
                // The transaction payload (sign, ad unit, eCPM, network, token and transId) goes
                // out on its own callback channel, apart from the plain REWARD_COMPLETE message.
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.TransIdCallback.toString(), jsonObject.toString());

            } else {
                // For a refused reward, the custom data, eCPM and transId are packed into the
                // failure payload, which also fills the errorcode field of the analytics event.
                JSONObject jsonObject = new JSONObject();
                try {
                    double doubleValue = CommonUtils.div(BigDecimal.valueOf(Double.parseDouble(adInfo.geteCPM())).doubleValue() / 100);
                    jsonObject.put("data", rewardInfo.getCustomData().toString());
                    jsonObject.put("ecpm", String.valueOf(doubleValue));
                    jsonObject.put("transId", rewardInfo.getTrans_id());
                } catch (Exception e) {
                    Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
                }

                log( "激励验证失败...." + jsonObject.toString() );
                if (mAdsStateChangeListener != null) {
                    mAdsStateChangeListener.onAdsStateChange("REWARD_VERIFY_FAILED", jsonObject.toString());
                }
                AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_VERIFY_FAILED");
                ThinkingManager.instance().logTaskEventWithPage("ad", "content", "rewardcplete", false, thinkingTaskParams(jsonObject.toString(), String.valueOf(group)));
            }
        }

        @Override
        public void onRewardVideoClick(String flag, int group) {
            log( flag + "激励点击.." );
            ThinkingManager.instance().logClickEventWithPage("ad", "content", "adclick", thinkingTaskParams("", String.valueOf(group)));
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("REWARD_CLICK", "");
            }
            AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.Callback.toString(), "REWARD_CLICK");
        }
    };

    /**
     * Adds an inflated banner straight onto the decor view, pushed down by 250 px of top padding;
     * the span from index 10 to 14 colours the last four characters of the 14-character text
     * yellow.
     */
    private void addText(Activity activity) {
        if (activity != null) {
            FrameLayout viewGroup = (FrameLayout) activity.getWindow().getDecorView();
            int topMargin = 250;
            LayoutInflater inflater = LayoutInflater.from(activity);
            View rootView = inflater.inflate(R.layout.top_text_reward, null);
            SpannableStringBuilder style = new SpannableStringBuilder("观看完整视频即可获得现金红包");
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff00")), 10, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            TextView text = rootView.findViewById(R.id.text1);
            text.setText(style);
            rootView.setPadding(0, topMargin, 0, 0);
            viewGroup.addView(rootView);
        }
    }

    private PopupWindow mRewardPopupWindow;
    private int mIvResId = 0;

    /**
     * Sets a drawable to use in the show popup in place of the bundled default; 0 keeps the
     * default.
     */
    public void setDefaultImageView(int resId) {
        mIvResId = resId;
    }

    /**
     * Posts to the decor view so the popup is created once the window can attach it. A popup that
     * is still showing blocks a new one, so overlapping shows display it only once.
     */
    private void showPopupWindow(Activity activity) {
        if (activity != null) {
            View activityView = activity.getWindow().getDecorView();

            activityView.post(new Runnable() {
                public void run() {
                    if (mRewardPopupWindow == null) {
                        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_reward, null);
                        if (mIvResId != 0) {
                            ImageView iv = contentView.findViewById(R.id.iv_video);
                            iv.setImageResource(mIvResId);
                        } else {
                            ImageView iv = contentView.findViewById(R.id.iv_video);
                            iv.setImageResource(R.drawable.reward_ad_price_tip);
                        }
                        // A full-screen, unclipped and non-touchable window, so taps go through to
                        // the ad underneath.
                        mRewardPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        mRewardPopupWindow.setClippingEnabled(false);
                        mRewardPopupWindow.setAnimationStyle(R.style.anim_popupWindow);
                        mRewardPopupWindow.showAtLocation(activityView, Gravity.NO_GRAVITY,
                                0, 0);
                        mRewardPopupWindow.setFocusable(true);
                        mRewardPopupWindow.setTouchable(false);

                        // Only onFinish matters: it dismisses the popup after 2500 ms and clears
                        // the field so the next show can create a new one; the 1000 ms tick does
                        // nothing.
                        CountDownTimer timer = new CountDownTimer(2500, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                if (mRewardPopupWindow != null) {
                                    mRewardPopupWindow.dismiss();
                                    mRewardPopupWindow = null;
                                    this.cancel();
                                }
                            }
                        };
                        timer.start();

                    }

                }
            });
        }
    }

    /**
     * Sends the ad network's error code, message and reward signature as one ad_sign_error
     * analytics event.
     */
    private void onNetworkErrorCode(String sign, int errorCode, String errorMsg) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adn_sign", sign);
            jsonObject.put("adn_code", errorCode);
            jsonObject.put("adn_msg", errorMsg);
        } catch (Exception e) {
            Loggers.LogE("ads", " msg 215 ===== " + e.getMessage());
        }

        jsonArray.put(jsonObject);
        ThinkingManager.instance().logThinkingDataEventArgs("ad_sign_error", jsonArray.toString());
    }

    /**
     * Every log line ends with the current phase and probed eCPM, which helps trace the state
     * machine.
     */
    private void log(Object ob) {
        Loggers.LogE(ob.toString() + " iRunInWhere============" + iRunInWhere + "ecpm" + adDIPECpm);
    }

    /**
     * Runs the request on a new single-thread executor for each call, and the okhttp call itself
     * is enqueued asynchronously. The outcome is only logged: a response code of 6000 is logged as
     * success and anything else is ignored.
     */
    private void showAdVerify(final Map<String, String> objMap) {
        Loggers.LogE("ads", " showAdVerify ===== " + objMap.toString());
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpAdShowManager.getSingleInstance().getApi(objMap)
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Loggers.LogE("ads", " showAdVerify 验证失败" + e.getMessage());
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.isSuccessful() && response.body() != null) {
                                        try {
                                            String data = response.body().string();
                                            JSONObject jsonObject = new JSONObject(data);
                                            int code = jsonObject.getInt("code");
                                            if (code == 6000) {
                                                Loggers.LogE("ads", " showAdVerify 验证成功");
                                            }

                                        } catch (Exception e) {
                                            Loggers.LogE("ads", " showAdVerify异常  44===== " + e.getMessage());
                                        }
                                    }
                                }
                            });
                } catch (Exception e) {
                    Loggers.LogE("ads", " showAdVerify异常 ===== " + e.getMessage());
                }

            }
        });

    }

}
