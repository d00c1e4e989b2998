/*
 * Follows the same flow as ResponseCallback, except that a "200" status calls onSuccess even when
 * the data is null, so subclasses must handle a null argument. Other statuses go to onFail, a null
 * entity goes to onRequestFail, and onRequestFinish always runs.
 */
package com.meldenor.app2.http.utils;

import com.google.gson.Gson;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.yjk.utils.LogUtil;

import java.lang.reflect.Type;

public abstract class ResponseCallback163<T> implements ResponseCallbackInterface {

    protected Type typeToken;
    private static final String TAG = "ResponseCallback";

    public ResponseCallback163(Type typeToken) {
        this.typeToken = typeToken;
    }

    public void getData(MHttpEntity httpEntity) {
        boolean inSuccess = false;
        try {
            if (null != httpEntity) {

                String json = new String(httpEntity.getData(), "utf-8");
                LogUtil.i("json", json);

                // typeToken must be the full JsonBean<T> type.
                JsonBean<T> jsonBean = new Gson().fromJson(json, typeToken);

                if ("200".equals(jsonBean.getStatus())) {
                        //请求成功，则解析数据
                        inSuccess = true;
                        onSuccess(jsonBean.getData());
                } else {
                    //返回错误码和错误消息
                    LogUtil.i(TAG, "error   " + jsonBean.getStatus() + "   msg  " + jsonBean.getMsg());
                    onFail(jsonBean.getStatus(), jsonBean.getMsg());
                }
            } else {
                // 请求失败
                LogUtil.i(TAG, "error   data  is  null");
                onRequestFail();
            }
        } catch (Exception e) {
            // 数据解析异常
            e.printStackTrace();
            LogUtil.i(TAG, "error   ");
            if (!inSuccess) {
                // Skipped once onSuccess has begun, so a throwing override is only printed and not
                // reported as a failure; a parse error or a null jsonBean gives code 500.
                onFail("500", "服务器错误");
            }
        } finally {
            onRequestFinish();
        }
    }
    ;

    public void onRequestFinish() {

    }

    // callback
    public abstract void onSuccess(T data);

    public abstract void onFail(String code, String errorMessage);

    public abstract void onRequestFail();
}
