/*
 * Builds a table of emoticon codes and drawables once, then scans the text for each code in table
 * order and sets an ImageSpan over each match that no image already covers.
 */
package com.meldenor.app2.yjk.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.meldenor.app2.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：把聊天文字里的表情代码（如 "[):]"）换成对应的表情图片。
 */
public class SmileUtils {

    /**
     * LinkedHashMap keeps insertion order, so codes are tried in the order they were added, and
     * that order decides which code wins where two matches overlap.
     */
    private static final Map<Pattern, Integer> EMOTICONS = new LinkedHashMap<Pattern, Integer>();

    static {
        add("[):]", R.drawable.smile_ee_1);
        add("[:D]", R.drawable.smile_ee_2);
        add("[;)]", R.drawable.smile_ee_3);
        add("[:-o]", R.drawable.smile_ee_4);
        add("[:p]", R.drawable.smile_ee_5);
        add("[(H)]", R.drawable.smile_ee_6);
        add("[:@]", R.drawable.smile_ee_7);
        add("[:s]", R.drawable.smile_ee_8);
    }

    private static void add(String code, int resId) {
        // Pattern.quote makes the brackets and parentheses in a code match literally, not as regex
        // syntax.
        EMOTICONS.put(Pattern.compile(Pattern.quote(code)), resId);
    }

    /** 文字转成带表情图片的 Spannable，text 为 null 时得到空文字 */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Spans are set on this new Spannable, so the text the caller passed in is left unchanged.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
        for (Map.Entry<Pattern, Integer> entry : EMOTICONS.entrySet()) {
            Matcher matcher = entry.getKey().matcher(spannable);
            while (matcher.find()) {
                // 同一段文字已经换过图片就不再重复
                if (spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length == 0) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the
                    // image.
                    spannable.setSpan(new ImageSpan(context, entry.getValue()), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
