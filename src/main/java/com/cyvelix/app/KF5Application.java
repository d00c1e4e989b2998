/*
 * Holds process-wide SDK state in one Application instance that other code reaches through the
 * static getInstance. The instance is set in onCreate, so getInstance returns null until the
 * host's Application has been created, and Utils.log checks for that. The fields are plain getters
 * and setters filled in at initialisation and read by requests, such as HttpUpload reading the
 * Basic string, and by screens.
 */
package com.cyvelix.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import com.cyvelix.model.User;
import com.cyvelix.model.UserInfo;

/**
 * 帮助台SDK的Application：保存初始化得到的帮助台地址、登录信息、令牌（Basic认证串）和登录结果，
 * SDK的请求和界面都从这里读取。宿主应用的Application需继承它。
 */
public class KF5Application extends Application {

    private static KF5Application instance;

    /** 帮助台主机名，如 "helpdesk.example" */
    private String helpAddress;
    /** init 传入的登录信息 */
    private UserInfo person;
    /** 登录得到的用户 */
    private User user;
    /** Base64("appid/jwttoken:令牌")，空串表示尚未登录 */
    private String baseString;
    /**
     * Whether the login at initialisation succeeded; false until set.
     */
    private boolean success;
    /**
     * Default failure text, returned by getFailureInfo until setFailureInfo replaces it.
     */
    private String failureInfo = "请先调用CYVELIXConfig.INSTANCE.init初始化";
    /** 帮助台名称，用于工单标题 */
    private String title;
    /**
     * Read by Utils.log; debug output is printed only while this is true.
     */
    private boolean printLog;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static KF5Application getInstance() {
        return instance;
    }

    /** 有可用的网络连接 */
    public boolean isNetworkUable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and getActiveNetworkInfo returns null with no active
        // network, so both cases report no connection.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 帮助台网页留下的Cookie（"a=b; c=d"），没有时为null */
    public String getCookieStore() {
        // Cookies are looked up under the https form of the help desk host; with no host set there
        // is nothing to look up, so null is returned.
        return helpAddress == null ? null : CookieManager.getInstance().getCookie("https://" + helpAddress);
    }

    public String getHelpAddress() {
        return helpAddress;
    }

    public void setHelpAddress(String helpAddress) {
        this.helpAddress = helpAddress;
    }

    public UserInfo getPerson() {
        return person;
    }

    public void setPerson(UserInfo person) {
        this.person = person;
    }

    public User getUser_2() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getBaseString() {
        return baseString;
    }

    public void setBaseString(String baseString) {
        this.baseString = baseString;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFailureInfo() {
        return failureInfo;
    }

    public void setFailureInfo(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    public void setPrintLog(boolean printLog) {
        this.printLog = printLog;
    }
}
