/*
 * Wraps the AppsFlyer SDK to start install attribution, turn its conversion data into five
 * attribution fields, and report each step through ThinkingManager events. initAttribution saves
 * the key and creates the DKHttpManager. On the main looper it then either starts AF at once with
 * a stored OaId, or fetches one through MsaClientHelp while a 10-second timeout waits. Whichever
 * of the fetch callback (AFRunnable) or the timeout (TimeoutRunnable) runs first calls initAF, and
 * mTimeoutRunnable is the shared flag that stops the other. The first successful conversion per
 * install runs onThinkingNewData on a background thread, which persists the data and passes the
 * derived fields to a listener and AdsCallbackCenter. The static helpers keep string user
 * properties in a private SharedPreferences file, and getValue parses the {key=value,...} text
 * accepted by logAppFlyerEvent.
 */
package com.qq.attribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.gson.Gson;
import com.qq.ads.utils.HandlerUtil;
import com.qq.analytics.AnalyticsUtils;
import com.qq.analytics.ThinkingConstants;
import com.qq.analytics.ThinkingManager;
import com.qq.ads.AdsCallbackCenter;
import com.qq.match.DKHttpManager;
import com.qq.oaid.MsaClientHelp;
import com.qq.tools.CommPrefersUtils;
import com.qq.tools.FileUtils;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * af工具类
 */
public class Analytics {

    /**
     * Shared instance that instance() creates on its first call; the constructor is public, so
     * other instances can also be made.
     */
    public static Analytics instance;
    private final String TAG = "Analytics";
    /**
     * Saved by initAttribution so TimeoutRunnable and AFRunnable, which take no arguments, can
     * pass the key on to initAF.
     */
    private String mAfKey;
    /**
     * Created in initAttribution; initAF calls init on it and startAttribution calls start, so
     * initAttribution must run before either.
     */
    private DKHttpManager mDKHttpManager;
    private static final String USER_PROPERTY_FILE = "attribution_user_property";
    /**
     * Main-looper handler created only when no OaId is stored; it carries both the timeout and the
     * AFRunnable post.
     */
    private HandlerUtil.HandlerHolder mHandler;
    /**
     * Pending timeout, also used as the "AF not started yet" flag: TimeoutRunnable and
     * removeTimeout set it to null, and AFRunnable returns early when it is null.
     */
    private TimeoutRunnable mTimeoutRunnable;
    /**
     * Epoch milliseconds taken at the start of initAF; kept as a double so dividing the elapsed
     * time by 1000 gives fractional seconds, e.g. 2500 ms becomes 2.5.
     */
    private double startAFInitTime;
    private static final String RE_YUN_SPREAD_URL = "RE_YUN_SPREAD_URL";
    private AFNetworkListener mAFNetworkListener;
    /**
     * In-memory copy of the persisted flag from AttributionUtils; once true, conversion data is
     * not processed again, in this launch or later ones.
     */
    private boolean mIsAfDataStatus;

    public Analytics() {

    }


    /**
     * Lazy creation with no locking, so it should be called from one thread.
     */
    public static Analytics instance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Returns null while ToolsUtil has no Application, so each helper below checks for null and
     * falls back to "" or does nothing.
     */
    public static SharedPreferences getSharedPreferences() {
        if (ToolsUtil.getApplication() == null) {
            return null;
        }
        return ToolsUtil.getApplication().getSharedPreferences(USER_PROPERTY_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * Looks up UnityPlayer.UnitySendMessage by reflection, so this class still loads when Unity is
     * not on the classpath. An empty object or method name is ignored, and any failure, such as
     * the class being absent, is only logged.
     */
    private void sendUnityMsg(String methodObject, String methodName, String value) {
        if (methodObject.length() == 0 || methodName.length() == 0) {
            return;
        }
        try {
            Method unityMethod = Class
                    .forName("com.unity3d.player.UnityPlayer")
                    .getMethod("UnitySendMessage",
                            String.class, String.class, String.class);
            unityMethod.invoke(null, methodObject, methodName, value);
        } catch (Exception e) {
            Log.e(TAG, "sendUnityMessage: 异常");
        }
    }

    /**
     * Returns null for null, empty or literal "null" text, and for malformed JSON after printing
     * the stack trace; e.g. "{\"a\":1}" gives an object, while "null" gives null.
     */
    public JSONObject convertJsonStringToJsonObject(String msg) {
        if (msg == null || TextUtils.isEmpty(msg) || msg.equals("null"))
            return null;
        try {
            return new JSONObject(msg);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stored in the same preferences file as the user properties; does nothing when no Application
     * is available.
     */
    public static void setReYunSpreadUrl(String url) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(RE_YUN_SPREAD_URL, url).apply();
        }
    }

    /**
     * Returns "" both when the URL was never saved and when no Application exists, so callers
     * cannot tell these two cases apart.
     */
    public static String getReYunSpreadUrl() {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(RE_YUN_SPREAD_URL, "");
        }
        return "";
    }

    /**
     * Properties are saved as strings under the caller's key in the attribution_user_property
     * file; apply() writes them asynchronously.
     */
    public static void saveUserProperty(String key, String value) {
        if (getSharedPreferences() != null) {
            getSharedPreferences().edit().putString(key, value).apply();
        }
    }

    /**
     * Returns "" for a missing key or when no Application exists.
     */
    public static String getUserProperty(String key) {
        if (getSharedPreferences() != null) {
            return getSharedPreferences().getString(key, "");
        }
        return "";
    }

    /**
     * The listener is called from the background thread started in onThinkingNewData, not from the
     * main thread.
     */
    public void setAFNetworkListener(AFNetworkListener listener) {
        mAFNetworkListener = listener;
    }

    /**
     * Wraps the status in a one-element JSON array, e.g. code 900 and "Timeout" give
     * [{"code":900,"msg":"Timeout"}], logged as oaid_result; JSON errors are swallowed.
     */
    private static void oaIdResultEvent(int code, String messageError) {
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("msg", messageError);
            array.put(jsonObject);
            ThinkingManager.instance().logThinkingDataEventArgs("oaid_result", array.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 初始化AF
     */
    protected void initAF(Context context, final String afKey) {
        // Reached directly from initAttribution or later through AFRunnable or TimeoutRunnable; it
        // relies on mDKHttpManager having been created by initAttribution.
        log(" 初始化AF...oaid = " + ThinkingManager.instance().getOaId());
        mDKHttpManager.init(context);
        // Loaded before the conversion listener is registered, so the listener sees the persisted
        // state from earlier launches.
        mIsAfDataStatus = AttributionUtils.getAfDataStatus();

        // Taken before SDK init so the duration reported later covers the whole time from init to
        // conversion data.
        startAFInitTime = System.currentTimeMillis();
        //af埋点
        ThinkingManager.instance().setAttributionType(ThinkingConstants.Enumeration.DK);
        ThinkingManager.instance().logThinkingDataEventArgs("INIT_AF", "");
        ThinkingManager.instance().logTaskEventWithPage(
                ThinkingConstants.Enumeration.AF,
                "content",
                "afstart",
                true,
                "");

        // Reads the DEBUG_MODEL boolean from manifest meta-data; when true it turns on SDK debug
        // logging and the UID log at the end of this method.
        boolean ifDebug = FileUtils.readValueFromManifestForBool(context, "DEBUG_MODEL");
        if (ifDebug)
            AppsFlyerLib.getInstance().setDebugLog(true);

        // A value of 0 means no date was ever saved, so the first-run timestamp is written only
        // once and kept on later launches.
        if (AttributionUtils.getFirstInstallDate() == 0L) {
            long firstInstallDate = System.currentTimeMillis();
            log("首次安装保存时间戳到本地...time = " + firstInstallDate);
            AttributionUtils.saveFirstInstallDate(firstInstallDate);
        }

        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);

        //af设置两次会话的最小间隔
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(2);
        // The conversion listener reports results only through ThinkingManager events and
        // onThinkingNewData; none of its callbacks return anything to the caller of initAF.
        AppsFlyerLib.getInstance().init(afKey, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                //转换数据只处理一次，状态保存在本地
                if (!mIsAfDataStatus) {
                    // Both the field and the stored flag are set before any other work, so
                    // repeated success callbacks in this launch or later ones skip the block.
                    mIsAfDataStatus = true;
                    AttributionUtils.saveAfDataStatus(true);
                    log("af转换数据成功... === " + map.toString());
                    // e.g. init at 1000 ms and success at 4500 ms gives 3500 ms, reported below as
                    // duration 3.5.
                    double afIntTime = System.currentTimeMillis() - startAFInitTime;
                    JSONArray array = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("duration", afIntTime / 1000);
                        jsonObject.put("tech", "1");
                        jsonObject.put("result", map.toString());
                    } catch (Exception e) {
                    }
                    array.put(jsonObject);
                    ThinkingManager.instance().logTaskEventWithPage(
                            ThinkingConstants.Enumeration.AF,
                            "content",
                            "afresult",
                            true,
                            array.toString());
                    // The cast truncates the start time to whole milliseconds for the background
                    // report.
                    onThinkingNewData(context, (long) startAFInitTime, map);
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                // Failures are not gated by the status flag, so each failure callback logs its own
                // afresult event with false.
                log("af转换数据失败... === " + s);
                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "onConversionDataFail" + s);
                } catch (Exception e) {
                }
                array.put(jsonObject);
                ThinkingManager.instance().logTaskEventWithPage(
                        ThinkingConstants.Enumeration.AF,
                        "content",
                        "afresult",
                        false,
                        array.toString());
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                // Only logged; app-open attribution data is not stored or forwarded.
                Loggers.LogE("AF onAppOpenAttribution========" + map.toString());
            }

            @Override
            public void onAttributionFailure(String s) {
                // Reported as an afresult failure with the same shape as a conversion failure, so
                // the two can be told apart only by the msg prefix.
                Loggers.LogE("AF onAttributionFailure ========" + s);
                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msg", "onAttributionFailure" + s);
                } catch (Exception e) {
                }
                array.put(jsonObject);
                ThinkingManager.instance().logTaskEventWithPage(
                        ThinkingConstants.Enumeration.AF,
                        "content",
                        "afresult",
                        false,
                        array.toString());
            }
        }, context);

        // start is called right after init; its listener reports only whether the SDK request
        // succeeded, as request_result events that carry tech "1".
        AppsFlyerLib.getInstance().start(context, afKey, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Loggers.LogE("af request onSuccess...");
                ThinkingManager.instance().logTaskEventWithPage(
                        ThinkingConstants.Enumeration.AF,
                        "content",
                        "request_result",
                        true,
                        thinkingTaskParams("", "1"));
            }

            @Override
            public void onError(int i, String s) {
                log("af request error ... === " + s);
                // Error payload shape, e.g. code 40 with message m gives one object with tech "1",
                // error_code 40 and msg m inside an array.
                JSONArray array = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tech", "1");
                    jsonObject.put("error_code", i);
                    jsonObject.put("msg", s);
                } catch (Exception e) {
                    log("thinkingTaskParams == 扩展参数异常");
                }
                array.put(jsonObject);
                ThinkingManager.instance().logTaskEventWithPage(
                        ThinkingConstants.Enumeration.AF,
                        "content",
                        "request_result",
                        false,
                        array.toString());
            }
        });

        // The UID is read at once after start and stored as the af_id user property;
        // onThinkingNewData reads and stores it again later.
        JSONObject jsonObject = new JSONObject();
        try {
            String afID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            ThinkingManager.instance().setAfId(afID);
            jsonObject.put("af_id", afID);
        } catch (JSONException e) {
        }
        ThinkingManager.instance().setUserProperty(jsonObject, false);

        if (ifDebug)
            Loggers.LogE("initAppsFlyer:用户id" + AppsFlyerLib.getInstance().getAppsFlyerUID(context));
    }

    /**
     * 初始化归因
     */
    public void initAttribution(final Context context, final String afKey) {
        // Kept for the deferred runnables, which call initAF without arguments.
        mAfKey = afKey;
        // A new manager is created on each call, replacing any earlier one.
        mDKHttpManager = new DKHttpManager();
        // Read on the caller's thread and captured by the runnable below.
        String oaId = AnalyticsUtils.getUserOaId();
        // The branch decision, the handler creation and the timeout post all happen on the main
        // looper; any exception inside is swallowed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    //已有oaid时直接初始化af，否则先获取oaid（10秒超时）
                    if (!TextUtils.isEmpty(oaId)) {
                        ThinkingManager.instance().setOaId(oaId);
                        initAF(context, afKey);
                    } else {
                        mHandler = new HandlerUtil.HandlerHolder(null, Looper.getMainLooper());
                        if (mTimeoutRunnable != null) {
                            mHandler.removeCallbacks(mTimeoutRunnable);
                        }
                        mTimeoutRunnable = new TimeoutRunnable();
                        // 10000 ms is 10 seconds; if MsaClientHelp has not answered by then,
                        // TimeoutRunnable starts AF without an OaId.
                        mHandler.postDelayed(mTimeoutRunnable, 10000);
                        new MsaClientHelp(context, new MsaClientHelp.MsaCallBackListener() {
                            @Override
                            public void onOaIdStatus(int code, String messageError) {
                                // The callback runs for success and failure alike: the message is
                                // stored, the status is logged as an event, and AF init is always
                                // posted.
                                AnalyticsUtils.setUserOaIdError(messageError);
                                log("初始化oaid状态 code = " + code + " msg = " + messageError);
                                oaIdResultEvent(code, messageError);
                                // Posting keeps initAF on the main looper, in the same queue as
                                // the timeout, so the null check in AFRunnable sees whether the
                                // timeout already ran.
                                mHandler.post(new AFRunnable());
                            }
                        }).fetch();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 启动归因
     */
    public void startAttribution() {
        // A null manager means initAttribution was never called, so nothing starts and only a log
        // line is written.
        if (mDKHttpManager != null) {
            mDKHttpManager.start();
            Loggers.LogE("自建归因start...");
        } else {
            Loggers.LogE("请先初始化AF...");
        }
    }

    /**
     * jsonString
     * {key=values,...}
     */
    public void logAppFlyerEvent(String eventName, String jsonString) {
        // The text is parsed by getValue, not as JSON; e.g. "{level=3, name=boss}" gives level "3"
        // and name "boss", all values as strings. Any failure is only logged under the tag "ads".
        try {
            //去掉首尾的{}
            Map<String, Object> stringObjectMap = getValue(jsonString);
            AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, stringObjectMap);
        } catch (Exception e) {
            Log.e("ads", "logAppFlyerEvent.....异常" + e.getMessage());
        }
    }

    /**
     * Passes the caller's map to the SDK unchanged.
     */
    public void logAppFlyerEvent(String eventName, Map<String, Object> map) {
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, map);
    }

    /**
     * Logs the event with no parameter map.
     */
    public void logAppFlyerEvent(String eventName) {
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, null);
    }

    /**
     * Builds the af_* parameter map straight from the arguments and logs it under the given event
     * name.
     */
    public void logAppFlyerRevenue(String eventName, String contentId, double revenue, String currency) {
        Map<String, Object> map = new HashMap<>();
        map.put("af_content_id", contentId);
        map.put("af_revenue", revenue);
        map.put("af_order_id", revenue);
        map.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(ToolsUtil.getApplication(), eventName, map);
    }

    /**
     * Empty or null strings are left out, e.g. ("", "1") gives [{"tech":"1"}], and ("timeout",
     * "1") gives one object with errorcode "timeout" and tech "1".
     */
    public String thinkingTaskParams(String reason, String tech) {
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(reason)) {
                jsonObject.put("errorcode", reason);
            }
            if (!TextUtils.isEmpty(tech)) {
                jsonObject.put("tech", tech);
            }
        } catch (Exception e) {
            log("thinkingTaskParams == 扩展参数异常");
        }
        array.put(jsonObject);
        return array.toString();
    }

    /**
     * All output from this class goes through Loggers under the tag "Analytics".
     */
    private void log(Object s) {
        Loggers.LogE(TAG, s.toString());
    }

    //在子线程中上报归因数据
    private void onThinkingNewData(Context context, final long time, final Map<String, Object> conversionData) {
        // Runs on a new thread so UID reads, preference writes and the callbacks do not block the
        // SDK callback; any exception ends the report without a trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    //手动获取af—id
                    String afID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                    //为空时再取一次，并上报
                    if (TextUtils.isEmpty(afID)) {
                        // Retried once immediately; the failure event is logged whenever the first
                        // read was empty, whatever the retry returns.
                        afID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
                        ThinkingManager.instance().logTaskEventWithPage(
                                ThinkingConstants.Enumeration.AF,
                                "content",
                                "af_id_result",
                                false,
                                thinkingTaskParams("af conversionData取值为空", "1"));
                    }
                    //保存af_id
                    jsonObject.put("af_id", afID);
                    ThinkingManager.instance().setAfId(afID);
                    ThinkingManager.instance().setUserProperty(jsonObject, false);

                    // Elapsed milliseconds since the init start passed in as time.
                    float duration = System.currentTimeMillis() - time;//af转换数据时间

                    String attribution_network = "";
                    String attrCampaign = "";
                    String attrAdgroup = "";
                    String attrCreative = "";
                    String attrTracker = "";
                    // Without af_status the install counts as organic and an empty string replaces
                    // the saved conversion data.
                    if (conversionData.containsKey("af_status")) {
                        String af_status = (String) conversionData.get("af_status");//归因状态：organic 或 Non-organic
                        // Only the exact string "Non-organic" takes this branch; any other status
                        // counts as organic. Values are cast to String, so a value of another type
                        // throws and the outer catch drops the rest of the report.
                        if (af_status.equals("Non-organic")) {
                            if (conversionData.containsKey("media_source")) {//渠道名称
                                attribution_network = (String) conversionData.get("media_source");
                            }
                            String campaign = "";
                            String campaign_id = "";
                            String adgroup = "";
                            String adgroup_id = "";
                            String adset = "";
                            String adset_id = "";
                            if (conversionData.containsKey("campaign")) {//广告系列名称
                                campaign = (String) conversionData.get("campaign");
                            }
                            if (conversionData.containsKey("campaign_id")) {//广告系列ID
                                campaign_id = (String) conversionData.get("campaign_id");
                            }
                            if (conversionData.containsKey("af_adset")) {//广告组名称
                                adgroup = (String) conversionData.get("af_adset");
                            }
                            if (conversionData.containsKey("af_adset_id")) {//广告组ID
                                adgroup_id = (String) conversionData.get("af_adset_id");
                            }
                            if (conversionData.containsKey("af_ad")) {//广告名称
                                adset = (String) conversionData.get("af_ad");
                            }
                            if (conversionData.containsKey("af_ad_id")) {//广告ID
                                adset_id = (String) conversionData.get("af_ad_id");
                            }
                            if (conversionData.containsKey("af_sub1")) {//片段
                                attrTracker = (String) conversionData.get("af_sub1");
                            }
                            // Each name is combined with its id as name(id), e.g. "summer" and
                            // "123" give "summer(123)"; an empty name gives "" even when an id
                            // exists, and a missing id gives "summer()".
                            if (TextUtils.isEmpty(campaign)) {
                                attrCampaign = "";
                            } else {
                                attrCampaign = campaign + "(" + campaign_id + ")";
                            }
                            if (TextUtils.isEmpty(adgroup)) {
                                attrAdgroup = "";
                            } else {
                                attrAdgroup = adgroup + "(" + adgroup_id + ")";
                            }
                            if (TextUtils.isEmpty(adset)) {
                                attrCreative = "";
                            } else {
                                attrCreative = adset + "(" + adset_id + ")";
                            }
                        } else {
                            attribution_network = "organic";
                        }
                        // The whole raw map is serialized with Gson and persisted whenever
                        // af_status is present, for organic and non-organic results alike.
                        AttributionUtils.saveAfConversionData(new Gson().toJson(conversionData));//数据保存到本地
                    } else {
                        attribution_network = "organic";
                        AttributionUtils.saveAfConversionData("");
                    }
                    // Pushes the five derived fields into ThinkingManager before they are sent to
                    // any listener.
                    ThinkingManager.instance().updateTrackerNetwork(attribution_network, attrCampaign, attrAdgroup, attrCreative, attrTracker);


                    // The same five values as JSON, given to the optional listener and to
                    // AdsCallbackCenter under the AttributionObject method name.
                    JSONObject props = new JSONObject();
                    props.put("att_network", attribution_network);
                    props.put("att_campaign", attrCampaign);
                    props.put("att_adgroup", attrAdgroup);
                    props.put("att_creative", attrCreative);
                    props.put("att_tracker", attrTracker);
                    if (mAFNetworkListener != null) {
                        mAFNetworkListener.onAFResult(props.toString());
                    }
                    AdsCallbackCenter.sendMessageComm(AdsCallbackCenter.MethodName.AttributionObject.toString(), props.toString());
                    // The result event copies the selected raw keys exactly as the SDK sent them,
                    // only when present, separately from the derived att_* fields.
                    JSONArray array = new JSONArray();
                    JSONObject resultObject = new JSONObject();
                    // e.g. 3500 ms becomes 3.5 seconds.
                    resultObject.put("duration", duration / 1000);
                    if (conversionData.containsKey("is_first_launch")) {//首次启动
                        resultObject.put("is_first_launch", conversionData.get("is_first_launch"));
                    }
                    if (conversionData.containsKey("af_status")) {//归因状态：organic 或 Non-organic
                        resultObject.put("af_status", conversionData.get("af_status"));
                    }
                    if (conversionData.containsKey("af_message")) {//af_message
                        resultObject.put("af_message", conversionData.get("af_message"));
                    }
                    if (conversionData.containsKey("campaign")) {//广告系列名称
                        resultObject.put("campaign", conversionData.get("campaign"));
                    }
                    if (conversionData.containsKey("campaign_id")) {//广告系列ID
                        resultObject.put("campaign_id", conversionData.get("campaign_id"));
                    }
                    if (conversionData.containsKey("adgroup")) {
                        resultObject.put("adgroup", conversionData.get("adgroup"));
                    }
                    if (conversionData.containsKey("adgroup_id")) {
                        resultObject.put("adgroup_id", conversionData.get("adgroup_id"));
                    }
                    if (conversionData.containsKey("adset")) {//广告组名称
                        resultObject.put("adset", conversionData.get("adset"));
                    }
                    if (conversionData.containsKey("adset_id")) {//广告组ID
                        resultObject.put("adset_id", conversionData.get("adset_id"));
                    }
                    if (conversionData.containsKey("af_cpi")) {//af_cpi
                        resultObject.put("af_cpi", conversionData.get("af_cpi"));
                    }
                    if (conversionData.containsKey("match_type")) {//匹配类型
                        resultObject.put("match_type", conversionData.get("match_type"));
                    }
                    if (conversionData.containsKey("advertising_id")) {//广告id
                        resultObject.put("advertising_id", conversionData.get("advertising_id"));
                    }
                    if (conversionData.containsKey("media_source")) {//渠道名称
                        resultObject.put("media_source", conversionData.get("media_source"));
                    }
                    log("INIT_AF_RESULT ===" + resultObject.toString());
                    array.put(resultObject);
                    ThinkingManager.instance().logThinkingDataEventArgs("INIT_AF_RESULT", array.toString());
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Fires 10 seconds after the OaId fetch began if no callback ran first. It clears
     * mTimeoutRunnable before starting AF so a late AFRunnable returns, reports code 900 with
     * "Timeout", and initializes AF with the application context.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            mTimeoutRunnable = null;
            log("TimeoutRunnable 10秒超时结束..初始化AF key = " + mAfKey);
            oaIdResultEvent(900, "Timeout");
            initAF(ToolsUtil.getApplication(), mAfKey);
        }
    }

    /**
     * 保存af归因数据
     * */
    private void saveAfConversionData(String data) {
        // Uses the preferences from CommPrefersUtils, not this class's own file, under the key
        // af_conversion_data.
        if (CommPrefersUtils.getSharedPreferences() != null) {
            CommPrefersUtils.getSharedPreferences().edit().putString("af_conversion_data", data).apply();
        }
    }

    public String getAfConversionData(){
        if (CommPrefersUtils.getSharedPreferences() != null) {
            // Reads the same key as saveAfConversionData and returns "" when it is absent or no
            // preferences are available.
            return CommPrefersUtils.getSharedPreferences().getString("af_conversion_data","");
        }
        return "";
    }

    // 将 {key=value,...} 格式的字符串转换为map
    public static Map<String, Object> getValue(String value) {
        // Scans one character at a time. In status 0 it collects key characters until '=', and in
        // status 1 it collects value characters until ',' or '}'. Spaces are dropped anywhere, so
        // "a b" becomes "ab". Trace for "{a=1, b=2}": '=' sets key a, ',' stores a="1", '=' sets
        // key b, and '}' stores b="2" and returns.
        Map<String, Object> map = new HashMap<>();
        char[] chars = value.toCharArray();
        int status = 0; // 0 解析键 1 解析值
        String sKeys = "";
        Object sValues="";
        Object sTemp = "";
        for (int i = 0; i < chars.length; i++) {
            char temp = chars[i];
            if (temp == '{') {
                if (status == 1) {
                    // A '{' seen while reading a value starts a nested map, parsed by recursion on
                    // the rest of the string and stored under the current key.
                    sValues = getValue(value.substring(i, value.length()));  //1则说明该递归一次，递归留下后面的字符串
                    // Scanning resumes after the first '}' found after the nested '{'.
                    i = value.indexOf('}', i) + 1; //跳到此子级的 }
                    map.put(sKeys, sValues);
                }
                continue;
            }
            if (temp == '=') {
                status = 1;
                // The characters collected so far become the key, and collection restarts for the
                // value.
                sKeys = (String) sTemp;
                sTemp = "";
                continue;  //跳过此次循环
            }
            if (temp == ',') {
                status = 0;
                // A comma stores the current value; sValues keeps it so a later '}' with nothing
                // collected can reuse it.
                map.put(sKeys, sTemp);
                sValues = sTemp;
                sTemp = "";
                continue;
            }
            if (temp == '}') {
                // The identity check matches only the untouched "" left by a reset, so a nested
                // map that ended just before this brace is stored again instead of an empty
                // string. e.g. "{}" gives one entry with an empty key and an empty value.
                if (sTemp == "") {
                    sTemp = sValues;
                }
                map.put(sKeys, sTemp);
                // Returns at the first top-level '}', ignoring any text after it. Input without a
                // closing brace falls out of the loop, so its last pair is never stored.
                return map;
            }
            if (temp == ' ') {
                continue;
            }
            sTemp = (String) sTemp + temp;
        }
        return map;
    }

    /**
     * Posted by the OaId callback. If the timeout has already run, mTimeoutRunnable is null and it
     * returns, so initAF is not called twice; otherwise it cancels the timeout and starts AF.
     */
    private class AFRunnable implements Runnable {

        @Override
        public void run() {
            //超时已初始化AF时不再重复初始化
            if (mTimeoutRunnable == null) {
                return;
            }
            removeTimeout();
            initAF(ToolsUtil.getApplication(), mAfKey);
        }
    }

    /**
     * After this runs, mTimeoutRunnable is null, so a later AFRunnable returns without starting
     * AF.
     */
    protected void removeTimeout() {
        if (mHandler != null && mTimeoutRunnable != null) {
            mHandler.removeCallbacks(mTimeoutRunnable);
        }
        mTimeoutRunnable = null;
    }

    /**
     * Receives a JSON object string holding att_network, att_campaign, att_adgroup, att_creative
     * and att_tracker.
     */
    public interface AFNetworkListener {
        void onAFResult(String afData);
    }
}
