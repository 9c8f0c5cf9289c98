/*
 * Shows a scrolling list of posts, one row per Post in the list given at construction. Each row
 * shows the author's avatar, a verification badge, the name, the time, like and comment counts,
 * the text, and a three-column picture grid fed to a PictureGridAdapter. A tap on the row, the
 * text or anywhere in the grid opens PostDetailActivity for that post. When showMenu is set, a
 * menu icon is shown and its taps are reported through Callback. The list is held by reference,
 * not copied, so the caller's later changes are read directly.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ui.topic.PostDetailActivity;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PhotoViewHolder> {
    /**
     * Screen width in pixels, read once at construction.
     */
    private final int screenWidth;
    private final List<Post> postList;
    private final Context context;
    /**
     * The display density cast to int, so fractions are dropped: a density of 2.75 is stored as 2.
     */
    private int density;
    private Callback callback;
    /**
     * Stays false with the two-argument constructor, which hides the menu icon.
     */
    private boolean showMenu;

    public PostListAdapter(Context context, List<Post> postList) {
        this.postList = postList;
        this.context = context;
        density = (int) (context.getResources().getDisplayMetrics().density);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
    }

    public PostListAdapter(Context context, List<Post> postList, Boolean showMenu) {
        this.postList = postList;
        this.context = context;
        density = (int) (context.getResources().getDisplayMetrics().density);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The Boolean is unboxed into this field, so it must not be null.
        this.showMenu = showMenu;
        this.screenWidth = dm.widthPixels;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.post_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        Post item = postList.get(position);

        // The post's picture list must be non-null. Each string becomes a MyFile for the grid
        // adapter.
        List<String> pictures = item.getPictures();

        List<MyFile> files = new ArrayList<>();
        for (String s : pictures) {
            files.add(new MyFile(s, 0, 2));
        }


        //列表滑动布局设置
        holder.rv_list.setLayoutManager(new GridLayoutManager(context, 3));
        // A new grid adapter is made on every bind, so a recycled row never keeps the previous
        // post's pictures. Its own item clicks are never reached, because the touch listener below
        // intercepts every touch.
        holder.rv_list.setAdapter(new PictureGridAdapter(context, files, new PictureGridAdapter.InteractionListener() {
            @Override
            public void onItemClick(int position, Info buddyInfo) {

            }
        }));
        // Visibility is set in both branches because holders are reused. Otherwise a row last
        // bound with the menu shown would keep showing it.
        if (showMenu) {
            holder.iv_menu.setVisibility(View.VISIBLE);
            holder.iv_menu.setOnClickListener(v -> {
                if (callback != null) {
                    // getAdapterPosition() is read at click time, so the reported index matches
                    // the row's current place even after items above it change.
                    callback.onMenuClick(holder.getAdapterPosition());
                }
                new ConfirmDialog(context, "提醒", "确定删除该条逛一逛吗", true)
                        .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void confirm() {
                            }
                        });
            });
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between the two modes.
            holder.iv_menu.setVisibility(View.INVISIBLE);
        }
        //拦截图片列表的触摸事件，手指抬起时打开详情
        holder.rv_list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returning true claims every gesture on the grid, so its cells never receive
                // touches and the whole grid acts as one button.
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only the finger lifting opens the detail page; down and move events are ignored.
                // The post is looked up by the holder's current position, not by the item captured
                // at bind time.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    PostDetailActivity.startActivity(context, postList.get(holder.getAdapterPosition()));
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        holder.tv_created.setText(item.createdAt);
        GlideLoadUtils.glideLoadCirclePicture(context, item.avatar, holder.iv_avatar);
        // Both states are set because a reused holder may still show the badge from an earlier
        // post.
        if (item.isVerify) {
            holder.iv_identification.setVisibility(View.VISIBLE);
        } else {
            holder.iv_identification.setVisibility(View.GONE);

        }
        // likeCount and commentCount are objects, and toString() throws if either one is null.
        holder.tv_likeCount.setText(item.likeCount.toString());
        holder.tv_commentCount.setText(item.commentCount.toString());
        holder.tv_userName.setText(item.nickname);
        //设置逛一逛文字内容
        holder.tv_content.setText(item.content);
        holder.tv_content.setOnClickListener(v -> {
            PostDetailActivity.startActivity(context, item);
        });
        // A tap on the text or anywhere else in the row opens the same detail page, using the post
        // captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            PostDetailActivity.startActivity(context, item);
        });

    }

    /**
     * 根据屏幕宽度计算手机列表显示的效果
     */
    public ConstraintLayout.LayoutParams fitImage(int screenWidth, ImageView holder, float ratioW, float ratioH) {
        //手机列表一行显示几个
        int showCount = 2;
        //每个图片的宽度、获取左右两边的10dp间隙
        int width = screenWidth / showCount - density * 10;
        // The height keeps the ratioW:ratioH shape. For example, a 1080 px screen with density 3
        // gives width = 1080/2 − 30 = 510, and a 4:3 ratio gives height = (510/4)*3 = 382.5,
        // truncated to 382.
        int height = (int) (((float) width / ratioW) * ratioH);
        return new ConstraintLayout.LayoutParams(width, height);
    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list at each call.
        return postList.size();
    }

    /**
     * Optional. With no callback set, menu taps report nothing.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Rows already on screen keep their old state until they are bound again.
     */
    public void setShowMenu(boolean showMenu) {
        this.showMenu = showMenu;
    }

    public interface Callback {
        /**
         * 点击菜单的接口
         *
         * @param position index
         */
        void onMenuClick(int position);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.iv_identification)
        ImageView iv_identification;
        @BindView(R.id.rv_list)
        RecyclerView rv_list;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.tv_user_name)
        TextView tv_userName;
        @BindView(R.id.tv_like_count)
        TextView tv_likeCount;
        @BindView(R.id.tv_comment_count)
        TextView tv_commentCount;
        @BindView(R.id.tv_created)
        TextView tv_created;
        @BindView(R.id.iv_menu)
        ImageView iv_menu;

        public PhotoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
