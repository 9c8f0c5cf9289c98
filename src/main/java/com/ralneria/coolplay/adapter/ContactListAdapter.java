/*
 * Displays contacts as a flat list of group header rows and contact rows. Expanding a group
 * splices its child items into itemList just after the header, and collapsing removes them again.
 * A header row shows an arrow and a divider whose rotation and length follow whether the group is
 * expanded. A contact row shows the target user's name and avatar, opens a one-to-one conversation
 * when its info area is tapped, and passes its more button to the InteractionListener. Click
 * handlers capture the position at bind time, so expanding and collapsing also rebind every row
 * below the change.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.ContactItem;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater mLayoutInflater;
    private InteractionListener listener;
    private List<ContactItem> itemList;
    private static final String TAG = "ContactListAdapter";

    /**
     * Callbacks for the host: addContact comes from the empty-list click branch, and showMore
     * comes from a contact row's more button with the row position and its holder.
     */
    public interface InteractionListener {
        void addContact();

        void showMore(int position, ViewHolder viewHolder);
    }

    public ContactListAdapter(Context context, List<ContactItem> list) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        itemList = list;
    }

    public ContactListAdapter(Context context, List<ContactItem> list, InteractionListener interactionListener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        itemList = list;
        listener = interactionListener;
    }

    /**
     * Replaces any listener given to the constructor; handlers read the field when tapped, so
     * setting it after binding still takes effect.
     */
    public void setOnItemClickListener(InteractionListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        if (itemList.size() == 0)//这说明还没有「内容」，即还没有联系人
            return 2;
        return itemList.get(position).getItemType();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the parent type gets the header layout; every other type, including the 2 returned
        // for an empty list, gets the child layout, and both share one ViewHolder.
        if (viewType == ContactItem.CONTACT_ITEM_TYPE_PARENT)
            return new ViewHolder(mLayoutInflater.inflate(R.layout.tx_expandablelist_item_parent, parent, false));

        else
            return new ViewHolder(mLayoutInflater.inflate(R.layout.tx_expandableitem_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (itemList.size() == 0) {//这说明还没有「内容」，即还没有联系人
            holder.itemView.setOnClickListener(view -> {
                if (listener != null)
                    listener.addContact();
            });
            return;
        }

        ContactItem item = itemList.get(position);
        // Set on every bind, since a reused holder keeps whatever an earlier bind left on it.
        holder.divider.setVisibility(View.VISIBLE);

        //标识是一个组
        if (item.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
            holder.tv_name.setText(item.getGroupName());

            if (item.isDisplayChildContact()) {
                holder.iv_arrow.setRotation(-180);
                showLongDivider(holder);//显示长分割线
            } else {
                holder.iv_arrow.setRotation(0);
                showShortDivider(holder);//显示短分割线
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //展开or隐藏同一组下的子元素
                    if (item.isDisplayChildContact())
                        hideChildItem(item, position, holder);
                    else
                        displayChildItem(item, position, holder, true);
                }
            });

        } else {//是一个正常的联系人item，不是用来做为组的item
            Contact contact = item.getContact();

            User user = contact.getTargetUser();

            // A contact without a target user has its name, avatar and click handlers cleared by
            // this bind.
            if (user == null) {
                holder.tv_name.setText("");
                holder.iv_avatar.setImageDrawable(null);
                holder.rl_theMore.setOnClickListener(null);
                holder.rl_userInfo.setOnClickListener(null);
                return;
            }


            holder.tv_name.setText(user.getUsername());
            // Below, a null status counts as normal like "0"; any other value gives the row a
            // translucent black background.
            GlideLoadUtils.glideLoad(context, user.getAvatar(), holder.iv_avatar);

            //0代表好友状态正常；否则为「不正常的状态」，将其背景色变灰表示这里的意思
            if (contact.getStatus() == null || contact.getStatus().equals("0"))
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            else
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.transparent_black));

            //点击后展开更多操作
            holder.rl_theMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.showMore(position, holder);
                }
            });

            //点击联系人后开始聊天
            holder.rl_userInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The conversation is looked up by the user's id at tap time; a null result
                    // means the tap does nothing.
                    Conversation conversation = IMSClientBootstrap.getInstance().getConversationService()
                            .getC2cConversation(user.getuId());
                    //打开聊天会话
                    if (conversation != null)
                        conversation.openConversation(context);
                }
            });
        }

    }

    /**
     * 隐藏联系人
     *
     * @param item
     * @param position
     * @param holder
     */
    void hideChildItem(ContactItem item, int position, ViewHolder holder) {
        item.setDisplayChildContact(false);
        //size代表子元素的个数
        int size = item.getChildContactList().size();
        //标记位于这个组中后面的item个数
        notifyItemRangeRemoved(position + 1, size);
        // removeAll drops every element equal to one of the group's children, wherever it sits in
        // itemList.
        itemList.removeAll(item.getChildContactList());
        // Counts the rows after the header in the shortened list so they can be rebound with their
        // shifted positions; e.g. a header at 2 with 3 children in a 10-row list leaves 7 rows, so
        // i = 7 - 1 - 2 = 4 and rows 3 to 6 are rebound.
        int i = itemList.size() - 1 - position;
        Log.d(TAG, "hideChildItem: " + i);
        notifyItemRangeChanged(position + 1, i);
        holder.iv_arrow.setRotation(0);
        showShortDivider(holder);
    }


    /**
     * 展开一个组的子item
     *
     * @param item           组
     * @param position       item的位置
     * @param holder         ViewHolder
     * @param isUserClicked  标识是否是用户的动作。false可理解为程序向客户端提供功能用
     */
    public void displayChildItem(ContactItem item, int position, ViewHolder holder, boolean isUserClicked) {
        item.setDisplayChildContact(true);

        // An out-of-range position is only logged; the next step then appends the children at the
        // end.
        if (position > itemList.size() - 1) {
            Log.e(TAG, "displayChildItem: 出现position越界情况，，，，，，，，，，，，，，，，，，，，，");
        }
        //展开已获取的「内容」
        if (position >= itemList.size() - 1)
            itemList.addAll(item.getChildContactList());
        else
            itemList.addAll(position + 1, item.getChildContactList());

        //size代表子元素的个数
        int size = item.getChildContactList().size();
        // The inserted rows are position+1 to position+size; e.g. a header at 2 with 3 children
        // fills rows 3 to 5.
        notifyItemRangeInserted(position + 1, size);
        if (isUserClicked) {
            // Rows after the inserted block are rebound so their handlers get the shifted
            // positions; e.g. 7 rows, a header at 2 and 3 children give 10 rows, so i = 10 - 1 - 5
            // = 4 and rows 6 to 9 are rebound. Programmatic calls skip this step.
            int i = itemList.size() - 1 - (position + size);
            Log.d(TAG, "displayChildItem: " + i);
            notifyItemRangeChanged(position + 1 + size, i);
        }

        // A header that is off screen has no holder; it is bound expanded when it shows.
        if (holder == null) return;
        holder.iv_arrow.setRotation(180);
        showLongDivider(holder);
    }


    /**
     * A collapsed header uses a 1dp bottom divider that starts at the name's start edge;
     * showLongDivider leaves out that rule, so its divider spans the full width.
     */
    private void showShortDivider(ViewHolder holder) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(1, context));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_START, R.id.tv_name);
        holder.divider.setLayoutParams(params);
    }

    private void showLongDivider(ViewHolder holder) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(1, context));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.divider.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    /**
     * Serves both the header and contact layouts; a field whose id is absent from the inflated
     * layout stays null, so code that touches it must run only for the matching row type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_avatar;
        ImageView iv_arrow;
        TextView tv_name;

        public View divider;
        View rl_userInfo;
        View rl_theMore;

        public ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            iv_avatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            rl_userInfo = itemView.findViewById(R.id.rl_to_chat);
            rl_theMore = itemView.findViewById(R.id.rl_the_more);
            divider = itemView.findViewById(R.id.divider);//分割线

            progressBar = itemView.findViewById(R.id.progress_bar);
        }

    }
}
