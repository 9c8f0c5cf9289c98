package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for moving one contact to another group: pick one of the existing groups (the contact's
 * own group is left out) or type a new group name. The chosen name is reported once and the dialog
 * closes. It uses the same layout as the group step of adding a contact.
 */
public class GroupDialog extends Dialog {

    private final Contact contact;
    private InteractionListener listener;
    private final List<String> groupList = new ArrayList<>();

    public GroupDialog(Context context, Contact contact) {
        super(context);
        this.contact = contact;
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_dialog);
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Each distinct group name once, in the order first seen, without the contact's own group.
        for (Contact c : Helper.getInstance().getContactList()) {
            String name = c.getGroupName();
            if (!TextUtils.isEmpty(name) && !groupList.contains(name)
                    && !TextUtils.equals(name, contact.getGroupName())) {
                groupList.add(name);
            }
        }

        final EditText etCreateGroup = findViewById(R.id.et_create_group);
        ListView listView = findViewById(R.id.list_group);
        View llSelectGroup = findViewById(R.id.ll_select_group);
        if (groupList.isEmpty()) {
            llSelectGroup.setVisibility(View.GONE);
        } else {
            listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.tx_list_item_group,
                    R.id.tv_group_item, groupList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    complete(groupList.get(position));
                }
            });
        }

        findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.rl_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input falls back to the hint, as when a contact is added.
                String groupName = etCreateGroup.getText().toString().trim();
                if (TextUtils.isEmpty(groupName)) {
                    CharSequence hint = etCreateGroup.getHint();
                    groupName = hint == null ? "" : hint.toString();
                }
                if (TextUtils.isEmpty(groupName) || TextUtils.equals(groupName, contact.getGroupName())) {
                    dismiss();
                    return;
                }
                complete(groupName);
            }
        });
    }

    private void complete(String groupName) {
        dismiss();
        if (listener != null) {
            listener.onComplete(groupName);
        }
    }

    public interface InteractionListener {
        /**
         * 选择或新建了分组
         */
        void onComplete(String selectGroup);
    }
}
