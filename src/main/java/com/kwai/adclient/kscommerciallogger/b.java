package com.kwai.adclient.kscommerciallogger;

import org.json.JSONObject;

final class b {
  private b() {
  }

  /** The JSON text of {@code json}, or "" for null. */
  static String D(JSONObject json) {
    return json == null ? "" : json.toString();
  }
}
