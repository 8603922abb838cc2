/*
 * Checks how MainActivity routes game messages: OnGameMessage runs the named method later on the
 * main looper, CallNativeInterface returns its answer at once, and unlisted names reach nothing.
 * Room links at launch or by new intent produce OnJoinRoom, and the clipboard, app key, platform
 * and version answers are checked too.
 */
package com.tx.common.unity;

import static com.tx.common.unity.GameSide.call;
import static com.tx.common.unity.GameSide.received;
import static com.tx.common.unity.GameSide.send;
import static com.tx.common.unity.GameSide.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void gameMessagesReachTheNamedMethodOnTheMainLooper() throws Exception {
        MainActivity activity = start(null);
        // The method has not run yet when OnGameMessage returns, so the read before idling still
        // shows room "null"; after idling it shows R7.
        activity.OnGameMessage("{\"method_name\":\"CopyTextToClipboard\",\"method_params\":{\"room\":\"R7\"}}");
        assertEquals("{\"room\":\"null\"}", call(activity, "GetCopeTextToClipboard", "{}"));
        GameSide.idle();
        assertEquals("{\"room\":\"R7\"}", call(activity, "GetCopeTextToClipboard", "{}"));
    }

    @Test
    public void unknownMethodsReachNothing() throws Exception {
        MainActivity activity = start(null);
        send(activity, "NoSuchMethod", "{}");
        // GetAppKey is public on the activity yet unreachable by name through either entry, and
        // neither call logs anything to the game.
        send(activity, "GetAppKey", "{}");
        assertNull(call(activity, "NoSuchMethod", "{}"));
        assertNull(call(activity, "GetAppKey", "{}"));
        assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());
    }

    @Test
    public void roomLinkAtStartAndThroughNewIntentJoinsTheRoom() throws Exception {
        // Each card reaches the game twice: once when the link arrives and once on the next
        // GetRoomCard; a further GetRoomCard sends nothing, so launch plus two requests give two
        // messages.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("YOUR_ROOM_SCHEME://join?roomcard=4512"),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals("4512", received("OnJoinRoom").get(0).getString("roomcard"));
        send(controller.get(), "GetRoomCard", "{}");
        send(controller.get(), "GetRoomCard", "{}");
        assertEquals(2, received("OnJoinRoom").size());

        // The new card 88 is sent at index 2 and again at index 3 on GetRoomCard, four messages in
        // all.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("YOUR_ROOM_SCHEME://join?roomcard=88")));
        assertEquals("88", received("OnJoinRoom").get(2).getString("roomcard"));
        send(controller.get(), "GetRoomCard", "{}");
        assertEquals("88", received("OnJoinRoom").get(3).getString("roomcard"));
        assertEquals(4, received("OnJoinRoom").size());
    }

    @Test
    public void roomLinkWithoutACardJoinsNothing() throws Exception {
        // A link without a roomcard parameter, including one with only room=5, sends OnJoinRoom
        // neither on arrival nor on request.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("YOUR_ROOM_SCHEME://join"),
                RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("YOUR_ROOM_SCHEME://join?room=5")));
        send(controller.get(), "GetRoomCard", "{}");
        assertTrue(received("OnJoinRoom").isEmpty());
    }

    @Test
    public void clipboardKeepsTheRoomAndIsEmptiedWithoutOne() throws Exception {
        MainActivity activity = start(null);
        send(activity, "CopyTextToClipboard", "{\"room\":\"room 31\"}");
        assertEquals("{\"room\":\"room 31\"}", call(activity, "GetCopeTextToClipboard", "{}"));
        // A message without room stores an empty string rather than keeping the previous room.
        send(activity, "CopyTextToClipboard", "{}");
        assertEquals("{\"room\":\"\"}", call(activity, "GetCopeTextToClipboard", "{}"));
    }

    @Test
    public void appKeyPlatformAndVersion() {
        MainActivity activity = start(null);
        assertEquals("YOUR_API_KEY", activity.GetAppKey());
        assertEquals("google", call(activity, "GetPlatfrom", "{}"));
        assertEquals("0.0.1", call(activity, "GetVersion", "{}"));
    }
}
