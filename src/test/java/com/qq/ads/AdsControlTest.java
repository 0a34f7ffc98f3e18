/*
 * Drives the ad jobs through AdsControl under Robolectric, with the WindMillAd fill queue deciding
 * each load and a MockWebServer set as app_domain_name. Every listener is a proxy that appends the
 * method name and arguments to calls, and call(prefix) returns the first match, so assertions
 * check which callbacks fired and with what text; UnityPlayer.MESSAGES records what went to Unity.
 * AdsControl and WindMillAd are singletons that outlive a test, so setUp clears fills and messages
 * and sets the listeners again. Each test queues fills, runs init, then advances the main looper
 * with idle so posted callbacks and timed closes run.
 */
package com.qq.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.ads.rewarded.SHAUtil;
import com.qq.ads.utils.HttpConfigManager;
import com.unity3d.player.UnityPlayer;
import com.windmill.sdk.WindMillAd;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad jobs as the Unity game calls them through AdsControl, over the WindMill stand-in,
 * with a MockWebServer as the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsControlTest {
    private static long sLastRewardShow;
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private final AdsControl ads = AdsControl.instance();
    private final WindMillAd windMill = WindMillAd.sharedAds();
    private MockWebServer server;
    private Bundle meta;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        meta = new Bundle();
        meta.putInt("tt_app_id", 1001);
        meta.putString("tt_splash_id", "sp1");
        meta.putString("tt_interstitial_id1", "is1");
        meta.putString("tt_rewardVideo_id1", "rv1");
        meta.putString("tt_banner_id", "bn1");
        meta.putString("tt_native_id", "nt1");
        meta.putString("app_domain_name", server.url("/").toString());
        // meta itself is assigned as metaData, so a test changes a setting by editing meta before
        // the code reads it again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both singletons keep fills and Unity messages from earlier tests; clearing them gives
        // each test an empty queue.
        windMill.clearFills();
        UnityPlayer.MESSAGES.clear();
        // Set again per test so callbacks land in this instance's calls list, JUnit making a new
        // instance for each test method.
        ads.setAdImpressionListener(recorder(AdsControl.AdImpressionListener.class));
        ads.setBannerStateListener(recorder(AdsControl.BannerStateListener.class));
        ads.setInterstitialStateListener(recorder(AdsControl.InterstitialStateListener.class));
        ads.setRewardVideoStateStateListener(recorder(AdsControl.RewardVideoStateStateListener.class));
        ads.setNativeListener(recorder(AdsControl.NativeListener.class));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Recorded as the name alone or the name plus Arrays.toString of the arguments, e.g.
            // onLoaded or onFailed[...]; tests strip that wrapper with a regex to parse JSON
            // arguments.
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    private String call(String prefix) {
        // Streaming a synchronized list is not atomic, so the lock is held while it is searched.
        synchronized (calls) {
            return calls.stream().filter(c -> c.startsWith(prefix)).findFirst().orElse(null);
        }
    }

    private static void idle(long millis) {
        // Advances the main looper's virtual clock, running work that falls due within millis;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** RvManager refuses a show within 1 s (wall clock) of the last one, and it outlives a test. */
    private int showRewardVideo(String scenes) throws InterruptedException {
        // Example: last show at 10,000 ms and now 10,400 ms gives a 601 ms sleep; the first call,
        // with sLastRewardShow at 0, sleeps 0.
        Thread.sleep(Math.max(0, sLastRewardShow + 1001 - System.currentTimeMillis()));
        int code = ads.showRewardVideo(activity, scenes);
        sLastRewardShow = System.currentTimeMillis();
        return code;
    }

    private void init() {
        ads.initAd(activity, recorder(AdsControl.AdInitListener.class));
        // Drains the main looper so everything init posted has run before the test asserts.
        idle(0);
    }

    @Test
    public void initStartsWindMillOrReportsMissingAppId() {
        // tt_auto_load makes init request an interstitial itself, so the is1 fill yields onLoaded
        // without loadInterstitial.
        meta.putBoolean("tt_auto_load", true);
        windMill.addFill("is1", 9, "10000", false);
        init();
        assertNotNull(call("onInitSucceed"));
        assertTrue(UnityPlayer.MESSAGES.contains("AdsCallbackCenter.Callback(INIT_SUCCEED)"));
        assertNotNull("auto-load starts the first interstitial load", call("onLoaded"));

        // The same singleton is initialized again without an app id, and this time the failure
        // text is reported.
        meta.remove("tt_app_id");
        init();
        assertEquals("onFailed[tt_app_id 未配置]", call("onFailed"));
    }

    @Test
    public void splashLoadsShowsClicksAndCloses() {
        windMill.addFill("sp1", 19, "30000", false);
        ads.initSplash(activity, false, recorder(AdsControl.SplashListener.class));
        // A LinearLayout container fails the load with a ClassCastException, reported both as
        // onFailed and as SPLASH_FAILED, before any idle.
        ads.loadSplash(activity, new LinearLayout(activity));
        assertTrue(call("onFailed").contains("ClassCastException"));
        assertTrue(UnityPlayer.MESSAGES.contains("AdsCallbackCenter.Callback(SPLASH_FAILED)"));
        FrameLayout container = new FrameLayout(activity);
        ads.loadSplash(activity, container);
        idle(0);
        assertNotNull(call("onAdLoad"));

        ads.showSplash();
        idle(0);
        // The shown splash adds one view to the container and an impression record with adType
        // splash.
        assertEquals(1, container.getChildCount());
        assertTrue(call("onAdLtvData").contains("\"adType\":\"splash\""));
        container.getChildAt(0).performClick();
        assertTrue(UnityPlayer.MESSAGES.contains("AdsCallbackCenter.Callback(SPLASH_CLICK)"));

        // After 5 s the splash closes, ending with onSplashOver and an empty container.
        idle(5000);
        assertNotNull(call("onSplashOver"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerShowsReportsImpressionClicksAndHides() throws Exception {
        windMill.addFill("bn1", 13, "12345", true);
        init();
        ads.showBanner(activity, true);
        idle(0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The holder is the last view showBanner(activity, true) added to the content frame.
        ViewGroup holder = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(call("onLoaded"));
        assertNotNull(call("onImpression"));
        // Strips the recorder's onAdLtvData[ ] wrapper to get the JSON; network id 13 maps to
        // pangle, and eCPM "12345" in cents gives ecpm 123.45 and revenue 0.12345.
        JSONObject ltv = new JSONObject(call("onAdLtvData").replaceAll("^onAdLtvData\\[|]$", ""));
        assertEquals("banner", ltv.getString("adType"));
        assertEquals("pangle", ltv.getString("network"));
        assertEquals(123.45, ltv.getDouble("ecpm"), 1e-9);
        assertEquals(0.12345, ltv.getDouble("revenue"), 1e-9);

        ((ViewGroup) holder.getChildAt(0)).getChildAt(0).performClick();
        assertNotNull(call("onClick"));
        // On the main thread hideBanner runs at once, so the holder is already detached.
        ads.hideBanner();
        assertNull(holder.getParent());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        windMill.addFill("is1", 16, "20000", false);
        init();
        ads.loadInterstitial(activity);
        idle(0);
        assertNotNull(call("onLoaded"));
        // 1 means an ad was ready and shown; the other codes in these tests are the values
        // expected for each not-ready case.
        assertEquals(1, ads.showInterstitial(activity, "level_end"));
        idle(0);
        assertNotNull(call("onOpen"));
        windMill.clickFullScreenAd();
        assertNotNull(call("onClick"));
        idle(3000);
        assertNotNull(call("onClose"));
        assertEquals("closed, no new request (manual mode)", 3231, ads.showInterstitial(activity, "level_end"));
    }

    @Test
    public void showInterstitialCodesWhenNothingIsReady() {
        init();
        ads.loadInterstitial(activity);
        idle(0);
        // With no fill queued the load fails with WindMill's code 204 no-fill text.
        assertEquals("onFailed[code:204msg:no fill: is1]", call("onFailed"));
        assertEquals(3250, ads.showInterstitial(activity, "a"));
        ads.loadInterstitial(activity);
        // The second load is not idled, so its request is still in progress when show is called,
        // changing the code from 3250 to 3213.
        assertEquals("requesting after a no-fill", 3213, ads.showInterstitial(activity, "a"));
    }

    @Test
    public void rewardVideoProbesThenLoadsShowsMaxEcpmAndVerifies() throws Exception {
        // This queued response answers the reward verification post that the test takes after the
        // reward.
        server.enqueue(new MockResponse().setBody("{\"code\":6000}"));
        windMill.addFill("rv1", 9, "60000", false);   // probe: eCPM 600 -> real request in group 3
        windMill.addFill("rv1", 16, "250000", true);  // real load
        init();
        ads.loadRewardVideo(activity);
        idle(0);
        // Two onLoaded calls: one for the probe fill and one for the real load.
        assertEquals(2, calls.stream().filter("onLoaded"::equals).count());

        assertEquals(1, showRewardVideo("double_coin"));
        idle(0);
        assertNotNull(call("onOpen"));
        JSONObject ltv = new JSONObject(call("onAdLtvData").replaceAll("^onAdLtvData\\[|]$", ""));
        assertEquals("gdt", ltv.getString("network"));
        // gdt comes from network id 16 of the second fill, and the group is the one picked from
        // the probe's eCPM.
        assertEquals("3", ltv.getString("group"));
        windMill.clickFullScreenAd();
        assertNotNull(call("onClick"));

        idle(3000);
        JSONObject reward = new JSONObject(call("onComplete").replaceAll("^onComplete\\[|]$", ""));
        assertEquals("gdt", reward.getString("networkName"));
        // The real fill's "250000" cents becomes "2500.0", and the reward's token equals the
        // impression record's token.
        assertEquals("2500.0", reward.getString("ecpm"));
        assertEquals(ltv.getString("token"), reward.getString("token"));
        assertTrue(reward.getString("transId").length() > 0);
        assertNotNull(call("onClose"));
        assertTrue(UnityPlayer.MESSAGES.contains("AdsCallbackCenter.TransIdCallback(" + reward + ")"));

        // The verify post goes to save/place/info; its sign is the SHA-256 of network, token,
        // placeId, ecpm and bidding joined by colons.
        RecordedRequest verify = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/open/advertising/callback/save/place/info", verify.getPath());
        JSONObject body = new JSONObject(verify.getBody().readUtf8());
        assertEquals(SHAUtil.getSHA256(body.getString("network") + ":" + body.getString("token") + ":"
                + body.getString("placeId") + ":" + body.getString("ecpm") + ":" + body.getString("bidding")), body.getString("sign"));
        assertEquals(reward.getString("token"), body.getString("token"));
    }

    @Test
    public void rewardVideoNoFillAndPlayError() throws Exception {
        windMill.addFill("rv1", 9, "60000", false);   // only the probe fills
        init();
        ads.loadRewardVideo(activity);
        idle(0);
        assertEquals("onLoadFailed[code:204msg:no fill: rv1]", call("onLoadFailed"));

        // With the activity finished before the show, the play fails after idle, reported as
        // onPlayFailed and REWARD_PLAY_ERROR.
        activity.finish();
        assertEquals("the probe ad is in the pool", 1, showRewardVideo("a"));
        // Called on ads directly to skip the helper's wait, so the 1 s rule applies.
        assertEquals("a second show within 1 s", 3199, ads.showRewardVideo(activity, "a"));
        idle(0);
        assertNotNull(call("onPlayFailed"));
        assertTrue(UnityPlayer.MESSAGES.contains("AdsCallbackCenter.Callback(REWARD_PLAY_ERROR)"));
    }

    @Test
    public void adsWithAnEmptyEcpmStillShow() throws Exception {
        // Empty eCPM strings cannot be parsed into numbers, yet both ads still load, show and
        // close.
        windMill.addFill("is1", 16, "", false);
        windMill.addFill("rv1", 9, "", false);
        init();
        ads.loadInterstitial(activity);
        ads.loadRewardVideo(activity);
        idle(0);
        assertEquals(1, ads.showInterstitial(activity, "a"));
        idle(3000);
        assertTrue(UnityPlayer.MESSAGES.contains("AdsCallbackCenter.Callback(INTERSTITIAL_CLOSE)"));
        assertEquals(1, showRewardVideo("a"));
        idle(0);
        assertTrue(UnityPlayer.MESSAGES.contains("AdsCallbackCenter.Callback(REWARD_OPEN)"));
    }

    @Test
    public void rewardTipShowsOnTheAdScreen() throws Exception {
        meta.putBoolean("tt_tip_switch", true);
        windMill.addFill("rv1", 9, "60000", false);
        init();
        // Built after init; the test expects the tip as the last child of this activity's decor
        // view, with a popup window showing.
        Activity adScreen = Robolectric.buildActivity(Activity.class).setup().get();
        ads.loadRewardVideo(activity);
        idle(0);
        showRewardVideo("a");
        idle(0);
        ViewGroup decor = (ViewGroup) adScreen.getWindow().getDecorView();
        View tip = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("观看完整视频即可获得现金红包", ((TextView) tip.findViewById(R.id.text1)).getText().toString());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void nativeLoadsRendersClicksAndHides() {
        windMill.addFill("nt1", 21, "8000", false);
        init();
        FrameLayout container = new FrameLayout(activity);
        ads.loadNativeAd(activity, container, 300, 200);
        idle(0);
        assertNotNull(call("onNativeLoaded"));
        assertNotNull(call("onNativeOpen"));
        // The rendered view sits in the caller's container, its width 300 dp converted with the
        // same rounding as requestNative.
        View adView = container.getChildAt(0);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (300 * density + 0.5f), adView.getLayoutParams().width);
        adView.performClick();
        assertNotNull(call("onNativeClick"));
        // hideNative runs at once on the main thread, reporting onNativeClose and emptying the
        // container.
        ads.hideNative();
        assertNotNull(call("onNativeClose"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void nativeNoFillAndRenderFailure() {
        windMill.addFill("nt1", 21, "8000", false);
        init();
        FrameLayout container = new FrameLayout(activity);
        // A 0 by 0 size makes rendering fail; that load took the only nt1 fill, so the next load
        // gets no fill.
        ads.loadNativeAd(activity, container, 0, 0);
        idle(0);
        assertTrue(call("onRenderFail").contains("render failed"));
        ads.loadNativeAd(activity, container, 300, 200);
        idle(0);
        assertTrue(call("onNativeFailed").contains("no fill"));
    }

    @Test
    public void configRequestCarriesItsParams() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":6000,\"data\":{\"level\":1}}"));
        // The space in openId must reach the server as %20 in the query; execute().close()
        // releases the response that the queued body answers.
        HttpConfigManager.getSingleInstance().getApi(Collections.singletonMap("openId", "u 1")).execute().close();
        assertEquals("/open/advertising/callback/risk/control/level/get?openId=u%201", server.takeRequest().getPath());
    }
}
