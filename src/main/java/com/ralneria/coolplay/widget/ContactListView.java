/*
 * Renders contacts in a RecyclerView either as group header rows with child rows or as one flat
 * list, chosen by the contact-group setting, and supports reordering or regrouping by drag,
 * deleting by a swipe to the right, and per-contact actions from a bottom menu. All paths share
 * one list, contactItems, plus drag fields that the touch callback fills in and clearView consumes
 * when the drag ends. A drop inside a group or in the flat list rewrites stored positions through
 * saveIndex, while a drop into another group, or a pick in the group dialog, goes to the server
 * through updateGroupName and only its success reshapes the parent and child links. init must run
 * before any other call, since it creates the adapter the rest uses.
 */
package com.ralneria.coolplay.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.adapter.ContactListAdapter;
import com.ralneria.coolplay.adapter.WrapContentLinearLayoutManager;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.ContactItem;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.AuthorityFragment;
import com.ralneria.coolplay.fragment.GroupFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows of the adapter report their more-actions and add-contact taps back through showMore and
 * addContact, which this view implements as the adapter's InteractionListener.
 */
@Deprecated
public class ContactListView extends RecyclerView implements ContactListAdapter.InteractionListener {
    private static final String TAG = "ContactListView";
    /**
     * Each label is both the text shown in the bottom menu and the case key that generateListener
     * switches on, so renaming one changes which action a tap runs.
     */
    private static final String DIALOG_ITEM_PROFILE = "查看资料";
    private static final String DIALOG_ITEM_AUTHORITY = "设置权限";
    public static final String DIALOG_ITEM_LOCATION = "查看定位";
    public static final String DIALOG_ITEM_TRACK = "查看轨迹";
    private static final String DIALOG_ITEM_GROUP = "设置分组";
    private static final String DIALOG_ITEM_DELETE = "删除";
    public static final String DIALOG_ITEM_RELATION = "无限互联";
    private static final String DIALOG_ITEM_ADD_CONTACT = "重新添加";
    /**
     * Refilled in place and never reassigned, so the list handed to the adapter in init is the one
     * refresh rebuilds. In group mode generateContactItems puts only header rows in it; the
     * methods below also read child rows from it by adapter position.
     */
    private List<ContactItem> contactItems = new ArrayList<>();
    private ContactListAdapter contactListAdapter;
    private ItemTouchHelper touchHelper;
    private Context context;
    /**
     * Adapter position of the row when the drag began, taken in getMovementFlags; recover moves
     * the row back here and the flat-mode save span starts or ends here.
     */
    private int startDragPosition;
    /**
     * From and to positions of the latest onMove step only, so a drag across several rows keeps
     * just its final step. childViewGetMoreClick also sets currentDragItemPosition to the row
     * whose menu opened.
     */
    private int currentDragItemPosition;
    private int currentTargetPosition;
    /**
     * Row whose progress bar updateGroupName shows; set by getMovementFlags or showMore and reset
     * by clear. The animator leaves this row's drag background alone.
     */
    private ContactListAdapter.ViewHolder currentDragViewHold;
    /**
     * Row that most recently finished a move animation without being the dragged row; its
     * highlight is undone on a later upward step or when the drag ends.
     */
    private RecyclerView.ViewHolder lastTargetViewHolder;
    /**
     * True while a group-change request is in flight; getMovementFlags then refuses every drag, so
     * the drag fields are not overwritten before the response uses them.
     */
    private boolean updating;
    /**
     * The dragged item and the item it was last moved over. onMove sets both,
     * childViewGetMoreClick sets only the dragged one, and clear, recover and changeDragItemInfo
     * reset them. clearView does nothing when the target is null.
     */
    private ContactItem dragContactItem;
    private ContactItem targetContactItem;
    private InteractionListener listener;
    /**
     * Created on first use and reused for every later request, with its message replaced each
     * time.
     */
    private ProgressDialog progressDialog;


    /**
     * Each constructor only keeps the context; nothing is built until init, so the adapter field
     * stays null before it.
     */
    public ContactListView(Context context) {
        super(context);
        this.context = context;
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Items are generated before the adapter is created so it starts with the full list; the touch
     * helper and animator are attached after the adapter is set.
     */
    public void init(List<Contact> contacts) {
        generateContactItems(contacts);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        setLayoutManager(manager);
        contactListAdapter = new ContactListAdapter(context, contactItems, this);
        setAdapter(contactListAdapter);
        initItemTouchHelper();
        setItemAnimator(new CustomItemAnimator());
    }

    private void initItemTouchHelper() {
        touchHelper = new ItemTouchHelper(new GroupModelItemTouchHelperCallBack());
        touchHelper.attachToRecyclerView(this);
    }

    /**
     * Rebuilds every item from the given contacts and then redraws all rows in one full change
     * notification.
     */
    public void refresh(List<Contact> contacts) {
        generateContactItems(contacts);
        contactListAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads from Helper's cached contact list so a change of the grouping setting takes effect;
     * generateContactItems reads that setting on each call.
     */
    public void onContactGroupModelChange() {
        refresh(Helper.getInstance().getContactList());
    }

    /**
     * Clearing first makes each call a full rebuild; the grouping setting is read fresh here, so
     * the layout follows whatever it is at call time.
     */
    private void generateContactItems(List<Contact> contacts) {
        contactItems.clear();
        if (Helper.getInstance().getModel().getSettingContactGroup()) {
            groupModel(contacts);
        } else {
            noGroupModel(contacts);
        }
    }
    
    /**
     * Builds one header per distinct group name, in the order names first appear, and attaches to
     * each the contacts of that group as children sorted by stored position. For contacts in
     * groups [A, empty, B, A], headers come out A, 默认分组, B, with A holding two children. An empty
     * contact list yields no rows. Every contact is scanned once per group.
     */
    private void groupModel(List<Contact> contacts) {
        List<String> groupNameRepeatList = new ArrayList<>();
        for (Contact contact : contacts) {
            // An empty group name is replaced on the Contact object itself, so later reads of that
            // contact see the default name; nothing here saves it to the database.
            if (TextUtils.isEmpty(contact.getGroupName())) {
                contact.setGroupName("默认分组");
            }
            if (groupNameRepeatList.contains(contact.getGroupName())) {
                continue;
            }
            groupNameRepeatList.add(contact.getGroupName());
        }
        for (int j = 0; j < groupNameRepeatList.size(); j++) {
            String parentGroupName = groupNameRepeatList.get(j);
            ContactItem parentContact = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_PARENT, parentGroupName);
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                if (TextUtils.equals(parentGroupName, contact.getGroupName())) {
                    ContactItem childContact = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_CHILD);
                    childContact.setContact(contact);
                    childContact.setParentContact(parentContact);
                    parentContact.getChildContactList().add(childContact);
                }
                // Reaching the last contact means every child of this group has been collected, so
                // the ordering below runs once per group.
                if (i == contacts.size() - 1) {
                    List<ContactItem> childContactList = parentContact.getChildContactList();
                    // Example with stored positions [3, 1, 2]: at m = 0 the 1 is pulled to the
                    // front, giving [1, 3, 2]; at m = 1 the 2 is pulled before the 3, giving [1,
                    // 2, 3].
                    for (int m = 0; m < childContactList.size(); m++) {
                        int pos = childContactList.get(m).getContact().getPosition();
                        // Pulls each later child whose stored position is lower than the one now at
                        // index m in front of it, so index m ends with the first of the lowest and
                        // the children follow the saved positions, equal ones in their stored order.
                        for (int k = m + 1; k < childContactList.size(); k++) {
                            if (childContactList.get(k).getContact().getPosition() < pos) {
                                childContactList.add(m, childContactList.remove(k));
                                pos = childContactList.get(m).getContact().getPosition();
                            }
                        }
                    }
                }
            }
            // A header is added only after its children are attached; child rows are not put in
            // contactItems here.
            contactItems.add(parentContact);
        }
    }

    /**
     * Flat mode: every contact becomes a child item with no parent, which is why deleteContact
     * checks for a null parent before touching a child list.
     */
    private void noGroupModel(List<Contact> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            ContactItem item = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_CHILD);
            item.setContact(contact);
            contactItems.add(item);
        }
        // Same in-place ordering as in groupModel, applied to the whole list: each pass pulls any
        // later lower position in front of index i, so the rows end in ascending stored position.
        for (int i = 0; i < contactItems.size(); i++) {
            int pos = contactItems.get(i).getContact().getPosition();
            for (int k = i + 1; k < contactItems.size(); k++) {
                if (contactItems.get(k).getContact().getPosition() < pos) {
                    contactItems.add(i, contactItems.remove(k));
                    pos = contactItems.get(i).getContact().getPosition();
                }
            }
        }
    }

    /**
     * Keeps the tapped row's holder so a group change started from the menu can show that row's
     * progress bar, then opens the menu for the position.
     */
    @Override
    public void showMore(int position, ContactListAdapter.ViewHolder viewHolder) {
        currentDragViewHold = viewHolder;
        childViewGetMoreClick(position);
    }

    /**
     * Forwards the adapter's add-contact tap to the host; without a listener the tap does nothing.
     */
    @Override
    public void addContact() {
        if (listener != null){
            listener.addContact();
        }
    }

    /**
     * Undoes the drag styling: the background goes back to the theme's selectableItemBackground
     * resource and the divider hidden in getMovementFlags is shown again. The holder must be a
     * ContactListAdapter.ViewHolder, since it is cast for the divider.
     */
    void recoverBackground(RecyclerView.ViewHolder viewHolder) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        viewHolder.itemView.setBackgroundResource(typedValue.resourceId);
        ((ContactListAdapter.ViewHolder)viewHolder).divider.setVisibility(VISIBLE);
    }

    /**
     * 更新位置对象
     */
    private void replacePosition(int fromPosition, int toPosition, ContactItem contactItem) {
        // The adapter is told of the move first, then the list is changed to match. Removing by
        // object and inserting at toPosition leaves the item at index toPosition: moving b in [a,
        // b, c, d] to 3 gives [a, c, d] then [a, c, d, b].
        contactListAdapter.notifyItemMoved(fromPosition, toPosition);
        contactItems.remove(contactItem);
        contactItems.add(toPosition, contactItem);
    }

    /**
     * 当放置目标类型为子类型时，更新拖动对象
     */
    private void handleTargetTypeIsChild() {
        // Runs on release after a drop onto a child row in group mode. Within the same group the
        // child list is reordered and the changed span of positions saved locally with no request;
        // into another group the change waits for the server through updateGroupName.
        String fromGroupName = dragContactItem.getContact().getGroupName();
        String targetGroupName = targetContactItem.getContact().getGroupName();
        if (TextUtils.equals(targetGroupName, fromGroupName)) {
            List<ContactItem> childContactList = targetContactItem.getParentContact().getChildContactList();
            // Indexes inside the group's child list, which still holds the order from before the
            // drag, since onMove only changed contactItems.
            int fromPosition = childContactList.indexOf(dragContactItem);
            int toPosition = childContactList.indexOf(targetContactItem);
            // A last step upward gives -1 and downward +1. If the dragged contact's stored
            // position already equals the target's index shifted that way, the drop is taken as no
            // change: after an upward step onto child index 2, a stored position of 1 ends here
            // with nothing saved.
            int offset = currentDragItemPosition > currentTargetPosition ? -1 : 1;
            if (dragContactItem.getContact().getPosition() == toPosition + offset) {
                clear();
                return;
            }
            childContactList.add(toPosition, childContactList.remove(fromPosition));
            refreshItemRange(startDragPosition, currentTargetPosition);
            // Only the span between the old and new index changes, so saving it suffices: moving
            // from index 1 to 3 rewrites positions 1, 2 and 3.
            int startPosition = toPosition < fromPosition ? toPosition : fromPosition;
            int endPosition = toPosition > fromPosition ? toPosition : fromPosition;
            saveIndex(childContactList, startPosition, endPosition);
            clear();
        } else {
            updateGroupName(targetGroupName, dragContactItem);
        }
    }

    /**
     * Writes each item's list index as its contact's stored position for start to end inclusive,
     * and calls update on each; items outside the span keep their positions. Both ends must be
     * valid indexes of list.
     */
    private void saveIndex(List<ContactItem> list, int start, int end) {
        for (int i = start; i <= end; i++) {
            Contact contact = list.get(i).getContact();
            contact.setPosition(i);
            contact.update();
        }
    }

    /**
     * Drops the drag and target items and the holder; the int positions and the updating flag are
     * left as they are.
     */
    private void clear() {
        targetContactItem = null;
        dragContactItem = null;
        currentDragViewHold = null;
    }

    /**
     * 当放置目标类型为父类型时，更新拖动对象
     */
    private void handleTargetTypeIsPatent() {
        // Runs on release after a drop onto a header row in group mode. After an upward step the
        // row now above the dragged item decides the group it joins; after a downward step the
        // target header's group is joined. Only a move to the top of its own group is handled
        // locally; every other case goes to updateGroupName.
        if (currentDragItemPosition > currentTargetPosition) {
            // After onMove's upward move the dragged item sits at currentTargetPosition and the
            // header one below it, so this row was directly above the header before the drop.
            ContactItem targetItem = contactItems.get(currentTargetPosition - 1);
            // If that row is the item's own header, the item is still inside its own group and
            // nothing is saved.
            if (dragContactItem.getParentContact() == targetItem) {
                clear();
                return;
            }
            if (targetItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                updateGroupName(targetItem.getGroupName(), dragContactItem);
            } else {
                updateGroupName(targetItem.getContact().getGroupName(), dragContactItem);
            }
        } else {
            // A downward drop onto the item's own header leaves it as the group's first row; a
            // stored position of 0 means it already was first.
            if (dragContactItem.getParentContact() == targetContactItem) {
                int pos = dragContactItem.getContact().getPosition();
                if (pos == 0) {
                    clear();
                    return;
                }
                // Moving the item to the front shifts the ones that were before it down by one, so
                // indexes 0 through its old index are saved: from old index 3, the item gets 0 and
                // the former 0, 1, 2 get 1, 2, 3.
                List<ContactItem> list = targetContactItem.getChildContactList();
                int globalPositionInParent = list.indexOf(dragContactItem);
                list.remove(dragContactItem);
                list.add(0, dragContactItem);
                saveIndex(list, 0, globalPositionInParent);
                clear();
            } else {
                updateGroupName(targetContactItem.getGroupName(), dragContactItem);
            }
        }
    }

    void showDeleteContactDialog(int position, Contact contact) {
        // Confirming deletes; cancelling rebinds the row, which also brings back a row that
        // onSwiped left swiped out of view.
        ConfirmDialog dialog = new ConfirmDialog(context, "删除联系人",
                String.format("确定删除 %s 吗？  ", contact.getTargetUser().getUsername()), true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                deleteContact(contact, position);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                notifyItemChanged(position);
            }
        });
        dialog.show();
    }

    /**
     * Rebinds one row; the delete and cancel paths use it to restore a row after a swipe that did
     * not end in removal.
     */
    void notifyItemChanged(int position) {
        contactListAdapter.notifyItemChanged(position);
    }

    /**
     * Sends the delete request with the contact id and the target user's id, then on success
     * removes the contact locally in order: database row, its conversation, the cached contact
     * list, then the list row. position must still be this contact's row when the response
     * arrives, since it is used as an index. Every failure path rebinds the row instead.
     */
    public void deleteContact(final Contact contact, final int position) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        Contact requestEntity = new Contact();
        requestEntity.setcId(contact.getcId());
        requestEntity.settId(contact.getTargetUser().getuId());
        JSONObject params = new JSONObject();
        params.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        params.put("ct",requestEntity);
        RetrofitManager.getInstance().createRequest(UserService.class).deleteContact(params)
                .enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult actionResponse = response.body();
                if (response.isSuccessful() && actionResponse != null) {
                    if (actionResponse.isError()) {
                        Log.e(TAG, "onResponse: " + actionResponse.getErrMsg());
                        showToast(context.getString(R.string.system_busy));
                        notifyItemChanged(position);
                        return;
                    }
                    DBManager.getInstance().getDaoSession().getContactDao().delete(contact);
                    IMSClientBootstrap.getInstance().getConversationService()
                            .deleteConversation(contact.getTargetUser().getuId());
                    Helper.getInstance().refreshCache();
                    ContactItem removedItem = contactItems.remove(position);
                    ContactListView.this.contactListAdapter.notifyItemRemoved(position);
                    // In group mode the item is removed from both the flat list and its parent's
                    // child list so the two stay consistent. Flat-list items have no parent.
                    if (removedItem.getParentContact() != null)
                        removedItem.getParentContact().getChildContactList().remove(removedItem);

                    // A child that was its group's only one leaves an empty header directly above
                    // it at position - 1, which is removed too. Example: with six rows, deleting
                    // the child at 2 under a header at 1 leaves four rows, and rows 1 to 3 are
                    // rebound.
                    if (removedItem.getParentContact() != null && removedItem.getParentContact().getChildContactList().size() == 0) {
                        contactItems.remove(position - 1);
                        ContactListView.this.contactListAdapter.notifyItemRemoved(position - 1);
                        if (position != contactItems.size())
                            ContactListView.this.contactListAdapter.notifyItemRangeChanged(position - 1, contactItems.size() - (position - 1));
                    } else if (position != contactItems.size()) {
                        // After this single removal, position equals the new size only when the
                        // removed row was last, leaving nothing below to rebind; otherwise every
                        // row from position on is rebound.
                        ContactListView.this.contactListAdapter.notifyItemRangeChanged(position, contactItems.size() - position);
                    }
                    // The host hears of the deletion only after the local list and cache are
                    // updated.
                    if (listener != null) {
                        listener.onContactDelete();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(context.getString(R.string.system_busy));
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                showToast(context.getString(R.string.system_busy));
                notifyItemChanged(position);
            }
        });
    }

    /**
     * Asks the server to move the contact to targetGroupName and changes local state only once it
     * agrees. currentDragViewHold must be set, as the row's progress bar is shown from it. Drops
     * onto headers or children and the group dialog all lead here; the response picks the local
     * follow-up from whether a drop target is set.
     */
    private void updateGroupName(final String targetGroupName, final ContactItem contactItem) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        // Set only once the request is sure to be sent, and cleared in every callback, so drags
        // resume whatever the outcome.
        updating = true;
        Contact requestEntity = new Contact();
        final Contact contact = contactItem.getContact();
        requestEntity.setcId(contact.getcId());
        requestEntity.setGroupName(targetGroupName);
        currentDragViewHold.progressBar.setVisibility(VISIBLE);
        JSONObject params = new JSONObject();
        params.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        params.put("ct", requestEntity);
        RetrofitManager.getInstance().createRequest(UserService.class).updateContact(params)
                .enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                currentDragViewHold.progressBar.setVisibility(INVISIBLE);
                updating = false;
                CommonResult actionResponse = response.body();
                if (response.isSuccessful() && actionResponse != null) {
                    if (actionResponse.isError()) {
                        Log.e(TAG, "onResponse: " + actionResponse.getErrMsg());
                        showToast(context.getString(R.string.system_busy));
                        // Only a drag leaves both items set; a menu-started change has no target,
                        // so there is no move to undo.
                        if ((null != dragContactItem && null != targetContactItem)) {
                            recover();
                        }
                        return;
                    }
                    Log.d(TAG, "onResponse: 更新分组信息完成");
                    // The new name is written to the in-memory contact and saved locally, then the
                    // cache reloaded, before the rows are reshaped.
                    contact.setGroupName(targetGroupName);
                    contact.update();
                    Helper.getInstance().refreshCache();
                    // The flat list shows no groups, so its row stays in place. With no drop
                    // target, the change came from the group dialog rather than a drag, so the
                    // row still has to be moved to its new group.
                    if (!Helper.getInstance().getModel().getSettingContactGroup()) {
                        clear();
                    } else if (null == targetContactItem) {
                        unDragChangeGroup(targetGroupName);
                    } else {
                        changeDragItemInfo();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(context.getString(R.string.system_busy));
                    if ((null != dragContactItem && null != targetContactItem)) {
                        recover();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                currentDragViewHold.progressBar.setVisibility(INVISIBLE);
                showToast(context.getString(R.string.system_busy));
                Log.e(TAG, "onFailure: " + t.getMessage());
                if ((null != dragContactItem && null != targetContactItem)) {
                    recover();
                }
                updating = false;
            }
        });
    }

    /**
     * Moves the row under the chosen group's header after a menu-driven change, expanding a
     * collapsed header first. If no header has that name, a new group is appended at the end.
     */
    private void unDragChangeGroup(final String targetGroupName) {
        for (int i = 0; i < contactItems.size(); i++) {
            ContactItem item = contactItems.get(i);
            if (item.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                if (item.getGroupName().equals(targetGroupName)) {
                    if (!item.isDisplayChildContact()) {
                        ContactListAdapter.ViewHolder parentContactViewHolder = (ContactListAdapter.ViewHolder) findViewHolderForAdapterPosition(i);
                        contactListAdapter.displayChildItem(item, i, parentContactViewHolder, true);
                    }
                    // The insertion index accounts for the row's own removal: from row 7 under a
                    // header at 2 the target is 3, just below it; from row 1 under a header at 4
                    // the header shifts to 3 once the row is removed, so inserting at 4 lands just
                    // below it.
                    onUpdateGroupComplete(item, currentDragItemPosition > i ? i + 1 : i);
                    return;
                }
            }
        }
        unknownTargetToUpdateGroupName(targetGroupName);
    }


    /**
     * The old parent is unlinked before the new one is set, since unbindWithOriginalParent finds
     * the parent through the item; the item becomes the group's first child, matching its row just
     * under the header.
     */
    private void onUpdateGroupComplete(ContactItem parent, int targetPosition) {
        replacePosition(currentDragItemPosition, targetPosition, dragContactItem);
        unbindWithOriginalParent();
        dragContactItem.setParentContact(parent);
        parent.getChildContactList().add(0, dragContactItem);
        refreshItemRange(currentDragItemPosition, targetPosition);
    }

    /**
     * Appends an expanded header for a group that has none yet and moves the row under it. With
     * ten rows the header goes to 10; removing the row leaves the header at 9, and inserting at 10
     * puts the row right after it.
     */
    private void unknownTargetToUpdateGroupName(final String targetGroupName) {
        ContactItem parent = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_PARENT, targetGroupName);
        parent.setDisplayChildContact(true);
        contactItems.add(parent);
        int lastPos = contactItems.size() - 1;
        contactListAdapter.notifyItemInserted(lastPos);
        onUpdateGroupComplete(parent, lastPos);
    }

    /**
     * Applies a successful cross-group drop to the parent and child links; the bind step depends
     * on whether the drop landed on a header or a child.
     */
    void changeDragItemInfo() {
        unbindWithOriginalParent();
        if (targetContactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
            bindNewParentOnTargetTypeIsParent();
        } else {
            bindNewParentOnTargetTypeIsChild();
        }
        this.dragContactItem = null;
        targetContactItem = null;
    }

    private void bindNewParentOnTargetTypeIsChild() {
        List<ContactItem> childContactList = targetContactItem.getParentContact().getChildContactList();
        int targetPosition = childContactList.indexOf(targetContactItem);
        // The item is placed where onMove left its row: before the target after an upward or
        // same-position step, after it after a downward one.
        if (currentDragItemPosition >= currentTargetPosition) {
            childContactList.add(targetPosition, dragContactItem);
        } else {
            childContactList.add(targetPosition + 1, dragContactItem);
        }
        dragContactItem.setParentContact(targetContactItem.getParentContact());
        refreshItemRange(startDragPosition, currentTargetPosition);
    }

    private void bindNewParentOnTargetTypeIsParent() {
        if (currentDragItemPosition > currentTargetPosition) {
            // An upward drop onto a header appends the item to the group above that header. A
            // downward drop makes it the first child of the target header. The row above is that
            // group's last child, or its header when the drag opened the closed group.
            ContactItem rowAbove = contactItems.get(currentTargetPosition - 1);
            ContactItem parent = rowAbove.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT ? rowAbove : rowAbove.getParentContact();
            parent.getChildContactList().add(dragContactItem);
            dragContactItem.setParentContact(parent);
        } else {
            targetContactItem.getChildContactList().add(0, dragContactItem);
            dragContactItem.setParentContact(targetContactItem);
        }
        refreshItemRange(startDragPosition, currentTargetPosition);
    }

    private void refreshItemRange(int startPosition, int endPosition) {
        contactListAdapter.notifyDataSetChanged();
    }

    /**
     * Requires a parent, so it applies only to group mode. A group left empty loses its header
     * row, and the rows after it are rebound to their shifted positions.
     */
    private void unbindWithOriginalParent() {
        ContactItem originalParent = dragContactItem.getParentContact();
        originalParent.getChildContactList().remove(dragContactItem);
        if (originalParent.getChildContactList().size() == 0) {
            int parentPosition = contactItems.indexOf(originalParent);
            contactItems.remove(parentPosition);
            contactListAdapter.notifyItemRemoved(parentPosition);
            contactListAdapter.notifyItemRangeChanged(parentPosition, contactItems.size() - parentPosition);
        }
    }

    /**
     * Moves the row from where the last drag step left it back to where the drag began, undoing
     * the visible move after a failed group change; the drop handlers leave child lists untouched
     * until the server agrees, so nothing else needs undoing.
     */
    private void recover() {
        replacePosition(currentTargetPosition, startDragPosition, dragContactItem);
        this.dragContactItem = null;
        targetContactItem = null;
    }

    /**
     * Builds the bottom menu for one row and records it as the drag item, which the group option
     * later reads. Authority, profile, group and delete are always listed. A contact with either
     * deleted status gets re-add on top; otherwise location, track and relation are each put at
     * the top when permitted, so the final order starts relation, track, location.
     */
    private void childViewGetMoreClick(int currentDragItemPosition) {
        this.currentDragItemPosition = currentDragItemPosition;
        dragContactItem = contactItems.get(currentDragItemPosition);
        Contact contact = dragContactItem.getContact();
        List<String> dialogItemList = new ArrayList<>();
        dialogItemList.add(DIALOG_ITEM_AUTHORITY);
        dialogItemList.add(DIALOG_ITEM_PROFILE);
        dialogItemList.add(DIALOG_ITEM_GROUP);
        dialogItemList.add(DIALOG_ITEM_DELETE);
        // status must be non-null, as equals is called on it.
        String status = contact.getStatus();
        if (status.equals(Constant.CONTACT_STATUS_ACTIVE_DELETE) || status.equals(Constant.CONTACT_STATUS_PASSIVE_DELETE)) {
            dialogItemList.add(0, DIALOG_ITEM_ADD_CONTACT);
        } else {
            String uid = UserProfileManager.getInstance().getLoginUserInfo().getuId();
            // Which permission field applies depends on whether the logged-in user is this
            // contact's mId side: that side reads getLocation, the other reads getTLocation. The
            // relation check below splits the same way; track reads getTrace for both.
            if (TextUtils.equals(uid, contact.getmId())) {
                if (TextUtils.equals(contact.getLocation(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogItemList.add(0, DIALOG_ITEM_LOCATION);
                }
            } else {
                if (TextUtils.equals(contact.getTLocation(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogItemList.add(0, DIALOG_ITEM_LOCATION);
                }
            }
            if (TextUtils.equals(contact.getTrace(), Constant.CONTACT_HAVE_AUTHORITY)) {
                dialogItemList.add(0, DIALOG_ITEM_TRACK);
            }
            if (TextUtils.equals(uid, contact.getmId())) {
                if (TextUtils.equals(contact.getRelationInfinite(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogItemList.add(0, DIALOG_ITEM_RELATION);
                }
            } else {
                if (TextUtils.equals(contact.getTRelationInfinite(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogItemList.add(0, DIALOG_ITEM_RELATION);
                }
            }
        }

        BottomDialog dialog = new BottomDialog(context, dialogItemList);
        dialog.show();
        dialog.setListener(generateListener(currentDragItemPosition, contact));
    }

    /**
     * The menu item is matched by its label. The track option is listed but runs nothing. The
     * group option passes dragContactItem as it stands when the group dialog completes, not as it
     * was when the menu was built.
     */
    private BottomDialog.InteractionListener generateListener(final int itemPosition, final Contact contact) {
        final User user = contact.getTargetUser();
        return new BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int position, String item) {
                switch (item) {
                    case DIALOG_ITEM_ADD_CONTACT: // 重新添加
                        addContact(user, null);
                        break;
                    case DIALOG_ITEM_PROFILE: // 查看资料
                        context.startActivity(new Intent(context, UserProfileActivity.class)
                                .putExtra("chatTargetInfo", user));
                        break;
                    case DIALOG_ITEM_AUTHORITY: // 设置权限
                        showAuthorityDialog(contact, user);
                        break;
                    case DIALOG_ITEM_GROUP: // 设置分组
                        final GroupDialog dialog = new GroupDialog(getContext(), contact);
                        dialog.setListener(new GroupDialog.InteractionListener() {
                            @Override
                            public void onComplete(String selectGroup) {
                                updateGroupName(selectGroup, dragContactItem);
                            }
                        });
                        dialog.show();
                        break;
                    case DIALOG_ITEM_DELETE: // 删除
                        showDeleteContactDialog(itemPosition, contact);
                        break;
                    case DIALOG_ITEM_LOCATION:
                        // The request carries only the contact id and target id, wrapped with the
                        // login token like the other requests here.
                        Contact requestEntity = new Contact();
                        requestEntity.setcId(contact.getcId());
                        requestEntity.settId(contact.gettId());
                        JSONObject params = new JSONObject();
                        params.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
                        params.put("ct", requestEntity);
                        getLocation(params);
                        break;
                    case DIALOG_ITEM_RELATION:
                        ConfirmDialog dialog1 = new ConfirmDialog(context, "提示", "暂未开放");
                        dialog1.show();
                        break;
                    case DIALOG_ITEM_TRACK:
                        break;
                }
            }
        };
    }

    /**
     * context must be a BaseActivity for the offline message. A progress dialog covers the request
     * and is hidden in both callbacks. Only an error carrying Constant.NO_AUTHORITY gets its own
     * message.
     */
    private void getLocation(JSONObject params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            (((BaseActivity)context)).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        showProgressBar("正在请求对方位置信息...");
        RetrofitManager.getInstance().createRequest(UserService.class).location(params)
                .enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideProgressBar();
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()
                            && result.getCode().intValue() == Constant.NO_AUTHORITY) {
                        showToast(context.getString(R.string.lock_of_authority));
                        return;
                    }
                    showToast("请求已经完成，等待查询结果");
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                hideProgressBar();
                showToast(context.getString(R.string.system_busy));
            }
        });
    }

    /**
     * On confirm the dialog's entity gets the contact's ids and, for the logged-in user's side,
     * the contact's current location and relation values, then is sent as an update. On success
     * only non-null fields of that entity are copied back onto the contact, so fields it leaves
     * null keep their stored values; the contact is then saved and the cache reloaded.
     */
    void showAuthorityDialog(final Contact contact, final User user) {
        final AuthorityDialog authorityDialog = new AuthorityDialog(getContext(), contact);
        authorityDialog.setListener(new AuthorityDialog.InteractionListener() {
            @Override
            public void onConfirm(final Contact setEntity) {
                showProgressBar("正在更新权限...");
                setEntity.setcId(contact.getcId());
                setEntity.setmId(contact.getmId());
                // The logged-in user being the contact's mId decides whether the plain or the
                // T-prefixed fields are taken from the contact.
                if (TextUtils.equals(UserProfileManager.getInstance().getLoginUserInfo().getuId(), contact.getmId())) {
                    setEntity.setLocation(contact.getLocation());
                    setEntity.setRelationInfinite(contact.getRelationInfinite());
                } else {
                    setEntity.setTLocation(contact.getTLocation());
                    setEntity.setTRelationInfinite(contact.getTRelationInfinite());
                }
                setEntity.settId(user.getuId());
                RetrofitManager.getInstance().createRequest(UserService.class).updateContact(setEntity)
                        .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        hideProgressBar();
                        CommonResult actionResponse = response.body();
                        if (response.isSuccessful() && actionResponse != null) {
                            // The dialog closes on any readable response, error or not; after a
                            // network failure it stays open.
                            authorityDialog.dismiss();
                            if (actionResponse.isError()) {
                                Log.e(TAG, "onResponse: " + actionResponse.getErrMsg());
                                showToast(context.getString(R.string.system_busy));
                                return;
                            }
                            showToast(context.getString(R.string.set_authority_complete));
                            if (setEntity.getTTrace() != null) {
                                contact.setTTrace(setEntity.getTTrace());
                            }
                            if (setEntity.getTLocation() != null) {
                                contact.setTLocation(setEntity.getTLocation());
                            }
                            if (setEntity.getLocation() != null) {
                                contact.setLocation(setEntity.getLocation());
                            }
                            if (setEntity.getTRelationInfinite() != null) {
                                contact.setTRelationInfinite(setEntity.getTRelationInfinite());
                            }
                            if (setEntity.getRelationInfinite() != null) {
                                contact.setRelationInfinite(setEntity.getRelationInfinite());
                            }
                            if (setEntity.getInfiniteKey() != null) {
                                contact.setInfiniteKey(setEntity.getInfiniteKey());
                            }
                            if (setEntity.getInfiniteTag() != null) {
                                contact.setInfiniteTag(setEntity.getInfiniteTag());
                            }
                            if (setEntity.getInfiniteChat() != null) {
                                contact.setInfiniteChat(setEntity.getInfiniteChat());
                            }
                            if (setEntity.getUpChat() != null) {
                                contact.setUpChat(setEntity.getUpChat());
                            }
                            if (setEntity.getAdjustStructure() != null) {
                                contact.setAdjustStructure(setEntity.getAdjustStructure());
                            }
                            contact.update();
                            Helper.getInstance().refreshCache();
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(context.getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        hideProgressBar();
                        showToast(context.getString(R.string.system_busy));
                    }
                });
            }
        });
        authorityDialog.show();
    }

    /**
     * Messages appear as a Snackbar attached to this view; the offline checks elsewhere use a real
     * Toast.
     */
    private void showToast(String msg) {
        Snackbar.make(this, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * One dialog is reused; a second call before hiding only swaps the message.
     */
    private void showProgressBar(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    private void hideProgressBar() {
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * Runs the re-add flow: the logged-in user and existing normal contacts are refused, then a
     * group is picked, then permissions, then the invitation is sent. context must be a
     * FragmentActivity for both fragments. sendInviteMessage gets updateContact, the object given
     * to AuthorityFragment.newInstance, not the Contact passed to onSetAuthorityComplete.
     */
    public void addContact(final User user, final String reason) {
        if (UserProfileManager.getInstance().getLoginUserInfo().getuId().equals(user.getuId())){
            showToast(context.getString(R.string.not_add_myself));
            return;
        }
        if (Helper.getInstance().isNormalContact(user.getuId())) {
            showToast(context.getString(R.string.This_user_is_already_your_friend));
            return;
        }
        final Contact updateContact = new Contact();

        final GroupFragment groupFragment = GroupFragment.newInstance();
        groupFragment.show(((FragmentActivity)context).getSupportFragmentManager(),"");
        groupFragment.setInteractionListener(new GroupFragment.OnFragmentInteractionListener() {
            @Override
            public void onCreateOrSelectGroup(String groupName) {
                updateContact.setGroupName(groupName);
                groupFragment.dismiss();
                final AuthorityFragment authorityFragment = AuthorityFragment.newInstance(updateContact);
                authorityFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "");
                authorityFragment.setInteractionListener(new AuthorityFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onSetAuthorityComplete(Contact contact) {
                        authorityFragment.dismiss();
                        sendInviteMessage(updateContact, user.getuId(), reason);
                    }
                });
            }
        });

    }

    /**
     * An empty or null reason is replaced by the default invitation text. A result with data means
     * the server returned a contact record, which is stored at once with the chosen group and
     * announced by the action_contact_changed broadcast; without data only the sent message is
     * shown.
     */
    private void sendInviteMessage(Contact requestEntity, String uid, String reason) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        requestEntity.setInviteMessage(TextUtils.isEmpty(reason) ? getResources().getString(R.string.default_invite_message) : reason);
        requestEntity.settId(uid);
        JSONObject params = new JSONObject();
        params.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        params.put("ct", requestEntity);
        RetrofitManager.getInstance().createRequest(UserService.class).sendInviteMessage(params)
                .enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult actionResponse = response.body();
                if (response.isSuccessful() && actionResponse != null) {
                    if (actionResponse.isError()) {
                        int code = actionResponse.getCode();
                        switch (code){
                            case Constant.REFUSE_ADD_CONTACT:
                                // For this refusal the result's data holds the day count shown in
                                // the message.
                                showToast("对方已经拒绝您的添加联系人请求," + actionResponse.getData().toString() + "天后可再次添加");
                                break;
                            case Constant.REFUSE_ADD_CONTACT_IS_HAVE:
                                showToast("好友请求已经发起了,不能重新发起好友请求");
                                break;
                            default:
                                showToast("系統错误");
                                break;
                        }
                        return;
                    }
                    Object data = actionResponse.getData();
                    if (data != null) {
                        Contact contact = ((JSONObject)data).toJavaObject(Contact.class);
                        contact.settId(contact.getUser().getuId());
                        contact.setGroupName(requestEntity.getGroupName());
                        DBManager.getInstance().getDaoSession().getContactDao().insertOrReplace(contact);
                        Helper.getInstance().refreshCache();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_contact_changed"));
                        showToast("你一直在对方的联系人中，添加联系人完成");
                    } else {
                        showToast(context.getString(R.string.send_invite_message_seccess));
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(context.getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                showToast(context.getString(R.string.system_busy));
            }
        });
    }

    /**
     * addContact relays the adapter's add-contact tap; onContactDelete follows a completed
     * deletion.
     */
    public interface InteractionListener {
        void addContact();
        void onContactDelete();
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Drives dragging and swiping. A drag stores its start and the rows it crosses in the outer
     * fields, and clearView turns the final state into a local save, a request or nothing.
     */
    public class GroupModelItemTouchHelperCallBack extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // While a group change is pending, and for header rows, returning 0 allows neither
            // drag nor swipe. For other rows the styling and positions below are set each time the
            // helper asks for flags.
            if (updating) {
                return 0;
            }
            startDragPosition = viewHolder.getAdapterPosition();
            ContactItem droppedItem = contactItems.get(startDragPosition);
            if (droppedItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                return 0;
            }
            viewHolder.itemView.setBackgroundResource(R.drawable.drag_contact_item_background);
            currentDragViewHold = (ContactListAdapter.ViewHolder) viewHolder;
            (currentDragViewHold.divider).setVisibility(INVISIBLE);
            // Drag in every direction, swipe only to the right, which opens the delete dialog.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // 确定被移动和目标位置
            ContactItem dragItem = contactItems.get(fromPosition);
            ContactItem targetItem = contactItems.get(toPosition);

            // 位置更新
            if (!(Helper.getInstance().getModel().getSettingContactGroup() && toPosition == 0)) {
                replacePosition(fromPosition, toPosition, dragItem);
            }

            // Passing a header opens the group the item would enter so its rows are visible: on an
            // upward step the group just above, found at toPosition - 1 after the move; otherwise
            // the target header's own group.
            if (targetItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                if (fromPosition > toPosition && toPosition != 0) {
                    ContactItem previousItem = contactItems.get(toPosition - 1);
                    if (previousItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT && !previousItem.isDisplayChildContact()) {
                        ContactListAdapter.ViewHolder parentContactViewHolder = (ContactListAdapter.ViewHolder) findViewHolderForAdapterPosition(toPosition - 1);
                        contactListAdapter.displayChildItem(previousItem, toPosition - 1, parentContactViewHolder, false);
                    }
                } else {
                    if (!targetItem.isDisplayChildContact()) {
                        contactListAdapter.displayChildItem(targetItem, toPosition, (ContactListAdapter.ViewHolder) target, false);
                    }
                }
                if (toPosition == 0) return false;
            }

            // Only steps that reach here update the drag state that clearView reads.
            currentDragItemPosition = fromPosition;
            currentTargetPosition = toPosition;
            ContactListView.this.dragContactItem = dragItem;
            targetContactItem = targetItem;
            return true;
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.d(TAG, "onSwiped: 滑动删除，，，，");
            // Header rows never get here, as getMovementFlags gives them no swipe flag.
            int position = viewHolder.getAdapterPosition();
            Contact contact = contactItems.get(position).getContact();
            showDeleteContactDialog(position, contact);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs once the drag or swipe ends. Both the dragged row and the last highlighted
            // target get their normal background back before the drop is applied.
            super.clearView(recyclerView, viewHolder);
            Log.d(TAG, "clearView: 执行了");
            recoverBackground(viewHolder);
            if (lastTargetViewHolder != null) {
                recoverBackground(lastTargetViewHolder);
            }

            // No recorded step means the row never moved, so nothing is saved.
            if (null == targetContactItem) return;

            if (Helper.getInstance().getModel().getSettingContactGroup()) {
                if (targetContactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                    handleTargetTypeIsPatent();
                } else {
                    handleTargetTypeIsChild();
                }
            } else {
                // Flat mode: a stored position equal to the final index means no change. Otherwise
                // positions are saved over the span between start and end; a drag from 2 to 5
                // rewrites positions 2 through 5 to match their new indexes.
                int pos = dragContactItem.getContact().getPosition();
                if (pos == currentTargetPosition) {
                    clear();
                    return;
                }
                refreshItemRange(startDragPosition, currentTargetPosition);
                int startPosition = currentTargetPosition < startDragPosition ? currentTargetPosition : startDragPosition;
                int endPosition = currentTargetPosition > startDragPosition ? currentTargetPosition : startDragPosition;
                saveIndex(contactItems, startPosition, endPosition);
                clear();
            }
        }
    }

    /**
     * Adds target highlighting to the default move animations: a moving row other than the dragged
     * one is tinted while it moves. After downward steps the tint is removed as soon as its move
     * finishes; after upward steps the previous target is cleared instead, so the latest one stays
     * tinted.
     */
    class CustomItemAnimator extends DefaultItemAnimator {

        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {
            super.endAnimation(item);
        }

        @Override
        public void onMoveStarting(RecyclerView.ViewHolder item) {
            super.onMoveStarting(item);
            if (item != currentDragViewHold) {
                item.itemView.setBackgroundResource(R.drawable.target_contact_item_background);
            }
        }

        @Override
        public void onMoveFinished(RecyclerView.ViewHolder item) {
            super.onMoveFinished(item);
            if (null == currentDragViewHold || item != currentDragViewHold) {
                if (currentDragItemPosition > currentTargetPosition) {
                    if (null != lastTargetViewHolder) {
                        recoverBackground(lastTargetViewHolder);
                    }
                } else {
                    recoverBackground(item);
                }
                lastTargetViewHolder = item;
            }
        }
    }
}
