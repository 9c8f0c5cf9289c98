/*
 * Holds a list of posts together with a next string; both are set and read through plain accessors
 * with no checks of any kind.
 */
package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Post;

import java.util.List;

/**
 * 帖子列表
 */
public class PostListData {

    private List<Post> list;
    private String next;

    public List<Post> getList() {
        return list;
    }

    public void setList(List<Post> list) {
        this.list = list;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

}
