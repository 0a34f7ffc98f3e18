package com.kwai.adclient.kscommerciallogger.a;

/** Logger handed to {@code RtLogger.init}: receives each record's tag and level. */
public interface a_2 {
  void I(String tag, String msg);

  void H(String tag, String msg);
}
