package com.tx.common.plugin;

import android.app.Activity;
import android.content.Intent;

public abstract class SdkPluginBase {

    private static final String TAG = "SdkPluginBase";
    protected Activity activity;

    public SdkPluginBase(Activity activity) {
        this.activity = activity;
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
     * @param classId
     */
    public abstract void DoLogin(String classId);

    /**
     * 分享
     * @param className
     */
    public abstract void DoShare(String className);

    public abstract void RefreshOrder(String className);

    /**
     * 小程序
     * @param className
     */
    public abstract void DoSmallProgram(String className);

    /**
     * 支付
     * @param className
     */
    public abstract void DoPay(String className);

    /**
     * 发送角色信息
     * @param jsonString
     */
    public abstract void sendRoleInfo(String jsonString);


    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    public void onNewIntent(Intent intent)
    {

    }
}
