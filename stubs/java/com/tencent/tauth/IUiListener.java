package com.tencent.tauth;

/** Stand-in for the QQ SDK: the answer to a QQ call such as a share. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
