/*
 * Holds one batch of comments together with a next string kept beside it.
 */
package com.ralneria.coolplay.bean;

import com.ralneria.coolplay.domain.Comment;

import java.util.List;

/**
 * 评论列表
 */
public class CommentListData {
    public List<Comment> list;
    public String next;
}
