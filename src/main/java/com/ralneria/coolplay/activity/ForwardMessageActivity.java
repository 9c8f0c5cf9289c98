/*
 * Lets the user pick a contact to forward a message to, where the message arrives as the
 * "forward_message" extra. onCreate builds a sorted contact list from the helper's contact map and
 * shows it with an index sidebar. Tapping a row asks for confirmation and only then sends. On
 * confirm, the message is restamped with the logged-in user as sender and sent through the
 * one-to-one conversation for the chosen contact.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.adapter.ContactAdapter;
import com.ralneria.easeui.utils.EaseCommonUtils;
import com.ralneria.easeui.widget.EaseSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 转发到
 */
public class ForwardMessageActivity extends BaseActivity{
    protected ContactAdapter contactAdapter;

    private ListView listView;
    private EaseSidebar sidebar;
    private List<User> contactList;
    private Message forwardMessage;//待转发的消息
    /**
     * Stored in a field so that the confirm callback sends to the row that was tapped.
     */
    private User selectUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_pick_contact_no_checkbox);

        forwardMessage=getIntent().getParcelableExtra("forward_message");

        listView = findViewById(R.id.list);
        sidebar = findViewById(R.id.sidebar);
        // The sidebar is attached to the list so that touching a letter can move the list to that
        // section.
        sidebar.setListView(listView);

        contactList=new ArrayList<>();
        getContactList();


        contactAdapter = new ContactAdapter(this, R.layout.ease_row_contact, contactList);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    protected void onListItemClick(int position) {
        selectUser=contactAdapter.getItem(position);

        ConfirmDialog dialog = new ConfirmDialog(ForwardMessageActivity.this, "提示", getString(R.string.confirm_forward_to, selectUser.getUsername()), true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Conversation conversation = IMSClientBootstrap.getInstance().getConversationService().getC2cConversation(selectUser.getuId());

                String userId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
                forwardMessage.getSubType().intValue();
                // The sender is overwritten with the current user, so the forwarded message goes
                // out as theirs and not as the original author's.
                forwardMessage.setFromId(userId);
                conversation.sendMessage(forwardMessage);

                Toast.makeText(ForwardMessageActivity.this, "已经转发给"+selectUser.getUsername(), Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * Rebuilds contactList in place, keeping every map entry except the four placeholder keys
     * checked below, then sorts it.
     */
    private void getContactList() {
        contactList.clear();
        Map<String, User> users = Helper.getInstance().getMapContactList();
        for (Map.Entry<String, User> entry : users.entrySet()) {
            if (!entry.getKey().equals("item_new_friends")
                    && !entry.getKey().equals("item_groups")
                    && !entry.getKey().equals("item_chatroom")
                    && !entry.getKey().equals("item_robots")){
                contactList.add(entry.getValue());
            }
        }
        // sorting
        Collections.sort(contactList, new Comparator<User>() {

            @Override
            public int compare(User lhs, User rhs) {
                // Falls back to the nickname when there is no username, so both the initial letter
                // and the tie-break use the same name.
                String username1=lhs.getUsername()!=null?lhs.getUsername():lhs.getNickname();
                String username2=rhs.getUsername()!=null?rhs.getUsername():rhs.getNickname();

                String initial1 = EaseCommonUtils.getInitialLette(username1);
                String initial2 = EaseCommonUtils.getInitialLette(username2);

                // Names with the same initial are ordered by the full string, for example "amy"
                // before "anna" under A.
                if (initial1.equals(initial2)) {
                    return username1.compareTo(username2);
                } else {
                    // The "#" group always sorts after lettered groups, so with initials "#" and
                    // "B" the "#" contact goes last; other initials compare alphabetically, so A
                    // comes before B.
                    if ("#".equals(initial1)) {
                        return 1;
                    } else if ("#".equals(initial2)) {
                        return -1;
                    }
                    return initial1.compareTo(initial2);
                }

            }
        });
    }
}
