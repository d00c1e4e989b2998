/*
 * Base for lists grouped by initial letter: subclasses give each item's letter, and this class
 * works out where each letter group starts so the first row of a group can show a heading. The
 * groups are found by scanning, so items with the same letter must sit next to each other in the
 * list.
 */
package com.meldenor.app2.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 按姓名拼音首字母分组的列表（转诊选择专家、患者）：每组第一行显示字母标题，供侧边字母栏定位。
 */
public abstract class LetterSortAdapter<T> extends BaseAdapter {
    /**
     * The list reference is final, so the caller must change the contents of this same list rather
     * than hand over a new one.
     */
    protected final List<T> list;

    protected LetterSortAdapter(List<T> list) {
        this.list = list;
    }

    /** 该行的拼音首字母 */
    protected abstract String sortLetters(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 该行是其字母分组的第一行时显示字母标题 */
    protected void showLetter(TextView tv_letter, int position) {
        // A row is the first of its group when the first row with its letter is the row itself; in
        // A, A, B, the header shows at rows 0 and 2.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tv_letter.setVisibility(View.VISIBLE);
            tv_letter.setText(String.valueOf((char) getSectionForPosition(position)));
        } else {
            tv_letter.setVisibility(View.GONE);
        }
    }

    /**
     * 该行所在分组的字母（首字母的字符值）
     */
    public int getSectionForPosition(int position) {
        String letters = sortLetters(list.get(position));
        // A null or empty letter string falls into the '#' group; otherwise the upper-cased first
        // character is used, so "zhang" gives 'Z'.
        return letters == null || letters.length() == 0 ? '#' : letters.toUpperCase().charAt(0);
    }

    /**
     * 首字母为 section 的第一行的位置，没有则返回 -1
     */
    public int getPositionForSection(int section) {
        // Scans from the top on every call, so the cost grows with the list size.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }
}
