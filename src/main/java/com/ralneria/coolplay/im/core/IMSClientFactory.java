/*
 * Hands callers the IMSClient from NettyTcpClient.getInstance(), so they never name the concrete
 * client class.
 */
package com.ralneria.coolplay.im.core;

import com.ralneria.coolplay.im.interf.IMSClient;

/**
 * Description: IMSClient的工厂类
 */
public class IMSClientFactory {

    public static IMSClient getIMSClient(){
        return NettyTcpClient.getInstance();
    }

}
