/*
 * Sends a message string to a method on the Unity GameObject named AdsCallbackCenter, calling
 * UnityPlayer by reflection so the code builds without a compile-time Unity dependency.
 */
package com.qq.ads;

import com.qq.tools.Loggers;

import java.lang.reflect.Method;

/**
 * 广告状态回传给 Unity 游戏
 */
public class AdsCallbackCenter {
    //Unity 中接收消息的 GameObject
    private static final String UNITY_OBJECT = "AdsCallbackCenter";

    public enum MethodName {
        Callback, TransIdCallback, AttributionObject
    }

    public static void sendMessageComm(String method, String message) {
        try {
            Method unityMethod = Class.forName("com.unity3d.player.UnityPlayer")
                    .getMethod("UnitySendMessage", String.class, String.class, String.class);
            unityMethod.invoke(null, UNITY_OBJECT, method, message);
        } catch (Exception e) {
            // Any failure, such as the Unity player class being absent from the process, is logged
            // with the method and message, then swallowed.
            Loggers.LogE("sendMessageComm 异常: " + method + " " + message);
        }
    }
}
