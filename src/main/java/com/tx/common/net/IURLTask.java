package com.tx.common.net;

/**
 * Told on the main thread when a UrlLoaderTask or UrlLoaderTask2 ends.
 */
public interface IURLTask {
	/**
	 * @param result 1 on success, -1 time-out, -2 other failure, -3 malformed URL, else the HTTP status
	 * @param forwhat the caller's sequence id
	 * @param data the response body on success, else null
	 */
	void onUrlLoadComplete(String url, int result, int forwhat, String data);
}
