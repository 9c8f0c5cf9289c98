/*
 * Shows the user's contacts in a RecyclerView and lets the user drag a row to reorder it or move
 * it to another group, swipe right to delete it, or open an action sheet for it. Rows are either
 * group headers with members or a flat list ordered by each contact's stored position. init
 * inflates the layout, builds the contactItems list and wires up the adapter, touch helper,
 * animator and presenter, so it must run before any other method that touches the adapter. During
 * a drag, onMove moves items live and records the dragged item, the target item and their
 * positions in fields. clearView then reads those fields to save the new order locally or to send
 * a group change to the server; clear or recover resets them afterwards. On a successful server
 * call the local Contact is updated and Helper's cache refreshed, and the updating flag blocks new
 * drags while a group change is pending.
 */
package com.ralneria.coolplay.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AddContactActivity;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.adapter.ContactListAdapter;
import com.ralneria.coolplay.adapter.WrapContentLinearLayoutManager;
import com.ralneria.coolplay.contrack.ContactContrack;
import com.ralneria.coolplay.contrack.ContactContrackImpl;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.ContactItem;
import com.ralneria.coolplay.domain.User;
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
 * Serves as the adapter's interaction callback (showMore, addContact) and as the contract view
 * (setPresenter, showToast). Most state is written by one callback and read by a later one, so
 * handlers depend on the order drag, release, response.
 */
public class ContactListView_v1 extends LinearLayout implements ContactListAdapter.InteractionListener, ContactContrack.View {
    /**
     * Backing list handed to the adapter in init; generateContactItems clears and refills it in
     * place, so the adapter keeps the same reference. In group mode only header items are added
     * when it is built, and each header holds its members in its own child list.
     */
    List<ContactItem> contactItems = new ArrayList<>();
    /**
     * Host callback for add and delete events; may be null, and every use checks for that.
     */
    private InteractionListener listener;
    private static final String TAG = "ContactListView";
    private RecyclerView rv_contact;
    private ContactListAdapter contactListAdapter;
    private Context context;
    /**
     * Adapter position of the row last asked for movement flags, which is where a drag begins;
     * clearView uses it as one end of the range to save, and recover uses it as the slot to return
     * to.
     */
    private int startDragPosition;
    private ItemTouchHelper touchHelper;
    private ProgressDialog progressDialog;
    /**
     * Action sheet labels; generateListener matches entries by their text, so every label must
     * stay distinct.
     */
    private static final String DIALOG_ITEM_AUTHORITY = "设置权限";
    public static final String DIALOG_ITEM_TRACK = "查看轨迹";
    private static final String DIALOG_ITEM_PROFILE = "查看资料";
    public static final String DIALOG_ITEM_LOCATION = "查看定位";
    public static final String DIALOG_ITEM_RELATION = "无限互联";
    private static final String DIALOG_ITEM_GROUP = "设置分组";
    private static final String DIALOG_ITEM_DELETE = "删除";
    private static final String DIALOG_ITEM_ADD_CONTACT = "重新添加";
    /**
     * Item being dragged, or the item whose action sheet is open; set by onMove and
     * childViewGetMoreClick, reset by clear, changeDragItemInfo and recover.
     */
    private ContactItem dragContactItem;
    private ContactContrack.Presenter presenter;
    /**
     * Item the dragged row last moved over. When it is null, onSetGroupInfoConplete treats the
     * group change as coming from the group dialog rather than from a drag.
     */
    private ContactItem targetContactItem;
    /**
     * Start and target positions of the last accepted onMove step; they are not reset by clear.
     */
    private int currentDragItemPosition;
    private int currentTargetPosition;
    /**
     * True while a group update request is in flight; getMovementFlags then returns no flags, so
     * no drag or swipe can start.
     */
    private boolean updating;
    /**
     * Holder of the dragged row, or of the row whose more button was pressed; updateGroupName
     * shows its progress bar, so it must be set before that call.
     */
    private ContactListAdapter.ViewHolder currentDragViewHold;
    //用于图层重叠时，恢复被展开的Item的背景。
    private RecyclerView.ViewHolder lastTargetViewHolder;

    /**
     * Each constructor only stores the context; the view stays empty until init is called.
     */
    public ContactListView_v1(Context context) {
        super(context);
        this.context = context;
    }

    public ContactListView_v1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ContactListView_v1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Builds the items before creating the adapter so the adapter starts with the full list. The
     * presenter is set last, so the re-add action needs init to have finished.
     */
    public void init(List<Contact> contacts) {
        inflate(context, R.layout.contact_list_view, this);
        rv_contact = findViewById(R.id.rv_contact);
        generateContactItems(contacts);
        // Uses WrapContentLinearLayoutManager from the project's own adapter package.
        rv_contact.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        contactListAdapter = new ContactListAdapter(context, contactItems, this);
        rv_contact.setAdapter(contactListAdapter);

        // Attaches the drag and swipe callback to the list.
        initItemTouchHelper();

        // Replaces the default animator so rows pushed aside during a drag get highlighted.
        rv_contact.setItemAnimator(new CustomItemAnimator());
        findViewById(R.id.iv_add_contact).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, AddContactActivity.class));
            }
        });

        setPresenter(new ContactContrackImpl(this, context));
    }

    private void initItemTouchHelper() {
        touchHelper = new ItemTouchHelper(new ItemTouchHelperCallBack());
        touchHelper.attachToRecyclerView(rv_contact);
    }

    /**
     * Rebuilds every ContactItem from the given contacts with the current mode and redraws all
     * rows at once.
     */
    public void refresh(List<Contact> contacts) {
        generateContactItems(contacts);
        contactListAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads from Helper's contact list; called after the group setting is switched so the layout
     * follows the new mode.
     */
    public void onContactGroupModelChange() {
        refresh(Helper.getInstance().getContactList());
    }

    /**
     * The mode is read from the settings at each call, so a rebuild always follows the current
     * setting.
     */
    private void generateContactItems(List<Contact> contacts) {
        contactItems.clear();
        boolean isGroupModel = Helper.getInstance().getModel().getSettingContactGroup();
        if (isGroupModel) {
            groupModel(contacts);
        } else {
            noGroupModel(contacts);
        }
    }

    /**
     * Contacts with an empty group name are given a fixed default group name, and this is written
     * onto the Contact object itself. Headers follow the order in which each group name first
     * appears: contacts in groups B, A, B give headers B then A. Each child keeps a back reference
     * to its header.
     */
    private void groupModel(List<Contact> contacts) {
        List<String> groupNames = new ArrayList<>();
        for (Contact contact : contacts) {
            if (TextUtils.isEmpty(contact.getGroupName())) contact.setGroupName("默认分组");
            String groupName = contact.getGroupName();
            if (!groupNames.contains(groupName)) {
                groupNames.add(groupName);
            }
        }
        //按照组名进行分类，已经本组名下Contact的从小到大排序
        for (int i = 0; i < groupNames.size(); i++) {
            String groupName = groupNames.get(i);
            ContactItem parentItem = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_PARENT, groupName);
            for (int i1 = 0; i1 < contacts.size(); i1++) {
                Contact contact = contacts.get(i1);
                if (TextUtils.equals(groupName, contact.getGroupName())) {
                    ContactItem childItem = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_CHILD);
                    childItem.setContact(contact);
                    childItem.setParentContact(parentItem);
                    List<ContactItem> childContactList = parentItem.getChildContactList();
                    childContactList.add(childItem);
                }
                //遍历到最后一个Contact，对childContacts中的Contact进行排序
                if (i1 == contacts.size() - 1) {
                    List<ContactItem> childContactList = parentItem.getChildContactList();
                    // For each slot j, k scans from the end; an item with a smaller position is
                    // moved into slot j, the bound is lowered, and k++ cancels the loop's k-- so
                    // the shifted index is checked again. The scan stops when k reaches j. Example
                    // with positions [2,0,1]: at j=0 the item with 1 moves to the front giving
                    // [1,2,0]; the item with 0 then moves to the front giving [0,1,2].
                    for (int j = 0; j < childContactList.size(); j++) {
                        ContactItem jItem = childContactList.get(j);
                        Contact jContact = jItem.getContact();
                        int jItemPosition = jContact.getPosition();
                        for (int k = childContactList.size() - 1; k >= 0; k--) {
                            ContactItem kItem = childContactList.get(k);
                            Contact kContact = kItem.getContact();
                            int kItemPosition = kContact.getPosition();
                            if (kItemPosition < jItemPosition) {
                                childContactList.add(j, childContactList.remove(k));
                                jItemPosition = kItemPosition;
                                k++;
                            }
                            if (j == k) break;
                        }
                    }
                }
            }
            contactItems.add(parentItem);
        }
    }

    /**
     * Every contact becomes a child item without a header. The items are then ordered by stored
     * position, ascending, using the same move-to-front scan as groupModel.
     */
    private void noGroupModel(List<Contact> contacts) {
        for (int i1 = 0; i1 < contacts.size(); i1++) {
            Contact contact = contacts.get(i1);
            ContactItem childItem = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_CHILD);
            childItem.setContact(contact);
            contactItems.add(childItem);
        }
        //对contactItems中的itemChild排序
        for (int j = 0; j < contactItems.size(); j++) {
            ContactItem jItem = contactItems.get(j);
            Contact jContact = jItem.getContact();
            int jItemPosition = jContact.getPosition();
            for (int k = contactItems.size() - 1; k >= 0; k--) {
                ContactItem kItem = contactItems.get(k);
                Contact kContact = kItem.getContact();
                int kItemPosition = kContact.getPosition();
                if (kItemPosition < jItemPosition) {
                    contactItems.add(j, contactItems.remove(k));
                    jItemPosition = kItemPosition;
                    k++;
                }
                if (j == k) break;
            }
        }
    }

    @Override
    public void showMore(int position, ContactListAdapter.ViewHolder viewHold) {
        this.currentDragViewHold = viewHold;
        childViewGetMoreClick(position);
    }

    @Override
    public void addContact() {
        if (listener != null) {
            listener.addContact();
        }
    }

    @Override
    public void setPresenter(ContactContrack.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Implemented by the host to learn when the user asks to add a contact or when a contact has
     * been removed.
     */
    public interface InteractionListener {
        void addContact();

        void onContactDelete();
    }

    /**
     * Drives dragging and swiping. getMovementFlags starts a gesture, onMove runs for each step
     * over another row, and clearView runs on release; the fields it writes link these calls.
     */
    public class ItemTouchHelperCallBack extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // While a group update is pending, no gesture may start.
            if (updating) return makeMovementFlags(0, 0);
            int adapterPosition = viewHolder.getAdapterPosition();
            // Every flags query overwrites the drag origin, so it reflects the row touched last.
            startDragPosition = adapterPosition;
            ContactItem contactItem = contactItems.get(adapterPosition);
            //只允许拖拽item
            if (contactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                return makeMovementFlags(0, 0);
            }
            viewHolder.itemView.setBackgroundResource(R.drawable.drag_contact_item_background);
            //去掉拖拽item下方的分割线
            currentDragViewHold = (ContactListAdapter.ViewHolder) viewHolder;
            // Hides the divider on the dragged row; recoverBackground shows it again on release.
            currentDragViewHold.divider.setVisibility(View.INVISIBLE);

            // Drag is allowed in all four directions, but swipe only to the right, which leads to
            // onSwiped and the delete dialog.
            return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    , ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            //拖动时，采取交换的方式，当松手时再做最后的操作。
            int startPosition = viewHolder.getAdapterPosition();
            int targetPosition = target.getAdapterPosition();

            ContactItem dragContactItem = contactItems.get(startPosition);
            ContactItem targetContactItem = contactItems.get(targetPosition);

            // In group mode nothing may be moved into position 0, which holds the first header. In
            // flat mode any slot is allowed.
            if (!(Helper.getInstance().getModel().getSettingContactGroup() && targetPosition == 0)) {
                replacePosition(startPosition, targetPosition, dragContactItem);
            }

            //如果该target是Parent,则展开它
            if (targetContactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                //单独处理用户向上拖时出现的问题
                if (startPosition > targetPosition && targetPosition != 0) {
                    // After an upward move the dragged row sits at targetPosition with the header
                    // just below it, so the row above is the group it now falls into. If that row
                    // is a collapsed header, it is expanded instead of the target.
                    ContactItem lastItem = contactItems.get(targetPosition - 1);
                    if (lastItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT && !lastItem.isDisplayChildContact()) {
                        ContactListAdapter.ViewHolder holder = (ContactListAdapter.ViewHolder) rv_contact.findViewHolderForAdapterPosition(targetPosition - 1);
                        contactListAdapter.displayChildItem(lastItem, targetPosition - 1, holder, false);
                    }
                } else {
                    // Moving down onto a collapsed header expands that header so the row can enter
                    // its members.
                    if (!targetContactItem.isDisplayChildContact()) {
                        contactListAdapter.displayChildItem(targetContactItem, targetPosition, (ContactListAdapter.ViewHolder) target, false);
                    }
                }
                //targetPosition=0时，不能对0位置的Parent进行操作，否则bug出现。
                if (targetPosition == 0) return false;
            }
            //记录本次拖动的位置和item
            currentDragItemPosition = startPosition;
            currentTargetPosition = targetPosition;
            ContactListView_v1.this.dragContactItem = dragContactItem;
            ContactListView_v1.this.targetContactItem = targetContactItem;
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            Log.d(TAG, "onSwiped: 滑动删除，，，，");
            int adapterPosition = viewHolder.getAdapterPosition();
            Contact contact = contactItems.get(adapterPosition).getContact();
            showDeleteContactDialog(adapterPosition, contact);
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            Log.d(TAG, "clearView: 执行了");
            recoverBackground(viewHolder);
            recoverBackground(lastTargetViewHolder);
            // No accepted move was recorded (for example a swipe or a plain touch), so there is
            // nothing to save.
            if (targetContactItem == null) return;
            //targetType is parent or child,
            if (Helper.getInstance().getModel().getSettingContactGroup()) {
                if (targetContactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                    handleTargetTypeIsPatent();
                } else {
                    handleTargetTypeIsChild();
                }
            } else {
                //简单处理不分组的情况
                //判断下postition是不是没有变化
                if (dragContactItem.getContact().getPosition() == currentTargetPosition) {
                    clear();
                    return;
                }
                // Only the span between start and end changes. Example: start 5, target 2 rewrites
                // the positions of indices 2 to 5 with their new indices.
                refreshItemRange(startDragPosition, currentTargetPosition);
                int min = currentTargetPosition < startDragPosition ? currentTargetPosition : startDragPosition;
                int max = currentTargetPosition > startDragPosition ? currentTargetPosition : startDragPosition;
                saveIndex(contactItems, min, max);
                clear();
            }
        }

    }

    /**
     * Gives a row the theme's selectable background and shows its divider again. A null holder is
     * ignored, and any other holder must be a ContactListAdapter.ViewHolder because of the cast.
     */
    void recoverBackground(RecyclerView.ViewHolder holder) {
        if (holder == null) return;
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        holder.itemView.setBackgroundResource(typedValue.resourceId);
        //恢复分割线
        ((ContactListAdapter.ViewHolder) holder).divider.setVisibility(View.VISIBLE);
    }

    /**
     * Tells the adapter before changing the list. The item is removed by identity and then
     * inserted at targetPosition: moving a from 0 to 2 in [a,b,c,d] gives [b,c,a,d].
     */
    private void replacePosition(int startPosition, int targetPosition, ContactItem dragContactItem) {
        contactListAdapter.notifyItemMoved(startPosition, targetPosition);
        contactItems.remove(dragContactItem);
        contactItems.add(targetPosition, dragContactItem);
    }

    /**
     * Paints rows that slide aside during a drag and records the last one, so clearView can
     * restore it.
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
            if (currentDragViewHold == null || item != currentDragViewHold) {
                if (currentDragItemPosition > currentTargetPosition) {
                    recoverBackground(lastTargetViewHolder);
                } else {
                    //将恢复一级父类时的背景去掉
                    recoverBackground(item);
                }
                lastTargetViewHolder = item;
            }
        }
    }

    /**
     * Dropping on a member of the same group reorders that group's child list and saves positions.
     * Dropping on a member of another group sends a server group change.
     */
    private void handleTargetTypeIsChild() {
        String fromGroupName = dragContactItem.getContact().getGroupName();
        String toGroupName = targetContactItem.getContact().getGroupName();

        if (TextUtils.equals(toGroupName, fromGroupName)) {

            List<ContactItem> displayParentContactList = targetContactItem.getParentContact().getChildContactList();
            int fromIndex = displayParentContactList.indexOf(dragContactItem);
            int toIndex = displayParentContactList.indexOf(targetContactItem);

            boolean condition = currentDragItemPosition > currentTargetPosition;
            // Compares against the index just above the target when dragging up, and just below it
            // when dragging down. Example: toIndex 3 dragging up gives 2; if the stored position
            // is already 2, nothing is saved.
            int comparePosition = condition ? toIndex - 1 : toIndex + 1;
            //dragContactItem.position==comparePosition时，不进行后续操作
            if (dragContactItem.getContact().getPosition() == comparePosition) {
                clear();
                return;
            }
            // Moves the item inside the child list and saves indices min to max; fromIndex 4 and
            // toIndex 1 rewrite positions 1 to 4.
            displayParentContactList.add(toIndex, displayParentContactList.remove(fromIndex));
            refreshItemRange(startDragPosition, currentTargetPosition);
            int min = toIndex < fromIndex ? toIndex : fromIndex;
            int max = toIndex > fromIndex ? toIndex : fromIndex;
            saveIndex(displayParentContactList, min, max);
            clear();
            return;
        }
        // The drag fields are left set so the server reply can finish the move through
        // changeDragItemInfo or undo it through recover.
        updateGroupName(toGroupName, dragContactItem);
    }

    /**
     * Sets each item's position to its list index and persists it, for the inclusive range min to
     * max. Every item in the range must hold a Contact, and max must be below the list size.
     */
    private void saveIndex(List<ContactItem> contactItems, int min, int max) {
        ContactItem saveItem;
        for (int i = min; i <= max; i++) {
            saveItem = contactItems.get(i);
            Contact saveContact = saveItem.getContact();
            saveContact.setPosition(i);
            saveContact.update();
        }
    }

    /**
     * Drops the drag references; the recorded positions stay until the next gesture overwrites
     * them.
     */
    private void clear() {
        targetContactItem = null;
        dragContactItem = null;
        currentDragViewHold = null;
    }

    /**
     * Dropping on a header while moving up joins the group of the row now above the dragged one:
     * the header itself, or a member's group. Moving down places the row first under the target
     * header.
     */
    private void handleTargetTypeIsPatent() {
        if (currentDragItemPosition > currentTargetPosition) {
            // After an upward move the dragged row is at currentTargetPosition, so the row at
            // currentTargetPosition - 1 decides the group.
            ContactItem displayParentContactItem = contactItems.get(currentTargetPosition - 1);
            //这种情况下不能进行后续操作
            if (dragContactItem.getParentContact() == displayParentContactItem) {
                clear();
                return;
            }
            if (displayParentContactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
                updateGroupName(displayParentContactItem.getGroupName(), dragContactItem);
            } else {
                ContactItem targetContactItem = displayParentContactItem;
                updateGroupName(targetContactItem.getContact().getGroupName(), dragContactItem);
            }
        } else {
            //0位置不能进行后续操作
            ContactItem dragItemParent = dragContactItem.getParentContact();
            // Dropping under its own header: a contact already at position 0 stays. Otherwise it
            // moves to the front of the list and indices 0 to fromIndex are saved; fromIndex 3
            // rewrites positions 0 to 3.
            if (dragItemParent == targetContactItem) {
                if (dragContactItem.getContact().getPosition() == 0) {
                    clear();
                    return;
                }
                List<ContactItem> childContactList = targetContactItem.getChildContactList();
                int fromIndex = childContactList.indexOf(dragContactItem);
                childContactList.remove(dragContactItem);
                childContactList.add(0, dragContactItem);
                saveIndex(childContactList, 0, fromIndex);
                clear();
                return;
            }
            ContactItem targetParentContactItem = targetContactItem;
            updateGroupName(targetParentContactItem.getGroupName(), dragContactItem);
        }
    }

    /**
     * Without a target user the method only logs and returns, and no dialog is shown. Temporary
     * contacts are removed locally only; all others are first deleted on the server.
     */
    void showDeleteContactDialog(int position, Contact contact) {
        User targetUser = contact.getTargetUser();
        if (targetUser == null) {
            Log.e(TAG, "showDeleteContactDialog: contact 中没有用户信息" + contact.toString());
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(context, "删除联系人", String.format("确定删除 %s 吗？  ", targetUser.getUsername()), true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                if (contact.getType() != null && contact.getType() == Constant.CONTACT_TYPE_TEMP) {
                    onContactDelete(contact, position);
                } else {
                    deleteContact(contact, position);
                }
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                // Cancelling redraws the row, so a row swiped aside comes back.
                notifyItemChanged(position);
            }
        });
        dialog.show();
    }

    void notifyItemChanged(int position) {
        contactListAdapter.notifyItemChanged(position);
    }

    /**
     * The request carries the login token and a Contact with only cId and tId. Only a successful
     * response without the error flag removes the row. Every other outcome shows a busy message
     * and redraws the row at the captured position.
     */
    public void deleteContact(Contact contact, int position) {
        //删除联系人
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        Contact requestContact = new Contact();
        requestContact.setcId(contact.getcId());
        requestContact.settId(contact.getTargetUser().getuId());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        jsonObject.put("ct", requestContact);
        Call<CommonResult> call = userService.deleteContact(jsonObject);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult body = response.body();
                if (response.isSuccessful() && body != null) {
                    if (body.isError()) {
                        Log.e(TAG, "onResponse: " + body.getErrMsg());
                        showToast(context.getString(R.string.system_busy));
                        notifyItemChanged(position);
                        return;
                    }
                    onContactDelete(contact, position);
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
     * @param contact  要删除的contact
     * @param position 要删除的item所在位置
     */
    private void onContactDelete(Contact contact, int position) {
        // Removes the contact from the local database, deletes the conversation keyed by the
        // target user's id, refreshes Helper's cache, and then updates the rows.
        String targetId = contact.getTargetUser().getuId();

        DBManager.getInstance().getDaoSession().getContactDao().delete(contact);
        IMSClientBootstrap.getInstance().getConversationService().deleteConversation(contact.getTargetUser().getuId());
        Helper.getInstance().refreshCache();
        //更新界面
        ContactItem contactItem = contactItems.remove(position);
        contactListAdapter.notifyItemRemoved(position);
        ContactItem parentContact = contactItem.getParentContact();

        // In group mode the item is also removed from its header's child list. If that group
        // becomes empty, the header, which must sit directly above it, is removed too. Example:
        // header at 4 and its only member at 5; the member goes, then the header at 4.
        if (parentContact != null) {
            parentContact.getChildContactList().remove(contactItem);

            if (parentContact.getChildContactList().size() == 0) {
                contactItems.remove(position - 1);
                contactListAdapter.notifyItemRemoved(position - 1);
                // The rows after the removed slot are rebound only when such rows remain.
                if (position != contactItems.size()) {
                    contactListAdapter.notifyItemRangeChanged(position - 1, contactItems.size() - (position - 1));
                }
            } else {
                if (position != contactItems.size()) {
                    contactListAdapter.notifyItemRangeChanged(position, contactItems.size() - position);
                }
            }
        }
        // Tells the host after both the data and the rows are updated.
        if (listener != null) {
            listener.onContactDelete();
        }
    }

    /**
     * Sets updating before sending, and every reply path clears it and hides the progress bar. The
     * body holds the token and a Contact with only cId and the new group name. On failure, recover
     * moves the row back when a drag is still pending; a change made from the group dialog has no
     * target item, so it is not moved.
     */
    private void updateGroupName(final String toGroupName, final ContactItem dragContactItem) {
        updating = true;

        final Contact contact = new Contact();
        Contact originalContact = dragContactItem.getContact();
        contact.setcId(originalContact.getcId());
        contact.setGroupName(toGroupName);
        currentDragViewHold.progressBar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        jsonObject.put("ct", contact);
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        Call<CommonResult> call = userService.updateContact(jsonObject);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                currentDragViewHold.progressBar.setVisibility(View.INVISIBLE);
                updating = false;
                CommonResult body = response.body();
                if (response.isSuccessful() && body != null) {
                    if (body.isError()) {
                        Log.e(TAG, "onResponse: " + body.getErrMsg());
                        showToast(context.getString(R.string.system_busy));
                        if (ContactListView_v1.this.dragContactItem != null && ContactListView_v1.this.targetContactItem != null) {
                            recover();
                        }
                        return;
                    }
                    Log.d(TAG, "onResponse: 更新分组信息完成");
                    onSetGroupInfoConplete(originalContact, toGroupName);
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(context.getString(R.string.system_busy));
                    if (ContactListView_v1.this.dragContactItem != null && ContactListView_v1.this.targetContactItem != null) {
                        recover();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                currentDragViewHold.progressBar.setVisibility(View.INVISIBLE);
                showToast(context.getString(R.string.system_busy));
                Log.e(TAG, "onFailure: " + t.getMessage());

                if (ContactListView_v1.this.dragContactItem != null && ContactListView_v1.this.targetContactItem != null) {
                    recover();
                }
                updating = false;
            }
        });
    }

    /**
     * Applies the new group to the local Contact and persists it, then finishes either the dialog
     * path (no target item) or the drag path.
     */
    private void onSetGroupInfoConplete(Contact contact, String toGroupName) {
        contact.setGroupName(toGroupName);
        contact.update();
        Helper.getInstance().refreshCache();
        if (targetContactItem == null) {
            unDragChangeGroup(toGroupName);
            return;
        }
        changeDragItemInfo();
    }

    /**
     * Finds the header with that name and expands it if collapsed; the holder is null when the
     * header is off screen. Without a matching header, a new group is created at the end.
     */
    private void unDragChangeGroup(String targetGroupName) {
        for (int i = 0; i < contactItems.size(); i++) {
            ContactItem contactItem = contactItems.get(i);
            if (contactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT && contactItem.getGroupName().equals(targetGroupName)) {
                if (!contactItem.isDisplayChildContact()) {
                    View view = rv_contact.getLayoutManager().findViewByPosition(i);
                    ContactListAdapter.ViewHolder holder = view == null ? null : (ContactListAdapter.ViewHolder) rv_contact.getChildViewHolder(view);
                    contactListAdapter.displayChildItem(contactItem, i, holder, true);
                }
                // If the row is below header i, it goes to i+1. If it is above, removing it first
                // shifts the header to i-1, so inserting at i still lands just under it. Example:
                // row 7 and header 3 give 4; row 2 and header 5 give 5.
                int toIndex = currentDragItemPosition > i ? i + 1 : i;
                onUpdateGroupComplete(contactItem, toIndex);
                return;
            }
        }
        updateGroupOnCreateNewGroup(targetGroupName);
    }

    /**
     * Moves the row, detaches it from its old header (which may remove an emptied header), makes
     * it the first member of the new group, then redraws all rows.
     */
    private void onUpdateGroupComplete(ContactItem toParent, int toIndex) {
        replacePosition(currentDragItemPosition, toIndex, dragContactItem);
        unbindWithOriginalParent();
        dragContactItem.setParentContact(toParent);
        toParent.getChildContactList().add(0, dragContactItem);
        refreshItemRange(currentDragItemPosition, toIndex);
    }

    /**
     * Appends a new, already expanded header. toPosition is its index: with 7 items and the
     * dragged row at 2, removing the row shifts the header to 5 and the row is inserted at 6, just
     * below it.
     */
    private void updateGroupOnCreateNewGroup(String targetGroupName) {
        ContactItem groupContactItem = new ContactItem(ContactItem.CONTACT_ITEM_TYPE_PARENT, targetGroupName);
        groupContactItem.setDisplayChildContact(true);

        contactItems.add(groupContactItem);
        int toPosition = contactItems.size() - 1;
        contactListAdapter.notifyItemInserted(toPosition);
        onUpdateGroupComplete(groupContactItem, toPosition);
    }

    /**
     * Finishes a drag that changed groups: detaches from the old header, attaches by target type,
     * then drops the item references.
     */
    void changeDragItemInfo() {
        //更新parent信息
        unbindWithOriginalParent();
        //重新计算各个item的状态
        if (targetContactItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT) {
            bindNewParentOnTargetTypeIsParent();
        } else {
            bindNewParentOnTargetTypeIsChild();
        }

        targetContactItem = dragContactItem = null;
    }

    /**
     * Inserts before the target when the row was dragged upward, or dragged to the same slot, and
     * after the target when it was dragged downward. The dragged row then takes the target's
     * header as its own.
     */
    private void bindNewParentOnTargetTypeIsChild() {
        List<ContactItem> childContactList = targetContactItem.getParentContact().getChildContactList();
        int targetIndex = childContactList.indexOf(targetContactItem);
        if (currentDragItemPosition >= currentTargetPosition) {
            childContactList.add(targetIndex, dragContactItem);
        } else {
            childContactList.add(targetIndex + 1, dragContactItem);
        }
        dragContactItem.setParentContact(targetContactItem.getParentContact());
        refreshItemRange(startDragPosition, currentTargetPosition);
    }

    /**
     * Moving up: the row above chooses the group, either a header or a member's header, and the
     * item is appended to that group's members. Moving down: it becomes the first member of the
     * target header.
     */
    private void bindNewParentOnTargetTypeIsParent() {
        if (currentDragItemPosition > currentTargetPosition) {
            ContactItem aboveItem = contactItems.get(currentTargetPosition - 1);
            ContactItem targetParentItem = aboveItem.getItemType() == ContactItem.CONTACT_ITEM_TYPE_PARENT ? aboveItem : aboveItem.getParentContact();
            targetParentItem.getChildContactList().add(dragContactItem);
            dragContactItem.setParentContact(targetParentItem);
        } else {
            targetContactItem.getChildContactList().add(0, dragContactItem);
            dragContactItem.setParentContact(targetContactItem);
        }
        refreshItemRange(startDragPosition, currentTargetPosition);
    }

    /**
     * The range is ignored; all rows are redrawn.
     */
    private void refreshItemRange(int i, int i1) {
        //不使用传入的范围，直接整体刷新
        contactListAdapter.notifyDataSetChanged();
    }

    /**
     * Requires the dragged item to have a header, so it applies only in group mode. An emptied
     * group loses its header row, and the rows after it are rebound.
     */
    private void unbindWithOriginalParent() {
        //更新parent信息
        ContactItem dragParent = dragContactItem.getParentContact();
        dragParent.getChildContactList().remove(dragContactItem);

        if (dragParent.getChildContactList().size() == 0) {
            //删除这个空加小组选项
            int position = contactItems.indexOf(dragParent);
            contactItems.remove(position);
            contactListAdapter.notifyItemRemoved(position);
            contactListAdapter.notifyItemRangeChanged(position, contactItems.size() - position);
        }
    }

    /**
     * Undoes a rejected drag by moving the row from the target slot back to the drag origin, then
     * drops the item references.
     */
    private void recover() {
        replacePosition(currentTargetPosition, startDragPosition, dragContactItem);
        targetContactItem = dragContactItem = null;

    }

    /**
     * The base list has four entries. Each conditional entry is inserted at index 0, so later ones
     * appear above earlier ones; with every grant the order is relation, track, location,
     * authority, profile, group, delete. status must be non-null here.
     */
    private void childViewGetMoreClick(int position) {
        currentDragItemPosition = position;
        dragContactItem = contactItems.get(position);
        Contact contact = dragContactItem.getContact();
        ArrayList<String> dialogUrls = new ArrayList<>();
        dialogUrls.add(DIALOG_ITEM_AUTHORITY);
        dialogUrls.add(DIALOG_ITEM_PROFILE);
        dialogUrls.add(DIALOG_ITEM_GROUP);
        dialogUrls.add(DIALOG_ITEM_DELETE);
        String status = contact.getStatus();
        // A deleted contact gets only the re-add entry on top, with no location, track or relation
        // entries.
        if (status.equals(Constant.CONTACT_STATUS_ACTIVE_DELETE) || status.equals(Constant.CONTACT_STATUS_PASSIVE_DELETE)) {
            dialogUrls.add(0, DIALOG_ITEM_ADD_CONTACT);
        } else {
            String uId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
            // Which location and relation fields are read depends on whether the logged-in user is
            // the contact's mId side or the other side.
            if (TextUtils.equals(uId, contact.getmId())) {
                if (TextUtils.equals(contact.getLocation(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogUrls.add(0, DIALOG_ITEM_LOCATION);
                }
            } else {
                if (TextUtils.equals(contact.getTLocation(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogUrls.add(0, DIALOG_ITEM_LOCATION);
                }
            }
            if (TextUtils.equals(contact.getTrace(), Constant.CONTACT_HAVE_AUTHORITY)) {
                dialogUrls.add(0, DIALOG_ITEM_TRACK);
            }
            if (TextUtils.equals(uId, contact.getmId())) {
                if (TextUtils.equals(contact.getRelationInfinite(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogUrls.add(0, DIALOG_ITEM_RELATION);
                }
            } else {
                if (TextUtils.equals(contact.getTRelationInfinite(), Constant.CONTACT_HAVE_AUTHORITY)) {
                    dialogUrls.add(0, DIALOG_ITEM_RELATION);
                }
            }
        }
        BottomDialog dialog = new BottomDialog(context, dialogUrls);
        dialog.show();
        // The position and contact are captured now, and the listener uses them when an entry is
        // tapped.
        dialog.setListener(generateListener(position, contact));
    }

    /**
     * Dispatches on the tapped label's text, using the position and contact captured when the
     * sheet opened.
     */
    private BottomDialog.InteractionListener generateListener(int position, Contact contact) {
        User targetUser = contact.getTargetUser();
        return new BottomDialog.InteractionListener() {
            @Override
            public void onDialogItemViewClick(int index, String text) {
                switch (text) {
                    case DIALOG_ITEM_LOCATION:
                        // The location request sends only cId and tId with the login token.
                        Contact locationContact = new Contact();
                        locationContact.setcId(contact.getcId());
                        locationContact.settId(contact.gettId());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
                        jsonObject.put("ct", locationContact);
                        getLocation(jsonObject);
                        break;
                    case DIALOG_ITEM_RELATION:
                        ConfirmDialog confirmDialog = new ConfirmDialog(context, "提示", "暂未开放");
                        confirmDialog.show();
                        break;
                    case DIALOG_ITEM_ADD_CONTACT:
                        // Re-adding goes through the presenter with the default invite message.
                        presenter.addContact(contact,context.getString(R.string.default_invite_message));
                        break;
                    case DIALOG_ITEM_AUTHORITY:
                        showAuthorityDialog(contact, targetUser);
                        break;
                    case DIALOG_ITEM_GROUP:
                        boolean isGroupModel = Helper.getInstance().getModel().getSettingContactGroup();
                        // In flat mode the user is asked to switch to group mode first; confirming
                        // rebuilds the list but does not open the group dialog.
                        if (!isGroupModel) {
                            ConfirmDialog confirmDialog1 = new ConfirmDialog(context, "提示", "当前非分组模式，设置分组信息需要先切换至分组显示模式，切换模式？", true);
                            confirmDialog1.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void confirm() {
                                    Helper.getInstance().getModel().setSettingContactGroup(true);
                                    onContactGroupModelChange();
                                }
                            });
                            confirmDialog1.show();
                            return;
                        }
                        GroupDialog dialog = new GroupDialog(getContext(), contact);
                        dialog.setListener(new GroupDialog.InteractionListener() {
                            @Override
                            public void onComplete(String toGroupName) {
                                // Temporary contacts change group locally only; others go to the
                                // server with the item stored when the sheet opened.
                                if (contact.getType() != null && contact.getType() == Constant.CONTACT_TYPE_TEMP) {
                                    onSetGroupInfoConplete(contact, toGroupName);
                                } else {
                                    updateGroupName(toGroupName, dragContactItem);
                                }
                            }
                        });
                        dialog.show();
                        break;
                    case DIALOG_ITEM_DELETE:
                        showDeleteContactDialog(position, contact);
                        break;
                    case DIALOG_ITEM_PROFILE:
                        // Opens the profile with the target user passed as the extra named
                        // chatTargetInfo.
                        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo", targetUser));
                        break;
                }
            }
        };
    }

    /**
     * Casts the context to BaseActivity for the offline message, so this view must be hosted in
     * one. The request only asks for the location. A NO_AUTHORITY error gets its own message; any
     * other successful body gets the same message as success.
     */
    private void getLocation(JSONObject params) {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        showProgressBar("正在请求对方位置信息...");
        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(UserService.class).location(params);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                hideProgressBar();
                CommonResult body = response.body();
                if (response.isSuccessful() && body != null) {
                    if (body.isError() && body.getCode() == Constant.NO_AUTHORITY) {
                        showToast(context.getString(R.string.lock_of_authority));
                    } else {
                        showToast("请求已经完成，等待查询结果");
                    }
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
     * The dialog returns a Contact with the edited values. The ids are filled in here, and the
     * logged-in user's side of location and relation values is copied from the current contact so
     * it is sent unchanged. On a server error the dialog stays open.
     */
    void showAuthorityDialog(Contact contact, User targetUser) {
        AuthorityDialog authorityDialog = new AuthorityDialog(getContext(), contact);
        authorityDialog.setListener(new AuthorityDialog.InteractionListener() {
            @Override
            public void onConfirm(Contact toNewContact) {
                showProgressBar("正在更新权限...");
                toNewContact.setcId(contact.getcId());
                toNewContact.setmId(contact.getmId());
                if (TextUtils.equals(UserProfileManager.getInstance().getLoginUserInfo().getuId(), contact.getmId())) {
                    toNewContact.setLocation(contact.getLocation());
                    toNewContact.setRelationInfinite(contact.getRelationInfinite());
                } else {
                    toNewContact.setTLocation(contact.getTLocation());
                    toNewContact.setTRelationInfinite(contact.getTRelationInfinite());
                }
                toNewContact.settId(targetUser.getuId());

                // Temporary contacts are applied locally only, without a request.
                if (contact.getType() != null && contact.getType() == Constant.CONTACT_TYPE_TEMP) {
                    onContactAuthorityChange(toNewContact, contact);
                    hideProgressBar();
                    authorityDialog.dismiss();
                    showToast(context.getString(R.string.set_authority_complete));
                } else {
                    UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
                    // This update sends the Contact directly as the body, without the token
                    // wrapper the other calls use.
                    Call<CommonResult> call = userService.updateContact(toNewContact);
                    call.enqueue(new Callback<CommonResult>() {
                        @Override
                        public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                            hideProgressBar();
                            CommonResult body = response.body();

                            if (response.isSuccessful() && body != null) {
                                if (body.isError()) {
                                    Log.e(TAG, "onResponse: " + body.getErrMsg());
                                    showToast(context.getString(R.string.system_busy));
                                } else {
                                    authorityDialog.dismiss();
                                    showToast(context.getString(R.string.set_authority_complete));
                                    onContactAuthorityChange(toNewContact, contact);
                                }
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
            }
        });
        authorityDialog.show();
    }

    /**
     * Copies only the non-null fields, so anything the new Contact leaves unset keeps its old
     * value; then persists the contact and refreshes the cache.
     */
    private void onContactAuthorityChange(Contact newContact, Contact originalContact) {
        if (newContact.getTTrace() != null) {
            originalContact.setTTrace(newContact.getTTrace());
        }
        if (newContact.getTLocation() != null) {
            originalContact.setTLocation(newContact.getTLocation());
        }
        if (newContact.getLocation() != null) {
            originalContact.setLocation(newContact.getLocation());
        }
        if (newContact.getTRelationInfinite() != null) {
            originalContact.setTRelationInfinite(newContact.getTRelationInfinite());
        }
        if (newContact.getRelationInfinite() != null) {
            originalContact.setRelationInfinite(newContact.getRelationInfinite());
        }
        if (newContact.getInfiniteKey() != null) {
            originalContact.setInfiniteKey(newContact.getInfiniteKey());
        }
        if (newContact.getInfiniteTag() != null) {
            originalContact.setInfiniteTag(newContact.getInfiniteTag());
        }
        if (newContact.getInfiniteChat() != null) {
            originalContact.setInfiniteChat(newContact.getInfiniteChat());
        }
        if (newContact.getUpChat() != null) {
            originalContact.setUpChat(newContact.getUpChat());
        }
        if (newContact.getAdjustStructure() != null) {
            originalContact.setAdjustStructure(newContact.getAdjustStructure());
        }
        originalContact.update();
        Helper.getInstance().refreshCache();
    }

    @Override
    public void showToast(String message) {
        Snackbar.make(this, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * One dialog is created on first use and reused afterwards; only its message changes.
     */
    private void showProgressBar(String msg) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    private void hideProgressBar() {
        if (progressDialog == null) return;
        progressDialog.dismiss();
    }

    /**
     * Replaces any earlier listener; null turns off the callbacks.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }
}
