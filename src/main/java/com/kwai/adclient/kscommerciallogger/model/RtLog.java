/*
 * Holds one immutable log record and renders it as JSON text. Its three enums carry the strings
 * written into that text, so Level.ERROR appears as "RT_ERROR" and Nickname.NETWORK as
 * "ad_network". The getters expose only tag, category and level; everything else reaches callers
 * solely through toString.
 */
package com.kwai.adclient.kscommerciallogger.model;

import org.json.JSONException;
import org.json.JSONObject;

/** Immutable log record; {@link #toString()} is its JSON text. */
public final class RtLog {
  public enum Level {
    DEBUG("RT_DEBUG"), INFO("RT_INFO"), WARN("RT_WARN"), ERROR("RT_ERROR");

    /**
     * String written into the JSON instead of the constant's name.
     */
    public final String value;

    Level(String value) {
      this.value = value;
    }
  }

  public enum Type {
    EVENT("RT_EVENT"), PERFORMANCE("RT_PERFORMANCE"), EXCEPTION("RT_EXCEPTION");

    public final String value;

    Type(String value) {
      this.value = value;
    }
  }

  public enum Nickname {
    SDK("ad_sdk"), NETWORK("ad_network"), RENDER("ad_render");

    public final String value;

    Nickname(String value) {
      this.value = value;
    }
  }

  private final String tag;
  private final String category;
  private final Level level;
  private final Type type;
  private final Nickname nickname;
  private final JSONObject exts;
  private final JSONObject view;
  private final String id;

  public RtLog(String tag, String category, Level level, Type type, Nickname nickname,
      JSONObject exts, JSONObject view, String id) {
    this.tag = tag;
    this.category = category;
    this.level = level;
    this.type = type;
    this.nickname = nickname;
    this.exts = exts;
    this.view = view;
    this.id = id;
  }

  public String getTag() {
    return tag;
  }

  public String getCategory() {
    return category;
  }

  public Level getLevel() {
    return level;
  }

  @Override
  public String toString() {
    JSONObject json = new JSONObject();
    try {
      json.put("tag", tag);
      json.put("category", category);
      // A null enum becomes a null value, and org.json's put removes the key for null, so unset
      // fields are left out of the text; the RtLoggerTest record, whose view is null, yields JSON
      // with no "view" key.
      json.put("level", level == null ? null : level.value);
      json.put("type", type == null ? null : type.value);
      json.put("nickname", nickname == null ? null : nickname.value);
      json.put("exts", exts);
      json.put("view", view);
      json.put("id", id);
    } catch (JSONException e) {
      // Keys are non-null and values are strings or objects, so put cannot fail.
    }
    return json.toString();
  }
}
