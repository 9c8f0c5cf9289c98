/*
 * Shows a grid of chosen pictures and videos, mixed with action tiles for picking from history,
 * adding a video and taking a photo. The caller's totalSelectFile list is the source of truth.
 * generateItemList rebuilds itemList from it, adding each tile only while the relevant count is
 * under its limit, and the adapter shows itemList. Adapter callbacks pass through to the outer
 * listener; removals are first applied to totalSelectFile and the grid is regenerated.
 * ItemTouchHelper lets picture rows be dragged onto other pictures, and each move is applied to
 * both lists so they keep the same order. One init overload must run before any other call, since
 * init creates the adapter.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.domain.MyFile;

import java.util.ArrayList;
import java.util.List;

public class PickPicturesListView extends RecyclerView implements PickPictureAdapter.InteractionListener{

    private static final String TAG = "PickPicturesListView";
    /**
     * Holds the caller's list itself after init, so removals and reorders here change that list
     * too.
     */
    private List<MyFile> totalSelectFile = new ArrayList<>();
    /**
     * What the adapter displays: the tiles plus every selected file, so its indexes are adapter
     * positions.
     */
    private List<MyFile> itemList = new ArrayList<>();
    private Context context;
    private PickPictureAdapter pickPictureadapter;
    private PickPictureAdapter.InteractionListener listener;
    private int pictureLimit = 9;
    private int videoLimit = 1;
    private boolean selectOnlyOneType;//是否选择一样 的文件
    private boolean selectHistoryFile=true;

    public PickPicturesListView(Context context) {
        super(context);
        this.context = context;
    }

    public PickPicturesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    //初始化方法 文件类型是否可以同时 选择多个文件，是否可以从历史记录选择文件
    public void init(boolean selectHistoryFile,List<MyFile> totalSelectFile, int videoLimit, int pictureLimit,
                     boolean selectOnlyOneType,PickPictureAdapter.InteractionListener listener)
    {
        // Sets the history-tile switch, then hands off to the overloads below; the last overload
        // does the actual setup.
        this.selectHistoryFile = selectHistoryFile;
        init(totalSelectFile,videoLimit,pictureLimit,selectOnlyOneType,listener);
    }

    public void init(List<MyFile> totalSelectFile, int videoLimit, int pictureLimit, boolean selectOnlyOneType,PickPictureAdapter.InteractionListener listener)
    {
        // These limits feed generateItemList; the two-argument init keeps the defaults of 9
        // pictures and 1 video.
        this.videoLimit = videoLimit;
        this.pictureLimit = pictureLimit;
        this.selectOnlyOneType = selectOnlyOneType;
        init(totalSelectFile,listener);
    }

    public void init(List<MyFile> totalSelectFile, PickPictureAdapter.InteractionListener listener){
        this.totalSelectFile =totalSelectFile;
        this.listener =listener;
        //计算列数
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int density = getResources().getDisplayMetrics().densityDpi;
        // Screen width in whole inches: 1080 px at 440 dpi gives 2, which is raised to the minimum
        // of 3, while 1440 px at 320 dpi gives 4 columns.
        int colums =widthPixels/density;
        if(colums <3){
            colums = 3;
        }
        setLayoutManager(new GridLayoutManager(context,colums));
        // itemList must be filled before the adapter is created with it.
        generateItemList();
        pickPictureadapter = new PickPictureAdapter(context, itemList,this);
        setAdapter(this.pickPictureadapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new MyItemTouchHelperCallBack());
        itemTouchHelper.attachToRecyclerView(this);
    }


    @Override
    public void onSelectRemoteFile() {
        listener.onSelectRemoteFile();
    }

    @Override
    public void onPickNewPicture(int requestCode) {
        listener.onPickNewPicture(requestCode);
    }


    @Override
    public void onShowBigImage(MyFile file, Info imageMessage) {
        listener.onShowBigImage(file,imageMessage);
    }

    @Override
    public void onCreateVideo(View view,int index) {
        listener.onCreateVideo(view,index);
    }
    @Override
    public void onShowVideo(MyFile file, int index) {
        listener.onShowVideo(file,index);
    }

    @Override
    public void onPictureRemove(int position,MyFile file) {
        //删除对应List
        totalSelectFile.remove(file);
        // Regenerating the list, rather than removing one row, lets tiles reappear, such as the
        // camera tile once the picture count drops below its limit.
        refresh();
        listener.onPictureRemove(position,file);
    }

    @Override
    public void onVideoRemove(int position,MyFile file) {
        //删除对应List
        totalSelectFile.remove(file);
        //刷新内部列表
        refresh();

        //通知外面把对象删除
        listener.onVideoRemove(position,file);
    }

    /**
     * Uses the list's equals-based lookup and returns -1 when the file is not in the grid.
     */
    public int getIndex(MyFile file){
        return itemList.indexOf(file);
    }

    /**
     * 将文件从一个位置移动到另一个位置
     */
    void movePosition(MyFile localPicture, MyFile localPicture1) {
        // Inserts the moved file where the target sat: moving C onto A in [A, B, C] gives [C, A,
        // B], and moving A onto C gives [B, C, A], which matches the change onMove makes to
        // itemList.
        int targetIndex = totalSelectFile.indexOf(localPicture);
        totalSelectFile.remove(localPicture1);
        totalSelectFile.add(targetIndex, localPicture1);

    }

    /**
     * 完全刷新内部数据
     */
    public void refresh(){
        generateItemList();
        pickPictureadapter.notifyDataSetChanged();
    }

    /**
     * 刷新视频文件
     * @param videoFile 由于视频文件位置固定，在itemList 内部的0号位后1号位，其他方法无法更新缩略图，只能抽出来
     */
    public void refreshVideoItem(MyFile videoFile){
        // Rebinds only adapter position 1, without regenerating itemList.
        pickPictureadapter.notifyItemChanged(1);
    }

    /**
     * 生成RelcyclerView的itemList 数据
     */
    private void generateItemList() {
        // Example with selectOnlyOneType false, limits 9 and 1, history on and two pictures
        // chosen: 2 < 10 adds the history tile, 0 videos < 1 adds the video tile, then both
        // pictures follow, and 2 < 9 adds the camera tile, giving [history, video, picture,
        // picture, camera].
        itemList.clear();
        //统计类型为0的文件数量和其他文件数量
        int totalLocal = 0;
        int videoLocal = 0;
        for (MyFile file : totalSelectFile) {

            // Any file that is not a picture counts toward the video total.
            if (file.getType()==Constant.MY_FILE_TYPE_PICTURE){
                totalLocal++;
            }else{
                videoLocal++;
            }
        }

        //分为同文件选择和非同文件选择
        if(selectOnlyOneType){

            //当照片和视频没达到最大值以前，
            if((videoLocal==0 && totalSelectFile.size()<pictureLimit) ||
                    (totalLocal==0 && totalSelectFile.size()<videoLimit)){
                // In single-type mode, one chosen video with a video limit of 1 fails both halves
                // of the check above; with the checks below, the list then holds only that video
                // and no tiles.
                if(selectHistoryFile){
                    itemList.add(0,new MyFile(4));//选择历史文件的图标
                }

            }
            if(videoLocal<videoLimit && totalLocal==0){
                itemList.add(new MyFile(2));//视频图标
            }
        }else{
            // In mixed mode the history tile stays while the combined count is below the sum of
            // both limits.
            if(totalSelectFile.size()<pictureLimit+videoLimit){
                if(selectHistoryFile){
                    itemList.add(0,new MyFile(4));
                }
            }
            if(videoLocal<videoLimit){
                itemList.add(new MyFile(2));
            }

        }

        // Selected files follow the leading tiles in the caller's order; the camera tile, if any,
        // goes last.
        itemList.addAll(totalSelectFile);

        if(selectOnlyOneType){
            if(totalLocal<pictureLimit && videoLocal==0){
                itemList.add(new MyFile(3));//拍照图标
            }
        }else{
            if(totalLocal<pictureLimit){
                itemList.add(new MyFile(3));
            }
        }

    }

    /**
     * 获取某个文件对应小图在窗口中的位置属性
     */
    public Info getPositionInfo(MyFile content) {

        // The view is looked up by its itemList index, which matches the adapter position.
        int index = itemList.indexOf(content);
        // findViewByPosition returns null for a row that is not currently laid out, such as one
        // scrolled off screen, and this method then returns null.
        View view = getLayoutManager().findViewByPosition(index);
        if (view == null) {
            Log.e(TAG, "getPositionInfo: \u6ca1\u6709\u83b7\u53d6\u5230 childView index:" + index);
            return null;
        }
        RecyclerView.ViewHolder childViewHolder = getChildViewHolder(view);
        if (childViewHolder != null) {
            // Returns the rect of the row's image view as PhotoView Info.
            return PhotoView.getImageViewInfo(((PickPictureAdapter.ViewHolder) childViewHolder).image);
        } else {
            return null;
        }
    }

    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            //如果是文件，可以滑动，如果是图标，不可以滑动

            int position = viewHolder.getAdapterPosition();
            MyFile file = itemList.get(position);
            // Only picture rows can be picked up, in any of the four directions; the swipe flags
            // of 0 mean no row can be swiped away.
            if(file.getType()==Constant.MY_FILE_TYPE_PICTURE){
                //设置可上、下、左、右滑动
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                //设置滑动不可删除
                return makeMovementFlags(dragFlags, 0);
            }else{
                return 0;
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {

            int targetPosition = target.getAdapterPosition();
            MyFile targetFile = itemList.get(targetPosition);

            int originPosition = viewHolder.getAdapterPosition();
            MyFile originFile = itemList.get(originPosition);

            // Drops over tiles and videos are refused, so action tiles keep their slots and
            // pictures stay among pictures.
            if (targetFile.getType()==Constant.MY_FILE_TYPE_PICTURE){
                //移动后更新数据源中的list
                pickPictureadapter.notifyItemMoved(originPosition,targetPosition);
                itemList.remove(originFile);
                itemList.add(targetPosition,originFile);
                movePosition(targetFile,originFile);
                return true;
            }else {
                return false;
            }
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            //滑动删除
            Log.d(TAG, "onSwiped: \u6ed1\u52a8\u5220\u9664\uff0c\uff0c\uff0c\uff0c");
            int changePosition = viewHolder.getAdapterPosition()-1;
            totalSelectFile.remove(changePosition);
            pickPictureadapter.notifyDataSetChanged();
        }

    }
}
