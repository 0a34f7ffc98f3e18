/*
 * Builds an OkHttp GET call to the risk/control/level/get path under the app domain, adds each
 * params entry as a URL-encoded query parameter, and logs the final URL. As in the POST helper,
 * each call builds a new OkHttpClient with 30-second timeouts, retry on connection failure and no
 * proxy. The caller runs the returned Call.
 */
package com.qq.ads.utils;

import com.qq.ads.AdsManager;
import com.qq.tools.Loggers;

import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpConfigManager {
    private static HttpConfigManager instance = null;

    public static HttpConfigManager getSingleInstance() {
        if (instance == null) {
            instance = new HttpConfigManager();
        }
        return instance;
    }

    private HttpConfigManager() {
    }

    /**
     * Get请求
     */
    public Call getApi(Map<String, String> params) {
        return getSingleInstance().createHttpApi(params);
    }

    private Call createHttpApi(Map<String, String> params) {
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS);
        okBuilder.proxy(Proxy.NO_PROXY);
        Request request = null;
        try {
            String baseUrl = AdsManager.instance().getAppDomainName() + "open/advertising/callback/risk/control/level/get";
            Request.Builder urlBuilder = new Request.Builder();
            urlBuilder.url(baseUrl);
            // 获取get请求的url
            HttpUrl.Builder builder = urlBuilder.build().url().newBuilder();
            // Parameters are added in the map's own iteration order, unlike the POST helper, which
            // sorts them.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            Loggers.LogE("广告异常配置 Url ==" + builder.build().url());
            urlBuilder.url(builder.build());
            request = urlBuilder.build();
            return okBuilder.build().newCall(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return okBuilder.build().newCall(request);
    }
}
