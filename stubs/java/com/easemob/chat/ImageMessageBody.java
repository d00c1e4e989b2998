package com.easemob.chat;

import java.io.File;

/** Stand-in for the Easemob chat SDK: a picture message, by its file on the device. */
public class ImageMessageBody extends MessageBody {
    private final String localUrl;

    public ImageMessageBody(File image) {
        localUrl = image.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
