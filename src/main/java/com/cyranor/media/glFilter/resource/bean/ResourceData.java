package com.cyranor.media.glFilter.resource.bean;

/**
 * 滤镜资源
 */
public class ResourceData {

    // 滤镜名称，如 "freud"、"blackwhite"
    public String name;
    // 缩略图在 assets 中的路径，没有缩略图时为 null
    public String thumbPath;

    public ResourceData(String name, String thumbPath) {
        this.name = name;
        this.thumbPath = thumbPath;
    }
}
