/*
 * Supplies each Category's title and description text to the shared TitledListAdapter row, which
 * hides the second line when the description is empty.
 */
package com.cyvelix.adapter;

import android.content.Context;

import com.cyvelix.model.Category;

import java.util.List;

/**
 * 帮助中心首页的分类列表：每行是分类标题和简介。
 */
public class HelpCenterAdapter extends TitledListAdapter<Category> {

    public HelpCenterAdapter(List<Category> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(Category item) {
        return item.getTitle();
    }

    @Override
    protected String second(Category item) {
        return item.getContent();
    }
}
