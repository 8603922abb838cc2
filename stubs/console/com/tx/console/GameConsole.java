package com.tx.console;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.tx.common.unity.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Console stand-in for the game's side (the Unity engine is not rebuilt here). It launches
 * MainActivity under Robolectric as Android does (a link given as the first argument becomes the
 * launch intent's VIEW data), then reads one message a line from standard input:
 * {"method_name": ..., "method_params": {...}} goes to MainActivity.OnGameMessage, and a line
 * starting with "call " goes to CallNativeInterface, whose answer is printed after "<- ". After
 * each line it runs the main looper and prints after "-> " every message that reached
 * UnityPlayer.UnitySendMessage.
 */
public class GameConsole {
    private static final String TAG = "GameConsole";
    private static final String LINK_PROPERTY = "gameconsole.link";

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(LINK_PROPERTY, args[0]);
        }
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session runs inside Robolectric's Android, which JUnit's runner sets up. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private int shown = 0;

        @Test
        public void run() throws Exception {
            // the host's part: a phone always holds a sticky battery broadcast
            RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            String link = System.getProperty(LINK_PROPERTY);
            if (link != null) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
            } else {
                intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            printMessages();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("call ")) {
                    System.out.println("<- " + activity.CallNativeInterface(line.substring(5)));
                } else if (!line.isEmpty()) {
                    activity.OnGameMessage(line);
                }
                shadowOf(Looper.getMainLooper()).idle();
                printMessages();
            }
        }

        private void printMessages() {
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (; shown < messages.size(); shown++) {
                System.out.println("-> " + messages.get(shown).msg);
            }
        }
    }
}
