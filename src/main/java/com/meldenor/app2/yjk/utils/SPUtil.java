/*
 * Reads and writes private SharedPreferences in two files: plain values, and byte arrays as Base64
 * text, go in one; Java-serialized objects, also as Base64 text, go in the other. Every write
 * builds its own editor and calls commit, which writes synchronously on the calling thread. A
 * value must be read back with the getter that matches its setter. putBytes and putString share
 * keys in the config file, while saveObjectExt, readObjectExt and removeObj use only the objects
 * file.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences 存取：简单值存在 "config"，序列化对象（Base64 文本）存在 "objects"。
 */
public class SPUtil {

    private static final String FILE_CONFIG = "config";
    private static final String FILE_OBJECTS = "objects";

    private static SharedPreferences config(Context context) {
        return context.getSharedPreferences(FILE_CONFIG, Context.MODE_PRIVATE);
    }

    private static SharedPreferences objects(Context context) {
        return context.getSharedPreferences(FILE_OBJECTS, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // The boolean result of commit is dropped, so a failed write goes unnoticed by the caller.
        config(context).edit().putString(key, value).commit();
    }

    /** 没有时返回 "" */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return config(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        config(context).edit().putInt(key, value).commit();
    }

    /** 没有时返回 0 */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return config(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        config(context).edit().putLong(key, value).commit();
    }

    /** 没有时返回 -1 */
    public static long getLong(Context context, String key) {
        // The default here is -1, unlike 0 for getInt, so a stored -1 can't be told apart from a
        // missing key.
        return config(context).getLong(key, -1);
    }

    /** 字节数组以 Base64 文本保存 */
    public static void putBytes(Context context, String key, byte[] value) {
        // Storing null through putString removes the key, and getBytes then returns null. NO_WRAP
        // keeps the text on one line, and the same flag is used to decode it.
        putString(context, key, value == null ? null : Base64.encodeToString(value, Base64.NO_WRAP));
    }

    /** 没有或不是 putBytes 存的内容时返回 null */
    public static byte[] getBytes(Context context, String key) {
        // Text saved by putString under the same key is also decoded here. Any text that is not
        // valid Base64 gives null through the catch below.
        String text = config(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void removeKey(Context context, String key) {
        config(context).edit().remove(key).commit();
    }

    /** 用 Java 序列化保存对象，null 即删除 */
    public static void saveObjectExt(Context context, String key, Serializable obj) {
        // Null removes the entry instead of storing a serialized null.
        if (obj == null) {
            removeObj(context, key);
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // obj and everything it refers to must be Serializable; otherwise writeObject throws,
            // the exception is printed, and nothing is stored.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            // Closing before toByteArray flushes the stream's buffered data; without it the bytes
            // would be incomplete.
            out.close();
            objects(context).edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 读回 saveObjectExt 保存的对象，没有或读不出（类已变化）时返回 null */
    public static Object readObjectExt(Context context, String key) {
        String text = objects(context).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // The text is decoded with the same NO_WRAP flag used when saving.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                // The caller must cast the result. A deserialization failure, such as a missing
                // class or a changed serialVersionUID, is caught below and gives null.
                return in.readObject();
            } finally {
                // This inner finally closes the stream even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void removeObj(Context context, String key) {
        objects(context).edit().remove(key).commit();
    }
}
