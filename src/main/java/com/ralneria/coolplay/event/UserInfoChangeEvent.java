package com.ralneria.coolplay.event;

/**
 * 用户信息改变
 */
public class UserInfoChangeEvent {

}
