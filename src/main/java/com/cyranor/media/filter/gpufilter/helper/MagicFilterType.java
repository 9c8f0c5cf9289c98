package com.cyranor.media.filter.gpufilter.helper;

/**
 * 滤镜类型。VideoTranscodeInfo 按序号写入 Parcel，新类型只能加在末尾
 */
public enum MagicFilterType {
    NONE,
    FREUD,
    HEFE,
    HUDSON,
    N1977,
    COOL,
    ANTIQUE,
    INKWELL,
    WARM,
    NASHVILLE,
    BRANNAN
}
