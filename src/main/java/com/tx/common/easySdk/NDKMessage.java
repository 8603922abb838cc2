package com.tx.common.easySdk;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * A game message resolved to the handler's method and the parameters to call it with.
 */
public class NDKMessage {
	public Method methodToCall;
	public JSONObject methodParams;
}
