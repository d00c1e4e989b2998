/*
 * Downloads an image from the URL in the first execute argument, decodes it to a Bitmap and
 * enlarges it by 8/5 before handing it to a DataLoadListener on the main thread. doInBackground
 * starts from a non-null MessageStatus and fills it in. It sets status 0 with the scaled bitmap,
 * or status 1 with NetCloud error text when there is no network, the reply is not 200, the bytes
 * do not decode, or the connection fails. No credential or method is set, so the request is a
 * plain GET.
 */
package com.cyvelix.internet;

import android.os.AsyncTask;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.MessageStatus;
import com.cyvelix.utils.FileUtiles;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownExpressionAsyncTask extends AsyncTask<String, Integer, MessageStatus> {
    /**
     * May be null; results are then dropped.
     */
    private DataLoadListener linstener;
    private Context mContext;

    public DownExpressionAsyncTask(Context context, DataLoadListener l) {
        this.linstener = l;
        this.mContext = context;
    }

    @Override
    protected MessageStatus doInBackground(String... params) {
        // Created up front, so each handled branch, including the catches, fills in and returns
        // this same non-null object.
        MessageStatus status = new MessageStatus();
        if (!KF5Application.getInstance().isNetworkUable()){
            status.setErrorStatus(1);
            status.setMessage(NetCloud.INSTANCE.getError(0, mContext));
        } else {
            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // Only a 200 reply is read; the connection uses GET by default.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    // decodeStream returns null for bytes that are not a decodable image, which is
                    // reported as error 1.
                    if (bitmap != null) {
                        status.setErrorStatus(0);
                        // Width and height are multiplied by 8 and then divided by 5 in integer
                        // arithmetic, e.g. 50x33 becomes 80x52 (264 / 5 truncates to 52).
                        status.setBitmap(FileUtiles.createBitmapBySize(bitmap,bitmap.getWidth( ) *8/5,bitmap.getHeight()*8/5));
                    } else {
                        status.setErrorStatus(1);
                        status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                    }
                    if (is != null) {
                        is.close();
                    }
                }else{
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }

            } catch (MalformedURLException e) {
                // A malformed URL is reported like any I/O failure, so the listener still gets
                // error 1.
                e.printStackTrace();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } catch (IOException e) {
                e.printStackTrace();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } finally {
                // Disconnect runs whether decoding succeeded or an exception was caught.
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
        if (linstener!= null && result!=null) {
            linstener.onLoadData(result);
        }
    }
}
