/*
 * Runs one HTTP request with the Apache client on a background thread and hands the outcome to an
 * IURLTask on the main thread. The constructor fixes the url, method, form params and the caller's
 * tag forwhat. doInBackground calls load, which stores the body in data only on HTTP 200 and
 * returns a result code. onPostExecute then passes the url, code, tag and data to the callback
 * once.
 */
package com.tx.common.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class UrlLoaderTask extends AsyncTask<HashMap<String, Object>, Void, Integer>  {
	
	static final int BUFFER_SIZE = 4096; 
	
    public final static String GET = "GET";
      
    public final static String POST = "POST";
    
    
	private String currentUrl;
	
	private int forwhat;
	private String data;
	private String method;
	private List<NameValuePair> params;
	public UrlLoaderTask(String currentUrl, int forwhat, IURLTask callBack,String method,List<NameValuePair> params) {
		super();
		this.currentUrl = currentUrl;
		this.callBack = callBack;
		this.forwhat = forwhat;
		this.method = method;
		this.params = params;
	}

	
	// for background task
	@Override
	protected Integer doInBackground(HashMap<String, Object>... params) {
		// The arguments given to execute() are ignored; everything comes from the constructor
		// fields.
		return load(currentUrl);
	}

	/*
	 * InputStream to String.
	 */
	public static String InputStreamTOString(InputStream in,String encoding) throws Exception{

		// All bytes are collected before decoding, so a multibyte character split across two
		// 4096-byte reads still decodes correctly.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFER_SIZE];
		int count = 0;
		while((count = in.read(data,0,BUFFER_SIZE)) != -1)
			outStream.write(data, 0, count);

		data = null;
		return new String(outStream.toByteArray(),encoding);
	}
	
	/**
	 * 
	 * @param url
	 * @return 
	 * <p><li>1 响应成功</li>
	 * <p><li>-1超时</li>
	 * <p><li>-2其他异常</li>
	 * <p><li>其他 HTTP状态码</li>
	 */
	private Integer load(String url){
		HttpRequestBase request = null;  
		DefaultHttpClient httpClient = null;
        try {  
            // Set url request
        	
            if(method.equals(GET)) {  
                request = new HttpGet(url);  
            } else {  
            	// Any method other than exactly "GET" is sent as a POST, with params as a UTF-8
            	// form body when present.
            	request = new HttpPost(url);
            			if(params!=null){
                ((HttpPost)request).setEntity(new UrlEncodedFormEntity(
                		params,
        				"UTF-8"));
            			}
                // UrlEncodedFormEntity is repeatable, so reading it back here for the log does not
                // consume the body that execute sends later.
                String str = InputStreamTOString(((HttpPost)request).getEntity().getContent(),"utf-8");
                // 请求体含有token，只记录长度
                Log.d("TAG_THIRD_PLATFORM", "request body length: " + str.length());
            }  
        	
            // Request via the client
            httpClient = new DefaultHttpClient(new BasicHttpParams());  
            // The 20000 ms from outTimeNum applies both to connecting and to waiting for data; a
            // SocketTimeoutException maps to -1.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, outTimeNum);  
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, outTimeNum);  
            HttpResponse response = httpClient.execute(request); 
            // Only status 200 fills data and returns 1. HTTP status codes are three digits, so 1,
            // -1 and -2 cannot collide with a returned status.
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
            	data = EntityUtils.toString(response.getEntity(), "utf-8");
            	return 1;

            } else {  
            	return response.getStatusLine().getStatusCode();
            }  
        } catch (SocketTimeoutException e) {  
            return -1;
        } catch (Exception e) { 
        	return -2;
        }  finally {
        	// A new client is created on each call and torn down here whether the request
        	// succeeded or threw, so no connection outlives load.
        	if (request != null)request.abort();
        	if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }  
	}
	

	
	 private int outTimeNum = 20000;
	
	private IURLTask callBack;
	
	 
	 
	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the main thread. data is null unless the result is 1, and clearing callBack
		// makes sure it is called at most once for this task.
		if (callBack != null) {
			callBack.onUrlLoadComplete(currentUrl, result, forwhat, data);
			callBack = null;
		}
		super.onPostExecute(result);
	}

}
