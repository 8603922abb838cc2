package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here). Every message
 * sent to the game is logged under TAG as "gameObject.method: message", where tests and the
 * console start read it.
 */
public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + ": " + message);
    }
}
