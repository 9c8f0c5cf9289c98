/*
 * Holds a list of UserData entries together with a next string; both are set and read through
 * plain accessors with no checks.
 */
package com.ralneria.coolplay.bean;

import java.util.List;

/**
 * 活动参与者列表
 */
public class TopicJoinUserListData {

    private List<UserData> list;
    private String next;

    public List<UserData> getList() {
        return list;
    }

    public void setList(List<UserData> list) {
        this.list = list;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

}
