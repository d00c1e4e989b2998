/*
 * Uploads one image file or a list of image files on a shared pool of five threads and reports the
 * outcome through IFileUploadCallBack. doUpload checks the inputs and starts a static nested
 * AsyncTask whose only parameter is this object. The background step posts the files with the
 * access token, deletes the local copies and parses the reply into resultData. Progress
 * percentages are stored in uploadProgress and forwarded on the main thread, and onPostExecute
 * picks onSuccess or onFailed from the parsed status.
 */
package com.meldenor.app2.http.utils;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meldenor.app2.json.bean.UploadImgBean;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncUploadFileTask {

	/**
	 * Every upload shares this pool, so at most five uploads run at once on API 11 and above, and
	 * later ones wait in its queue.
	 */
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(5);
	private File file;
	private IFileUploadCallBack mCallback;
	/**
	 * Holds the last percentage from the progress listener; it is written on the worker thread and
	 * read in onProgressUpdate.
	 */
	private int uploadProgress;
	/**
	 * Stays null when the reply is empty or an exception is thrown, and onPostExecute then treats
	 * the upload as failed.
	 */
	private JsonBean<UploadImgBean> resultData;
	private String access_token;
	private ArrayList<File> fileList;

	public AsyncUploadFileTask(File file, String access_token, IFileUploadCallBack mCallback) {
		this.file = file;
		this.access_token = access_token;
		this.mCallback = mCallback;
	}
	public AsyncUploadFileTask(ArrayList<File> fileList, String access_token, IFileUploadCallBack mCallback) {
		this.fileList = fileList; //上传多个文件
		this.access_token = access_token;
		this.mCallback = mCallback;
	}

	public interface IFileUploadCallBack {
		void onProgressUpdate(int uploadProgress);

		void onSuccess(JsonBean<UploadImgBean> resultData);

		void onFailed(JsonBean<UploadImgBean> resultData);
	}

	private static final class UploadFileTask extends
			AsyncTask<AsyncUploadFileTask, AsyncUploadFileTask, AsyncUploadFileTask> {

		@Override
		protected AsyncUploadFileTask doInBackground(final AsyncUploadFileTask... params) {
			// The task object carries all inputs and outputs, so this same instance is returned
			// and handed to onPostExecute.
			final AsyncUploadFileTask asyncUploadFileTask = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", asyncUploadFileTask.access_token);
			// A single file takes precedence, and the list is used only when no single file was
			// set.
			if(asyncUploadFileTask.file != null){
				uploadFile(map, asyncUploadFileTask); //上传单个文件
			} else if(asyncUploadFileTask.fileList != null && !asyncUploadFileTask.fileList.isEmpty()){
				uploadFiles(map, asyncUploadFileTask); //上传多个文件
			}
			return asyncUploadFileTask;
		}

		private void uploadFile(Map<String, String> map, final AsyncUploadFileTask asyncUploadFileTask) {
			try {
				final String uploadFileResult = HttpUtils.uploadFileWithProgress("http://app.health-service.example/api/image/upload", "image", map,
						asyncUploadFileTask.file, new ProgressOutHttpEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// num is the 0 to 100 percentage computed by CountingOutputStream.
								asyncUploadFileTask.uploadProgress = (int) num;
								publishProgress(asyncUploadFileTask);
							}
						});
				LogUtil.d("uploadFileResult==",""+uploadFileResult);
				// The local file is deleted once the request returns, whether or not the upload
				// succeeded; if the request throws, the delete is skipped.
				asyncUploadFileTask.file.delete();
				if(!TextUtils.isEmpty(uploadFileResult)){
					Gson gson = new Gson();
					asyncUploadFileTask.resultData = gson.fromJson(uploadFileResult, UploadImgBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void uploadFiles(Map<String, String> map, final AsyncUploadFileTask asyncUploadFileTask) {
			try {
				int size = asyncUploadFileTask.fileList.size();
				ArrayList<String> fileKeys = new ArrayList<String>(size);
				// Keys are numbered from 1, so three files are sent as image1, image2 and image3
				// in list order.
				for(int i = 1; i <= size; i++){
					fileKeys.add("image" + i);
				}
				final String uploadFileResult = HttpUtils.uploadFiles("http://app.health-service.example/api/image/upload", fileKeys, map,
						asyncUploadFileTask.fileList, new ProgressOutHttpEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								asyncUploadFileTask.uploadProgress = (int) num;
								publishProgress(asyncUploadFileTask);
							}
						});
				LogUtil.d("uploadFileResult==",""+uploadFileResult);
				for(int i = 0; i < size; i++){
					File file = asyncUploadFileTask.fileList.get(i);
					file.delete();
				}
				if(!TextUtils.isEmpty(uploadFileResult)){
					Gson gson = new Gson();
					asyncUploadFileTask.resultData = gson.fromJson(uploadFileResult, UploadImgBean.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(AsyncUploadFileTask result) {
			super.onPostExecute(result);
			IFileUploadCallBack callBack = result.mCallback;
			try {
				if (callBack != null) {
					// Only a status of exactly "200" counts as success; a null resultData is
					// passed to onFailed as null.
					if (result.resultData != null && "200".equals(result.resultData.getStatus())) {
						result.mCallback.onSuccess(result.resultData);
					} else {
						result.mCallback.onFailed(result.resultData);
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected void onProgressUpdate(AsyncUploadFileTask... values) {
			super.onProgressUpdate(values);
			AsyncUploadFileTask task = values[0];
			if (task.mCallback != null) {
				try {
					task.mCallback.onProgressUpdate(task.uploadProgress);
				} catch (Exception e) {
				}
			}
		}
	}

	public void doUpload() {
		// Nothing starts, and no callback fires, when the token is null, or when there is neither
		// an existing single file nor a non-empty list.
		if (access_token != null && ((file != null && file.exists()) || (fileList != null && !fileList.isEmpty()))) {
			UploadFileTask task = new UploadFileTask();
			// Below API 11, execute is used instead of the shared pool.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(LIMITED_TASK_EXECUTOR, this);
			} else {
				task.execute(this);
			}
		}
	}
}
