/*
 * Results arrive as one MessageStatus, so callers check its errorStatus to tell success from
 * failure.
 */
package com.cyvelix.api;

import com.cyvelix.model.MessageStatus;

/**
 * 网络请求完成后在主线程收到结果的监听器。
 */
public interface DataLoadListener {

    void onLoadData(MessageStatus status);
}
