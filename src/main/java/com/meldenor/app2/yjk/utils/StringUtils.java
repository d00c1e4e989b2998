/*
 * Stateless checks and formatting: precompiled patterns for phone numbers, passwords and Chinese
 * names, a two-decimal rounding helper, and a string-array lookup through the application
 * instance.
 */
package com.meldenor.app2.yjk.utils;

import com.meldenor.app2.MyApplication;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 字符串校验与格式化。
 */
public class StringUtils {

    /** 11 位、以 1 开头的手机号 */
    private static final Pattern HANDSET = Pattern.compile("^1\\d{10}$");
    /** 密码：6 到 16 位字母或数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[0-9A-Za-z]{6,16}$");
    /** 中文姓名：汉字，可含少数民族姓名中的间隔号 */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");

    /** null、空串或只有空白都算空 */
    public static boolean isEmpty(String str) {
        // trim strips every character up to the space, so "   " or a lone tab counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isHandset(String str) {
        // A null string fails this check and the two below instead of throwing.
        return str != null && HANDSET.matcher(str).matches();
    }

    public static boolean validatePassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    public static boolean isChinese(String str) {
        // One · or • may join two runs of these characters, so a leading, trailing or doubled dot
        // fails.
        return str != null && CHINESE.matcher(str).matches();
    }

    /** 金额保留两位小数（四舍五入），如 "3.14159" 得 "3.14"；不是数字时得 "0.00" */
    public static String keepTwoDecimal(String number) {
        try {
            // HALF_UP rounds halves away from zero: "2.345" gives "2.35" and "-2.345" gives
            // "-2.35". Exponent input such as "1E+3" is accepted and gives "1000.00".
            return new BigDecimal(number.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        } catch (Exception e) {
            // A null argument, which throws on trim, and non-numeric text both end up here.
            return "0.00";
        }
    }

    public static String[] getStringArray(int resId) {
        return MyApplication.getInstance().getResources().getStringArray(resId);
    }
}
