/*
 * Data holder for one forum inside a help center category, filled through setters; id, title and
 * content can be read back, and title and content feed ForumAdapter rows.
 */
package com.cyvelix.model;

/**
 * 帮助中心分类下的一个文档分区（forum），其下有若干文档。
 */
public class Forum {

    private String id;
    private String url;
    private String category_id;
    private String title;
    private String content;
    private String rolo_view;
    private String sort;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shown as the second line of a ForumAdapter row, hidden there when null or empty.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRolo_view(String rolo_view) {
        this.rolo_view = rolo_view;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
