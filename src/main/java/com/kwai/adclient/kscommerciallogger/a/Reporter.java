package com.kwai.adclient.kscommerciallogger.a;

/** Reporter handed to {@code RtLogger.init}: receives each record's category and JSON text. */
public interface Reporter {
  /**
   * category is the record's category and msg is the record's JSON text.
   */
  void report(String category, String msg);
}
