package com.kwai.adclient.kscommerciallogger;

import com.kwai.adclient.kscommerciallogger.model.c;

import org.json.JSONObject;

public final class RtLogger {
  private com.kwai.adclient.kscommerciallogger.a.a_2 logger;
  private com.kwai.adclient.kscommerciallogger.a.b reporter;
  private JSONObject config;
  private boolean isDebug = false;
  private boolean reportEnabled = false;

  private RtLogger() {
  }

  public static RtLogger getInstance() {
    return Holder.getInstance();
  }

  public final void init(com.kwai.adclient.kscommerciallogger.a.a_2 logger,
      com.kwai.adclient.kscommerciallogger.a.b reporter, JSONObject config, boolean isDebug,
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

  public final void log(c rtLog) {
    if (rtLog == null) {
      logger.I("KSCommercialLogger", "rl rtLog is null please check it");
      return;
    }

    logToLogger(rtLog);

    if (reporter != null) {
      reporter.J(rtLog.Me(), rtLog.toString());
    }
  }

  private void logToLogger(c rtLog) {
    if (logger != null) {
      String tag = rtLog.getTag();
      String level = rtLog.Mf() == null ? "" : rtLog.Mf().value;
      // The remaining fields are evaluated but only tag and level reach the logger.
      String logType = rtLog.Mg() == null ? "" : rtLog.Mg().value;
      String logNickname = rtLog.Mh() == null ? "" : rtLog.Mh().getValue();
      String logId = rtLog.Mk();
      String extsUnionId = b.D(rtLog.Mi());
      String viewUnionId = b.D(rtLog.Mj());
      logger.H(tag, level);
    }
  }

  static final class Holder {
    private static RtLogger instance;

    public static RtLogger getInstance() {
      if (instance == null) {
        instance = new RtLogger();
      }
      return instance;
    }
  }
}
