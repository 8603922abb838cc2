/*
 * Builds payment-order and login requests and starts each as a background task, which reports back
 * through IURLTask with seqId as the request tag. The first two requestPayOrder overloads send a
 * GET through UrlLoaderTask, with values appended to the query string. The third posts form pairs
 * through UrlLoaderTask2, and requestUser posts login fields plus an MD5 signature through
 * UrlLoaderTask.
 */
package com.tx.common.net;

import android.content.Context;

import com.tx.common.util.MD5;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CLNetApi {

	public static void requestPayOrder(String url, int seqId,
			IURLTask urlTask, int money, String gid, String uid,
			String sid) {
		
		String str = url+ "?uid=" + uid;
				// money is divided by 100 with integer division, so 1999 becomes 19 and any amount
				// under 100 becomes 0.
				str += ("&money=" + (money/100));
				str += ("&gid=" + gid);
				str += ("&sid=" + sid);
				UrlLoaderTask task = new UrlLoaderTask(str,
						seqId, urlTask, "GET",
						null);
				task.execute();
		
	}

	public static void requestPayOrder(String url, int seqId,
			IURLTask urlTask, int money, String gid, String uid,
			String sid,String paytype) {
		String str = url+ "?uid=" + uid;
		str += ("&money=" + (money/100));
		str += ("&gid=" + gid);
		str += ("&sid=" + sid);
		str += ("&type=" + paytype);
		UrlLoaderTask task = new UrlLoaderTask(str,
				seqId, urlTask, "GET",
				null);
		task.execute();

}
	/**
	 * Unlike the other overloads, this one adds paymethodtype and sends its values as a POST body
	 * through UrlLoaderTask2, which writes the pairs into the body as given.
	 */
	public static void requestPayOrder(String url, int seqId,
			IURLTask urlTask, int money, String gid, String uid,
			String sid,String paytype,String
			payMethodType) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("money", ""
				+ (money/ 100)));
		params.add(new BasicNameValuePair("gid", gid));
		params.add(new BasicNameValuePair("type", paytype));
		params.add(new BasicNameValuePair("paymethodtype", payMethodType));
		params.add(new BasicNameValuePair("sid", sid));
		UrlLoaderTask2 task = new UrlLoaderTask2(url, seqId,
				urlTask, "POST", params);
		task.execute();
	}

	/**
	 * 登陆接口
	 * 
	 * @param context
	 * @param seqId
	 * @param urlTask
	 * @param uid
	 * @param token
	 * @param nickname
	 */
	public static void requestUser(Context context, int seqId,
			IURLTask urlTask, int uid, String openid, String token,
			String nickname) {
		// 以下拼为md5加密串
		String url = "https://api.sample-platform.example/api/MobileFishSms.aspx";
		int oauth = uid;
		int mid = 0;
		int sid = 0;
		String sex = "1";
		int type = 8;
		String mac = "";
		String installkey = "YOUR_INSTALL_KEY";
		// The signed string concatenates fields in a fixed order: oauth, openid, token, sex, sid,
		// mid, mac, installkey. That order differs from the order the pairs are added below (mid
		// before sid), and nick and type are left out. With uid 7 the string starts "7" + openid +
		// token + "1" + "0" + "0", and mac adds nothing.
		String md5key = oauth + openid + token + sex + sid + mid + mac
				+ installkey;
		// The digest is taken over getBytes() in the platform default charset.
		md5key = MD5.getMessageDigest(md5key.getBytes());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth", "" + oauth));
		params.add(new BasicNameValuePair("openid", openid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("nick", nickname));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("mid", "" + mid));
		params.add(new BasicNameValuePair("sid", "" + sid));
		params.add(new BasicNameValuePair("mac", mac));
		params.add(new BasicNameValuePair("md5", md5key));

		params.add(new BasicNameValuePair("type", "" + type));
		UrlLoaderTask task = new UrlLoaderTask(url, seqId, urlTask, "POST",
				params);
		task.execute();
	}
}
