/*
 * A RecyclerView row that binds a topic's content and address and opens a map screen for that
 * topic when the location row is tapped. Views are bound in the constructor, and setup fills them
 * for each item.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LocationMapActivity;
import com.ralneria.coolplay.domain.Topic_1;

public class TopicContentViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.ll_location)
    LinearLayout ll_location;
    public TopicContentViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
    private void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_topic_content_view, null);
    }
    /**
     * Each call installs a new click listener holding this topic and context, replacing the one
     * from any earlier item bound to this holder.
     */
    public void setup(final Context context, final Topic_1 topic){
        tv_content.setText(topic.getContent());
        tv_address.setText(topic.getAddress());
        ll_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the whole topic into the Intent under the "topic" key for the map screen to
                // read.
                context.startActivity(new Intent(context, LocationMapActivity.class).putExtra("topic", topic));
            }
        });
    }
}
