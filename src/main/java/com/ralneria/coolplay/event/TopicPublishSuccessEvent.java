package com.ralneria.coolplay.event;

/**
 * 用户发布帖子成功事件
 */
public class TopicPublishSuccessEvent {

}
