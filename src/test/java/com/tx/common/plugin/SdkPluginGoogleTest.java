/*
 * Checks MainActivity's platform-10 sign-in and store purchases end to end through game messages,
 * reading replies from OnLoginFinish and OnPayFinish. Sign-in is driven by catching the activity
 * started for a result and handing a result back. Purchases first need DoSendUserInfo to name the
 * items, and BillingClient's static payNextFlow and addOwnedPurchase script what the store
 * answers.
 */
package com.tx.common.plugin;

import static com.tx.common.unity.GameSide.last;
import static com.tx.common.unity.GameSide.received;
import static com.tx.common.unity.GameSide.send;
import static com.tx.common.unity.GameSide.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.login.LoginManager;
import com.tx.common.unity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SdkPluginGoogleTest {

    /**
     * Asserts that DoLogin started the sign-in action for a result, then delivers the given result
     * code and intent to the activity.
     */
    private static void signIn(MainActivity activity, int resultCode, Intent result) {
        send(activity, "DoLogin", "{\"platform\":10}");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_SIGN_IN, asked.intent.getAction());
        shadowOf(activity).receiveResult(asked.intent, resultCode, result);
    }

    @Test
    public void signInResultsReachTheGame() throws Exception {
        MainActivity activity = start(null);
        // Success gives code 0 and maps the token, user id and application id extras to token, uid
        // and username.
        signIn(activity, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok")
                .putExtra(LoginManager.EXTRA_USER_ID, "u42").putExtra(LoginManager.EXTRA_APPLICATION_ID, "app7"));
        JSONObject success = last("OnLoginFinish");
        assertEquals(0, success.getInt("code"));
        JSONObject data = success.getJSONObject("data");
        assertEquals("google", data.getString("platform"));
        assertEquals("u42", data.getString("uid"));
        assertEquals("tok", data.getString("token"));
        assertEquals("app7", data.getString("username"));

        // Cancelling gives -1, while RESULT_OK without the extras gives -2.
        signIn(activity, Activity.RESULT_CANCELED, null);
        assertEquals(-1, last("OnLoginFinish").getInt("code"));
        signIn(activity, Activity.RESULT_OK, new Intent());
        assertEquals(-2, last("OnLoginFinish").getInt("code"));
    }

    @Test
    public void payRunsTheBillingFlowAndOnlyATestPays() throws Exception {
        MainActivity activity = start(null);
        send(activity, "DoSendUserInfo", "{\"platform\":10,\"param\":\"gem_a,gem_b\"}");
        // With no flow set to pay, gem_a reports -2; payNextFlow lets the next billing flow
        // succeed.
        send(activity, "DoPay", "{\"platform\":10,\"payName\":\"gem_a\"}");
        assertEquals(-2, last("OnPayFinish").getInt("code"));

        BillingClient.payNextFlow();
        send(activity, "DoPay", "{\"platform\":10,\"payName\":\"gem_b\"}");
        JSONObject paid = last("OnPayFinish");
        assertEquals(200, paid.getInt("code"));
        assertEquals("gem_b", paid.getString("sku"));
        assertEquals("com.tx.wujin", paid.getString("packName"));
        assertEquals(36, paid.getString("token").length());

        // refreshOrder reports nothing more after the paid purchase, so OnPayFinish holds just the
        // failed and the paid message.
        send(activity, "refreshOrder", "{\"platform\":10}");
        assertEquals(2, received("OnPayFinish").size());
    }

    @Test
    public void payForAnUnknownItemOrBeforeTheStoreConnectsFails() throws Exception {
        MainActivity activity = start(null);
        send(activity, "DoSendUserInfo", "{\"platform\":10,\"param\":\"gem_a\"}");
        // gem_c was not in the list sent by DoSendUserInfo, so the store has no details for it and
        // the result is -999.
        send(activity, "DoPay", "{\"platform\":10,\"payName\":\"gem_c\"}");
        assertEquals(-999, last("OnPayFinish").getInt("code"));
        assertTrue(last("OnPayFinish").getString("msg").contains("商品详情"));
        // a sign-in result ends the plugin; the next pay starts a new one whose store is not yet connected
        signIn(activity, Activity.RESULT_CANCELED, null);
        send(activity, "DoPay", "{\"platform\":10,\"payName\":\"gem_a\"}");
        assertEquals(-999, last("OnPayFinish").getInt("code"));
        assertTrue(last("OnPayFinish").getString("msg").contains("未连接"));
        assertEquals(2, received("OnPayFinish").size());
    }

    @Test
    public void refreshOrderReportsAndConsumesAnOwnedPurchase() throws Exception {
        MainActivity activity = start(null);
        // An owned purchase is reported by refreshOrder with its sku and token, then consumed, so
        // a second refreshOrder adds no report.
        Purchase owned = BillingClient.addOwnedPurchase("com.tx.wujin", "gem_old");
        send(activity, "refreshOrder", "{\"platform\":10}");
        JSONObject reported = last("OnPayFinish");
        assertEquals(200, reported.getInt("code"));
        assertEquals("gem_old", reported.getString("sku"));
        assertEquals(owned.getPurchaseToken(), reported.getString("token"));
        send(activity, "refreshOrder", "{\"platform\":10}");
        assertEquals(1, received("OnPayFinish").size());
    }
}
