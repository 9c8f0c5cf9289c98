package com.ralneria.coolplay.event;

/**
 * 刷新帖子列表事件
 */
public class RefreshPostListEvent {
}
