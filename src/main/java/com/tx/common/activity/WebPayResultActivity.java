/*
 * Receives a payment result as a data URI, pulls one integer out of it, sends it to the native
 * side as an "OnWebPayResult" message with a JSON body {"result": n}, and closes at once.
 */
package com.tx.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tx.common.easySdk.AndroidNDKHelper;

import org.json.JSONObject;


public class WebPayResultActivity extends Activity {
    private static final String TAG = "WebPayResultActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Log.d(TAG, this.getIntent().getScheme());
        Log.d(TAG, this.getIntent().getDataString());
        this.ProcessResultFromDataString(this.getIntent().getDataString());
        this.finish();
    }

    private void ProcessResultFromDataString(String data) {
        try {
            String resultvalue = data.substring(data.indexOf("=") + 1, data.indexOf("&"));
            JSONObject resultJson = new JSONObject();
            resultJson.put("result", Integer.parseInt(resultvalue));
            AndroidNDKHelper.SendMessageWithParameters("OnWebPayResult", resultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
