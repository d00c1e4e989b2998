/*
 * Runs a GET or POST on the NetworkTask thread pool and delivers the response entity to a
 * ResponseCallbackInterface through a Handler, so the callback runs on the thread that created the
 * request. Before each request, reRequestToken compares the stored expiry time with the clock.
 * When it has passed, it logs in again synchronously on the worker thread, stores the new login
 * and replaces any access_token in the parameters. cancel sets a volatile flag that the Handler
 * checks, so a cancelled request still runs but its result is dropped.
 */
package com.meldenor.app2.http.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.SPUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * 网络请求类
 * 
 */
public class HttpRequest {
	private Context context;
	private String url;
	private HashMap<String, String> params;
	private ResponseCallbackInterface<?> responseCallback;
	private boolean isReadCache = false;

	/**
	 * Volatile because cancel and the Handler's delivery check may run on different threads.
	 */
	private volatile boolean isFinished;

	private static final String LOG_TAG = "SocketRequest";

	public HttpRequest(Context context, HashMap<String, String> params,
			String url, ResponseCallbackInterface<?> responseCallback,
			boolean isReadCache) {

		this.responseCallback = responseCallback;
		this.params = params;
		// A null params map is accepted, and then the ver parameter is not added.
		if (this.params != null) {
			this.params.put("ver", "1.8.0");
		}
		this.url = url;
		this.isReadCache = isReadCache;
		this.context = context;
	}

	public HttpRequest(HashMap<String, String> params, String url,
			ResponseCallbackInterface<?> responseCallback) {

		// Builds a request with no context and with cache reading off.
		this(null, params, url, responseCallback, false);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MHttpEntity entity = (MHttpEntity) msg.obj;
			// The flag is checked only at delivery, so cancelling does not stop a network call
			// already on the pool.
			if (!isFinished) { // 不是取消的就回调返回数据
				responseCallback.getData(entity); // 返回结果
			}
		}
	};

	/**
	 * 发送post
	 */
	@SuppressWarnings("unchecked")
	public HttpRequest sendPostRequest() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// A failed re-login is only printed, and the request still goes out with the
					// parameters it already has.
					reRequestToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The whole entity is handed to the Handler here, while the GET path wraps only
				// the body bytes in a new MHttpEntity.
				MHttpEntity requestEntity = HttpUtils.getRequestData(2,
						params, url);
				Message msg = new Message();
				msg.obj = requestEntity;
				handler.sendMessage(msg);
			}

		};
		NetworkTask.getInstance().getThreadPool().execute(runnable);
		return this;
	}

	/**
	 * 重新获取token
	 */
    public void reRequestToken() throws Exception {
        //重新获取token
        long failureTime = SPUtil.getLong(MyApplication.getInstance(), "failureTime");
        // Re-login runs when the stored expiry is -1 or the current time in milliseconds has
        // reached it, and requests to the auth URL compared here skip it.
        if(!url.equals("http://app.clinicapp.example/oauth/auth") && (failureTime == -1 || new Date().getTime() >= failureTime)) {
				//重新登录前先发送广播
				LogUtil.i("failureTime","token失效，正在重新登录");
                // A broadcast with action com.android.update is sent before the login request goes
                // out.
                Intent intent = new Intent();
                intent.setAction("com.android.update");
                MyApplication.getInstance().getApplicationContext().sendBroadcast(intent);

                HashMap<String, String> loginParams = new HashMap<>();
                loginParams.put("username", MyApplication.getInstance().userName);
                loginParams.put("grant_type", "password");
                loginParams.put("password", MyApplication.getInstance().pwd);
                // A loginType of "2" selects one client id and secret pair, and any other value,
                // null included, selects the other.
                if("2".equals(MyApplication.getInstance().loginType)) {
					loginParams.put("client_secret", "DOCTOR_CLIENT_SECRET");
					loginParams.put("client_id", "DOCTOR_CLIENT_ID");
				}else{
					loginParams.put("client_secret", "MANAGER_CLIENT_SECRET");
					loginParams.put("client_id", "MANAGER_CLIENT_ID");
				}
            for (String str : loginParams.keySet() ){
                // 密码和密钥不写入日志
                LogUtil.i("wasd", str + "--->" + ("password".equals(str) || "client_secret".equals(str) ? "***" : loginParams.get(str)));
            }
                MHttpEntity requestEntity = HttpUtils.getRequestData(2,loginParams,"http://app.health-service.example/oauth/auth");
                // The login reply is decoded as UTF-8; if requestEntity is null this throws and
                // ends the re-login without changing any state.
                String json = new String(requestEntity.getData(), "utf-8");
                LogUtil.i("",json);
                LoginBean result = new Gson().fromJson(json,
                            new TypeToken<LoginBean>(){}.getType());

				// The new login is kept only if it has a token and a positive expires_in;
				// otherwise nothing is stored.
				if (result != null && result.getAccess_token() != null && result.getExpires_in() > 0){
                    MyApplication.getInstance().loginBean = result;
                    SPUtil.saveObjectExt(MyApplication.getInstance().getApplicationContext(),"loginBean", result);
                    LoginBean.failureToeken(result);
                    // Only a token parameter that is already present gets replaced, so requests
                    // that never carried a token do not gain one.
                    if (params != null && params.containsKey("access_token")) {
                        params.put("access_token", result.getAccess_token());
                    }
                }
        }
    }

	/**
	 * get请求
	 */
	@SuppressWarnings("unchecked")
	public HttpRequest sendGetRequest() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					reRequestToken();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only the body bytes come back from this call, so only the data of the new entity
				// is set.
				byte[] data = HttpUtils
						.getData(1, params, url);
				Message msg = new Message();

				MHttpEntity entity = new MHttpEntity();
				entity.setData(data);

				msg.obj = entity;
				handler.sendMessage(msg);
			}
		};
		NetworkTask.getInstance().getThreadPool().execute(runnable);
		return this;
	}


	public void postData(byte[] body) {
	}

	public boolean isDone() {
		return isFinished;
	}

	/**
	 * Always returns true; it only marks the request so that the pending Handler message is
	 * ignored.
	 */
	public boolean cancel() {
		isFinished = true;
		return isFinished;
	}
}
