package com.kwai.adclient.kscommerciallogger.a;

/** Reporter handed to {@code RtLogger.init}: receives each record's category and JSON text. */
public interface b {
  void J(String category, String msg);
}
