/*
 * String keys and fixed values for analytics events are defined here as constants, with no
 * behaviour of their own. Top-level fields hold event-level keys and property names, and the
 * nested interfaces group argument keys, attribution source values and ad display event names.
 * Interface fields are implicitly public static final, so they are referenced directly, for
 * example ThinkingConstants.Args.time.
 */
package com.qq.analytics;

/**
 * 配置通用的上传常量参数
 */
public interface ThinkingConstants {
    //事件名称
    String e_type = "e_type";
    String eventName = "event_name";
    String eventType = "event_type";
    String duration = "duration";
    String page = "page";
    String reason = "reason";
    String action = "action";
    String status = "status";
    String args = "args";
    String params = "params";
    /**
     * The stored value is "is_newsession", with no underscore between new and session, so code
     * matching on the string must use that exact form.
     */
    String isNewSession = "is_newsession";

    /**
     * 公共属性
     */
    String FIRST_OPEN_APP_TIME_Property = "FIRST_OPEN_APP_TIME_PROPERTY";

    //Attribution属性
    String THINK_FIRST_INSTALL_DATE = "THINK_FIRST_INSTALL_DATE";
    /**
     * Both attribution constants hold their own names as values.
     */
    String THINK_EVENT_INSTALL_APP = "THINK_EVENT_INSTALL_APP";

    /**
     * 事件内部参数
     */
    interface Args {
        /**
         * Nested interfaces are implicitly static, so these keys need no instance and are reached
         * through the outer name.
         */
        String time = "time";
        String distinctId = "distinct_id";
        String appId = "appid";
        String os = "os";
        String serverTimestamp = "server_timestamp";
        String deviceId = "device_id";
        String eventCode = "event_code";
        String userId = "user_id";
        String appVersion = "app_version";
        String packageName = "package";
        String appName = "app_name";
        String isAdLocalTime = "is_adlocaltime";
        String memory = "memory";
        String diskSpace = "disk_space";
        String adId = "adid";
        String caid = "caid";
        String model = "model";
        /**
         * The value carries a "tb_" prefix that the constant name lacks.
         */
        String installTime = "tb_install_time";
        String installCount = "install_count";
        String ip = "ip";
        String eventTimestamp = "event_timestamp";
        String networkType = "network_type";
        String carrier = "carrier";
        String sdkSource = "sdk_source";
        /**
         * The name and value differ: sdk_version yields "tbsdk_version".
         */
        String sdk_version = "tbsdk_version";
        String screenScale = "screen_scale";
        String zoneOffset = "zone_offset";
        String attributionType = "attribution_type";
        String gpsAdId = "gps_adid";
        /**
         * The value is the generic "attribution_id" rather than anything specific to the name.
         */
        String AdjustAdId = "attribution_id";
        String AFId = "af_id";
        String reYunId = "ry_id";

        String cpuCount = "cpu_count";
        String cpuType = "cpu_type";
        //是否支持64位
        String cpu64bits = "cpu_64bits";
        String isPowersave = "is_powersave";
        String deviceModel = "device_model";
        String manufacturer = "manufacturer";
        //sim国家机构代码
        String country_code = "country_code";
        //获取语言描述
        String languageName = "language_name";
        //获取语言代码
        String languageCode = "language_code";

        String screenWidth = "screen_width";
        String screenHeight = "screen_height";

        String osVersion = "os_version";
        String sessionId = "session_id";
        String sessionStep = "session_step";
        String tdiskSpace = "tdisk_space";
        String tMemory = "t_memory";
        String imei = "imei";
        String oaid = "oaid";
        String battery = "battery";
        String abGroup = "ab_group";
        String attrNetwork = "attr_network";
        String attrCampaign = "attr_campaign";
        String attrAdgroup = "attr_adgroup";
        String attrCreative = "attr_creative";
        String attrTracker = "attr_tracker";
    }

    /**
     * args参数值枚举
     */
    interface Enumeration {
        /**
         * These are plain lowercase strings, so comparisons against them are case-sensitive.
         */
        String AF = "af";
        String ReYun = "reyun";
        String Adjust = "adjust";
        String DK = "dk";
    }

    /**
     * 自定义事件参数
     */
    interface Ads {
        /**
         * The names end in COUNT, but each value is an "ad_..._show" event name; the interstitial
         * page value is spelled "interspage".
         */
        String SPLASH_SHOW_COUNT = "ad_splash_show";
        String INTER_SHOW_COUNT = "ad_inters_show";
        String INTERSPAGE_SHOW_COUNT = "ad_interspage_show";
        String BANNER_SHOW_COUNT = "ad_banner_show";
        String REWARD_SHOW_COUNT = "ad_reward_show";
        String NATIVE_SHOW_COUNT = "ad_native_show";
    }

    /**
     * sdk自定义事件参数
     */
    interface SdkAds {
        /**
         * Each value is the matching Ads value with a "kk" prefix, except that the interstitial
         * page one is spelled "interpage", not "interspage".
         */
        String KK_SPLASH_SHOW = "kkad_splash_show";
        String KK_INTERS_SHOW = "kkad_inters_show";
        String KK_INTERPAGE_SHOW = "kkad_interpage_show";
        String KK_BANNER_SHOW = "kkad_banner_show";
        String KK_REWARD_SHOW = "kkad_reward_show";
        String KK_NATIVE_SHOW = "kkad_native_show";
    }
}
