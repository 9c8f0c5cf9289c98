package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.parse.UserProfileManager;

/**
 * Dialog for changing what an existing contact may do with the logged-in user: see the location,
 * follow the trace, use the infinite relation, infinite chat and structure adjustment. It shows
 * the same boxes as the authority step of adding a contact, checked as the contact has them now.
 * Confirm hands a new Contact holding only these flags ("1" checked, "0" not) to the listener and
 * leaves the dialog open; the caller closes it once the server took the change.
 * Location and relation are stored per side: the logged-in user's grant is the T field when the
 * user is the contact's owner (mId) and the plain field otherwise.
 */
public class AuthorityDialog extends Dialog {

    private final Contact contact;
    private InteractionListener listener;

    public AuthorityDialog(Context context, Contact contact) {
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
        setContentView(R.layout.fragment_authority);
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        final boolean isOwner = TextUtils.equals(UserProfileManager.getInstance().getLoginUserInfo().getuId(),
                contact.getmId());
        final CheckBox checkBoxLocation = findViewById(R.id.authority_location);
        final CheckBox checkBoxTrace = findViewById(R.id.authority_trace);
        final CheckBox checkBoxRelation = findViewById(R.id.relation_infinite);
        final CheckBox checkBoxInfiniteChat = findViewById(R.id.infinite_chat);
        final CheckBox checkBoxAdjustStructure = findViewById(R.id.adjust_structure);

        checkBoxLocation.setChecked(isSet(isOwner ? contact.getTLocation() : contact.getLocation()));
        checkBoxTrace.setChecked(isSet(contact.getTTrace()));
        checkBoxRelation.setChecked(isSet(isOwner ? contact.getTRelationInfinite() : contact.getRelationInfinite()));
        checkBoxInfiniteChat.setChecked(isSet(contact.getInfiniteChat()));
        checkBoxAdjustStructure.setChecked(isSet(contact.getAdjustStructure()));

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Contact setEntity = new Contact();
                if (isOwner) {
                    setEntity.setTLocation(flag(checkBoxLocation));
                    setEntity.setTRelationInfinite(flag(checkBoxRelation));
                } else {
                    setEntity.setLocation(flag(checkBoxLocation));
                    setEntity.setRelationInfinite(flag(checkBoxRelation));
                }
                setEntity.setTTrace(flag(checkBoxTrace));
                setEntity.setInfiniteChat(flag(checkBoxInfiniteChat));
                setEntity.setAdjustStructure(flag(checkBoxAdjustStructure));
                if (listener != null) {
                    listener.onConfirm(setEntity);
                }
            }
        });
    }

    private static boolean isSet(String value) {
        return TextUtils.equals(value, Constant.CONTACT_HAVE_AUTHORITY);
    }

    private static String flag(CheckBox checkBox) {
        return checkBox.isChecked() ? Constant.CONTACT_HAVE_AUTHORITY : Constant.CONTACT_NO_AUTHORITY;
    }

    public interface InteractionListener {
        /**
         * 确认修改权限
         */
        void onConfirm(Contact setEntity);
    }
}
