/*
 * Holds a list of Topic objects together with a next string; both are set and read through plain
 * accessors with no checks at all.
 */
package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Topic;

import java.util.List;

/**
 * 活动列表
 */
public class TopicListData {

    private List<Topic> list;
    private String next;

    public List<Topic> getList() {
        return list;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

}
