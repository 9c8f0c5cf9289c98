/*
 * Dialog that edits permission flags on a Contact. newInstance stores the contact in the argument
 * bundle, and onCreate reads it back and sets an untitled dialog style. onCreateView looks up the
 * checkboxes and wires the commit button. On commit, the location, trace and infinite-relation
 * boxes are written into the contact as "1" or "0". The contact is then handed to the listener
 * registered through setInteractionListener.
 */
package com.ralneria.coolplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;

/**
 * 授权弹窗
 */
public class AuthorityFragment extends DialogFragment {
    private View ll_Infinite;
    private Button btn_commit;
    private CheckBox checkBoxLocation;  //允许追踪Ta的位置
    private CheckBox checkBoxTrace;     //追踪Ta的足迹
    private CheckBox checkBoxRelation;  //使用无限关系
    private CheckBox checkBoxCustomInfinite;    //自定义无限关系
    private CheckBox checkBoxInfiniteChat;      //使用无限聊天
    private CheckBox checkBoxlimteChat;         //有限聊天
    private CheckBox checkBoxAdjustStructure;   //调整结构关系
    private Contact contact;

    public static AuthorityFragment newInstance(Contact contact) {
        AuthorityFragment fragment = new AuthorityFragment();
        Bundle args = new Bundle();
        // Passing the contact through arguments keeps it when the system re-creates the fragment.
        args.putParcelable("contact", contact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog window is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);

        // Without arguments, contact stays null.
        if (getArguments() != null) {
            contact = getArguments().getParcelable("contact");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authority, container, false);
        checkBoxLocation = view.findViewById(R.id.authority_location);
        checkBoxTrace = view.findViewById(R.id.authority_trace);
        checkBoxRelation = view.findViewById(R.id.relation_infinite);
        checkBoxCustomInfinite = view.findViewById(R.id.custom_infinite);
        checkBoxInfiniteChat = view.findViewById(R.id.infinite_chat);
        checkBoxlimteChat = view.findViewById(R.id.limit_chat);
        checkBoxAdjustStructure = view.findViewById(R.id.adjust_structure);
        ll_Infinite = view.findViewById(R.id.ll_custom_infinite);   //自定义无限关系布局

        btn_commit = view.findViewById(R.id.btn_commit);
        initClickListener();
        return view;
    }

    private void initClickListener() {
        // Each flag is a string, "1" when its box is checked and "0" when not. The changed contact
        // object is what the listener receives.
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 是否允许追踪Ta的位置
                if (checkBoxLocation.isChecked()) {
                    contact.setTLocation("1");
                } else {
                    contact.setTLocation("0");
                }
                // 是否追踪Ta的足迹
                if (checkBoxTrace.isChecked()) {
                    contact.setTTrace("1");
                } else {
                    contact.setTTrace("0");
                }
                // 是否允许无限关系
                if (checkBoxRelation.isChecked()) {
                    contact.setTRelationInfinite("1");
                } else {
                    contact.setTRelationInfinite("0");
                }
                // The listener is optional. Without one, the flags are written to contact but no
                // one is called.
                if (mListener != null) {
                    mListener.onSetAuthorityComplete(contact);
                }
            }
        });
    }

    /**
     * The listener is a plain field, not kept in the arguments the way contact is.
     */
    public void setInteractionListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onSetAuthorityComplete(Contact contact);
    }
}
