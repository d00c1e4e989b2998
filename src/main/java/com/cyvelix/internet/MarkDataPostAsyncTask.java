/*
 * Posts a string body to a URL on a background thread and hands the resulting MessageStatus to a
 * DataLoadListener on the UI thread. execute must receive the URL first and the body second, as
 * NetCloud.sendMarkPostRequest passes them. Before connecting it checks KF5Application's network
 * flag, and it sends the cookie string kept by KF5Application when one is stored. Each failure it
 * catches (no network, a non-200 reply, an I/O error or a JSON error) becomes a MessageStatus with
 * error status 1 and a localized message from NetCloud.getError.
 */
package com.cyvelix.internet;

import android.os.AsyncTask;
import android.content.Context;

import com.alibaba.fastjson.JSONException;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.ItemType;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.model.service.ParseCloud;
import com.cyvelix.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MarkDataPostAsyncTask extends AsyncTask<String, Integer, MessageStatus> {
    /**
     * May be null; onPostExecute then drops the result without calling anything.
     */
    private DataLoadListener linstener;
    /**
     * Read on the background thread only to resolve error strings through NetCloud.getError, so it
     * must be non-null whenever an error path runs.
     */
    private Context mContext;

    public MarkDataPostAsyncTask(Context context, DataLoadListener linstener) {
        this.linstener = linstener;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected MessageStatus doInBackground(String... arg) {
        MessageStatus messageStatus;
        // Returns the flag-0 message (the net_enable string) without opening any connection.
        if (!KF5Application.getInstance().isNetworkUable()) {
            messageStatus = new MessageStatus();
            messageStatus.setErrorStatus(1);
            messageStatus.setMessage(NetCloud.INSTANCE.getError(0, mContext));
            return messageStatus;
        } else {
            // Starts as null so the finally block can tell whether a connection was ever opened.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(arg[0]);
                String pagers = arg[1];
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // The Cookie header is added only when the stored string is non-null and
                // non-empty, and it must be set before connect(), because request properties
                // cannot change once connected.
                if (KF5Application.getInstance().getCookieStore() != null && KF5Application.getInstance().getCookieStore().length() > 0) {
                    conn.setRequestProperty("Cookie", KF5Application.getInstance().getCookieStore());
                }
                conn.connect();
                // The body is written and closed before getResponseCode, which completes the
                // request and reads the status line.
                DataOutputStream write = new DataOutputStream(conn.getOutputStream());
                write.write(pagers.getBytes("utf-8"));
                write.flush();
                write.close();
                // Only status 200 is parsed. Any other code, even another 2xx such as 201, gets
                // the flag-1 server message.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    String result = Utils.getInputStream(inputStream);
                    messageStatus = ParseCloud.INSTANCE.getJsonObject(ItemType.MESSAGESTATUS, result);
                    if(inputStream!=null){
                        inputStream.close();
                    }
                } else {
                    messageStatus = new MessageStatus();
                    messageStatus.setErrorStatus(1);
                    messageStatus.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }
            } catch (IOException e) {
                e.printStackTrace();
                messageStatus = new MessageStatus();
                messageStatus.setErrorStatus(1);
                messageStatus.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } catch (JSONException e) {
                e.printStackTrace();
                messageStatus = new MessageStatus();
                messageStatus.setErrorStatus(1);
                messageStatus.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            }finally {
                // Runs on every path after the connection was opened, including both catch paths.
                if(conn !=null){
                    conn.disconnect();
                }
            }
                return messageStatus;
            }
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        if (result != null&&linstener!=null) {
            linstener.onLoadData(result);
        }
    }

}
