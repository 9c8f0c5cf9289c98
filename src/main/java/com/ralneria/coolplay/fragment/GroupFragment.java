/*
 * Dialog that lists each distinct group name found in the contact list and offers a text field for
 * a new name. Confirm reports the typed name, or the hint when the field is blank, and tapping a
 * row reports that existing name; both go through the same listener. Names are collected in
 * onCreate, before the view exists, and the selection section is hidden when there are none. Only
 * the cancel button dismisses the dialog, so the caller closes it after a choice.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for creating a new contact group or selecting an existing one.
 * Use the {@link GroupFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupFragment extends DialogFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private EditText et_creatGroup;
    private ListView listView;
    private View ll_selectGroup;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Distinct group names in first-seen order, rebuilt on each onCreate and shared with the list
     * adapter.
     */
    private List<String> orignalGroupList;
    private RelativeLayout rl_confirm;

    public GroupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment GroupFragment.
     */
    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and uses a Holo light min-width dialog theme.
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // Must run before onCreateView, because initListView reads the list.
        initGroupData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.group_dialog, container, false);
        rl_confirm = view.findViewById(R.id.rl_confirm);
        view.findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only dismiss in this dialog. Confirm and row taps leave it open.
                dismiss();
            }
        });
        et_creatGroup = view.findViewById(R.id.et_create_group);
        listView = view.findViewById(R.id.list_group);
        ll_selectGroup = view.findViewById(R.id.ll_select_group);
        initListView();
        initClickListener();
        return view;
    }

    private void initClickListener() {
        rl_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty.
                String groupName = et_creatGroup.getText().toString().trim();
                if (TextUtils.isEmpty(groupName)) {
                    // A blank field falls back to the hint text as the group name.
                    groupName = et_creatGroup.getHint().toString();
                }
                if (mListener != null) {
                    // Without a listener, confirming has no effect.
                    mListener.onCreateOrSelectGroup(groupName);
                }
            }
        });
    }

    private void initGroupData() {
        orignalGroupList = new ArrayList<>();
        List<Contact> contactList = Helper.getInstance().getContactList();
        for (Contact c : contactList) {
            // Linear contains keeps one copy per name. For example, contacts in groups A, B, A
            // give [A, B].
            if (!orignalGroupList.contains(c.getGroupName())) {
                orignalGroupList.add(c.getGroupName());
            }
        }
    }

    private void initListView() {
        if (orignalGroupList.size() == 0) {
            // With no groups, the whole selection section is hidden and no adapter is set.
            ll_selectGroup.setVisibility(View.GONE);
            return;
        }
        listView.setAdapter(new MyBaseAdapter(orignalGroupList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The row position indexes the list directly, because the adapter shows that
                    // same list in order.
                    mListener.onCreateOrSelectGroup(orignalGroupList.get(position));
                }
            }
        });
    }

    /**
     * 提供数据列表
     */
    private class MyBaseAdapter extends BaseAdapter {
        private List<String> originalGroupList;

        public MyBaseAdapter(List<String> originalGroupList) {
            this.originalGroupList = originalGroupList;
        }

        @Override
        public int getCount() {
            return originalGroupList.size();
        }

        @Override
        public Object getItem(int position) {
            return originalGroupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled row when one is given and inflates only otherwise.
                convertView = View.inflate(getContext(), R.layout.tx_list_item_group, null);
            }
            TextView textView = convertView.findViewById(R.id.tv_group_item);
            textView.setText(originalGroupList.get(position));
            return convertView;
        }
    }

    /**
     * Receives the group name that was created or selected in this dialog.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives either a new or hinted name, or an existing one, with no flag saying which.
         */
        void onCreateOrSelectGroup(String group);
    }

    /**
     * The listener is read at click time, so it can be set at any point before the user taps.
     */
    public void setInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }
}
