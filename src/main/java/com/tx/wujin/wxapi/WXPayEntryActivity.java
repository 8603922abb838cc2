/*
 * Receives WeChat Pay results. onCreate and onNewIntent pass their intents to a per-instance
 * IWXAPI, whose handleIntent calls onResp. For pay responses it broadcasts the error code and
 * prepay id inside the app's own package, closes itself, and reports the result to the native
 * layer.
 */
package com.tx.wujin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tx.common.easySdk.AndroidNDKHelper;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler 
{

    /**
     * Action string of the result broadcast, so receivers must register for this action.
     */
    public static final String WX_PAY_CALL_BACK ="WX_PAY_CALL_BACK";

		private static final String TAG = "WXPayEntryActivity";
	    private IWXAPI api;
		 
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
             api.handleIntent(getIntent(), this);	//handleIntent()方法处理意图
        }
	 
	    @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        setIntent(intent);
			 
	        api.handleIntent(intent, this);	//通过意图执行回调跳转
		}

	    @Override
	    public void onReq(BaseReq req) {    	
		}
	 
	    @Override
	    public void onResp(BaseResp resp) {
			 
	        Log.d("onResp", "errCode = " + resp.errCode);
	        // Only pay-type responses that are PayResp instances are handled; anything else is
	        // ignored and the activity stays open.
	        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {	//type为COMMAND_PAY_BY_WX
				 
				//解释：errCode:		0成功支付,-1错误,-2取消支付

                if(resp instanceof PayResp){
                    PayResp respPay = (PayResp) resp;
                    Intent i = new Intent(WXPayEntryActivity.WX_PAY_CALL_BACK);//返回微信相关消息
                    // Limits delivery of the broadcast to receivers in this app's own package.
                    i.setPackage(getPackageName());

                    i.putExtra("code",resp.errCode);
                    i.putExtra("prepayId",respPay.prepayId);
                    this.sendBroadcast(i);

                    finish();
                    // This still runs after finish(), because finish only asks for the activity to
                    // close. Only the error code and error string carry data; the other arguments
                    // are empty.
                    AndroidNDKHelper.OnPayFinish("",resp.errCode,resp.errStr,"","","","");
                }
            }
	    }
		
}
