/*
 * Receives WeChat Open SDK callbacks and passes login, share and mini-program results back to the
 * native game layer through AndroidNDKHelper. onCreate builds and registers one static IWXAPI that
 * later instances reuse, then hands the launching intent to handleIntent, which calls onReq or
 * onResp on this activity. onNewIntent does the same for later intents. Every onResp ends by
 * finishing the activity, and finish clears the static isget flag set by a successful login.
 */
package com.tx.common.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.common.activity.BaseGameActivity;
import com.tx.common.easySdk.AndroidNDKHelper;
import com.tx.common.thirdplatform.wx.WxLoginNet;

import java.util.Map;

import org.json.JSONObject;

public class CommonEntryActivity extends BaseGameActivity implements IWXAPIEventHandler {


    public static final String action = "broadcast.action";
	private static final String TAG = "CommonEntryActivity";
	
	public static final String WX_CACHE_KEY_ACCESS_TOKEN = "WX_CACHE_KEY_ACCESS_TOKEN";
	public static final String WX_CACHE_KEY_EXPIRES_IN = "WX_CACHE_KEY_EXPIRES_IN";
	public static final String WX_CACHE_KEY_REFRESH_TOKEN = "WX_CACHE_KEY_REFRESH_TOKEN";
	public static final String WX_CACHE_KEY_OPENID = "WX_CACHE_KEY_OPENID";
	public static final String WX_CACHE_KEY_CREATE_TIME = "WX_CACHE_KEY_CREATE_TIME";
	public static final String WX_REQUEST_LOGIN_REQUEST = "WX_REQUEST_LOGIN_REQUEST";
	
	public static final String WX_ConfigName = "WX_CONFIG";

	
	/**
	 * Static, so it is shared by all instances; it is set true only when an authorization code
	 * arrives and cleared again in finish.
	 */
	public static boolean isget = false;
		
	/**
	 * Created and registered once per process by the first onCreate, then reused by later
	 * instances and by onNewIntent.
	 */
	private static IWXAPI api;

	public static String access_token;
	public static String refresh_token;
	public static String openid;

	private String notify_url;
	private String orderId;
	private Map<String, String> resultunifiedorder;
	private StringBuilder sb;
	private String subject;
	private int total_fee;
	private WxLoginNet wxnet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

    	Log.i(TAG, "onCreate");
    	// Only the first instance creates and registers the API; later instances skip this and
    	// reuse the existing object.
    	if(api == null)
		{
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
	    	api.registerApp("YOUR_WX_APP_ID");

		}
		wxnet = WxLoginNet.getInstance();
    	
    	
		// handleIntent may call back into onReq or onResp on this activity; any exception is
		// logged and creation still goes on to super.onCreate.
		try {
	        if(api.handleIntent(getIntent(), this))
	        {
	        	Log.i(TAG, "getIntent");
	        }
		} 			
		catch (Exception e) {
			e.printStackTrace();

		}

	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public void finish() {
    	Log.i(TAG, "finish");
		// Resetting here means a later instance does not see a login from an earlier one as still
		// pending.
		isget = false;
		super.finish();
	}
	
	@Override
	protected void onPause() {
    	Log.i(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
    	Log.i(TAG, "onResume");
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		setIntent(intent);
		// Depends on api having been set by an earlier onCreate, since it is not checked for null
		// here.
		api.handleIntent(intent, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 5 is handled, by logging the result code and closing the activity; any
		// other code is ignored.
		if(requestCode == 5)
		{
			Log.i(TAG, "onActivityResult Pay by WX: " + resultCode);

			finish();
		}
	}

	@Override
	protected void DoLogin() {
		
	}

	@Override
	protected void DoLogout() {
		
	}

	@Override
	protected void DoPay(String orderId) {
        Log.i(TAG, "DoPay: " + orderId);
	}

	@Override
	public void onReq(BaseReq req) {
    	Log.i(TAG, "onReq: " + req.openId);
        req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
    	Log.i(TAG, "onResp: " + resp.errCode + "getType" + resp.getType());
    	try {
			// Both the instance type and the command type must match before the login result is
			// read.
			if((resp instanceof SendAuth.Resp) && (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH))
			{
				// 登录授权
				switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					AndroidNDKHelper.OnLoginFailed("", 3, "不支持");
					break;
					
				case BaseResp.ErrCode.ERR_OK:
					String code = ((SendAuth.Resp)resp).code;
					String state = ((SendAuth.Resp)resp).state;
					isget = true;
					JSONObject obj = new JSONObject();
					obj.put("code", code);
					obj.put("state", state);
					AndroidNDKHelper.SendMessageWithParameters("GetCode", obj);
					break;
					
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					AndroidNDKHelper.OnLoginFailed("", 2, "用户取消");

					break;
					
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					AndroidNDKHelper.OnLoginFailed("", 2, "用户拒绝");

					break;

				default:
					break;
				}
			}
			if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
			{
				// The first argument is 2 in every case. Success passes 0 with the transaction,
				// while cancel and deny pass 1 with a fixed message; other codes report nothing.
				switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_OK:
						// The cast assumes any response of this command type is a
						// SendMessageToWX.Resp; if it is not, the exception is caught below.
						String transaction = ((SendMessageToWX.Resp)resp).transaction;
			            Log.e(TAG, "分享成功");
			            AndroidNDKHelper.OnShareFinish(2,0,transaction);
						break;

					case BaseResp.ErrCode.ERR_USER_CANCEL:
						Log.e(TAG, "分享取消");
						AndroidNDKHelper.OnShareFinish(2,1,"分享失败");
						break;

					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						Log.e(TAG, "分享拒绝");
						AndroidNDKHelper.OnShareFinish(2,1,"分享失败");

						break;
					default:
						break;
				}
			}
			if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM)
			{
				// A mini-program return is only logged and is not forwarded to the native layer.
				String extMsg=((WXLaunchMiniProgram.Resp)resp).extMsg;
				Log.e(TAG, "小程序返回" + extMsg);
			}
		} catch (Exception e) {
				e.printStackTrace();
		}

		// Runs after the try block, even when handling threw, so the activity closes after every
		// response, including unrecognized types.
		finish();
	}

}
