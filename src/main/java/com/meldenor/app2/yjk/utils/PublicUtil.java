/*
 * Small helpers with no shared state, each working only on its arguments: reformatting date text
 * with SimpleDateFormat under Locale.CHINA, converting dp to pixels, checking a list for
 * duplicates, and deleting a temporary file.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 界面上常用的小工具：日期格式转换、dp 换算、临时图片清理等。
 */
public class PublicUtil {

    /**
     * 把 fromPattern 格式的日期文本改成 toPattern 格式，如 "2016-03-01 08:30:00" 按
     * ("yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm") 得 "2016/03/01 08:30"。
     * 为空时返回 ""，解析不了时原样返回。
     */
    public static String chengaDateStyle(String date, String fromPattern, String toPattern) {
        if (StringUtils.isEmpty(date)) {
            return "";
        }
        try {
            // Each call makes new formatters, so none are shared between threads. Surrounding
            // blanks are trimmed before parsing.
            Date d = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date.trim());
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /** 把 "yyyy-MM-dd HH:mm"（可带秒）格式的时间转成 Date，失败返回 null */
    public static Date stringToDate(String date) {
        if (StringUtils.isEmpty(date)) {
            return null;
        }
        try {
            // parse accepts a matching prefix, so "2016-03-01 08:30:45" reads as 08:30 and the
            // seconds are dropped, while "2016-03-01" alone fails and gives null.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 1.5dp at density 3 is 4.5,
        // plus 0.5 is 5.0, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /** 列表里是否有相等的值 */
    public static boolean hasSame(List<Double> list) {
        // Equality follows Double.equals: 0.0 and -0.0 count as different, NaN matches NaN, and
        // two nulls count as a duplicate. A null list throws.
        Set<Double> set = new HashSet<Double>(list);
        return set.size() < list.size();
    }

    /** 删除拍照、裁剪时生成的临时图片 */
    public static void deleteTempIconPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // A directory is left alone, and a failed delete is ignored.
        if (file.isFile()) {
            file.delete();
        }
    }
}
