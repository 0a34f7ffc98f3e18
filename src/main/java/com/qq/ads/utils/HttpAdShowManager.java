/*
 * Builds an OkHttp POST call that sends ad placement data to the save/place/info callback path
 * under the app domain, but does not run it. The params map is copied into a TreeMap, so keys are
 * put into the JSON object in sorted order, and the object is sent as a UTF-8 JSON body. Each call
 * builds a new OkHttpClient with 30-second timeouts, retry on connection failure and no proxy. The
 * caller must execute or enqueue the returned Call.
 */
package com.qq.ads.utils;

import com.qq.ads.AdsManager;

import java.net.Proxy;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HttpAdShowManager {

    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static HttpAdShowManager instance = null;

    public static HttpAdShowManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpAdShowManager();
        }
        return instance;
    }

    private HttpAdShowManager() {
    }

    /**
     * Post请求
     */
    public Call getApi(Map<String, String> params) {
        // Goes through the lazily created singleton, which holds no state of its own.
        return getSingleInstance().createHttpApi(params);
    }

    private Call createHttpApi(Map<String, String> params) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS);
        // NO_PROXY makes requests connect directly and ignore any system proxy setting.
        okBuilder.proxy(Proxy.NO_PROXY);
        Request request = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The domain from AdsManager is joined as is, so it must end with a slash for the path
            // to be valid.
            String url = AdsManager.instance().getAppDomainName() + "open/advertising/callback/save/place/info";
            Map<String, String> nParams = new TreeMap<>(params);
            for (Map.Entry<String, String> entry : nParams.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            request = new Request.Builder().url(url).post(body).build();
            return okBuilder.build().newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return okBuilder.build().newCall(request);
    }
}
