/*
 * Builds analytics events as JSON and uploads each one asynchronously. The public log methods go
 * through logPageEvent or setUserProperty, which start from newEvent's common fields (name, time,
 * app id, Android ID, OAID, AF id, attribution type and the latest attribution map) and then call
 * send. send logs the body and posts it only when a server URL is configured in meta-data.
 * Identity and attribution values live in volatile singleton state set by other components, so
 * whatever was set before an event is built is included in it.
 */
package com.qq.analytics;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.qq.ads.utils.AdsUtils;
import com.qq.tools.Loggers;
import com.qq.tools.ToolsUtil;

import java.io.IOException;
import java.net.Proxy;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 数据分析上报: 每次调用生成一条事件(键名见 ThinkingConstants), 打日志,
 * 并以 JSON POST 到 meta-data thinking_server_url (appid 取 meta-data thinking_app_id); 未配置地址时只打日志.
 * event_name 与 e_type 相同: task / click / show, 自定义事件为其事件名, 用户属性为 user_set / user_set_once.
 */
public class ThinkingManager {
    private static final String TAG = "ThinkingManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One shared client serves all uploads so connections are pooled; NO_PROXY sends directly,
     * ignoring system proxy settings, with 30-second limits on connect, read and write.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .proxy(Proxy.NO_PROXY)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Volatile because setters may run on callback threads while events are built elsewhere; null
     * inputs are stored as "" so events keep these keys.
     */
    private volatile String mOaId = "";
    private volatile String mAfId = "";
    private volatile String mAttributionType = "";
    //归因结果 attr_*, 更新后附在之后的每条事件上
    private volatile JSONObject mAttr = new JSONObject();

    public static ThinkingManager instance() {
        return Holder.INSTANCE;
    }

    /**
     * Class initialization of the holder gives lazy, thread-safe creation of the single instance.
     */
    private static final class Holder {
        private static final ThinkingManager INSTANCE = new ThinkingManager();
    }

    private ThinkingManager() {
    }

    public String getOaId() {
        return mOaId;
    }

    public void setOaId(String oaId) {
        mOaId = oaId == null ? "" : oaId;
    }

    public void setAfId(String afId) {
        mAfId = afId == null ? "" : afId;
    }

    public void setAttributionType(String attributionType) {
        mAttributionType = attributionType == null ? "" : attributionType;
    }

    public void logTaskEventWithPage(String page, String eventType, String action, boolean status, String args) {
        logPageEvent("task", page, eventType, action, status, args);
    }

    public void logClickEventWithPage(String page, String eventType, String action, String args) {
        // A null status makes JSONObject.put remove the key, so click and show events carry no
        // status field.
        logPageEvent("click", page, eventType, action, null, args);
    }

    public void logShowEventWithPage(String page, String eventType, String action, String args) {
        logPageEvent("show", page, eventType, action, null, args);
    }

    /**
     * 自定义事件
     */
    public void logThinkingDataEventArgs(String eventName, String args) {
        // With page, eventType, action and status all null, only args remains, and the event name
        // doubles as e_type.
        logPageEvent(eventName, null, null, null, null, args);
    }

    /**
     * 用户属性, once 为 true 时只设置一次(user_set_once)
     */
    public void setUserProperty(JSONObject properties, boolean once) {
        try {
            JSONObject event = newEvent(once ? "user_set_once" : "user_set");
            // Properties are copied after the common fields, so a property key equal to a common
            // field overwrites it; a null properties object throws and is logged.
            for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                event.put(key, properties.get(key));
            }
            send(event);
        } catch (Exception e) {
            Loggers.LogE(TAG, "setUserProperty 异常: " + e.getMessage());
        }
    }

    /**
     * 更新归因结果: 作为用户属性上报, 并附在之后的每条事件上
     */
    public void updateTrackerNetwork(String network, String campaign, String adgroup, String creative, String tracker) {
        try {
            JSONObject attr = new JSONObject();
            attr.put(ThinkingConstants.Args.attrNetwork, network);
            attr.put(ThinkingConstants.Args.attrCampaign, campaign);
            attr.put(ThinkingConstants.Args.attrAdgroup, adgroup);
            attr.put(ThinkingConstants.Args.attrCreative, creative);
            attr.put(ThinkingConstants.Args.attrTracker, tracker);
            // Swapped in as a whole before reporting, so this user_set event and every later event
            // carry the new values; a null argument drops that key.
            mAttr = attr;
            setUserProperty(attr, false);
        } catch (Exception e) {
            Loggers.LogE(TAG, "updateTrackerNetwork 异常: " + e.getMessage());
        }
    }

    private void logPageEvent(String type, String page, String eventType, String action, Boolean status, String args) {
        try {
            JSONObject event = newEvent(type);
            event.put(ThinkingConstants.page, page);
            event.put(ThinkingConstants.eventType, eventType);
            event.put(ThinkingConstants.action, action);
            // Task events carry true or false here; a null args removes the args key as well.
            event.put(ThinkingConstants.status, status);
            event.put(ThinkingConstants.args, args);
            send(event);
        } catch (Exception e) {
            Loggers.LogE(TAG, "logEvent 异常: " + e.getMessage());
        }
    }

    //公共属性
    private JSONObject newEvent(String type) throws Exception {
        JSONObject event = new JSONObject();
        event.put(ThinkingConstants.eventName, type);
        event.put(ThinkingConstants.e_type, type);
        event.put(ThinkingConstants.Args.time, System.currentTimeMillis());
        Context context = ToolsUtil.getApplication();
        // Without an Application, app id and device id are omitted but the event is still built.
        if (context != null) {
            event.put(ThinkingConstants.Args.appId, AdsUtils.readValueFromManifestString(context, "thinking_app_id"));
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            event.put(ThinkingConstants.Args.deviceId, deviceId == null ? "" : deviceId);
        }
        event.put(ThinkingConstants.Args.oaid, mOaId);
        event.put(ThinkingConstants.Args.AFId, mAfId);
        event.put(ThinkingConstants.Args.attributionType, mAttributionType);
        // Read once into a local so the loop walks one map even if updateTrackerNetwork swaps
        // mAttr meanwhile; attribution keys go in last and replace same-named common fields.
        JSONObject attr = mAttr;
        for (Iterator<String> it = attr.keys(); it.hasNext(); ) {
            String key = it.next();
            event.put(key, attr.get(key));
        }
        return event;
    }

    private void send(JSONObject event) {
        String body = event.toString();
        // Logging happens before the URL check, so with no server configured the log line is the
        // only output, and Loggers prints it only in debug mode.
        Loggers.LogE(TAG, "event: " + body);
        Context context = ToolsUtil.getApplication();
        // The URL is read from meta-data on each send; a missing Application or key skips the
        // upload.
        String url = context == null ? "" : AdsUtils.readValueFromManifestString(context, "thinking_server_url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
            // enqueue returns at once and the callback runs on an OkHttp thread; a failed upload
            // is only logged, not retried.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Loggers.LogE(TAG, "事件上报失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The body is not read; closing the response releases its connection.
                    response.close();
                }
            });
        } catch (Exception e) {
            // Catches, for example, the IllegalArgumentException that Request.Builder.url throws
            // for a malformed URL.
            Loggers.LogE(TAG, "事件上报异常: " + e.getMessage());
        }
    }
}
