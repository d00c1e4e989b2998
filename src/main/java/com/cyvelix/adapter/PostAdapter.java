/*
 * Supplies each Post's title and its create_at string to the shared TitledListAdapter row, so the
 * second line shows the time as received.
 */
package com.cyvelix.adapter;

import android.content.Context;

import com.cyvelix.model.Post;

import java.util.List;

/**
 * 文档列表（分区内的文档或搜索结果）：每行是文档标题和发布时间。
 */
public class PostAdapter extends TitledListAdapter<Post> {

    public PostAdapter(List<Post> list, Context context) {
        super(list, context);
    }

    @Override
    protected String title(Post item) {
        return item.getTitle();
    }

    @Override
    protected String second(Post item) {
        return item.getCreate_at();
    }
}
