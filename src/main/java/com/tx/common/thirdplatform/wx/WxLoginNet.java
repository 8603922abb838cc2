package com.tx.common.thirdplatform.wx;

/**
 * The one WeChat login helper that CommonEntryActivity holds.
 */
public class WxLoginNet {
	private static final String TAG = "WxLoginNet";
	private static WxLoginNet instance;

	private WxLoginNet() {
	}

	public static synchronized WxLoginNet getInstance() {
		if (instance == null) {
			instance = new WxLoginNet();
		}
		return instance;
	}
}
