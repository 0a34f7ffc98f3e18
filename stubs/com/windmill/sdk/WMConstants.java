/* Stand-in for the WindMill ad SDK's option keys (see WindMillAd): the express native ad's size in px. */
package com.windmill.sdk;

public interface WMConstants {
    String AD_WIDTH = "ad_width";
    String AD_HEIGHT = "ad_height";
}
