/*
 * Gives this package an entry activity that uses CommonEntryActivity's callback handling
 * unchanged.
 */
package com.tx.wujin.wxapi;

import com.tx.common.wxapi.CommonEntryActivity;

public class WXEntryActivity extends CommonEntryActivity 
{


}
