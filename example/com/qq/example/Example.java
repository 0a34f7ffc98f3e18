package com.qq.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.kwai.adclient.kscommerciallogger.RtLogger;
import com.kwai.adclient.kscommerciallogger.a.Logger;
import com.kwai.adclient.kscommerciallogger.model.RtLog;
import com.qq.ads.AdsControl;
import com.qq.attribution.Analytics;
import com.qq.stub.AppServer;
import com.unity3d.player.UnityPlayer;
import com.windmill.sdk.WindMillAd;

import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host game's part, with Robolectric as the Android host: run with {@code mvn -q -Pexample test}.
 * Prints listener calls, Unity messages ([Unity]), the library's log (E/ads...) and the requests
 * the app-server stand-in received ([AppServer]).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // show the library's log (Loggers, on with DEBUG_MODEL) on stdout, without debug/verbose chatter
        ShadowLog.stream = new PrintStream(System.out, true) {
            @Override
            public void println(String line) {
                // Robolectric log lines start with the level letter and a slash, so this drops
                // only debug and verbose lines and keeps I/, W/ and E/.
                if (!line.startsWith("D/") && !line.startsWith("V/")) {
                    super.println(line);
                }
            }
        };
        AppServer server = AppServer.start();           // app server + analytics receiver on loopback
        Application app = RuntimeEnvironment.getApplication();

        // 1. The app's settings, as the manifest <meta-data> would give them
        Bundle meta = new Bundle();
        meta.putInt("tt_app_id", 1001);
        meta.putString("tt_splash_id", "sp1");
        meta.putString("tt_interstitial_id1", "is1");
        meta.putString("tt_rewardVideo_id1", "rv1");
        meta.putString("tt_banner_id", "bn1");
        meta.putString("tt_native_id", "nt1");
        meta.putBoolean("DEBUG_MODEL", true);
        meta.putString("app_domain_name", server.baseUrl());
        meta.putString("thinking_app_id", "demo-app");
        meta.putString("thinking_server_url", server.baseUrl());
        // The library reads its settings from this meta-data, so it must be in place before initAd
        // and the loads below read it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;

        // 2. What the WindMill stand-in will fill: (placement, network id, eCPM in cents, bidding)
        WindMillAd windMill = WindMillAd.sharedAds();
        // The eCPM string is in cents: "30000" becomes a cpm of 300.0 after the division by 100 in
        // reportImpression.
        windMill.addFill("sp1", 19, "30000", false);
        // 12345 cents gives an ecpm of 123.45 and a revenue of 0.12345 (ecpm / 1000), the values
        // the tests expect for this banner.
        windMill.addFill("bn1", 13, "12345", true);
        windMill.addFill("is1", 16, "20000", false);   // one fill only: the reload after close gets no fill
        windMill.addFill("rv1", 9, "60000", false);    // reward probe
        windMill.addFill("rv1", 16, "250000", true);   // reward real load
        windMill.addFill("nt1", 21, "8000", false);

        // 3. Listeners that print every call
        AdsControl ads = AdsControl.instance();
        ads.setAdImpressionListener(printer(AdsControl.AdImpressionListener.class));
        ads.setBannerStateListener(printer(AdsControl.BannerStateListener.class));
        ads.setInterstitialStateListener(printer(AdsControl.InterstitialStateListener.class));
        ads.setRewardVideoStateStateListener(printer(AdsControl.RewardVideoStateStateListener.class));
        ads.setNativeListener(printer(AdsControl.NativeListener.class));

        // setup() takes the activity to resumed with a content view, which addContentView and
        // findViewById below rely on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        step("init");
        ads.initAd(activity, printer(AdsControl.AdInitListener.class));
        // idle(0) runs only the main-looper tasks already due and does not move the clock forward.
        idle(0);

        step("splash");
        FrameLayout splashContainer = new FrameLayout(activity);
        ads.initSplash(activity, false, printer(AdsControl.SplashListener.class));
        ads.loadSplash(activity, splashContainer);
        idle(0);
        ads.showSplash();
        idle(0);
        // After showSplash the ad view is the container's only child.
        splashContainer.getChildAt(0).performClick();
        idle(5000);                                     // the splash shows 5 s, then closes

        step("banner");
        ads.showBanner(activity, true);
        idle(0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // showBanner puts its holder on through addContentView, so it is the last child of the
        // content view.
        ViewGroup holder = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ((ViewGroup) holder.getChildAt(0)).getChildAt(0).performClick();   // holder > WMBannerView > ad view

        step("interstitial");
        ads.loadInterstitial(activity);
        idle(0);
        // 1 means the ad was shown; the tests show other numeric codes when nothing is ready.
        System.out.println("showInterstitial -> " + ads.showInterstitial(activity, "level_end"));
        idle(0);
        windMill.clickFullScreenAd();
        idle(3000);                                     // full-screen ads play 3 s, then close
        step("interstitial reload: no fill left");
        ads.loadInterstitial(activity);
        idle(0);

        step("reward video");
        ads.loadRewardVideo(activity);
        idle(0);
        System.out.println("showRewardVideo -> " + ads.showRewardVideo(activity, "double_coin"));
        idle(0);
        windMill.clickFullScreenAd();
        idle(3000);                                     // plays to the end: reward, then close
        // (on close the pool refills itself: probe + real request; no fills left, so two REWARD_FAILED)

        step("native");
        FrameLayout nativeContainer = new FrameLayout(activity);
        ads.loadNativeAd(activity, nativeContainer, 300, 200);
        idle(0);
        nativeContainer.getChildAt(0).performClick();

        step("attribution");
        MdidSdkHelper.setDeviceOaid("demo-oaid");       // this device has an OAID
        Analytics.instance().initAttribution(app, "demoAfKey");
        // Moves the main-looper clock forward 1 s, so tasks initAttribution posted with a delay of
        // up to that run before startAttribution.
        idle(1000);
        Analytics.instance().startAttribution();

        step("RtLogger");
        RtLogger.getInstance().init(new Logger() {
            @Override
            public void logError(String tag, String msg) {
                System.out.println("RtLogger logError " + tag + " " + msg);
            }

            @Override
            public void log(String tag, String msg) {
                System.out.println("RtLogger log " + tag + " " + msg);
            }
        }, (category, msg) -> System.out.println("RtLogger report " + category + " " + msg), new JSONObject(), true, true);
        RtLogger.getInstance().log(new RtLog("net", "ad_client_error_log", RtLog.Level.ERROR, RtLog.Type.EXCEPTION,
                RtLog.Nickname.NETWORK, new JSONObject().put("code", 500), null, "id-1"));

        // 4. Wait briefly (up to 3 s) for the async posts: reward verify, analytics events, DK match and its result event
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; idle(0)) {
            String all = String.join("\n", server.requests());
            if (all.contains("save/place/info") && all.contains("\"dkresult\"")) {
                break;
            }
            // The posts travel over loopback in real time, so the loop has to sleep; idle(0) alone
            // would only spin.
            Thread.sleep(100);
        }

        step("Unity messages");
        UnityPlayer.MESSAGES.forEach(m -> System.out.println("  " + m));
        step("requests the app server received");
        for (String r : server.requests()) {
            // A limit of 3 keeps any spaces inside the body in part[2].
            String[] part = r.split(" ", 3);            // METHOD path body
            // Requests to the root path are analytics events; every other request is printed as it
            // came.
            if (part[1].equals("/")) {                  // an analytics event: its name, page/action and ad type suffice
                JSONObject event = new JSONObject(part[2]);
                // args is JSON text, so a regex picks out ad_type; with no match the suffix is
                // left off.
                Matcher adType = Pattern.compile("\"ad_type\":\"(\\w+)").matcher(event.optString("args"));
                r = part[0] + " / event " + event.optString("event_name") + " " + event.optString("page") + "/"
                        + event.optString("action") + (adType.find() ? " " + adType.group(1) : "");
            }
            System.out.println("  " + r);
        }
        server.stop();
    }

    /** A listener of this type that prints each call. */
    @SuppressWarnings("unchecked")
    private static <T> T printer(Class<T> type) {
        // The handler always returns null, so this only suits interfaces whose methods return void
        // or an object; a primitive return would fail on unboxing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println(">> " + type.getSimpleName() + "." + method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    private static void idle(long millis) {
        // Moves Robolectric's main-looper clock forward by millis and runs every task due by then,
        // including delayed closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void step(String name) {
        System.out.println("\n=== " + name + " ===");
    }
}
