package com.ralneria.coolplay.domain;

/**
 * A word to highlight in a text, with its colour.
 */
public class Keyword {

    public String keyword;
    public Integer color;

    public Keyword(String keyword, int color) {
        this.keyword = keyword;
        this.color = color;
    }

}
