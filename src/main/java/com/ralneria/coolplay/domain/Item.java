package com.ralneria.coolplay.domain;

/**
 * List item of the topic edit screen.
 */
public class Item {


    public Item() {
    }

}
