/*
 * Pages through image messages full screen, one zoomable PhotoView per page. Thumbnail geometry
 * supplied through setInfoMap lets the first page shown zoom in from its thumbnail, and lets a tap
 * zoom any page back out to it. infoMap and firstShow are shared across all pages for this
 * purpose. For the entry animation to play, setInfoMap must run before pages are created. After an
 * exit finishes, the map is cleared and firstShow is reset, so the next opening needs the
 * thumbnails supplied again.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowBigImageViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "ShowBigImageViewPagerAd";
    /**
     * Thumbnail geometry keyed by page position. setInfoMap fills it and reSet clears it after
     * each exit.
     */
    private Map<Integer,Info> infoMap=new HashMap<>();
    /**
     * Stays true until a page that has thumbnail info is created, so a page created without info
     * leaves it true for the next page.
     */
    private boolean firstShow=true;
    private List<Message> imageMessageList;
    private Context context;
    private OnHideBigImageListener hideBigImageListener;
    private String myId;

    public ShowBigImageViewPagerAdapter(List<Message> imageMessageList, Context context,OnHideBigImageListener hideBigImageListener,String myId) {
        this.imageMessageList = imageMessageList;
        this.context = context;
        this.hideBigImageListener=hideBigImageListener;
        this.myId=myId;
    }

    @Override
    public int getCount() {
        return imageMessageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = LayoutInflater.from(context).inflate(R.layout.tx_item_big_picture, null);
        final TextView titleTextView=(TextView)view.findViewById(R.id.tv_picture_count);
        // The counter is 1-based: position 2 of 10 shows 3/10.
        titleTextView.setText((position+1)+"/"+imageMessageList.size());
        final PhotoView photoView =  (PhotoView)view.findViewById(R.id.iv_goods_picture);
        photoView.enable();
        photoView.setAnimaDuring(400);
        if(firstShow){
            // Hidden while firstShow holds; the visibility branch below either shows it at once or
            // shows it when the delayed entry animation starts.
            photoView.setVisibility(View.INVISIBLE);
        }


        final ProgressBar progressBar =  (ProgressBar)view.findViewById(R.id.progressBar);
        final Message imgMsg=imageMessageList.get(position);
        String remoteUrl= imgMsg.getContent();
        // Received messages are read from the local file folder joined with the content, while
        // sent ones use the content as given. For example, a received message with content a.jpg
        // becomes the folder path, a separator and a.jpg.
        String imgPath = !Utils.isSendMessage(imgMsg) ? Helper.getInstance().getFilePath() + File.separator + remoteUrl : remoteUrl;
        GlideLoadUtils.glideLoad(context,imgPath,photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit runs only when a listener is set and returns false, so a null listener
                // means taps never close the page.
                if (hideBigImageListener!=null&&!hideBigImageListener.beforeHideBigImage(position)) {

                    // The click listener is removed once the exit starts, so repeated taps cannot
                    // start the exit twice.
                    if (infoMap.containsKey(position)) {
                        photoView.setOnClickListener(null);
                        titleTextView.setVisibility(View.INVISIBLE);
                    }
                    bigImageAnimateOut(position,photoView);
                }
            }
        });
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        if (firstShow&&infoMap.containsKey(position)) {
            firstShow=false;

            // Waits 100 ms, then shows the photo and zooms it in from the thumbnail's geometry.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    photoView.setVisibility(View.VISIBLE);
                    photoView.animaFrom(infoMap.get(position));
                }
            }, 100);
        } else{
            photoView.setVisibility(View.VISIBLE);

        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged.
        return POSITION_NONE;

    }

    /*
     * 根据 position 去查找对应的小图信息，并执行退出动画
     */
    public void bigImageAnimateOut(int position, PhotoView photoView){

        // Without thumbnail info for this position the page stays open, and only an error is
        // logged.
        if(infoMap.containsKey(position)){
            photoView.animaTo(infoMap.get(position),new Runnable() {
                @Override
                public void run() {
                    reSet();

                }
            });
        }else{
            Log.e(TAG, "bigImageAnimateOut: 没有找到对应的小图信息 position："+position );
        }
    }

    /**
     * Merges into the existing map, overwriting entries at the same positions rather than
     * replacing the map.
     */
    public void setInfoMap(Map<Integer, Info> gridImageViewInfoList) {
        this.infoMap.putAll(gridImageViewInfoList);
    }
    /**
     * Sets or overwrites the thumbnail info for a single page.
     */
    public void setInfoMap(int index,Info info){
        this.infoMap.put(index,info);
    }

    /**
     * 进行数据的重置
     */
    private void reSet(){
        // Runs when the exit animation ends, so a later opening starts with an empty map and plays
        // the entry animation again once info is supplied.
        infoMap.clear();;
        firstShow=true;
    }

    /*
    *点击大图时回调的接口
     */
    public interface OnHideBigImageListener{
        /**在图片隐藏前回调这个方法，
         * @return true:拦截隐藏大图图片的行为，不显示大图的动画
         */
        boolean beforeHideBigImage(int position);
        void showAnima();
    }
}
