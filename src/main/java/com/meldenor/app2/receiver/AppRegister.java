/*
 * Registers this app with the WeChat SDK each time the receiver gets a broadcast, creating a new
 * API instance on every call.
 */
package com.meldenor.app2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// 将该app注册到微信
		IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, null);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
