/*
 * Data holder for one feedback ticket, filled through setters; id, title, description, status and
 * created_at can be read back, and the remaining fields can only be set. All values, including
 * dates and ids, are kept as strings as received.
 */
package com.cyvelix.model;

/**
 * 用户提交的一个反馈工单（request）。
 */
public class Request {

    private String id;
    private String url;
    private String title;
    private String description;
    private String type;
    /**
     * Status is a free string; no values are checked here.
     */
    private String status;
    private String priority;
    /**
     * The spelling carries into the setter, setRquester_id, so code filling this field must use
     * that name as written.
     */
    private String rquester_id;
    private String assignee_id;
    private String organization_id;
    private String group_id;
    /**
     * Dates are stored as text without parsing, so no format is checked.
     */
    private String due_date;
    private String created_at;
    private String updated_at;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRquester_id(String rquester_id) {
        this.rquester_id = rquester_id;
    }

    public void setAssignee_id(String assignee_id) {
        this.assignee_id = assignee_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
