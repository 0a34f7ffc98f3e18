package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity game host's UnityPlayer (not served by any registry).
 * UnitySendMessage prints one line per message and keeps it for a test or the example to read.
 */
public class UnityPlayer {
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println("[Unity] " + line);
        MESSAGES.add(line);
    }
}
