/*
 * Feeds a two-level contact list to an ExpandableListView. Group names come from parentList, and
 * each group's Contact rows come from childMap under that name. Child rows get a gray background
 * when the status is "1", a name with a phone-number fallback, and an avatar. Each row also has a
 * "more" area that passes the contact to an optional ItemClickListener, and a chat area that
 * starts ChatActivity for the contact's user. Views are reused through convertView, so every child
 * bind resets the background and both click listeners.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.List;
import java.util.Map;

/**
 * 局部的adapter
 */
@Deprecated
public class ExpandableAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "ExpandableAdapter";
    /**
     * Group order; positions index this list and its strings are the keys into childMap.
     */
    private List<String> parentList;
    /**
     * Every name in parentList must map to a non-null list here, since the count and child lookups
     * call size() and get() directly.
     */
    private Map<String, List<Contact>> childMap;

    private Context context;

    public ExpandableAdapter(Context context, List<String> parentList, Map<String, List<Contact>> childMap) {
        this.context = context;
        this.parentList = parentList;
        this.childMap = childMap;
    }

    public interface ItemClickListener {
        void groupItemClick();

        void childItemClick();

        void childItemShowDialogClick(Contact contact);
    }

    /**
     * Optional; stays null until setItemClickListener is called, and clicks on the more area are
     * then ignored.
     */
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * 获取组的数量
     * @return
     */
    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    /**
     * 获取某个组里的子元素数量
     * @param groupPosition
     * @return
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The position is turned into a group name, and the name is looked up in childMap.
        String groupName = parentList.get(groupPosition);

        List<Contact> list = childMap.get(groupName);
        return list.size();
    }

    /**
     * 设置扩展项目显示的内容
     * @param groupPosition
     * @return
     */
    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    /**
     * 1.获取组中某个子项的内容
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String groupName = parentList.get(groupPosition);
        List<Contact> list = childMap.get(groupName);

        return list.get(childPosition);
    }

    /**
     *表示给 每一组中的扩展选项设置数据及背景效果  adapter中的组
     * @param groupPosition  组对应的position
     * @param isExpanded  是否扩展显示出来
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        //布局
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tx_expandablelist_item_parent, null);
        }

        //设置显示扩展更多
        ImageButton imageButton = convertView.findViewById(R.id.btn_theMore);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //每个组添加文字数据
        TextView textView = convertView.findViewById(R.id.tv_name);
        // The group row shows the raw group name, the same string used as the childMap key.
        String groupName = parentList.get(groupPosition);
        textView.setText(groupName);

        return convertView;
    }

    /**
     *  给每个组 相同位置的 item 添加内容数据
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //布局
        if (convertView == null) {
            // Inflated against parent without attaching, so the row keeps its layout parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.tx_expandableitem_child, parent,false);
        }

        //设置每次查找的时候，item背景的状态
        final Contact contact = (Contact) getChild(groupPosition, childPosition);

        String status = contact.getStatus();
        // Status "1" gets a gray background; anything else, including null, is set to transparent
        // so a reused gray view is reset.
        if (status != null && status.equals("1")) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.gray_background));
        } else {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        final User targetUser = contact.getTargetUser();

        //每个item添加文字数据
        final TextView textView = convertView.findViewById(R.id.tv_name);
        final ImageView imageView  = convertView.findViewById(R.id.iv_avatar);


        // When the contact has no target user, the name and avatar keep whatever the reused view
        // last showed.
        if (targetUser != null) {
            // An empty or null username falls back to the phone number.
            if (!TextUtils.isEmpty(targetUser.getUsername())) {
                textView.setText(targetUser.getUsername());
            } else {
                textView.setText(targetUser.getPhone());
            }

            //展示用户头像
            GlideLoadUtils.glideLoad(context, targetUser.getAvatar(), imageView, R.drawable.tx_default_avatar_1);
        }else{
            Log.e(TAG, "getChildView: " +"targetUser是空的");
        }

        //设置显示扩展更多
        final View rl_the_more = convertView.findViewById(R.id.rl_the_more);
        convertView.findViewById(R.id.iv_theMore);
        // Set on every bind so that a reused view reports the contact now in this row, not an
        // earlier one.
        rl_the_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!= null){
                    itemClickListener.childItemShowDialogClick(contact);
                }

            }
        });

        View viewById = convertView.findViewById(R.id.rl_to_chat);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the contact's target user under "chatTargetInfo", even when it is null.
                Intent intent = new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", targetUser);
                // The status flag is passed on to the chat screen only for contacts with status
                // "1".
                if("1".equals(contact.getStatus())){
                    intent.putExtra("CONTACT_STATUS","1");
                }
                context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * 点击 item 是否可以被选中
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so two groups share the same child ids.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are the group positions.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
