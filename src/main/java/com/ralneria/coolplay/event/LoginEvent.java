package com.ralneria.coolplay.event;

/**
 * 用户登录成功事件
 */
public class LoginEvent {
}
