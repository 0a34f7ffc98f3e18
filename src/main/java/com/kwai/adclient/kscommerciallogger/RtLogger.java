/*
 * Keeps one shared logging setup and passes each RtLog record to two optional outputs. init stores
 * a logger, a reporter, a config object and two flags. log then writes the record's tag and level
 * to the logger and sends its category and string form to the reporter, skipping whichever is
 * null.
 */
package com.kwai.adclient.kscommerciallogger;

import com.kwai.adclient.kscommerciallogger.a.Logger;
import com.kwai.adclient.kscommerciallogger.a.Reporter;
import com.kwai.adclient.kscommerciallogger.model.RtLog;

import org.json.JSONObject;

public final class RtLogger {
  private Logger logger;
  private Reporter reporter;
  private JSONObject config;
  private boolean isDebug = false;
  private boolean reportEnabled = false;

  private RtLogger() {
  }

  public static RtLogger getInstance() {
    return Holder.getInstance();
  }

  public final void init(Logger logger, Reporter reporter, JSONObject config, boolean isDebug,
      boolean reportEnabled) {
    this.logger = logger;
    this.reporter = reporter;
    this.config = config;
    this.isDebug = isDebug;
    this.reportEnabled = reportEnabled;
  }

  public final JSONObject getConfig() {
    return config;
  }

  public final boolean isDebug() {
    return isDebug;
  }

  public final boolean isReportEnabled() {
    return reportEnabled;
  }

  public final void log(RtLog rtLog) {
    if (rtLog == null) {
      // A null record goes to the logger as an error and reaches neither output.
      logger.logError("KSCommercialLogger", "rl rtLog is null please check it");
      return;
    }

    logToLogger(rtLog);

    if (reporter != null) {
      reporter.report(rtLog.getCategory(), rtLog.toString());
    }
  }

  private void logToLogger(RtLog rtLog) {
    if (logger != null) {
      String tag = rtLog.getTag();
      // A missing level is sent as an empty string.
      String level = rtLog.getLevel() == null ? "" : rtLog.getLevel().value;
      logger.log(tag, level);
    }
  }

  static final class Holder {
    private static RtLogger instance;

    public static RtLogger getInstance() {
      // Created on first use; later calls return the same object.
      if (instance == null) {
        instance = new RtLogger();
      }
      return instance;
    }
  }
}
