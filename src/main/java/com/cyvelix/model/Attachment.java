/*
 * Plain data holder for one uploaded attachment, filled through setters; only content_url and
 * token can be read back, for display and for referencing the upload later.
 */
package com.cyvelix.model;

/**
 * 上传到帮助台的附件；token 在提交工单或回复时放进 uploads，content_url 是文件地址（本地待发送时为文件路径）。
 */
public class Attachment {

    private String id;
    private String url;
    private String name;
    private String size;
    /**
     * A value starting with "/" is treated by FeedBackDetailAdapter as a local file and turned
     * into a file URI.
     */
    private String content_url;
    private String token;

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContent_url() {
        return content_url;
    }

    public void setContent_url(String content_url) {
        this.content_url = content_url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
