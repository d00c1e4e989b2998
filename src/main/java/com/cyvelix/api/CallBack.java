/*
 * Both outcomes arrive as plain text, with no status code to branch on.
 */
package com.cyvelix.api;

/**
 * 初始化（登录帮助台）的结果回调：成功时给出提示文字，失败时给出服务器或网络的错误信息。
 */
public interface CallBack {

    void onSuccess(String result);

    void onFailure(String result);
}
