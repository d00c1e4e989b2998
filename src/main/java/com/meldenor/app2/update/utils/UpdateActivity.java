/*
 * Shows an update prompt for the NewVersionInfo passed in the intent extra "info". When the user
 * accepts, it downloads the new APK into an apkdownload folder on external storage while a
 * progress dialog shows the percentage. A force_update of 0 gets a dialog with a cancel button
 * that closes the activity, and any other value gets one that can't be dismissed. A missing path
 * or URL, or a failed download, closes the activity and exits the app; a finished download is
 * handed to CommonUtils.installApk.
 */
package com.meldenor.app2.update.utils;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.meldenor.app2.MyApplication;
import com.meldenor.app2.R;
import com.cyvelix.utils.HttpUtil;
import com.meldenor.app2.activity.base.BaseActivity;
import com.meldenor.app2.json.bean.NewVersionInfo;
import com.meldenor.app2.widget.dialog.IOSAlertDialog;
import com.meldenor.app2.yjk.utils.LogUtil;
import com.meldenor.app2.yjk.utils.ToastUtils;

import java.io.File;

import org.apache.http.Header;

/**
 * 选择版本弹出框
 */
public class UpdateActivity extends BaseActivity {

    /**
     * File name inside the download folder; onDownLoad writes to it and onSuccess installs from
     * getLocalpath() plus this name.
     */
    private static final String APK_NAME = "test.apk";

    private Dialog mDownloadDialog;

    private DonutProgress mProgress;

    /**
     * Last percentage computed in onProgress.
     */
    private int progress = 0;
    private NewVersionInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a NewVersionInfo under "info"; the download callbacks
        // read it again.
        info = (NewVersionInfo) getIntent().getSerializableExtra("info");

        if (info.getForce_update() == 0) {
            showUpdateDialog(info.getRemark());
        }else {
            showForceUpdateDialog(info.getRemark());
        }

    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    private void showUpdateDialog(String msg) {
        IOSAlertDialog alertDialog = new IOSAlertDialog(this);
        alertDialog.setShowMsg(false);
        alertDialog.setPrompt_content_value(msg);
        // Cancel only finishes the activity; the upgrade button shares positiveListener with the
        // forced dialog.
        alertDialog.builder().setTitle("检查更新").setMsg("").setPositiveButton("立即升级", positiveListener).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }
    private void showForceUpdateDialog(String msg) {
        IOSAlertDialog alertDialog = new IOSAlertDialog(this);
        alertDialog.setShowMsg(false);
        alertDialog.setPrompt_content_value(msg);
        // There is no negative button and setCancelable(false) is set, so upgrading is the only
        // way out.
        alertDialog.builder().setTitle("提示").setMsg("").setPositiveButton("立即升级", positiveListener).setCancelable(false).show();
    }

    /**
     * Held in a field so both prompt dialogs can reuse it; it builds the progress dialog, then
     * starts the download.
     */
    private View.OnClickListener positiveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //初始化弹出框
            View view = LayoutInflater.from(UpdateActivity.this).inflate(R.layout.dialog_update_layout, null);
            mProgress = (DonutProgress) view.findViewById(R.id.progress);
            mDownloadDialog = new Dialog(UpdateActivity.this, R.style.dialog);
            mDownloadDialog.setContentView(view);
            mDownloadDialog.setCanceledOnTouchOutside(true);
            mDownloadDialog.setCancelable(true);
            // 设置dialog显示位置
            Window w = mDownloadDialog.getWindow();
            w.setGravity(Gravity.CENTER);
            // An empty BitmapDrawable draws nothing, so no window frame shows behind the layout.
            w.setBackgroundDrawable(new BitmapDrawable());
            // This comes after setCancelable(true) above, so false is the setting in effect and
            // only the download callbacks dismiss the dialog.
            mDownloadDialog.setCancelable(false);
            mDownloadDialog.show();
            onDownLoad();
        }
    };

    /**
     * 下载apk文件
     */
    public void onDownLoad() {
        String url = getLocalpath();
        // getLocalpath is null when no SD card is available; that, or a null or empty URL, ends
        // the app at once without downloading.
        if (null == url || info.getVersion_url() == null || info.getVersion_url().equals("")) {
            //下载失败
            mDownloadDialog.dismiss();
            ToastUtils.showMessage("下载失败了", UpdateActivity.this);
            MyApplication.exitSystem();
            return;
        }
        LogUtil.i("下载地址",info.getVersion_url());
        File dir = new File(getLocalpath());
        if (!dir.exists()) {
            // mkdir creates only the last folder; the external storage root it sits in must
            // already exist.
            dir.mkdir();
        }
        File file = new File(dir, APK_NAME);
        HttpUtil.get(info.getVersion_url(), new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Computed in double so integer division can't truncate the ratio to 0: 512000 of
                // 2048000 bytes gives 0.25 * 100 = 25.
                progress = (int) (bytesWritten * 1.0 / totalSize * 100);
                mProgress.setProgress(progress);
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                mDownloadDialog.dismiss();
                // The activity finishes before installation; with force_update 1,
                // MyApplication.exitSystem is also called before installApk.
                finish();
                //是否强制更新
                if (info.getForce_update() == 1) {
                    MyApplication.exitSystem();
                }
                // getLocalpath ends with a slash, so this path matches the file written above.
                CommonUtils.installApk(UpdateActivity.this,getLocalpath() + APK_NAME);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                mDownloadDialog.dismiss();
                finish();
                ToastUtils.showMessage("下载失败了", UpdateActivity.this);
                MyApplication.exitSystem();
            }
        });
    }

    private String getLocalpath() {
        String apkPath = null;
        if (CommonUtils.sdCardIsAvailable()) {
            apkPath = Environment.getExternalStorageDirectory().getPath() + "/apkdownload/";
        }
        return apkPath;
    }
}
