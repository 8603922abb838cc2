/*
 * Acts as a launch trampoline: onCreate reads an integer "oper" from the launching intent's extras
 * and hands off to one of three abstract hooks that a subclass implements, then empties those
 * extras.
 */
package com.tx.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;


public abstract class BaseGameActivity extends Activity {
    private static final String TAG = "BaseGameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        Bundle bundle = this.getIntent().getExtras();
        // A missing "oper" key reads as 0, which matches no case, so nothing is dispatched.
        int oper = bundle.getInt("oper");
        switch (oper) {
            case 1:
                DoLogin();
                break;
            case 2:
                DoLogout();
                break;
            case 3:
                String orderId = bundle.getString("param");
                DoPay(orderId);
                break;
        }
        bundle = new Bundle();
        // Replacing the extras with an empty bundle means a later read of this same intent's
        // extras finds no operation to repeat.
        this.getIntent().replaceExtras(bundle);
    }

    protected abstract void DoLogin();

    protected abstract void DoLogout();

    protected abstract void DoPay(String orderId);
}
