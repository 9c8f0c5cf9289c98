/*
 * Pages through a fixed list of RecyclerViews, using each RecyclerView both as the page view and
 * as the key object the pager hands back.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 为ViewPager填充数据，PagerAdapter的子类，继承后必须重写4个方法
 */
public class PresentAdapter extends PagerAdapter {
    private List<RecyclerView> mData;
    private Context mContext;

    public PresentAdapter(Context context, List<RecyclerView> data) {
        mContext = context ;
        mData = data;
    }

    /**
     * 用于显示Adapter一共有多少个 分页
     */
    @Override
    public int getCount() {
        // The list is kept as passed in; the pager picks up a changed size only after
        // notifyDataSetChanged.
        return mData.size();
    }

    /**
     * 用于显示每个部分的实例，相当于第几个部分的view，pos 为序号
     */
    @Override
    public Object instantiateItem(ViewGroup collection, int pos) {
        RecyclerView view = mData.get(pos);
        // A RecyclerView can be added here only while it has no parent; destroyItem detaches it
        // again when the pager drops the page.
        collection.addView(view);
        return view;
    }

    /**
     * 移除对应位置的页面
     */
    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    /**
     * view:当前视图，object ：instantiateItem()函数返回的对象
     * @param view 视图
     * @param object instantiateItem()函数返回的对象
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because instantiateItem returns the view itself.
        return view==(View)object;
    }
}
