/*
 * Handles the "com.android.update" broadcast by starting an update check when a network connection
 * exists, or by showing a no-network toast when there is none.
 */
package com.meldenor.app2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldenor.app2.update.utils.UpdateManager;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.TUtils;
import com.meldenor.app2.yjk.utils.ToastUtils;

public class UpdateBroadcastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.i("UpdateBroadcastReciver", action);
		// Broadcasts with any other action are only logged.
		if(action.equals("com.android.update"))
		{
			int netType = TUtils.getNetType(context);
			// A net type of 0 is treated as no connection.
			if(netType!=0){
	   			// The application context is passed because it outlives this onReceive call.
	   			UpdateManager updateManager=new UpdateManager(context.getApplicationContext(), false); 
	   			updateManager.checkUpdate();
			}else{
				ToastUtils.showMessage("您还未连接网络", context);
			}
		}

	}

}
