/*
 * Robolectric tests drive attribution and analytics as a game would, then check the JSON bodies
 * that reach one MockWebServer. That server answers the attribution match path with a fixed
 * attribution result and every other path with code 0. setUp points the app's meta-data at the
 * server, fixes ANDROID_ID and clears OAID state held by singletons. Each test then calls the code
 * under test and waits on the request helper. That helper reads recorded requests in arrival order
 * into a per-test cache and searches them for one with a given path and key/value pairs.
 */
package com.qq.attribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.qq.analytics.AnalyticsUtils;
import com.qq.analytics.ThinkingManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics as a game calls it; one MockWebServer is both the analytics receiver (/track) and the app server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * The only path the dispatcher answers with attribution data; a test also waits for a request
     * to it.
     */
    private static final String MATCH = "/open/advertising/callback/attribution/match";

    private MockWebServer server;
    private Application app;
    private Bundle meta;
    /**
     * Every request body taken so far, in arrival order, each with its path added under "_path";
     * all request calls in one test share it.
     */
    private final List<JSONObject> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Answers by path alone; method and body are ignored.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (MATCH.equals(request.getPath())) {
                    // Code 6000 with att_* fields; a test expects these same values to come back
                    // as attr_* fields on later events.
                    return new MockResponse().setBody("{\"code\":6000,\"data\":{\"att_network\":\"kuaishou\","
                            + "\"att_campaign\":\"spring(11)\",\"att_adgroup\":\"g(22)\",\"att_creative\":\"c(33)\",\"att_tracker\":\"t1\"}}");
                }
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        meta = new Bundle();
        // The event helper waits on /track, and MATCH is requested under the server root given as
        // app_domain_name.
        meta.putString("thinking_server_url", server.url("/track").toString());
        meta.putString("thinking_app_id", "app-test");
        meta.putString("app_domain_name", server.url("/").toString());
        // Puts the bundle on the package info that Robolectric's package manager returns, so
        // application meta-data reads see it; meta stays a field so a test can add keys before
        // init.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Events are expected to carry this value as device_id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // singletons outlive a test: a device without OAID and no ids yet
        MdidSdkHelper.setDeviceOaid(null);
        ThinkingManager.instance().setOaId("");
        ThinkingManager.instance().setAfId("");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The first request to path whose JSON body has these key/value pairs (waits up to 10 s). */
    private JSONObject request(String path, String... keyValues) throws Exception {
        // One 10 s deadline covers the whole call, not each request.
        long end = System.currentTimeMillis() + 10000;
        // seen restarts at 0 on each call, so earlier requests are searched again; one request can
        // satisfy several calls, and no order between calls is asserted.
        for (int seen = 0; ; seen++) {
            // A new request is taken from the server only once every cached one has been checked.
            while (seen >= received.size()) {
                // Math.max keeps the timeout positive after the deadline, so takeRequest returns
                // null at once and the assert lists everything received.
                RecordedRequest r = server.takeRequest(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                assertNotNull("no request " + path + " " + String.join(",", keyValues) + " in " + received, r);
                // A body that is not a JSON object throws JSONException and fails the test.
                received.add(new JSONObject(r.getBody().readUtf8()).put("_path", r.getPath()));
            }
            JSONObject json = received.get(seen);
            boolean match = path.equals(json.getString("_path"));
            // keyValues alternates key and value; an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keyValues.length; i += 2) {
                // A missing key yields null and never matches, so ("oaid", "") needs the key
                // present and empty; non-string values compare as text, so status true matches
                // "true".
                match &= keyValues[i + 1].equals(json.optString(keyValues[i], null));
            }
            if (match) {
                return json;
            }
        }
    }

    private JSONObject event(String... keyValues) throws Exception {
        return request("/track", keyValues);
    }

    private void initAttribution() {
        Analytics.instance().initAttribution(app, "af-dev-key");
        // Runs the work posted to the main looper so the init's events get sent; delayed posts
        // wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** initAF ran through AppsFlyer's init and start: the AppsFlyer id went out as a user property. */
    private void assertAppsFlyerStarted(String oaid) throws Exception {
        // The oaid argument must match on all three events, so each call finds the events of one
        // particular init.
        event("event_name", "INIT_AF", "oaid", oaid, "attribution_type", "dk");
        event("page", "af", "action", "afstart", "status", "true", "oaid", oaid);
        // The AppsFlyer id is sent as af_id on a user_set event and must not be empty.
        assertFalse(event("e_type", "user_set", "oaid", oaid).getString("af_id").isEmpty());
    }

    @Test
    public void initAttributionWithStoredOaid() throws Exception {
        AnalyticsUtils.setUserOaId("oaid-stored");
        initAttribution();
        assertAppsFlyerStarted("oaid-stored");
        // The first install date has been recorded by now.
        assertTrue(AttributionUtils.getFirstInstallDate() > 0);
    }

    @Test
    public void initAttributionAsksTheDeviceForOaid() throws Exception {
        initAttribution();
        // The device has no OAID here, so the result carries the stub's not-supported code.
        assertTrue(event("event_name", "oaid_result").getString("args").contains("1008612"));
        assertAppsFlyerStarted("");

        // The second init reports oaid-device, so the first init's events, sent with an empty
        // oaid, do not match these lookups.
        MdidSdkHelper.setDeviceOaid("oaid-device");
        initAttribution();
        assertTrue(event("event_name", "oaid_result", "oaid", "oaid-device").getString("args").contains("\"code\":0"));
        assertAppsFlyerStarted("oaid-device");
        // The device OAID is kept as the user's OAID.
        assertEquals("oaid-device", AnalyticsUtils.getUserOaId());
    }

    @Test
    public void oaidAfterTheTimeoutDoesNotStartAppsFlyerTwice() throws Exception {
        // The stub answers 12000 ms later on the main looper and returns its delay code.
        MdidSdkHelper.setDeviceOaid("oaid-late", 12000);
        initAttribution();
        // Advances Robolectric's clock by 12 s, running the timed work; the timeout result with an
        // empty oaid is expected to come before the late answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(event("event_name", "oaid_result", "oaid", "").getString("args").contains("Timeout"));
        assertAppsFlyerStarted("");
        assertTrue(event("event_name", "oaid_result", "oaid", "oaid-late").getString("args").contains("\"code\":0"));
        // Logs a marker and waits for it so the requests sent before it arrive, then drains the
        // rest until 1 s passes with no request.
        ThinkingManager.instance().logThinkingDataEventArgs("END", "");
        event("event_name", "END");
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            // These are cached without "_path"; only event_name is read from them below.
            received.add(new JSONObject(r.getBody().readUtf8()));
        }
        // Exactly one INIT_AF over the whole test means the late OAID did not start AppsFlyer
        // again.
        assertEquals(1, received.stream().filter(e -> "INIT_AF".equals(e.optString("event_name"))).count());
    }

    @Test
    public void startAttributionMatchesAndTagsLaterEvents() throws Exception {
        AnalyticsUtils.setUserOaId("oaid-stored");
        initAttribution();
        Analytics.instance().startAttribution();

        // The match request must carry the package name and the stored OAID.
        JSONObject match = request(MATCH, "package", app.getPackageName(), "oaid", "oaid-stored");
        assertFalse(match.getString("af_id").isEmpty());
        // The first install date is sent unchanged.
        assertEquals(AttributionUtils.getFirstInstallDate(), match.getLong("first_install_date"));
        // Waits for the user_set carrying the matched network before checking the result event.
        event("e_type", "user_set", "attr_network", "kuaishou");
        JSONObject result = event("page", "dk", "action", "dkresult", "status", "true");
        assertEquals("kuaishou", result.getString("attr_network"));
        assertEquals("spring(11)", result.getString("attr_campaign"));
        assertEquals("t1", result.getString("attr_tracker"));

        // An event logged after the match is expected to carry attribution fields too.
        ThinkingManager.instance().logShowEventWithPage("ad", "content", "impression", "[]");
        assertEquals("g(22)", event("e_type", "show", "action", "impression").getString("attr_adgroup"));
    }

    @Test
    public void logAppFlyerEventParsesKeyValues() throws Exception {
        // Values come back as strings, braces give a nested map, and the entry after the nested
        // map still parses.
        Map<String, Object> map = Analytics.getValue("{af_level=3, af_score=100, detail={a=1, b=2}, after=x}");
        assertEquals("3", map.get("af_level"));
        assertEquals("100", map.get("af_score"));
        assertEquals("x", map.get("after"));
        Map<?, ?> detail = (Map<?, ?>) map.get("detail");
        assertEquals("1", detail.get("a"));
        assertEquals("2", detail.get("b"));

        // meta is the bundle set as meta-data in setUp, so this key is seen by the init below.
        meta.putBoolean("DEBUG_MODEL", true); // the app's debug switch turns on AppsFlyer's log
        AnalyticsUtils.setUserOaId("oaid-stored");
        initAttribution();
        Analytics.instance().logAppFlyerEvent("af_level_achieved", "{af_level=3, af_score=100}");
        long end = System.currentTimeMillis() + 5000;
        // Polls Robolectric's captured log every 50 ms for up to 5 s.
        while (ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("sendTrackingWithEvent: af_level_achieved"))) {
            assertTrue("AppsFlyer did not take the event", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @Test
    public void userPropertiesAndSpreadUrlAreStored() {
        Analytics.saveUserProperty("level", "12");
        Analytics.setReYunSpreadUrl("https://spread.example/x?c=1");
        assertEquals("12", Analytics.getUserProperty("level"));
        // An unknown key reads as "", not null.
        assertEquals("", Analytics.getUserProperty("missing"));
        assertEquals("https://spread.example/x?c=1", Analytics.getReYunSpreadUrl());
    }

    @Test
    public void afConversionDataIsReadBack() {
        AttributionUtils.saveAfConversionData("{\"af_status\":\"Organic\"}");
        assertEquals("{\"af_status\":\"Organic\"}", Analytics.instance().getAfConversionData());
    }

    @Test
    public void adManagerEventArrivesWithItsKeys() throws Exception {
        // Ids set on ThinkingManager are expected as oaid and af_id in the event.
        ThinkingManager.instance().setOaId("oaid-9");
        ThinkingManager.instance().setAfId("af-9");
        ThinkingManager.instance().logTaskEventWithPage("ad", "content", "request", true, "[{\"tech\":\"1\"}]");

        JSONObject e = event("action", "request");
        assertEquals("task", e.getString("event_name"));
        assertEquals("task", e.getString("e_type"));
        assertEquals("ad", e.getString("page"));
        assertEquals("content", e.getString("event_type"));
        assertTrue(e.getBoolean("status"));
        assertEquals("[{\"tech\":\"1\"}]", e.getString("args"));
        assertTrue(e.getLong("time") > 0);
        assertEquals("app-test", e.getString("appid"));
        assertEquals("android-id-1", e.getString("device_id"));
        assertEquals("oaid-9", e.getString("oaid"));
        assertEquals("af-9", e.getString("af_id"));
        // Only the presence of attribution_type is checked, not its value.
        assertTrue(e.has("attribution_type"));
    }
}
