/*
 * Holds Alibaba Cloud OSS settings: a key pair, an endpoint, a bucket name and a map of named
 * paths.
 */
package com.ralneria.coolplay.bean;

import java.util.Map;

/**
 * 阿里oss配置
 */
public class AliOssConfig {
    public String access_key_id;
    public String access_key_secret;
    public String end_point;
    public String bucket_name;
    public Map<String, String> path;
}
