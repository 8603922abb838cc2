/*
 * Checks, under Robolectric, what the WeChat entry activities and WebPayResultActivity pass on to
 * the game once an answer arrives. The answer helper packs a response into a Bundle and sends it
 * through the WeChat SDK's MMessageActV2 to the named entry. It then takes back the intent that
 * send started, builds the activity from it and reports whether the activity finished. Each test
 * reads the game's messages through GameSide.last for the latest of a kind, and through
 * GameSide.received for all of them in the order they came.
 */
package com.tx.wujin.wxapi;

import static com.tx.common.unity.GameSide.last;
import static com.tx.common.unity.GameSide.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tx.common.activity.WebPayResultActivity;
import com.tx.common.unity.GameSide;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeChatAnswersTest {

    @Before
    public void startGame() {
        GameSide.start(null);
    }

    /** Delivers the answer as WeChat does and tells whether the entry activity then finished. */
    private static <T extends Activity> boolean answer(Class<T> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle, which send then carries as the
        // intent's extras to the entry.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send only starts the entry through the application. Robolectric records that intent
        // without launching anything, so it is taken back here and the activity is built from it
        // by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup runs the activity through create, start and resume, so the answer is handled
        // before isFinishing is read; every test expects true, meaning the entry closed itself.
        return Robolectric.buildActivity(entry, intent).setup().get().isFinishing();
    }

    /**
     * The state is fixed, so signInAnswers can check that it comes back unchanged beside the code.
     */
    private static SendAuth.Resp auth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "st8";
        return resp;
    }

    @Test
    public void signInAnswers() throws Exception {
        // An accepted sign-in reaches the game as GetCode carrying both the code and the state,
        // not as OnLoginFinish.
        assertTrue(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_OK, "c0de")));
        JSONObject code = last("GetCode");
        assertEquals("c0de", code.getString("code"));
        assertEquals("st8", code.getString("state"));
        assertTrue(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_USER_CANCEL, null)));
        assertTrue(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null)));
        assertTrue(answer(WXEntryActivity.class, auth(BaseResp.ErrCode.ERR_UNSUPPORT, null)));
        // Only the three failures arrive here, in the order sent: user cancel and auth denied both
        // give code 2, unsupported gives 3, and the success above added none.
        List<JSONObject> failures = received("OnLoginFinish");
        assertEquals(3, failures.size());
        assertEquals(2, failures.get(0).getInt("code"));
        assertEquals(2, failures.get(1).getInt("code"));
        assertEquals(3, failures.get(2).getInt("code"));
    }

    @Test
    public void anOperationRunsOnceThoughTheEntryIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("oper", 3).putExtra("param", "order-5");
        // recreate destroys the entry and builds it again from the same intent, so the operation
        // would run twice unless the entry remembers it; the log must hold the pay line only once.
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup().recreate();
        long pays = ShadowLog.getLogsForTag("CommonEntryActivity").stream()
                .filter(item -> item.msg.equals("DoPay: order-5")).count();
        assertEquals(1, pays);
    }

    @Test
    public void shareAnswers() throws Exception {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        shared.transaction = "tx9";
        assertTrue(answer(WXEntryActivity.class, shared));
        JSONObject done = last("OnShareFinish");
        assertEquals(2, done.getInt("platform"));
        assertEquals(0, done.getInt("code"));
        assertEquals("tx9", done.getString("msg"));
        SendMessageToWX.Resp canceled = new SendMessageToWX.Resp();
        canceled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(answer(WXEntryActivity.class, canceled));
        // A canceled share gives code 1, although WeChat's own cancel code is -2.
        assertEquals(1, last("OnShareFinish").getInt("code"));
    }

    @Test
    public void payAnswerIsBroadcastAndSent() throws Exception {
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        paid.errStr = "canceled";
        paid.prepayId = "wx_prepay_1";
        assertTrue(answer(WXPayEntryActivity.class, paid));
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(WXPayEntryActivity.WX_PAY_CALL_BACK, broadcast.getAction());
        // The broadcast is limited to the app's own package. Both it and OnPayFinish keep WeChat's
        // raw code, -2 for a user cancel, whereas sign-in and share turn cancels into 2 and 1.
        assertEquals("com.tx.wujin", broadcast.getPackage());
        assertEquals(-2, broadcast.getIntExtra("code", 0));
        assertEquals("wx_prepay_1", broadcast.getStringExtra("prepayId"));
        JSONObject finished = last("OnPayFinish");
        assertEquals(-2, finished.getInt("code"));
        assertEquals("canceled", finished.getString("msg"));
    }

    private static boolean openPayResult(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(),
                WebPayResultActivity.class);
        return Robolectric.buildActivity(WebPayResultActivity.class, intent).setup().get().isFinishing();
    }

    @Test
    public void webPayResultLinkSendsItsResult() throws Exception {
        // A link with result=1 sends OnWebPayResult with result 1; the order parameter is not
        // checked.
        assertTrue(openPayResult("YOUR_PAY_SCHEME://payresult?result=1&order=77"));
        assertEquals(1, last("OnWebPayResult").getInt("result"));
        // A link with result=0 still closes the activity but sends nothing, so the count stays at
        // the one message from the link above.
        assertTrue(openPayResult("YOUR_PAY_SCHEME://payresult?result=0"));
        assertEquals(1, received("OnWebPayResult").size());
    }
}
