/*
 * Serializable symptom entry with an int id, description text, a creation time string, and image
 * references stored as one comma-separated string that getImg_hrefsList splits on demand.
 */
package com.meldenor.app2.json.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class SymptomBean implements Serializable {
    private int id;
    private String descriptions;
    private String img_hrefs;
    private String created_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(String descriptions) {
        this.descriptions = descriptions;
    }

    public String getImg_hrefs() {
        return img_hrefs;
    }

    /**
     * Returns null, not an empty list, for a null or empty string. There is no trimming, so
     * "a.jpg, b.jpg" gives "a.jpg" and " b.jpg", and trailing empties drop, so "a,b," gives two
     * entries. The list is fixed-size, so add and remove throw.
     */
    public List<String> getImg_hrefsList() {
        if (!TextUtils.isEmpty(img_hrefs)) {
            return Arrays.asList(img_hrefs.split(","));
        }
        return null;
    }

    public void setImg_hrefs(String img_hrefs) {
        this.img_hrefs = img_hrefs;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
