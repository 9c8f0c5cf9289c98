/*
 * Pairs a text with an int type that marks a row of the search history list as either a section
 * title or a content entry.
 */
package com.ralneria.coolplay.domain;

/**
 * A row of the search history list.
 */
public class SearchDataItem {

    private String content;
    private int type;

    /**
     * Nothing checks that type is one of these four values; a row built with any other int is
     * stored as given.
     */
    public static final int SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HISTORY = 0;
    public static final int SEARCH_HISTORY_ITEM_TYPE_LOCAL_CONTENT = 1;
    public static final int SEARCH_HISTORY_ITEM_TYPE_TITLE_SEARCH_HOTSPOT = 2;
    public static final int SEARCH_HISTORY_ITEM_TYPE_REMOTE_CONTENT = 3;

    public SearchDataItem(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
