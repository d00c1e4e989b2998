/*
 * Data holder for one help center category, filled through setters; only id, title and content can
 * be read back, and title and content feed HelpCenterAdapter rows.
 */
package com.cyvelix.model;

/**
 * 帮助中心的一个分类（category），其下有若干文档分区（forum）。
 */
public class Category {

    private String id;
    private String url;
    private String title;
    private String content;
    private String display_limit;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Description text; HelpCenterAdapter hides the row's second line when this is null or empty.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisplay_limit(String display_limit) {
        this.display_limit = display_limit;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }
}
