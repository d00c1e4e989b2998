/*
 * Checks for a newer app version. checkUpdate sends the platform and the installed version name,
 * runs the blocking request on the shared thread pool, and posts the finished entity back to the
 * main thread, where the callback parses it. A newer version opens UpdateActivity with the info.
 * showResult decides whether a progress dialog and the up-to-date or failure messages appear, so a
 * silent check shows nothing unless an update exists.
 */
package com.meldenor.app2.update.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.meldenor.app2.http.utils.HttpUtils;
import com.meldenor.app2.http.utils.MHttpEntity;
import com.meldenor.app2.http.utils.NetworkTask;
import com.meldenor.app2.http.utils.ResponseCallback;
import com.meldenor.app2.json.bean.NewVersionInfo;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.util.HashMap;

/**
 * 检查新版本：向服务器要最新版本信息，比当前版本新就打开 UpdateActivity 提示升级。
 * 用户主动检查（showResult 为 true）时显示进度框，并在已是最新或检查失败时提示。
 * 不经过 HttpRequest：那里刷新 token 前会发 "com.android.update" 广播，而这个广播又会触发检查更新。
 */
public class UpdateManager {

    private static final String URL_CHECK_VERSION = "http://app.clinicapp.example/api/version/check";

    private final Context context;
    private final boolean showResult;

    public UpdateManager(Context context, boolean showResult) {
        this.context = context;
        this.showResult = showResult;
    }

    public void checkUpdate() {
        // Read once and captured, so the name sent to the server is the same one compared with the
        // reply.
        final String current = CommonUtils.getVersionName(context);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "android");
        params.put("version", current);
        if (showResult) {
            ToastUtils.startProgressDialog(context, "正在检查更新，请稍候...");
        }
        // The TypeToken gives the callback the full JsonBean<NewVersionInfo> type, so the reply's
        // data is parsed into NewVersionInfo before onSuccess runs.
        final ResponseCallback<NewVersionInfo> callback = new ResponseCallback<NewVersionInfo>(
                new TypeToken<JsonBean<NewVersionInfo>>() {
                }.getType()) {
            @Override
            public void onSuccess(NewVersionInfo info) {
                // Only a server version that compares strictly greater opens the update screen; an
                // equal or older one goes to the up-to-date branch.
                if (new VersionStringComparator().compare(info.getVersion(), current) > 0) {
                    Intent intent = new Intent(context, UpdateActivity.class);
                    intent.putExtra("info", info);
                    // NEW_TASK lets the activity start even when the stored context is not an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (showResult) {
                    ToastUtils.showMessage("当前已是最新版本", context);
                }
            }

            @Override
            public void onFail(String code, String errorMessage) {
                if (showResult) {
                    // A null server message falls back to a generic failure text.
                    ToastUtils.showMessage(errorMessage == null ? "检查更新失败" : errorMessage, context);
                }
            }

            @Override
            public void onRequestFail() {
                if (showResult) {
                    ToastUtils.showMessage("检查更新失败，请稍后再试", context);
                }
            }

            @Override
            public void onRequestFinish() {
                if (showResult) {
                    // Closes only the dialog that checkUpdate opened when showResult was set.
                    ToastUtils.stopProgressDialog();
                }
            }
        };
        // Built on the main looper, so the callback, which starts activities and shows toasts,
        // runs on the UI thread whichever thread called checkUpdate.
        final Handler handler = new Handler(Looper.getMainLooper());
        NetworkTask.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The network call blocks, so it runs on the pool thread; only the finished entity
                // is passed back to the main thread.
                final MHttpEntity entity = HttpUtils.getRequestData(2, params, URL_CHECK_VERSION);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getData(entity);
                    }
                });
            }
        });
    }
}
