/*
 * Wraps the activity's two entry points for tests: send goes through OnGameMessage and then drains
 * the main looper, call goes through CallNativeInterface and returns its answer, and replies are
 * parsed back from Robolectric's log under UnityPlayer.TAG.
 */
package com.tx.common.unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game's side in tests: starts MainActivity, sends it messages and reads what came back. */
public final class GameSide {
    private GameSide() {
    }

    public static MainActivity start(Intent intent) {
        if (intent == null) {
            // Without an intent, a plain MAIN launch is used, which carries no room link.
            intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setAction(Intent.ACTION_MAIN);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static void send(MainActivity activity, String method, String params) {
        activity.OnGameMessage(message(method, params));
        // Idling runs what OnGameMessage posted to the main looper, so its effects are visible
        // when send returns.
        idle();
    }

    public static String call(MainActivity activity, String method, String params) {
        return activity.CallNativeInterface(message(method, params));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The params of each message that reached the game under this method name, oldest first. */
    public static List<JSONObject> received(String method) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // Each log line is read as holding the packed JSON after its first ": ".
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2));
            if (message.getString("method_name").equals(method)) {
                found.add(message.getJSONObject("method_params"));
            }
        }
        return found;
    }

    public static JSONObject last(String method) throws Exception {
        List<JSONObject> found = received(method);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static String message(String method, String params) {
        // params goes in unquoted, so it must already be JSON text.
        return "{\"method_name\":\"" + method + "\",\"method_params\":" + params + "}";
    }
}
