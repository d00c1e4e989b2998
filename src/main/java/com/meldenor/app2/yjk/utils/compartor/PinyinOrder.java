/*
 * Shared ordering on sort-letter strings for the two list comparators in this package; both
 * delegate to compare.
 */
package com.meldenor.app2.yjk.utils.compartor;

/**
 * 两个拼音排序比较器共用的规则：以 A-Z 开头的排在前面并按拼音排，其余排在最后。
 */
final class PinyinOrder {

    private PinyinOrder() {
    }

    static int compare(String s1, String s2) {
        boolean letter1 = startsWithLetter(s1);
        boolean letter2 = startsWithLetter(s2);
        if (letter1 != letter2) {
            // Group comes first: "B" sorts before "#", and null or "" sorts with the non-letters.
            return letter1 ? -1 : 1;
        }
        // Within a group plain String order applies, and null compares as "". A lowercase first
        // letter falls in the non-letter group.
        return (s1 == null ? "" : s1).compareTo(s2 == null ? "" : s2);
    }

    private static boolean startsWithLetter(String s) {
        return s != null && s.length() > 0 && s.charAt(0) >= 'A' && s.charAt(0) <= 'Z';
    }
}
