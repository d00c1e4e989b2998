/*
 * Sends one HTTP POST whose URL and body are the first two execute arguments and reports the JSON
 * reply to a DataLoadListener on the main thread. doInBackground checks connectivity, writes the
 * body as UTF-8 with the shared Basic credential when set, and maps the reply to a MessageStatus
 * with error status 0 or 1. onPostExecute passes any non-null status on. Unlike the GET task, 201
 * also counts as success, and a malformed URL, being an IOException, yields an error status rather
 * than null.
 */
package com.cyvelix.internet;

import android.os.AsyncTask;
import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.MessageStatus;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能:post请求方式
 *
 */
public class DataPostAsyncTask extends AsyncTask<String, Integer, MessageStatus> {

    /**
     * May be null; results are then dropped.
     */
    private DataLoadListener linstener;
    private Context mContext;

    public DataPostAsyncTask(Context context, DataLoadListener l) {
        this.linstener = l;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MessageStatus doInBackground(String... params) {
        MessageStatus status = null;
        // No network: error 1 with the index-0 text, and no connection is attempted.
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
                // Output must be enabled before a body can be written; these settings and the
                // header must all be made before connect(), after which they can no longer change.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                if (KF5Application.getInstance().getBaseString() != null) {
                    //采用Basic认证
                    conn.setRequestProperty("Authorization", "Basic " + KF5Application.getInstance().getBaseString());
                }
                conn.connect();
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // params[1] must be present and non-null, since a NullPointerException here is not
                // caught; it is sent as UTF-8 bytes, and no Content-Type header is set here.
                dos.write(params[1].getBytes("utf-8"));
                dos.flush();
                // Closing the output stream completes the body before getResponseCode() waits for
                // the reply.
                dos.close();
                // 获得返回的响应码
                int res = conn.getResponseCode();

                // Both 200 and 201 count as success, so a server that answers 201 Created for a
                // new record is handled like 200.
                if (res == HttpURLConnection.HTTP_OK || res == HttpURLConnection.HTTP_CREATED) {
                    InputStream in = conn.getInputStream();
                    String data = com.cyvelix.utils.Utils.getInputStream(in);
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (!jsonObject.containsKey("error")) {
                        status = new MessageStatus();
                        status.setErrorStatus(0);
                        // The body is parsed a second time, so the stored object is a separate
                        // instance from jsonObject.
                        status.setJsonObject(JSONObject.parseObject(data));
                        status.setMessage("成功");
                    } else {
                        status = new MessageStatus();
                        status.setErrorStatus(1);
                        status.setMessage(jsonObject.getString("message"));
                        status.setJsonObject(jsonObject);
                    }
                    if (in != null) {
                        in.close();
                    }
                } else {
                    status = new MessageStatus();
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }
            } catch (IOException e) {
                // MalformedURLException is an IOException, so a bad URL lands here with error 1
                // instead of leaving status null.
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } catch (JSONException e) {
                // A body fastjson cannot parse ends the same way as an I/O failure.
                e.printStackTrace();
                status = new MessageStatus();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } finally {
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
        if (result != null && linstener != null) {
            linstener.onLoadData(result);
        }
    }
}
