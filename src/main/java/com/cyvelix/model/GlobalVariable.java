/*
 * Holds the SDK's storage root; ByteArrayUtil writes compressed uploads into its upload subfolder.
 */
package com.cyvelix.model;

import android.os.Environment;

/**
 * SDK的全局常量：下载文件和压缩后待上传图片的存放目录。
 */
public final class GlobalVariable {

    /** 以"/"结尾，文件名直接接在后面 */
    public static final String SAVE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyvelix/";

    private GlobalVariable() {
    }
}
