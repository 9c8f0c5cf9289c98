package com.cyranor.media.glFilter.resource;

import android.content.Context;
import android.util.Log;

import com.cyranor.media.glFilter.resource.bean.ResourceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 滤镜资源列表。列表顺序与 SlideGpuFilterGroup 滑动切换的顺序一致，
 * 所以滑动回调的下标可以直接用来选中列表项
 */
public class FilterHelper {

    private static final String TAG = "FilterHelper";

    // assets 中滤镜缩略图所在目录，文件名为 <滤镜名>.png 或 <滤镜名>.jpg
    private static final String ASSETS_DIR = "filters";

    private static final String[] FILTER_NAMES = {
            "freud", "hefe", "hudson", "kevin", "cool",
            "anitque", "blackwhite", "sunset", "lomo", "latte"
    };

    private static final List<ResourceData> filterList = new ArrayList<>();

    /**
     * Builds the list once; later calls keep it. Thumbnails are looked up in the assets folder.
     */
    public static synchronized void initAssetsFilter(Context context) {
        if (!filterList.isEmpty()) {
            return;
        }
        List<String> assets = new ArrayList<>();
        try {
            String[] files = context.getAssets().list(ASSETS_DIR);
            if (files != null) {
                assets.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            Log.w(TAG, "initAssetsFilter: 读取滤镜缩略图失败 " + e.getMessage());
        }
        for (String name : FILTER_NAMES) {
            String thumbPath = null;
            if (assets.contains(name + ".png")) {
                thumbPath = ASSETS_DIR + "/" + name + ".png";
            } else if (assets.contains(name + ".jpg")) {
                thumbPath = ASSETS_DIR + "/" + name + ".jpg";
            }
            filterList.add(new ResourceData(name, thumbPath));
        }
    }

    public static synchronized List<ResourceData> getFilterList() {
        return new ArrayList<>(filterList);
    }
}
