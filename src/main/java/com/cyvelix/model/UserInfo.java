/*
 * Holds the login details passed to initialisation; all four fields are plain strings with getters
 * and setters, and KF5Application keeps the instance through setPerson.
 */
package com.cyvelix.model;

/**
 * 初始化时传入的登录信息：帮助台地址、appid、邮箱和（可为空的）密码，界面在没有令牌时用它重新登录。
 */
public class UserInfo {

    private String app_id;
    private String email;
    /**
     * The class description allows this to be empty, so readers must not assume a value.
     */
    private String password;
    private String helpAddress;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHelpAddress() {
        return helpAddress;
    }

    public void setHelpAddress(String helpAddress) {
        this.helpAddress = helpAddress;
    }
}
