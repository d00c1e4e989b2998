/*
 * Romanizes text one character at a time with pinyin4j, using a single shared output format that
 * the static block configures once before any call.
 */
package com.meldenor.app2.yjk.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（用 pinyin4j）：汉字换成大写、不带声调的拼音，其它字符原样保留，如 "张A" 得 "ZHANGA"。
 * 大写是为了和通讯录侧边栏的字母 A-Z 对应。
 */
public class PingYinUtil {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the ü vowel as v, so 绿 gives "LV".
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            // Only the range U+4E00 to U+9FA5 is looked up. Ideographs outside it, letters, digits
            // and punctuation are copied unchanged.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (Exception e) {
                    // If conversion fails, or the character has no reading, pinyins stays null and
                    // the original character is appended instead.
                    e.printStackTrace();
                }
            }
            // 多音字取第一个读音
            sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : Character.toString(c));
        }
        return sb.toString();
    }
}
