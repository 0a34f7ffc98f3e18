package com.kwai.adclient.kscommerciallogger;

import static org.junit.Assert.assertEquals;

import com.kwai.adclient.kscommerciallogger.model.c;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class RtLoggerTest {
  private final List<String> calls = new ArrayList<>();

  private RtLogger initLogger() {
    RtLogger rtLogger = RtLogger.getInstance();
    rtLogger.init(new com.kwai.adclient.kscommerciallogger.a.a_2() {
      @Override
      public void I(String tag, String msg) {
        calls.add("I " + tag + " " + msg);
      }

      @Override
      public void H(String tag, String msg) {
        calls.add("H " + tag + " " + msg);
      }
    }, (category, msg) -> calls.add("J " + category + " " + msg), new JSONObject(), true, true);
    return rtLogger;
  }

  @Test
  public void logSendsTagAndLevelToLoggerAndRecordToReporter() throws Exception {
    c record = new c("net", "ad_client_error_log", c.Level.ERROR, c.Type.EXCEPTION,
        c.Nickname.NETWORK, new JSONObject().put("code", 500), null, "id-1");

    initLogger().log(record);

    assertEquals(2, calls.size());
    assertEquals("H net RT_ERROR", calls.get(0));
    assertEquals("J ad_client_error_log " + record, calls.get(1));
    JSONObject json = new JSONObject(record.toString());
    assertEquals("RT_ERROR", json.getString("level"));
    assertEquals(500, json.getJSONObject("exts").getInt("code"));
    assertEquals("id-1", json.getString("id"));
  }

  @Test
  public void nullRecordIsReportedToLogger() {
    initLogger().log(null);

    assertEquals(1, calls.size());
    assertEquals("I KSCommercialLogger rl rtLog is null please check it", calls.get(0));
  }
}
