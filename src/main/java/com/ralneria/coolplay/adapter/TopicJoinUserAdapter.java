/*
 * Lists the users who joined a topic, one row per UserData showing avatar, nickname, phone and
 * join time. onCreateViewHolder inflates the row and its holder binds the views. onBindViewHolder
 * then copies the fields across and sets a click that opens the user's profile. The list is read
 * by position on every bind and is not copied, so any change to it needs an adapter notification.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.bean.UserData;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;

public class TopicJoinUserAdapter extends RecyclerView.Adapter<TopicJoinUserAdapter.UserViewHolder> {

    private final List<UserData> userList;
    private final Context context;

    public TopicJoinUserAdapter(Context context, List<UserData> userList) {
        this.userList = userList;
        this.context = context;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_join_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        UserData data = userList.get(position);

        GlideLoadUtils.glideLoadCirclePicture(context, data.avatar, holder.iv_avatar);

        holder.tv_userName.setText(data.nickname);
        holder.tv_phone.setText(data.phone);
        // joinedAt is shown exactly as stored, with no date formatting here.
        holder.tv_date.setText(data.joinedAt);

        // Only uId, nickname and avatar are copied into the User passed to the profile screen.
        // Phone and join time are not passed on.
        holder.itemView.setOnClickListener(v -> {
            User user = new User();
            user.setuId(data.uId);
            user.setNickname(data.nickname);
            user.setAvatar(data.avatar);

            UserProfileActivity.startActivity(context, user);
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.tv_user_name)
        TextView tv_userName;
        @BindView(R.id.tv_phone)
        TextView tv_phone;
        @BindView(R.id.tv_date)
        TextView tv_date;

        public UserViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
