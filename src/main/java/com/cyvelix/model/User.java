/*
 * Data holder for the logged-in user; name and jwtToken can be read back and the rest can only be
 * set. KF5Application keeps the instance through setUser.
 */
package com.cyvelix.model;

/**
 * 帮助台的终端用户（登录接口返回的 user 对象），jwtToken 用于之后请求的 Basic 认证。
 */
public class User {

    private String id;
    private String email;
    private String name;
    private String photo;
    private String status;
    private String jwtToken;
    /**
     * Only settable; nothing in this class uses it to clear or refresh jwtToken.
     */
    private boolean isJWTOverdue;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public void setIsJWTOverdue(boolean isJWTOverdue) {
        this.isJWTOverdue = isJWTOverdue;
    }
}
