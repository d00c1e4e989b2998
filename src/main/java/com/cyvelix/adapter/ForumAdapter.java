/*
 * Supplies each Forum's title and description to the shared TitledListAdapter row, where an empty
 * description hides the second line.
 */
package com.cyvelix.adapter;

import android.content.Context;

import com.cyvelix.model.Forum;

import java.util.List;

/**
 * 一个分类下的文档分区列表：每行是分区标题和简介。
 */
public class ForumAdapter extends TitledListAdapter<Forum> {

    public ForumAdapter(List<Forum> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(Forum item) {
        return item.getTitle();
    }

    @Override
    protected String second(Forum item) {
        return item.getContent();
    }
}
