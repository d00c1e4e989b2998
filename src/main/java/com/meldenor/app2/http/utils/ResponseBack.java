/*
 * Handles login replies. When the HTTP status is "200", the body is parsed into a LoginBean with
 * the given type, its expiry is recorded and onSuccess is called; a null parse result goes to
 * onFail with an account or password message. Any other status is parsed as a JsonBean whose
 * status and message go to onFail. A null entity or an exception goes to onRequestFail, and
 * onRequestFinish always runs last.
 */
package com.meldenor.app2.http.utils;

import com.google.gson.Gson;
import com.meldenor.app2.json.bean.base.JsonBean;
import com.meldenor.app2.json.bean.base.LoginBean;
import com.meldenor.app2.yjk.utils.LogUtil;

import java.lang.reflect.Type;

public abstract class ResponseBack<T> extends ResponseCallback<T> {

    private static final String LOG_TAG = "ResponseBack";

    public ResponseBack(Type type) {
        super(type);
    }

    @Override
    public void getData(MHttpEntity httpEntity) {
        try {
            if (null != httpEntity) {

                String data = new String(httpEntity.getData(), "utf-8");

                LogUtil.i(LOG_TAG, "requestCode  " + httpEntity.getStatus() + "   data " + data);
                // The status is concatenated into a string before the comparison, so a status of
                // 200 matches "200".
                if("200".equals(httpEntity.getStatus()+"")) {
                    //请求成功
                    LoginBean gsonResult = new Gson().fromJson(data, typeToken);

                    if (gsonResult != null) {
                        //成功，解析数据
                        LogUtil.i("wasd", (gsonResult instanceof LoginBean) + "===>" + gsonResult);
                            if (gsonResult instanceof LoginBean) {
                                LoginBean.failureToeken(gsonResult);;
                            }
                            onSuccess(gsonResult);
                    } else {
                        //登录失败
                        onFail(httpEntity.getStatus()+"", "账号或密码错误");
                    }
                }else {
                    JsonBean<T> jsonBean = new Gson().fromJson(data, JsonBean.class);
                    onFail(jsonBean.getStatus(),jsonBean.getMsg());
                }

            } else {
                // 与服务器索取数据异常
                onRequestFail();
            }
        } catch (Exception e) {
            // 出现未知错误
            e.printStackTrace();
            // Also reached when an onSuccess or onFail override throws, since those calls sit
            // inside the try.
            onRequestFail();
        } finally {
            onRequestFinish();
        }
    }

    ;

    public void onRequestFinish() {

    }

    abstract public void onSuccess(LoginBean user);

    abstract public void onFail(String code, String errorMessage);

    abstract public void onRequestFail();
}
