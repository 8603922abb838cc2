/*
 * Bridges the game side and Java through JSON strings of the form {"method_name": name,
 * "method_params": object}. Outgoing events (login, pay, share, join room) are wrapped in that
 * envelope by SendMessageWithParameters and passed to the registered IGameMessageTransfer.
 * Incoming strings are parsed by GetNDKMessage into a public method of the registered handler
 * object that takes one JSONObject. RecieveGameMessage queues that call on a Handler to run later,
 * while CallNativeInterface invokes it at once and returns its String result. SetNDKReciever must
 * run first, since both directions read the static fields it fills.
 */
package com.tx.common.easySdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidNDKHelper {
	private static IGameMessageTransfer messageTransfer = null;
	private static Object callHandler = null;

	private static Handler NDKHelperHandler = null;
	private static String TAG = "AndroidNDKHelper";
	 /**
	  * Stores the reflection target and the outgoing transfer, and creates a Handler with no
	  * Looper argument. That Handler binds to the calling thread's Looper, so that thread must
	  * have one, and calls queued by RecieveGameMessage later run on it. Calling this again
	  * replaces all three fields. Messages already queued on the old Handler still invoke the
	  * current callHandler, because the field is read when each message runs.
	  */
	 public static void SetNDKReciever(Object obj,IGameMessageTransfer messageTrans)
	 {
         callHandler = obj;
         messageTransfer = messageTrans;
         NDKHelperHandler = new Handler()
         {
             @Override
             public void handleMessage(Message msg) {
                 Log.d(TAG,"handle message:"+String.valueOf(msg.what));
                 // 5 is the what value RecieveGameMessage sets; any other code is only logged.
                 if(msg.what == 5)//NDK_CALL
                 {
                     try {
                         NDKMessage ndkMessage = (NDKMessage)msg.obj;
                         Log.d(TAG,"handle message:"+String.valueOf(ndkMessage.methodParams));
                         // methodParams is a single JSONObject, so invoke wraps it as the one
                         // argument, and when the params failed to parse the target receives null.
                         // Exceptions thrown inside the target arrive wrapped in
                         // InvocationTargetException and are only printed.
                         ndkMessage.methodToCall.invoke(callHandler, ndkMessage.methodParams);
                     } catch (IllegalArgumentException e) {
                         e.printStackTrace();
                     } catch (IllegalAccessException e) {
                         e.printStackTrace();
                     } catch (InvocationTargetException e) {
                         e.printStackTrace();
                     }
                 }

             }
         };


	 }

	 /**
	  * Builds {"method_name": methodName, "method_params": json}, the same envelope GetNDKMessage
	  * parses, and hands its text to messageTransfer. Any failure is caught and printed, including
	  * messageTransfer still being null before SetNDKReciever, so the event is dropped with no
	  * signal to the caller.
	  */
	 public static void SendMessageWithParameters(String methodName,JSONObject json)
	 {
        JSONObject full = new JSONObject();
        try {
		full.put("method_name", methodName);
		full.put("method_params", json);
		messageTransfer.SendGameMessageWithParameters(full.toString());
	} catch (Exception e) {
		e.printStackTrace();
	}
        
	 }
	 
	 /**
	  * Asynchronous path: the parsed call is queued and runs later on the Handler's thread.
	  * Unparseable input or an unknown method is dropped here, because GetNDKMessage returns null
	  * for it.
	  */
	 public static void RecieveGameMessage(String s)
	 {
         Log.i(TAG,"RecieveGameMessage: "+s);
         NDKMessage message = GetNDKMessage(s);
         if(message != null)
         {
             Message msg = new Message();
             msg.what = 5;
             msg.obj = message;
             NDKHelperHandler.sendMessage(msg);
         }
	 }
	 
	 /**
	  * Synchronous path: invokes the target on the calling thread and returns its result cast to
	  * String. A null return means parsing failed, the method was missing, the invocation threw,
	  * or the target itself returned null.
	  */
	 public static String CallNativeInterface(String s)
	 {
         Log.i(TAG,"CallNativeInterface: "+s);
         NDKMessage message = GetNDKMessage(s);
         if(message != null)
         {
             try {
                 return (String)message.methodToCall.invoke(callHandler, message.methodParams);
             } catch (IllegalArgumentException e) {
                 e.printStackTrace();
             } catch (IllegalAccessException e) {
                 e.printStackTrace();
             } catch (InvocationTargetException e) {
                 e.printStackTrace();
             }
         }

         return null;
	 }
	 
	 /**
	  * Returns null for null input, invalid JSON, a missing method_name, or when callHandler's
	  * class has no public method of that name taking exactly one JSONObject (inherited public
	  * methods count). For example, {"method_name":"pay","method_params":{"id":1}} yields
	  * callHandler.pay(JSONObject) with params {"id":1}.
	  */
	 private  static NDKMessage GetNDKMessage(String msg)
	 {
		 if(msg != null)
         {
             try {
                 JSONObject js = new JSONObject(msg);
                 if(js.has("method_name"))
                 {

                     String methodName = js.getString("method_name");
                     JSONObject methodJs = null;
                     try {
                         // method_params is read as a string and parsed again. If it is absent or
                         // not a JSON object, the exception is printed and params stay null, but
                         // the method lookup still goes ahead.
                         methodJs = new JSONObject ( js.getString("method_params"));
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                     Method m = null;
                     try {
                         m = callHandler.getClass().getMethod(methodName,JSONObject.class);
                         NDKMessage message = new NDKMessage();

                         message.methodToCall = m;
                         message.methodParams = methodJs;
                         return message;

                     } catch (NoSuchMethodException e) {
                         e.printStackTrace();
                     } catch (IllegalArgumentException e) {
                         e.printStackTrace();
                     }

                 }

             } catch (JSONException e) {
                 e.printStackTrace();
             }
         }
		 return null;
	 }


	public static void OnGetToken(int platform,String token, String openId, String nickName,String sex,String headimgurl) {

		try {
			JSONObject js = new JSONObject();
			js.put("platform", platform);
			js.put("token", token);

			js.put("nickname", nickName);
			js.put("openid",openId);
			js.put("sex", sex);
			js.put("headimgurl", headimgurl);
			SendMessageWithParameters("OnGetToken", js);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void OnLoginFailed(String platform, int code, String msg)
	{
		try{
			JSONObject loginJson = new JSONObject();
			loginJson.put("platform", platform);
			loginJson.put("code", code);
			loginJson.put("msg", msg);

			// The failure payload is flat (platform, code, msg). The success payload instead uses
			// code 0 and nests its fields under data, and both go out as the same OnLoginFinish
			// event.
			OnLoginFinish(loginJson);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public static void OnLoginSucc(String platform, String uid, String token, String username, String pw)
	{
		try{
			JSONObject loginJson = new JSONObject();
			JSONObject dataJson = new JSONObject();
			dataJson.put("platform", platform);
			dataJson.put("uid", uid);
			dataJson.put("token", token);
			dataJson.put("username", username);
			dataJson.put("pw", pw);

			loginJson.put("code", 0);
			loginJson.put("data", dataJson);

			OnLoginFinish(loginJson);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void OnLoginFinish(JSONObject loginJson){
		Log.d(TAG, "OnLoginFinish: " + loginJson.toString());
		SendMessageWithParameters("OnLoginFinish", loginJson);
	}

	/**
	 * payLoad is sent in the JSON but is not written to the log line below.
	 */
	public static void OnPayFinish(String platform, int code, String msg, String packName, String sku, String token, String payLoad) {
		Log.d(TAG, String.format("OnPayFinish plat=%s code=%d msg=%s packName=%s sku=%s token=%s",
			platform, code, msg, packName, sku, token));
		try {
			JSONObject js = new JSONObject();
			js.put("platform", platform);
			js.put("code", code);
			js.put("msg", msg);
			js.put("packName", packName);
			js.put("sku", sku);
			js.put("token", token);
			js.put("payLoad", payLoad);
			SendMessageWithParameters("OnPayFinish", js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void OnShareFinish(int platform, int code, String msg) {
		Log.d(TAG, String.format("OnShareFinish plat=%s code=%d msg=%s", platform, code, msg));
		try {
			JSONObject js = new JSONObject();
			js.put("platform", platform);
			js.put("code", code);
			js.put("msg", msg);
			SendMessageWithParameters("OnShareFinish", js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void OnJoinRomm(String roomCard) {
		Log.d(TAG, String.format("OnJoinRomm cardroom=%s", roomCard));
		try {
			JSONObject js = new JSONObject();
			js.put("roomcard", roomCard);
			// The event name sent is OnJoinRoom, spelled differently from this method, and the
			// receiving side must match that exact string.
			SendMessageWithParameters("OnJoinRoom", js);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
