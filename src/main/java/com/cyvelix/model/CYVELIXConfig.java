/*
 * Entry points of the SDK: init logs in over HTTP, and the launcher methods open help-center and
 * feedback screens only after that login has succeeded. Both init overloads first reset the shared
 * login state on the KF5Application singleton. They then post the credentials, and on a reply
 * carrying a user they store the user, a Base64 token string and the success flag before calling
 * back. The launchers read that flag, so a successful init must complete first; otherwise they
 * show the stored failure text in a dialog. All of this state lives on the application singleton,
 * so a later init replaces the earlier login.
 */
package com.cyvelix.model;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.cyvelix.api.CallBack;
import com.cyvelix.api.DataLoadListener;
import com.cyvelix.app.KF5Application;
import com.cyvelix.internet.HttpParamsUtils;
import com.cyvelix.internet.NetCloud;
import com.cyvelix.internet.SDKInterface;
import com.cyvelix.modelservice.EntityBuilder;
import com.cyvelix.view.MessageBox;
import com.loopj.android.http.Base64;

import java.util.TreeMap;

/**
 * 类描述：SDK接口调用工具类
 * <p/>
 * CYVELIXConfig.INSTANCE.方法名
 */
public enum CYVELIXConfig {
    /**
     * The single enum constant is the only instance, and callers reach every method through it.
     */
    INSTANCE;

    /**
     * 该接口获取邮箱和密码，第一句必须调用此初始化方法！
     * <p/>
     * 调用其他 sdk方法的前提是，此方法执行成功，见callback接口
     *
     * @param context
     * @param hostName
     * @param email
     * @param password
     * @param appid
     */
    public void init(final Context context, String hostName, String email, String
            password, final String appid, final CallBack callBack) {
        // The given credentials and host are stored as the current person right away, before the
        // server has confirmed them.
        final UserInfo userInfo = new UserInfo();
        userInfo.setApp_id(appid);
        userInfo.setEmail(email);
        userInfo.setPassword(password);
        userInfo.setHelpAddress(hostName);
        KF5Application.getInstance().setPerson(userInfo);
        KF5Application.getInstance().setHelpAddress(hostName);
        // Clearing the base string and the success flag before sending means every launcher shows
        // the failure dialog until a successful reply arrives, and a failed reply leaves no
        // earlier login usable.
        KF5Application.getInstance().setBaseString("");
        KF5Application.getInstance().setSuccess(false);

        // A TreeMap keeps the parameters sorted by key, so they reach HttpParamsUtils in the order
        // appid, email, password.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("email", userInfo.getEmail());
        params.put("password", userInfo.getPassword());
        params.put("appid", userInfo.getApp_id());

        // The request runs asynchronously: init returns at once and the outcome comes only through
        // callBack, so callers must wait for onSuccess before launching any screen.
        NetCloud.INSTANCE.sendPostRequest(context, SDKInterface.getUser(),
                HttpParamsUtils.getMapParms(params), new DataLoadListener() {


                    @Override
                    public void onLoadData(MessageStatus status) {
                        // Only an error status of exactly 0 counts as success; any other value
                        // takes the failure branch with the server's message.
                        if (status.getErrorStatus() == 0) {
                            JSONObject data_json = status.getJsonObject();
                            JSONObject user_json = data_json.getJSONObject("user");
                            // Without a "user" object nothing is stored and the login is
                            // reported as failed.
                            if (user_json != null) {
                                User user = EntityBuilder.buildUser(user_json);
                                String token = user.getJwtToken();

                                // The token string is the app id, the literal "/jwttoken:" and the
                                // JWT. For example, appid "a1" and token "xyz" give
                                // "a1/jwttoken:xyz", and a null appid becomes the text "null"
                                // through String.valueOf.
                                String baseString = String.valueOf(appid)
                                        + "/jwttoken:" + token;
                                // NO_WRAP keeps the Base64 output on a single line with no
                                // trailing newline; getBytes uses the platform default charset.
                                String base64 = Base64.encodeToString(baseString.getBytes(),
                                        Base64.NO_WRAP);
                                KF5Application.getInstance().setBaseString(base64);
                                KF5Application.getInstance().setUser(user);
                                // The success flag is set only after the base string and user are
                                // stored, so once isSuccess reads true both are already in place.
                                KF5Application.getInstance().setSuccess(true);
                                callBack.onSuccess("登录成功");
                            } else {
                                // status.getMessage() reads "成功" here, so the server error is reported
                                String failure = NetCloud.INSTANCE.getError(1, context);
                                // Success is not reset here because init already set it false
                                // before sending; only the failure text is recorded for the
                                // launcher dialogs.
                                KF5Application.getInstance().setFailureInfo(failure);
                                callBack.onFailure(failure);
                            }
                        } else {
                            // Success is cleared again and the server's message stored, so later
                            // launcher calls show that message in their dialog.
                            KF5Application.getInstance().setSuccess(false);
                            KF5Application.getInstance().setFailureInfo(status.getMessage());
                            callBack.onFailure(status.getMessage());
                        }
                    }
                });
    }

    /**
     * 无密码方式登录，控制方面和上面一样
     *
     * @param context
     * @param hostName
     * @param email
     * @param appid
     * @param callBack
     */
    public void init(final Context context, String hostName, String email, final String
            appid, final CallBack callBack) {
        // Same flow as the password overload, except that no password is stored or sent and the
        // request goes to the URL from SDKInterface.getUserWithOutPW.
        final UserInfo userInfo = new UserInfo();
        userInfo.setApp_id(appid);
        userInfo.setEmail(email);
        userInfo.setHelpAddress(hostName);
        KF5Application.getInstance().setPerson(userInfo);
        KF5Application.getInstance().setHelpAddress(hostName);
        KF5Application.getInstance().setBaseString("");
        KF5Application.getInstance().setSuccess(false);

        TreeMap<String, String> params = new TreeMap<>();
        params.put("email", userInfo.getEmail());
        params.put("appid", userInfo.getApp_id());

        NetCloud.INSTANCE.sendPostRequest(context, SDKInterface.getUserWithOutPW(),
                HttpParamsUtils.getMapParms(params), new DataLoadListener() {


                    @Override
                    public void onLoadData(MessageStatus status) {
                        if (status.getErrorStatus() == 0) {
                            JSONObject data_json = status.getJsonObject();
                            JSONObject user_json = data_json.getJSONObject("user");
                            // Without a "user" object the login is reported as failed.
                            if (user_json != null) {
                                User user = EntityBuilder.buildUser(user_json);
                                String token = user.getJwtToken();
                                String baseString = String.valueOf(appid)
                                        + "/jwttoken:" + token;
                                String base64 = Base64.encodeToString(baseString.getBytes(),
                                        Base64.NO_WRAP);
                                KF5Application.getInstance().setBaseString(base64);
                                KF5Application.getInstance().setUser(user);
                                KF5Application.getInstance().setSuccess(true);
                                callBack.onSuccess("登录成功");
                            } else {
                                // status.getMessage() reads "成功" here, so the server error is reported
                                String failure = NetCloud.INSTANCE.getError(1, context);
                                KF5Application.getInstance().setFailureInfo(failure);
                                callBack.onFailure(failure);
                            }
                        } else {
                            KF5Application.getInstance().setSuccess(false);
                            KF5Application.getInstance().setFailureInfo(status.getMessage());
                            callBack.onFailure(status.getMessage());
                        }
                    }
                });
    }

    /**
     * 打开帮助中心界面
     *
     * @param context
     * @param type    0和1为打开帮助中心，2为打开帮助的分类模块界面，3为打开帮助的子分类界面
     */
    public void startHelpCenterActivity(Context context, int type) {
        // Types 0 and 1 both open HelpCenterActivity; any value other than 0 to 3 leaves the
        // intent without a target class.
        Intent intent = new Intent();
        switch (type) {
            case 0:
                intent.setClass(context, HelpCenterActivity.class);
                break;
            case 1:
                intent.setClass(context, HelpCenterActivity.class);
                break;
            case 2:
                //返回帮助中心的分类模块
                intent.setClass(context, HelpCenterTypeActivity.class);
                break;
            case 3:
                //返回帮助中心的分类下的子分类
                intent.setClass(context, HelpCenterTypeChildActivity.class);
                break;
            default:
                break;
        }
        // The screen opens only after a successful init. Before that, or after a failed one, a
        // dialog shows the stored failure text with a single confirm button.
        if (KF5Application.getInstance().isSuccess()) {
            context.startActivity(intent);
        } else {
            new MessageBox(context).setTitle("温馨提示")
                    .setMessage(KF5Application.getInstance().getFailureInfo())
                    .setButton1("确定", null)
                    .show();
        }
    }

    /**
     * 去向提交意见页面
     */
    public void startFeedBackActivity(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        // Gated on the same success flag as startHelpCenterActivity.
        if (KF5Application.getInstance().isSuccess()) {
            context.startActivity(intent);
        } else {
            new MessageBox(context).setTitle("温馨提示")
                    .setMessage(KF5Application.getInstance().getFailureInfo())
                    .setButton1("确定", null)
                    .show();
        }
    }

    /**
     * 打开用户所有意见列表页面
     *
     * @param context
     */
    public void startFeedBackListActivity(Context context) {
        Intent intent = new Intent(context, LookFeedBackActivity.class);
        // Same login gate as the other launchers.
        if (KF5Application.getInstance().isSuccess()) {
            context.startActivity(intent);
        } else {
            new MessageBox(context).setTitle("温馨提示")
                    .setMessage(KF5Application.getInstance().getFailureInfo())
                    .setButton1("确定", null)
                    .show();
        }
    }

    /**
     * 设置打印日志的开关
     *
     * @param printLog
     */
    public void setPrintLog(boolean printLog) {
        KF5Application.getInstance().setPrintLog(printLog);
    }
}
