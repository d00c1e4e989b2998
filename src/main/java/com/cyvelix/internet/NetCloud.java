/*
 * Single-instance enum that starts one AsyncTask per request and turns error flags into localized
 * strings. Each send method builds a fresh task, because an AsyncTask instance can execute only
 * once. It passes the address first and then the body or file name, which is the order the tasks
 * read their arguments in.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.content.res.Resources;

import com.valvavia.cyvelix.R;
import com.cyvelix.api.DataLoadListener;

public enum NetCloud {
	INSTANCE;

	public void sendPostRequest(Context context,final String address,final String param,DataLoadListener listener){
		DataPostAsyncTask task=new DataPostAsyncTask(context,listener);
		task.execute(address,param);
	}
	public void sendMarkPostRequest(Context context,final String address,final String param,DataLoadListener listener){
		MarkDataPostAsyncTask task=new MarkDataPostAsyncTask(context,listener);
		task.execute(address,param);
	}
	public void sendGetRequest(Context context,final String address,DataLoadListener listener){
		DataGetAsyncTask task=new DataGetAsyncTask(context,listener);
		task.execute(address);
	}
	public void sendPutRequest(Context context,final String address,final String param,DataLoadListener listener){
		DataPutAsyncTask task=new DataPutAsyncTask(context,listener);
		task.execute(address,param);
	}

	public void sendGetFileRequest(Context context,final String address,String name,DataLoadListener listener){
		FileAsyncTask task=new FileAsyncTask(context,listener);
		task.execute(address,name);
	}
	/**
	 * Flag 0 returns the net_enable resource and flag 1 returns the server_unsul resource. Any
	 * other flag returns null. mContext must be non-null, because its resources are read before
	 * the flag is checked.
	 */
	public String getError(int flag,Context mContext){
		Resources res=mContext.getResources();
		if(flag==0){
			return res.getString(R.string.net_enable);
		}else if(flag==1){
			return res.getString(R.string.server_unsul);
		}else{
			return null;
		}

	}
}
