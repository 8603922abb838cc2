/*
 * Posts form data over HttpURLConnection on a background thread and reports the result to an
 * IURLTask on the main thread, in the same way as UrlLoaderTask. load joins the params into
 * name=value pairs separated by & and writes them as the request body. On HTTP 200 it stores the
 * response text in data and returns 1. Otherwise it returns the status code, -2 for I/O failures
 * or -3 for a malformed URL.
 */
package com.tx.common.net;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class UrlLoaderTask2 extends AsyncTask<HashMap<String, Object>, Void, Integer>  {
	
	static final int BUFFER_SIZE = 4096; 
	
    public final static String GET = "GET";
      
    public final static String POST = "POST";
    
    
	private String currentUrl;
	
	private int forwhat;
	private String data;
	private String method;
	private List<NameValuePair> params;
	public UrlLoaderTask2(String currentUrl, int forwhat, IURLTask callBack,String method,List<NameValuePair> params) {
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
		// The arguments given to execute() are ignored; the url and params come from the
		// constructor.
		return load(currentUrl);
	}

	/*
	 * InputStream to String.
	 */
	public static String InputStreamTOString(InputStream in,String encoding) throws Exception{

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
	 * <p><li>-2其他异常</li>
	 * <p><li>-3 URL格式错误</li>
	 * <p><li>其他 HTTP状态码</li>
	 */
	private Integer load(String url){
		StringBuffer sb = new StringBuffer();
		
		URL requestUrl = null;
		try {
			requestUrl = new URL(url);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
			return -3;
		}

		// Pairs are joined as given, without percent-encoding. uid=5 and money=19 become
		// "uid=5&money=19&", and the trailing & is removed below. No params gives an empty body.
		if (params != null && !params.isEmpty()) {
			int size = this.params.size();
			for (int i = 0; i < size; i++) {
				NameValuePair value = this.params.get(i);
				sb.append(value.getName()).append("=");
				sb.append(value.getValue()).append("&");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		System.out.println("-->>" + sb.toString());
		// 最终请求结果
		HttpURLConnection conn = null;
		try {

			conn = (HttpURLConnection) requestUrl
					.openConnection();
			conn.setConnectTimeout(outTimeNum); // 超时
			conn.setReadTimeout(outTimeNum);
			conn.setDoInput(true); // 允许读取响应
			// setDoOutput(true) with no request method set makes HttpURLConnection send a POST, so
			// the request always goes out as a POST.
			conn.setDoOutput(true); // 允许写入请求体

			Log.d("TAG_THIRD_PLATFORM", sb.toString());

			byte[] body = sb.toString().getBytes("UTF-8");// 以utf-8编码
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// Content-Length is the UTF-8 byte count, not the character count, so one Chinese
			// character in the body counts as 3 bytes.
			conn.setRequestProperty("Content-Length",String.valueOf(body.length));
			conn.getOutputStream().write(body);
			 
			// Connect and read timeouts raise SocketTimeoutException, which is an IOException.
			// Here they therefore return -2, where UrlLoaderTask returns -1.
			int resultCode = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == resultCode) {
				data = changeInputStream(conn.getInputStream(), "UTF-8");
				return 1;
			} else {
				return resultCode;
			}

		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		} finally {
			// Disconnect runs after both success and failure, so each call releases its
			// connection.
			if (conn != null) conn.disconnect();
		}
	}

	
	 private int outTimeNum = 20000;

	/**
	 * Reads in 63-byte chunks and decodes once at the end, so split multibyte characters survive.
	 * A null stream yields an empty string. A read failure is printed and rethrown, so load
	 * returns -2.
	 */
	public static String changeInputStream(InputStream inputStream,  
	        String encode) throws IOException {  
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
	    byte[] data = new byte[63];  
	    int len = 0;  
	    String result = "";  
	    if (inputStream != null) {  
	        try {  
	            while ((len = inputStream.read(data)) != -1) {  
	                outputStream.write(data, 0, len);  
	            }  
	            result = new String(outputStream.toByteArray(), encode);  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	            throw e;
	        }  
	    }  
	    return result;  
	}  
	
	private IURLTask callBack;
	
	 
	 
	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the main thread. data stays null unless the result is 1, and clearing callBack
		// limits delivery to one call per task.
		if (callBack != null) {
			callBack.onUrlLoadComplete(currentUrl, result, forwhat, data);
			callBack = null;
		}
		super.onPostExecute(result);
	}

}
