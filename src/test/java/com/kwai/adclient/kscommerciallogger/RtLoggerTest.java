/*
 * Checks how RtLogger routes a record: the logger gets the tag and the level's string, then the
 * reporter gets the category and the record's JSON text, and a null record yields only one
 * logError.
 */
package com.kwai.adclient.kscommerciallogger;

import static org.junit.Assert.assertEquals;

import com.kwai.adclient.kscommerciallogger.a.Logger;
import com.kwai.adclient.kscommerciallogger.model.RtLog;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;

public class RtLoggerTest {
  /**
   * JUnit makes a new instance for each test method, so each test starts with an empty list
   * although RtLogger is one shared instance re-initialized here.
   */
  private final List<String> calls = new ArrayList<>();

  private RtLogger initLogger() {
    RtLogger rtLogger = RtLogger.getInstance();
    rtLogger.init(new Logger() {
      @Override
      public void logError(String tag, String msg) {
        calls.add("logError " + tag + " " + msg);
      }

      @Override
      public void log(String tag, String msg) {
        calls.add("log " + tag + " " + msg);
      }
    }, (category, msg) -> calls.add("report " + category + " " + msg), new JSONObject(), true, true);
    return rtLogger;
  }

  @Test
  public void logSendsTagAndLevelToLoggerAndRecordToReporter() throws Exception {
    RtLog record = new RtLog("net", "ad_client_error_log", RtLog.Level.ERROR, RtLog.Type.EXCEPTION,
        RtLog.Nickname.NETWORK, new JSONObject().put("code", 500), null, "id-1");

    initLogger().log(record);

    assertEquals(2, calls.size());
    assertEquals("log net RT_ERROR", calls.get(0));
    // The reporter receives exactly record.toString(), whose JSON keeps the level string, the
    // nested exts and the id.
    assertEquals("report ad_client_error_log " + record, calls.get(1));
    JSONObject json = new JSONObject(record.toString());
    assertEquals("RT_ERROR", json.getString("level"));
    assertEquals(500, json.getJSONObject("exts").getInt("code"));
    assertEquals("id-1", json.getString("id"));
  }

  @Test
  public void nullRecordIsReportedToLogger() {
    initLogger().log(null);

    assertEquals(1, calls.size());
    assertEquals("logError KSCommercialLogger rl rtLog is null please check it", calls.get(0));
  }
}
