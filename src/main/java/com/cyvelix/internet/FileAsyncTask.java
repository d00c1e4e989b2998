/*
 * Downloads the resource at the URL in the first execute argument and saves it under the
 * GlobalVariable.SAVE folder, at the relative path given in the second argument. A MessageStatus
 * is then reported to a DataLoadListener on the main thread. Before writing, isInsideSaveFolder
 * compares canonical paths, so a name such as "../x" cannot place the file outside that folder.
 * Success sets status 0 with no message or payload. No network, a non-200 reply, a rejected path
 * or an I/O failure sets status 1 with NetCloud error text.
 */
package com.cyvelix.internet;

import android.os.AsyncTask;
import android.content.Context;

import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.model.GlobalVariable;
import com.cyvelix.model.MessageStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileAsyncTask extends AsyncTask<String, Integer, MessageStatus> {

    /**
     * May be null; results are then dropped.
     */
    private DataLoadListener linstener;
    private Context mContext;

    public FileAsyncTask(Context context, DataLoadListener l) {
        this.linstener = l;
        this.mContext = context;
    }

    @Override
    protected MessageStatus doInBackground(String... params) {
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
                // Only a 200 reply is saved; otherwise nothing is created on disk.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    File file = new File(GlobalVariable.SAVE + params[1]);
                    // A rejected path closes the stream and returns early; the outer finally still
                    // disconnects.
                    if (!isInsideSaveFolder(file)) {
                        is.close();
                        status.setErrorStatus(1);
                        status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                        return status;
                    }
                    // Missing parent folders are created first. An existing file is kept here and
                    // then truncated by FileOutputStream, so its old content is replaced.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(file);
                        // Copies in 1024-byte chunks until read returns -1 at end of stream,
                        // writing only the temp bytes each read filled.
                        byte[] buf = new byte[1024];
                        int temp;
                        while ((temp = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, temp);
                        }
                        fileOutputStream.flush();
                    } finally {
                        // The nested finally closes the input stream even if closing the file
                        // stream throws.
                        try {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                        } finally {
                            if (is != null) {
                                is.close();
                            }
                        }
                    }
                    status.setErrorStatus(0);
                }else{
                    status.setErrorStatus(1);
                    status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                status.setErrorStatus(1);
                status.setMessage(NetCloud.INSTANCE.getError(1, mContext));
            } catch (IOException e) {
                // Also covers getCanonicalPath failures from isInsideSaveFolder and errors
                // creating or writing the file.
                e.printStackTrace();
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

    /**
     * Returns true only when the file's canonical path starts with the save folder's canonical
     * path plus a separator. Canonicalizing resolves ".." and links, and the trailing separator
     * keeps out a sibling folder that merely shares the prefix. For example, with base "/d/save/",
     * "/d/save/a.png" passes while "/d/saved/a.png" and "/d/save/../a.png" fail.
     */
    private static boolean isInsideSaveFolder(File file) throws IOException {
        String base = new File(GlobalVariable.SAVE + ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPostExecute(MessageStatus result) {
        super.onPostExecute(result);
        if (linstener!= null && result!=null) {
            linstener.onLoadData(result);
        }
    }
}
