/*
 * Shows a list of topics, each with its first picture, title, creation time and start time, and
 * opens TopicActivity2 for the tapped topic. Holder views are bound through ButterKnife. fitImage
 * separately builds layout params for an image sized to half the screen width, keeping the image's
 * aspect ratio.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicActivity2;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class MyCollectionActivityListAdapter extends RecyclerView.Adapter<MyCollectionActivityListAdapter.PhotoViewHolder>{

    private final List<Topic> topicList;
    private final Context context;

    private int density;
    public MyCollectionActivityListAdapter(Context context, List<Topic> topicList) {
        this.topicList = topicList;
        this.context = context;
        // The density is cut to an int, so 2.75 becomes 2, and fitImage then uses that value.
        this.density = (int) context.getResources().getDisplayMetrics().density;
        context.getResources().getDisplayMetrics();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.my_collection_activity_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {

        Topic topic = topicList.get(position);

        holder.tv_title.setText(topic.getTitle());

        //icon
        List<String> picture = topic.getPicture();
        // Only the first picture is shown. A path that does not start with "http" is treated as
        // relative and gets the TOPIC_IMAGE_PRE_URL prefix.
        if(picture != null && picture.size() != 0){
            String imageUrl = picture.get(0);
            if(!imageUrl.startsWith("http")){
                imageUrl = AliOssService.TOPIC_IMAGE_PRE_URL + imageUrl;
            }
            GlideLoadUtils.glideLoad(context, imageUrl, holder.imageView);
        }else{
            // Clearing the drawable stops a recycled holder from showing the previous topic's
            // picture.
            holder.imageView.setImageDrawable(null);
        }
        //创建时间
        holder.tv_created.setText(topic.getCreatedAt());
        //开始时间
        holder.tv_startTime.setText(topic.getStartTime());

        //itemview 点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The topic passed on is the one from this bind, which the listener holds.
                TopicActivity2.startActivity(context, topic);

            }
        });
    }

    @Override
    public int getItemCount() {
        return topicList.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_preview_01)
        ImageView imageView;
        @BindView(R.id.tv_topic_title)
        TextView tv_title;
        @BindView(R.id.tv_created)
        TextView tv_created;
        @BindView(R.id.tv_start_time)
        TextView tv_startTime;
        public PhotoViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Width is half the screen minus 18 density units, and height keeps the viewWidth to
     * viewHeight ratio. For example, screenWidth 1080 with density 3 gives 540 − 54 = 486, and a
     * 100 by 150 source then gives a height of 729.
     */
    public ConstraintLayout.LayoutParams fitImage(int screenWidth, ImageView view, float viewWidth, float viewHeight) {
        //占屏幕的一般-也是间隙，自动缩放
        int v = (screenWidth / 2 - density * 18);
        return new ConstraintLayout.LayoutParams(v, (int) ((v / viewWidth * viewHeight)));
    }
}
