/*
 * Runs one server-side attribution match: start posts the package name, OAID, AppsFlyer UID and
 * first-install date as JSON, and the data object in the asynchronous response is passed to
 * ThinkingManager as the new attribution. Each outcome handled below, whether success, HTTP
 * failure, parse failure or setup error, ends in result, which reports it as a task event. init
 * must be called first with any Context, and only its application context is kept.
 */
package com.qq.match;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.qq.ads.AdsManager;
import com.qq.analytics.ThinkingConstants;
import com.qq.analytics.ThinkingManager;
import com.qq.attribution.AttributionUtils;
import com.qq.tools.Loggers;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自建归因(DK): 把安装信息 POST 到应用服务器 open/advertising/callback/attribution/match 匹配归因.
 * 应答的归因在 "data" 下: {"code":6000,"data":{"att_network":"","att_campaign":"","att_adgroup":"","att_creative":"","att_tracker":""}}
 */
public class DKHttpManager {
    private static final String TAG = "DKHttpManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Context mContext;

    public void init(Context context) {
        // The application context avoids holding an Activity beyond its life.
        mContext = context.getApplicationContext();
    }

    public void start() {
        if (mContext == null) {
            Loggers.LogE(TAG, "请先 init...");
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("package", mContext.getPackageName());
            // The OAID is whatever ThinkingManager holds at call time, "" if MsaClientHelp has not
            // succeeded yet, so calling start after the OAID callback sends it.
            body.put("oaid", ThinkingManager.instance().getOaId());
            body.put("af_id", AppsFlyerLib.getInstance().getAppsFlyerUID(mContext));
            // 0 when no date was saved.
            body.put("first_install_date", AttributionUtils.getFirstInstallDate());
            // The path is appended straight to the domain with no separator added, so the domain
            // must end in a slash.
            String url = AdsManager.instance().getAppDomainName() + "open/advertising/callback/attribution/match";
            Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
            // A new client is built per call; NO_PROXY bypasses system proxies and no write
            // timeout is set, so OkHttp's default applies.
            new OkHttpClient.Builder()
                    .proxy(Proxy.NO_PROXY)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
                    .newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            result(false, "onFailure " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read fully before closing, since a closed response body
                            // can no longer be read.
                            String answer = response.body() == null ? "" : response.body().string();
                            response.close();
                            try {
                                // Success rests only on a parsable "data" object; a non-JSON body,
                                // a missing data key or non-object data throws into the catch,
                                // which reports the HTTP code and raw text. optString turns
                                // missing att_* fields into "".
                                JSONObject data = new JSONObject(answer).getJSONObject("data");
                                ThinkingManager.instance().updateTrackerNetwork(
                                        data.optString("att_network"),
                                        data.optString("att_campaign"),
                                        data.optString("att_adgroup"),
                                        data.optString("att_creative"),
                                        data.optString("att_tracker"));
                                // Example: {"data":{"att_network":"n"}} gives network "n" and the
                                // other four "", then reports ok=true with {"att_network":"n"}.
                                result(true, data.toString());
                            } catch (Exception e) {
                                result(false, "http " + response.code() + " " + answer);
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers JSON building errors and an invalid URL.
            result(false, "start " + e.getMessage());
        }
    }

    //dk 归因结果埋点
    private void result(boolean ok, String msg) {
        Loggers.LogE(TAG, "自建归因结果 ok = " + ok + " " + msg);
        // args is a one-element array such as [{"msg":"onFailure timeout"}], and ok becomes the
        // event's status.
        JSONArray array = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
        } catch (Exception e) {
        }
        array.put(jsonObject);
        ThinkingManager.instance().logTaskEventWithPage(ThinkingConstants.Enumeration.DK,
                "content", "dkresult", ok, array.toString());
    }
}
