/*
 * Shows a horizontal or grid list of user avatars, binding each position of the shared userlist to
 * an avatar image loaded through GlideLoadUtils. Every position uses the same avatar_list_item
 * layout and AudienceAvatarViewHolder, whatever viewType is passed. Tapping an avatar opens a
 * UserDetailsDialog for that user, and the dialog's message action starts ChatActivity with the
 * user attached under "chatTargetInfo".
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.UserDetailsDialog;

import java.util.List;

public class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ANCHOR_AVATAR_ITEM = 0;
    private static final int AUDIENCE_AVATAR_ITEM = 1;
    /**
     * The list reference is kept as given, so changes the caller makes to it show up after the
     * adapter is notified; null is allowed and counts as zero items.
     */
    private List<User> userlist;
    private Context context;

    public AvatarAdapter(Context context,List<User> userlist) {
        this.userlist = userlist;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        AudienceAvatarViewHolder audienceAvatarViewHolder = null;
        View view = null;
        // attachToRoot is false because the RecyclerView adds the item view to its parent itself.
        view = LayoutInflater.from(context).inflate(R.layout.avatar_list_item, viewGroup, false);
        audienceAvatarViewHolder = new AudienceAvatarViewHolder(view);
        return audienceAvatarViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
          // Holders come only from onCreateViewHolder, which always builds an
          // AudienceAvatarViewHolder, so this branch runs for every bound position.
          if (viewHolder instanceof AudienceAvatarViewHolder){
              User user = userlist.get(i);
              final AudienceAvatarViewHolder audienceAvatarViewHolder = (AudienceAvatarViewHolder)viewHolder;
              // A new listener replaces the old one on every bind, so a recycled view always opens
              // the user for its current position, not a user it showed earlier.
              viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      // When ClickUtil reports a fast click, the tap is ignored and no dialog
                      // opens.
                      if (ClickUtil.isFastClick()){
                          return;
                      }
                      // This changes the User object held in userlist itself, so a null gender
                      // stays 0 for later binds and for the dialog.
                      if(user.getGender() == null){
                          user.setGender(0);
                      }
                      Intent userProfile = new Intent(context, UserProfileActivity.class);
                      userProfile.putExtra("chatTargetInfo", user);
                      // 开启一个弹窗
                      showUserDetailsDialog(user);
                  }
              });
              GlideLoadUtils.glideLoad(context,user.getAvatar(),audienceAvatarViewHolder.Avatar);
          }
    }

    private void showUserDetailsDialog(User user) {
        UserDetailsDialog userDetailsDialog = new UserDetailsDialog(context, user);
        // The dialog returns the user through onMessageClick, and that user goes to ChatActivity;
        // mention clicks do nothing in this adapter.
        userDetailsDialog.setUserDetailsDialogListener(new UserDetailsDialog.UserDetailsDialogListener() {
            @Override
            public void onMessageClick(User user) {
                // 处理发消息按钮的点击事件
                Intent chat = new Intent(context, ChatActivity.class);
                chat.putExtra("chatTargetInfo", user);
                context.startActivity(chat);
            }

            @Override
            public void onMentionClick(String nickname) {}
        });
        userDetailsDialog.show();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so onBindViewHolder is never called and userlist.get is
        // never reached.
        return userlist == null ? 0 : userlist.size();
    }
    class AudienceAvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView Avatar;

        public AudienceAvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            Avatar = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }

    class AnchorAvatarViewHolder extends RecyclerView.ViewHolder {
        TextView tv_anchorname;
        ImageView iv_anchorAvatar;

        public AnchorAvatarViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_anchorname = (TextView) itemView.findViewById(R.id.tv_anchor_nick);
            iv_anchorAvatar = (ImageView) itemView.findViewById(R.id.img_icon);

        }
    }
}
