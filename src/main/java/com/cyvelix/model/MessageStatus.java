/*
 * Mutable result carrier passed to DataLoadListener.onLoadData; the fields are independent, so a
 * status may hold a message, a JSON object, a bitmap or any mix, and unset ones stay null.
 */
package com.cyvelix.model;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;

/**
 * 一次请求的结果：errorStatus 为0表示成功，message 为提示文字，jsonObject 为服务器返回的整个对象，
 * 下载图片时 bitmap 为图片。
 */
public class MessageStatus {

    /**
     * Defaults to 0, so a status whose error is never set reads as success.
     */
    private int errorStatus;
    private String message;
    private JSONObject jsonObject;
    private Bitmap bitmap;

    public int getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
