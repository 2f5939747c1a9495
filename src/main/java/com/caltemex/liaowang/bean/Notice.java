package com.caltemex.liaowang.bean;

import java.io.Serializable;

/**
 * A pushed notice: id is a news/subject id or a URL, type the news type.
 */
public class Notice implements Serializable {
    /**
     * All fields are Strings. id can be a URL as well as a numeric id. Serializable lets a Notice
     * be put in an Intent extra.
     */
    private String id;
    private String type;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Unset fields print as "null".
        return "Notice{id=" + id + ", type=" + type + ", title=" + title + "}";
    }
}
