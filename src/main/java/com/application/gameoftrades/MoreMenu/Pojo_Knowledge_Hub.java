/*
 * Gson fills the type, title and content from the same-named keys. expand has no annotations and
 * is a boxed Boolean, so it stays null until setExpand is called, and unboxing it in a condition
 * before then throws.
 */
package com.application.gameoftrades.MoreMenu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One knowledge hub item from the "data" array. For a "Text" item the content is the article
 * body; for a "YouTube" item it is the video link, whose "v" query value is the video id.
 */
public class Pojo_Knowledge_Hub {

    @SerializedName("hub_type")
    @Expose
    private String hubType;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private String content;

    /**
     * Read More state of an article, kept here so it stays with the item when views are recycled.
     */
    private Boolean expand;

    public String getHubType() {
        return hubType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Boolean getExpand() {
        return expand;
    }

    public void setExpand(Boolean expand) {
        this.expand = expand;
    }
}
