/*
 * Performs one HTTP GET for the URL passed as the first execute argument, off the main thread, and
 * hands the JSON reply to a DataLoadListener on the main thread. doInBackground checks
 * connectivity through the KF5Application singleton, adds its Basic credential when one is set,
 * and wraps the outcome in a MessageStatus whose error status is 0 for success and 1 otherwise.
 * onPostExecute then passes a non-null status to the listener. The application singleton supplies
 * both the network flag and the credential.
 */
package com.cyvelix.internet;

import android.os.AsyncTask;
import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.MessageStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 功能:get请求方式
 *
 */
public class DataGetAsyncTask extends AsyncTask<String, Integer, MessageStatus> {

    /**
     * Receives each non-null result on the main thread; it may be null, in which case results are
     * dropped.
     */
    private DataLoadListener linstener;
    /**
     * Used only to look up error text through NetCloud.
     */
    private Context mContext;

    public DataGetAsyncTask(Context context, DataLoadListener l) {
        this.linstener = l;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs off the main thread, and params[0] is the URL. The status carries error code 1 when the
     * server answers other than 200 or the request or its reading fails; a malformed URL leaves it
     * null.
     */
    @Override
    protected MessageStatus doInBackground(String... params) {
        MessageStatus status = null;
        // Without network no connection is opened: the status carries error 1 and the text for
        // error index 0, while every failure below uses index 1.
        if (!KF5Application.getInstance().isNetworkUable()) {
            status = new MessageStatus();
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(0, mContext));
        } else {
            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                // Only the read timeout is set, 15 * 1000 = 15000 ms; connecting uses the
                // connection's default timeout.
                conn.setReadTimeout(15 * 1000);
                conn.setDoInput(true);
                // The header is sent only when a credential string exists; otherwise the request
                // goes out without authentication.
                if (KF5Application.getInstance().getBaseString() != null) {
                    //采用Basic认证
                    conn.addRequestProperty("Authorization", "Basic " + KF5Application.getInstance().getBaseString());
                }
                // 获得返回的响应码
                int res = conn.getResponseCode();
                // Only 200 counts as success here; any other code, such as 201 or 204, takes the
                // else branch with error 1.
                if (res == HttpURLConnection.HTTP_OK) {
                    InputStream in = conn.getInputStream();
                    String data = com.cyvelix.utils.Utils.getInputStream(in);
                    status = new MessageStatus();
                    JSONObject object = JSONObject.parseObject(data);
                    // A 200 body that holds an "error" key is still a failure: status 1 with the
                    // server's "message" text, and the parsed object kept for the caller to
                    // inspect.
                    if (!object.containsKey("error")) {
                        status.setErrorStatus(0);
                        status.setJsonObject(object);
                        status.setMessage("成功");
                    } else {
                        status.setErrorStatus(1);
                        status.setMessage(object.getString("message"));
                        status.setJsonObject(object);
                    }
                    if (in != null) {
                        in.close();
                    }
                } else {
                    status = new MessageStatus();
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                // ProtocolException is an IOException, but because it is caught first it also
                // leaves status null, so a rejected request method produces no callback.
                e.printStackTrace();
            } catch (IOException | JSONException e) {
                // A read failure or a body that fastjson cannot parse ends as error 1 with the
                // text for index 1.
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } finally {
                // Runs on every path, including the catches that leave status null, so the
                // connection is always released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return status;
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        // A null result, from a malformed URL, never reaches the listener.
        if (result != null && linstener != null) {
            linstener.onLoadData(result);
        }
    }
}
