package com.kwai.adclient.kscommerciallogger.a;

/** Logger handed to {@code RtLogger.init}: receives each record's tag and level. */
public interface Logger {
  /**
   * The tests show a null record arriving here; an error-level record still goes to log, not here.
   */
  void logError(String tag, String msg);

  void log(String tag, String msg);
}
