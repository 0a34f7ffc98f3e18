/*
 * Defines fixed string names used across the ad code: keys for device and user identifiers, event
 * names for each ad format (rewarded video, splash, interstitial video and image, native, banner
 * and FLAD), per-format show counters, and field keys for load records. Every member is a public
 * static final String set from a literal, so the class holds no state and needs no call order.
 * Because these are compile-time constants, Java copies each value into every class that reads it,
 * so changing a value means recompiling those classes too.
 */
package com.qq.ads.constant;

public class AdsState {
    public static final String INIT_ADS = "INIT_ADS";
    public static final String INIT_SUCCEED = "INIT_SUCCEED";
    public static final String INIT_FAIL = "INIT_FAIL";
    /**
     * The value is "KKID", not the constant's name, so any code matching on the text must look for
     * "KKID".
     */
    public static final String THINKING_USER_IDFA = "KKID";
    public static final String THINKING_USER_OAID = "OAID";
    public static final String THINKING_USER_IMEI = "IMEI";
    /**
     * These keys are all lowercase while the event names below are uppercase; String.equals is
     * case-sensitive, so the exact casing must be kept.
     */
    public static final String GDPR_STATUS ="kk_gdpr_status";
    public static final String KK_PACKAGE_NAME = "kk_packagename";
    public static final String KK_CHANNEL_NAME = "kk_channel_name";
    public static final String INSTALL_STORE = "install_store";

    //事件名称
    public static final String REWARD_LOADED = "REWARD_LOADED"; //激励视频加载成功
    public static final String REWARD_REQUEST = "REWARD_REQUEST"; //激励视频请求
    /**
     * The value "REWARD_FAILED" drops the "LOAD" part of the constant name, so anything reading
     * events by text sees "REWARD_FAILED".
     */
    public static final String REWARD_LOAD_FAILED = "REWARD_FAILED"; //激励视频加载失败
    public static final String REWARD_SHOW = "REWARD_SHOW"; // 广告展示
    public static final String REWARD_OPEN = "REWARD_OPEN"; // 广告展示
    public static final String REWARD_COMPLETE = "REWARD_COMPLETE"; //激励视频播放完成
    /**
     * The AGAIN events are separate strings from the first-play ones, so a second play can be told
     * apart from the first by value alone.
     */
    public static final String REWARD_AGAIN_COMPLETE = "REWARD_AGAIN_COMPLETE"; //激励视频二次播放完成
    public static final String REWARD_CLOSE = "REWARD_CLOSE"; //关闭激励视频
    public static final String REWARD_INTERRUPT = "REWARD_INTERRUPT"; //跳过激励视频
    public static final String REWARD_INTERRUPT_AGAIN = "REWARD_INTERRUPT_AGAIN";
    public static final String REWARD_CLICK = "REWARD_CLICK"; //激励视频点击
    public static final String REWARD_PLAY_ERROR = "REWARD_PLAY_ERROR"; //展示激励视频失败
    public static final String REWARD_PLAY_ERROR_AGAIN = "REWARD_PLAY_ERROR_AGAIN";
    public static final String REWARD_VERIFY_FAILED = "REWARD_VERIFY_FAILED";

    public static final String SPLASH_LOADED = "SPLASH_LOADED"; //开屏广告请求加载成功
    public static final String SPLASH_REQUEST = "SPLASH_REQUEST";
    public static final String SPLASH_FAILED = "SPLASH_FAILED"; //开屏广告加载失败
    /**
     * The value is "SPLASH_IMPRESSION", not "SPLASH_SHOW", so text-based matching must use the
     * impression wording.
     */
    public static final String SPLASH_SHOW = "SPLASH_IMPRESSION"; //开屏广告展示成功
    public static final String SPLASH_CLICK = "SPLASH_CLICK"; //开屏广告点击

    public static final String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED"; //插屏视频请求加载成功
    public static final String INTERSTITIAL_FAILED = "INTERSTITIAL_FAILED"; //插屏视频加载失败
    public static final String INTERSTITIAL_SHOW = "INTERSTITIAL_SHOW"; //插屏视频展示成功
    public static final String INTERSTITIAL_CLOSE = "INTERSTITIAL_CLOSE"; //关闭插屏视频
    public static final String INTERSTITIAL_CLICK = "INTERSTITIAL_CLICK"; //插屏视频点击
    public static final String INTERSTITIAL_PLAY_ERROR = "INTERSTITIAL_PLAY_ERROR"; //展示插屏视频失败
    public static final String INTERSTITIAL_OPEN = "INTERSTITIAL_OPEN";
    public static final String INTERSPAGE_OPEN = "INTERSPAGE_OPEN";

    public static final String INTERSPAGE_LOADED = "INTERSPAGE_LOADED"; //插屏图片请求加载成功
    public static final String INTERSPAGE_FAILED = "INTERSPAGE_FAILED"; //插屏图片加载失败
    public static final String INTERSPAGE_SHOW = "INTERSPAGE_SHOW"; //插屏图片展示成功
    public static final String INTERSPAGE_CLOSE = "INTERSPAGE_CLOSE"; //关闭插屏图片
    public static final String INTERSPAGE_CLICK = "INTERSPAGE_CLICK"; //插屏图片点击
    public static final String INTERSPAGE_PLAY_ERROR = "INTERSPAGE_PLAY_ERROR"; //展示插屏图片失败

    public static final String NATIVE_LOADED = "NATIVE_LOADED"; //原生广告加载成功
    public static final String NATIVE_REQUEST = "NATIVE_REQUEST"; //原生广告请求
    public static final String NATIVE_FAILED = "NATIVE_FAILED"; //原生广告加载失败
    public static final String NATIVE_CLOSE = "NATIVE_CLOSE"; //关闭原生广告
    public static final String NATIVE_CLICK = "NATIVE_CLICK"; //原生广告点击
    public static final String NATIVE_OPEN = "NATIVE_OPEN";
    public static final String NATIVE_PLAY_ERROR = "NATIVE_PLAY_ERROR"; //展示原生广告失败

    public static final String BANNER_LOADED = "BANNER_LOADED"; //横幅广告请求加载成功
    public static final String BANNER_FAILED = "BANNER_FAILED"; //横幅广告加载失败
    public static final String BANNER_IMPRESSION = "BANNER_IMPRESSION"; //横幅广告展示成功
    public static final String BANNER_CLICK = "BANNER_CLICK"; //横幅广告点击

    /**
     * The FLAD group has an init-failure event as well as a load failure, so the two failures are
     * reported under different names.
     */
    public static final String FLAD_LOADED = "FLAD_LOADED";
    public static final String FLAD_INIT_FAILED = "FLAD_INIT_FAILED";
    public static final String FLAD_REQUEST = "FLAD_REQUEST";
    public static final String FLAD_FAILED = "FLAD_FAILED";
    public static final String FLAD_CLOSE = "FLAD_CLOSE";
    public static final String FLAD_OPEN = "FLAD_OPEN";

    public static final String INVALID_USER_IMPRESSION = "INVALID_USER_IMPRESSION";//无效用户展示

    /**
     * These lowercase show events form a second set beside the uppercase SHOW events, one per
     * format; KKAD_AD_TYPE and DURATION are field keys that sit next to them.
     */
    public static final String KKAD_SPLASH_SHOW = "kkad_splash_show";
    public static final String KKAD_INTERS_SHOW = "kkad_inters_show";
    public static final String KKAD_REWARD_SHOW = "kkad_reward_show";
    public static final String KKAD_BANNER_SHOW = "kkad_banner_show";
    public static final String KKAD_NATIVE_SHOW = "kkad_native_show";
    public static final String KKAD_INTERSPAGE_SHOW = "kkad_interspage_show";
    public static final String KKAD_AD_TYPE = "ad_type";
    public static final String DURATION = "duration";
/**
 * These two values differ in form, one mixed case and one uppercase with underscores, so neither
 * can be derived from the other.
 */
public static final String IMPRESSION_DATA = "ImpressionData";
public static final String LTV_IMPRESSION_DATA = "LTV_IMPRESSION_DATA";
    //当前广告播放的次数
    public static final String INTER_IM_TIMES = "inter_im_times";
    /**
     * Counter keys follow the pattern format plus "_im_times", as with the interstitial key just
     * above.
     */
    public static final String SPLASH_IM_TIMES = "splash_im_times";
    public static final String REWARD_IM_TIMES = "reward_im_times";
    public static final String BANNER_IM_TIMES = "banner_im_times";
    public static final String DEBUG_USER = "debug_user";


    /**
     * Each value is a short "event_" name whose number is only part of the string; the four
     * formats map to four distinct values, so each must keep its own.
     */
    public static final String TK_SHOW_INTERSTITIAL = "event_5";
    public static final String TK_SHOW_REWARD = "event_7";
    public static final String TK_SHOW_SPLASH = "event_3";
    public static final String TK_SHOW_BANNER = "event_1";

    //广告加载数据类型
    public static final String LOAD_TIME = "loadTime";
    /**
     * The stored keys are shorter than the constant names: LOAD_COUNT is "times" and LOAD_STATE is
     * "state".
     */
    public static final String LOAD_COUNT = "times";
    public static final String IS_RECYCLE = "isRecycle";
    public static final String LOAD_STATE = "state";
    public static final String IS_LOCAL_CONFIG = "isLocalConfig";
    public static final String ERROR_CODE = "errorCode";
    /**
     * The value is the bare word "type", so it shares the key space of the load-record fields
     * above.
     */
    public static final String NATIVE_TYPE = "type";
}
