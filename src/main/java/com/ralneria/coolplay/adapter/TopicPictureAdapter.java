/*
 * Pages through a list of picture URLs in a ViewPager, with one inflated image view per page, and
 * lets the host react to taps and read the page on screen. setPrimaryItem records the current
 * page, which getImageRectInfo and getBitmap query; both return null until a page has been made
 * primary. A tap reports the page index and the tapped image's bounds to the CallBack set through
 * setCallBack.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class TopicPictureAdapter extends PagerAdapter {

    private static final String TAG = "BottomTopicListAdapter";
    /**
     * Last page handed to setPrimaryItem, which is the page the pager currently shows.
     */
    private View currentView;
    private CallBack callBack;
    private Context context;
    private List<String> pictureList;

    public TopicPictureAdapter(Context context, List<String> pictureList) {
        this.context = context;
        this.pictureList = pictureList;
    }

    @Override
    public int getCount() {
        return pictureList.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page instead of
        // keeping existing ones.
        return POSITION_NONE;

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentView = (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated without a parent, so layout params from the item layout's root are not applied;
        // the view is added to the container below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.topic_grid_picture_item_layout, null);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_picture);
        GlideLoadUtils.glideLoad(context, pictureList.get(position), imageView);
        view.addView(itemView);
        // callBack is read at tap time, so a callback set after the page was built still receives
        // taps.
        itemView.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onShowBigPicture(position, PhotoView.getBigImageViewInfo(imageView));
            }
        });
        return itemView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public Info getImageRectInfo() {
        if (currentView != null) {
            ImageView imageView = (ImageView) currentView.findViewById(R.id.iv_picture);
            return PhotoView.getImageViewInfo(imageView);
        }
        return null;
    }

    /**
     * Enables the drawing cache on the current page's image view and returns that cache; the cache
     * stays enabled afterwards.
     */
    public Bitmap getBitmap() {
        if (currentView != null) {
            ImageView imageView = (ImageView) currentView.findViewById(R.id.iv_picture);
            imageView.setDrawingCacheEnabled(true);
            return imageView.getDrawingCache();
        }
        return null;
    }

    public interface CallBack {
        void onShowBigPicture(int pos, Info info);
    }
}
