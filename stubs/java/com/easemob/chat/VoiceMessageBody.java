package com.easemob.chat;

import java.io.File;

/** Stand-in for the Easemob chat SDK: a voice message, by its recording on the device and its length in seconds. */
public class VoiceMessageBody extends MessageBody {
    private final String localUrl;
    private final int length;

    public VoiceMessageBody(File voice, int length) {
        localUrl = voice.getAbsolutePath();
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public int getLength() {
        return length;
    }
}
