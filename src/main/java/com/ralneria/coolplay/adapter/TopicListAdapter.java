/*
 * Feeds a RecyclerView with topic rows built from a list of Topic objects: the first picture, the
 * author's avatar, name and verified badge, the title, the description and the creation date.
 * Holders are reused, so onBindViewHolder sets or resets every view it may have changed for an
 * earlier topic, clearing pending Glide loads where a picture or user is absent. The list is kept
 * by reference, so getItemCount and binding read the caller's list at each call. Tapping a row
 * opens the topic screen for that row's topic.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicActivity2;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter<TopicListAdapter.PhotoViewHolder> {

    private static final String TAG = "LiveRoomListAdapter";
    private final Context context;
    private final List<Topic> topicList;
    /**
     * Display density truncated to an int, so a density of 2.75 becomes 2; image widths are
     * reduced by density * 10 pixels.
     */
    private int density;
    /**
     * Screen width in pixels, read once at construction and used for the picture width.
     */
    private final int screenWidth;

    /**
     * context must be an Activity whenever a topic has pictures, because onBindViewHolder casts it
     * before loading.
     */
    public TopicListAdapter(Context context, List<Topic> topicList) {
        this.topicList = topicList;
        this.context = context;
        density = (int) context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(
                R.layout.activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        Topic topic = topicList.get(position);
        holder.tv_title.setText(topic.getTitle());

        // 显示活动图片
        List<String> pictureList = topic.getPicture();
        // Clearing the Glide request stops a load started for this holder's previous topic from
        // landing in the reused view; setImageResource(0) then leaves it blank.
        if (pictureList == null || pictureList.size() == 0) {
            Glide.with(context.getApplicationContext()).clear(holder.imageView);
            holder.imageView.setImageResource(0);
        } else {
            String pictureUrl = pictureList.get(0);
            // Relative paths get the OSS topic image prefix; values starting with "http",
            // including "https", are used as they are.
            if (!pictureUrl.startsWith("http")) {
                pictureUrl = AliOssService.TOPIC_IMAGE_PRE_URL + pictureUrl;
            }
            Activity activity = (Activity) context;
            // The load is skipped while the activity is not alive.
            if (GlideLoadUtils.isActivityAlive(activity)) {

                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                // Width is half the screen minus density * 10: for 1080 px at density 3 that is
                // 540 - 30 = 510 px. Target.SIZE_ORIGINAL leaves the height unconstrained, and
                // DiskCacheStrategy.ALL caches the image on disk.
                Glide.with(context)
                        .asBitmap()
                        .load(pictureUrl)
                        .apply(requestOptions)
                        .override(screenWidth / 2 - density * 10, Target.SIZE_ORIGINAL)
                        .into(holder.imageView);
            }
        }

        // 设置用户名称及头像
        User user = topic.getUser();
        if (user != null) {
            GlideLoadUtils.glideLoadCirclePicture(context, user.getAvatar(), holder.iv_avatar);

            // getVerify returns a Boolean; the null check avoids unboxing null, and only true
            // shows the badge.
            if (user.getVerify() != null && user.getVerify()) {
                holder.iv_identification.setVisibility(View.VISIBLE);
            } else {
                holder.iv_identification.setVisibility(View.GONE);
            }

            holder.tv_userName.setText(topic.getUser().getNickname());
        } else {
            // No user: the avatar load is cleared and the badge and name are blanked, so a reused
            // row does not show the previous author.
            Glide.with(context.getApplicationContext()).clear(holder.iv_avatar);
            holder.iv_avatar.setImageResource(0);
            holder.iv_identification.setVisibility(View.GONE);
            holder.tv_userName.setText("");
        }

        // 设置内容
        String description = topic.getDescription();

        // TextUtils.isEmpty treats null and "" alike, and either one hides the description view.
        if (TextUtils.isEmpty(description)) {
            holder.tv_content.setVisibility(View.GONE);
        } else {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(description);
        }

        // 设置点击事件及活动创建日期
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicActivity2.startActivity(context, topic);
            }
        });
        // The creation date is shown exactly as the topic returns it, without formatting.
        holder.tv_date.setText(topic.getCreatedAt());
    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    /**
     * Fields are filled by the generated binding class when ButterKnife.bind runs in the
     * constructor.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_preview_01)
        ImageView imageView;

        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;

        @BindView(R.id.iv_identification)
        ImageView iv_identification;

        @BindView(R.id.tv_topic_title)
        TextView tv_title;

        @BindView(R.id.tv_content)
        TextView tv_content;

        @BindView(R.id.tv_user_name)
        TextView tv_userName;

        @BindView(R.id.tv_date)
        TextView tv_date;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Width is half of screenWith minus density * 10, and height keeps the ch/cw ratio using float
     * division. For example, screenWith 1080, density 3, cw 400 and ch 300 give width 510 and
     * height 510 / 400 * 300 = 382.5, truncated to 382.
     */
    public ConstraintLayout.LayoutParams fitImage(int screenWith, ImageView imageView, float cw, float ch) {
        int imageWidth = screenWith / 2 - density * 10;
        float imageHeight = (imageWidth / cw) * ch;
        return new ConstraintLayout.LayoutParams(imageWidth, (int) imageHeight);

    }
}
