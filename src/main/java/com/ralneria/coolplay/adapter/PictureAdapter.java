/*
 * Shows a list of picture URLs as full-width images with rounded corners, each as tall as its
 * aspect ratio requires. Each bind sets the item margins and turns a relative path into a full
 * URL. It then starts a Glide bitmap load into a CustomTarget stored on the holder. When the
 * bitmap arrives, fitImage sizes the view before the bitmap is shown. A long press offers to save
 * the shown bitmap, checking the Android version and the storage permission, and falls back to a
 * dialog that opens the app's settings page.
 */
package com.ralneria.coolplay.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyranor.uitls.utils.BitmapUtils;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.List;

public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PictureAdapter";
    private final int ITEM_TYPE_TOPIC_CONTENT = 0;
    private final int ITEM_TYPE_PICTURE = 1;
    private final int ITEM_TYPE_REWARD = 2;
    private final int ITEM_TYPE_DONATION = 3;
    /**
     * When true, getItemCount reports one more item than there are URLs.
     */
    private boolean haveReward;
    /**
     * Read once in the constructor and used to turn the 10 dp margins into pixels; at density 3,
     * 10 dp becomes 30 px.
     */
    private float density;
    /**
     * Screen width in pixels, passed to fitImage as the width available to each picture.
     */
    private int screenWidth;
    private LayoutInflater mLayoutInflater;
    private Context context;
    private List<String> picturesUrl;
    private OnItemClickListener mOnItemClickListener;

    public PictureAdapter(Context context, List<String> picturesUrl) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.picturesUrl = picturesUrl;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        Log.d(TAG, "屏幕宽度：" + screenWidth);
    }




    public interface OnItemClickListener {
        void onDeleteClick(View view, int position);

        void onImageClick(RecyclerView.ViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
            View itemView = mLayoutInflater.inflate(R.layout.tx_recycle_item_goods_picture, null);
            holder = new PictureViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PictureViewHolder) {
            bindPictureViewHolder((PictureViewHolder) holder, position);
        }

    }

    private void bindPictureViewHolder(PictureViewHolder pictureViewHolder, int position) {
        // New params are set on every bind, giving 10 dp left, right and top margins; at density
        // 2.75 each margin is (int) 27.5 = 27 px.
        GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (10 * density);
        layoutParams.leftMargin = (int) (10 * density);
        layoutParams.topMargin = (int) (10 * density);
        pictureViewHolder.itemView.setLayoutParams(layoutParams);


        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Any value not starting with "http" (https also matches) gets the OSS image prefix, for
        // example "a/b.jpg" becomes TOPIC_IMAGE_PRE_URL + "a/b.jpg".
        String url = picturesUrl.get(position);
        if (url == null || !url.startsWith("http")){
            url = AliOssService.TOPIC_IMAGE_PRE_URL + url;
        }
        pictureViewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so other handlers still
                // receive it.
                savePicture(pictureViewHolder);
                return false;
            }
        });
        //加载图片
        if (GlideLoadUtils.isActivityAlive((Activity) context)){
            // Clearing the holder's previous target cancels a load started for its earlier
            // position, so that bitmap cannot land in the recycled view.
            if (pictureViewHolder.target != null) {
                Glide.with(context).clear(pictureViewHolder.target);
            }
            pictureViewHolder.target = Glide.with(context).asBitmap()
                    .load(url)
                    .apply(options)
                    .transform(new RoundedCorners(20))
                    .into(new CustomTarget<Bitmap>() {


                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            float imgWidth = bitmap.getWidth();
                            float imgHeight = bitmap.getHeight();
                            pictureViewHolder.image.setLayoutParams(fitImage(screenWidth, pictureViewHolder.image, imgWidth, imgHeight));
                            pictureViewHolder.image.setImageBitmap(bitmap);
                            Log.i(TAG, "onResourceReady: 图片加载完成"  + "position:" + position + "imgWidth:" + imgWidth + " imgHeight   " + imgHeight );
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            pictureViewHolder.image.setImageDrawable(placeholder);
                        }


                    });
        }



    }

    private void savePicture(PictureViewHolder holder) {
        // The bitmap is read back from the view, so saving only works after onResourceReady has
        // set it; with no drawable, the method logs and returns without showing a dialog.
        BitmapDrawable drawable = (BitmapDrawable) holder.image.getDrawable();
        final Bitmap bitmap = drawable != null ? drawable.getBitmap() : null;
        if (bitmap == null){
            Log.w(TAG, "savePicture: 图片可能还没加载出来或者加载失败");
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示", "保存图片", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // From Android Q on, the image is saved through saveSignImage under a timestamp
                // name with no permission check. Earlier versions need WRITE_EXTERNAL_STORAGE and
                // write under Helper's picture path; without it, the settings dialog is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String name = System.currentTimeMillis()+".jpg";
                    BitmapUtils.saveSignImage(context, name, bitmap);
                    Toast.makeText(context, "图片保存完成，可在相册查看", Toast.LENGTH_LONG).show();
                } else if (PermissionsUtils.permissionChecking(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    String picturePath = Helper.getInstance().getSavePicturePath();
                    String path = picturePath + System.currentTimeMillis() + ".jpg";
                    Log.i(TAG, "confirm: 保存地址" + path);
                    BitmapUtils.saveBitmap(context, path, bitmap);
                    Toast.makeText(context, "图片保存完成，可在相册查看", Toast.LENGTH_LONG).show();
                } else {
                    showNoPermissionDialog("储存空间");
                }


            }
        });
        confirmDialog.show();
    }

    @Override
    public int getItemCount() {
        int n = picturesUrl.size();
        return haveReward ? n+1 : n;
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_goods_picture) ImageView image;
        /**
         * The last Glide request for this holder, kept so the next bind can clear it.
         */
        CustomTarget<Bitmap> target;
        public PictureViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }





    /**
     * Width is the window width less 10 dp on each side, and height keeps the image's ratio. For
     * example, a 1080 px window at density 3 gives 1020 px, so a 500 by 250 bitmap gets 1020 / 500
     * * 250 = 510 px.
     */
    public RelativeLayout.LayoutParams fitImage(int windowWidth, ImageView image, float imgWidth, float imgHeight) {
        int width;
        int height;
        // 宽度为屏幕宽度减去左右边距
        width = windowWidth - (int) (10 * 2 * density);
        // 高度按图片宽高比例计算
        height = (int) ((float) width / (float) imgWidth * imgHeight);

        return new RelativeLayout.LayoutParams(
                width, height);
    }

    private void showNoPermissionDialog(String permissionName) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提醒", "使用 " + permissionName + "的权限被禁止，去设置？", "去设置", "取消", true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // Opens this app's details page in the system settings, where the user can grant
                // the denied permission.
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                context.startActivity(intent);
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {

            }
        });
        confirmDialog.show();
    }

}
