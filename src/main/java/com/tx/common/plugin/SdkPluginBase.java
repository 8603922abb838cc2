/*
 * Abstract base for SDK plugins that share one host Activity. The constructor stores the Activity
 * and then calls Init, so Init runs before the subclass's field initializers and constructor body.
 */
package com.tx.common.plugin;

import android.app.Activity;
import android.content.Intent;

public abstract class SdkPluginBase {

    private static final String TAG = "SdkPluginBase";
    protected Activity activity;

    public SdkPluginBase(Activity activity) {
        this.activity = activity;
        // Init is called here, from the base constructor, so an override must not depend on fields
        // that its own subclass initializes.
        Init();

    }

    protected abstract void Init();

    public void UnInit()
    {

    }

    /**
     * 注销
     */
    public abstract void DoLogout();

    /**
     * 登录
     * @param jsonString
     */
    public abstract void DoLogin(String jsonString);

    /**
     * 分享
     * @param jsonString
     */
    public abstract void DoShare(String jsonString);

    public abstract void RefreshOrder(String jsonString);

    /**
     * 小程序
     * @param jsonString
     */
    public abstract void DoSmallProgram(String jsonString);

    /**
     * 支付
     * @param jsonString
     */
    public abstract void DoPay(String jsonString);

    /**
     * 发送角色信息
     * @param jsonString
     */
    public abstract void sendRoleInfo(String jsonString);


    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returning false means the result was not consumed. Overrides return true when they
        // handled it.
        return false;
    }

    public void onNewIntent(Intent intent)
    {

    }
}
