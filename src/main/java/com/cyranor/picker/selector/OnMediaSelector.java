package com.cyranor.picker.selector;

import android.content.Context;

import com.cyranor.picker.model.MediaData;

import java.util.List;

/**
 * 媒体选择结果回调
 */
public interface OnMediaSelector {

    /**
     * @param selectList 选中的媒体，按列表中的顺序，至少一个
     */
    void onMediaSelect(Context context, List<MediaData> selectList);
}
