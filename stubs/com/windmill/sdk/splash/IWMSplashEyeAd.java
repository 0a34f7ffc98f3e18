/* Stand-in for the WindMill ad SDK's splash "eye" (zoom-out) ad handle (see com.windmill.sdk.WindMillAd); the stand-in has none. */
package com.windmill.sdk.splash;

public interface IWMSplashEyeAd {
}
