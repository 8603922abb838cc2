package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Unity engine's activity (the engine is not rebuilt here): a plain Activity
 * that hands itself on as UnityPlayer.currentActivity, as the engine does.
 */
public class UnityPlayerActivity extends Activity {
    private static final String TAG = "UnityPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
