/*
 * Shows a ConversationService's conversations in a vertical RecyclerView and keeps the rows in
 * step with the service's callbacks. init loads the conversations into a list that it shares with
 * the adapter, then registers this view as the service's listener. The add, remove, change and
 * message callbacks edit that shared list. After each edit they either tell the adapter exactly
 * which rows changed or, while a search filter is showing, ask the adapter to filter again. Pinned
 * conversations (isTop) are kept as a block at the head of the list, and new or active
 * conversations go just below that block. A long press opens a popup menu to pin, unpin or delete,
 * placed using the last touch-down position.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.ConversationListAdapter;
import com.ralneria.coolplay.adapter.MenuArrayAdapter;
import com.ralneria.coolplay.im.ConversationListener;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ConversationListView extends RecyclerView implements ConversationListAdapter.InteractionListener, ConversationListener {
    private static final String TAG = "ConversationListView";
    /**
     * The same list instance is handed to the adapter in init, so refresh and the callbacks edit
     * it in place rather than replacing it.
     */
    private List<Conversation> conversationList;
    private ConversationListAdapter conversationListAdapter;
    protected ConversationService conversationService;
    private Context context;
    /**
     * Copy of the last ACTION_DOWN event, kept so the popup can open near where the finger
     * touched; it is null until the first touch.
     */
    private MotionEvent touchEvent;
    public ConversationListView(Context context) {
        super(context);
        conversationList = new ArrayList<>();
        this.context = context;
    }

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        conversationList = new ArrayList<>();
        this.context = context;
    }

    public ConversationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        conversationList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Must run before filter, clearFilter or any service callback, because those use the adapter
     * without a null check; a null service leaves the view uninitialised. The listener is
     * registered last, so callbacks find the list and adapter already set.
     */
    public void init(ConversationService conversationService){
        if(conversationService == null) {
            return;
        }

        this.conversationService = conversationService;

        // Clearing first keeps a repeated init from duplicating conversations.
        this.conversationList.clear();
        this.conversationList.addAll(loadConversationList());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        this.setLayoutManager(layoutManager);

        conversationListAdapter = new ConversationListAdapter(context, conversationList, this);
        this.setAdapter(conversationListAdapter);

        conversationService.setConversationListener(this);
    }

    public void filter(CharSequence search){
        conversationListAdapter.filter(search);
    }

    public void clearFilter() {
        conversationListAdapter.clearFilter();
    }

    /**
     * Refills the shared list in place and redraws every row; before init there is no service, so
     * the list just becomes empty and the null adapter is skipped.
     */
    public void refresh(){
        this.conversationList.clear();
        this.conversationList.addAll(loadConversationList());

        if(conversationListAdapter != null) {
            conversationListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Protected so a subclass can supply another source; without a service it returns an empty
     * list rather than null.
     */
    protected List<Conversation> loadConversationList() {
        if(conversationService == null) {
            return new ArrayList<>();
        }

        return this.conversationService.getConversationList();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The framework recycles the event it passes in, so a private copy is obtained, and the
        // previous copy is recycled first so only one is held at a time.
        if(event.getAction()== MotionEvent.ACTION_DOWN) {
            if(this.touchEvent != null) {
                this.touchEvent.recycle();
            }
            this.touchEvent = MotionEvent.obtain(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onLongClick(View targetView, Conversation targetConversation) {
        showPopupWindow(context, targetView, targetConversation);
    }

    @Override
    public void onConversationAdd(Conversation conversation) {
        // New conversations go at the first unpinned slot; for example, with two pinned rows a new
        // one lands at index 2. While filtering, the adapter re-filters instead of animating an
        // insert at an index it is not showing.
        int toPosition = getToPosition();
        this.conversationList.add(toPosition, conversation);
        if(conversationListAdapter.isShowFilterData()) {
            conversationListAdapter.filter();
        } else {
            conversationListAdapter.notifyItemInserted(toPosition);
        }

        scrollToPosition(toPosition);
    }

    @Override
    public void onConversationRemove(Conversation targetConversation) {
        // Conversations not in the list are ignored, so indexOf never hands -1 to remove.
        if(!this.conversationList.contains(targetConversation)) {
            return;
        }
        int pos = this.conversationList.indexOf(targetConversation);
        this.conversationList.remove(pos);
        if(conversationListAdapter.isShowFilterData()) {
            conversationListAdapter.notifyItemRemovedOnShowFilterData(targetConversation);
        } else {
            conversationListAdapter.notifyItemRemoved(pos);
            // Rows after the removed one shift up by one, so they are rebound too; the count runs
            // from pos to the new end of the list.
            conversationListAdapter.notifyItemRangeChanged(pos, this.conversationList.size()-pos);
        }
    }

    @Override
    public void onConversationChange(Conversation targetConversation) {
        // While a filter is showing, this callback redraws nothing.
        if(conversationListAdapter.isShowFilterData()) {
            return;
        }
        int pos = this.conversationList.indexOf(targetConversation);
        conversationListAdapter.notifyItemChanged(pos);
    }

    @Override
    public void onMessageChange(Conversation targetConversation) {
        if(conversationListAdapter.isShowFilterData()) {
            return;
        }

        // A pinned conversation keeps its place and only its row is rebound with payload 0; any
        // other conversation moves to the top of the unpinned block. Example: [P, P, A, B] with a
        // new message in B gives toPosition 2, and the list becomes [P, P, B, A].
        if (targetConversation.isTop()) {
            conversationListAdapter.notifyItemChanged(this.conversationList.indexOf(targetConversation), 0);
        } else {
            int toPosition = getToPosition();
            changePosition(targetConversation, toPosition, 0);
        }
    }

    // 第一个非置顶会话的位置
    private int getToPosition() {
        // An empty list yields 0 and an all-pinned list yields its size, just below the pins.
        // Example: [pinned, pinned, normal] gives 2.
        int toPosition = this.conversationList.size();
        for (int i = 0; i < this.conversationList.size(); i++) {
            Conversation conversation = this.conversationList.get(i);
            if (conversation.isTop()) {
                continue;
            }
            toPosition = i;
            break;
        }
        return toPosition;
    }

    /**
     * Moves a conversation to index 0 with the given payload; used when pinning.
     */
    private void toTop(Conversation targetConversation, int type){
        changePosition(targetConversation, 0, type);
    }

    /**
     * Moves the conversation within the shared list, then either animates the move and rebinds its
     * row with the payload, or re-filters when a filter is showing. A conversation that is not in
     * the list is ignored. If it is already at toPosition, only the rebind or re-filter happens.
     * Scrolling to 0 keeps a row moved to the top in view.
     */
    private void changePosition(Conversation targetConversation, int toPosition, int type) {
        int pos = this.conversationList.indexOf(targetConversation);
        if (pos == -1) {
            return;
        }

        if (pos != toPosition) {
            this.conversationList.remove(pos);
            this.conversationList.add(toPosition, targetConversation);
            if (!conversationListAdapter.isShowFilterData()) {
                conversationListAdapter.notifyItemMoved(pos, toPosition);

                if (toPosition == 0) {
                    scrollToPosition(0);
                }
            }
        }
        if (conversationListAdapter.isShowFilterData()) {
            conversationListAdapter.filter();
        } else {
            conversationListAdapter.notifyItemChanged(toPosition, type);
        }
    }

    @Override
    public void onUserInfoChange(Conversation targetConversation) {
        // While filtering, the adapter finds the conversation in its filtered data itself;
        // otherwise a conversation not in the list is skipped. Payload 1 is handed to the adapter
        // for a partial rebind.
        if(conversationListAdapter.isShowFilterData()) {
            conversationListAdapter.notifyItemChangedOnShowFilterData(targetConversation, 1);
        } else {
            int pos = this.conversationList.indexOf(targetConversation);
            if(pos != -1) {
                conversationListAdapter.notifyItemChanged(pos, 1);
            }
        }
    }

    private void showPopupWindow(Context context, View targetView, Conversation targetConversation) {
        // The menu entries are plain text, and the click handler compares the chosen entry against
        // the same literals, so the two must match exactly. The first entry toggles between pin
        // and unpin according to isTop; the second deletes.
        List<String> source = new ArrayList<>();
        if(targetConversation.isTop()) {
            source.add("取消置顶");
        } else {
            source.add("置顶");
        }
        source.add("删除");

        ListPopupWindow popupWindow = new ListPopupWindow(context);
        MenuArrayAdapter arrayAdapter = new MenuArrayAdapter(context, R.layout.right_menu_item, R.id.tv_dialog_item, source);
        popupWindow.setAdapter(arrayAdapter);
        popupWindow.setWidth(Utils.dpToPx(100, context));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnchorView(targetView);
        // If no touch has been recorded yet, the popup opens at the anchor's default horizontal
        // offset.
        if(touchEvent != null) {
            popupWindow.setHorizontalOffset((int)touchEvent.getRawX());
        }
        popupWindow.setDropDownGravity(Gravity.START);
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                String item = source.get(position);
                // Pinning gives the target position 0 and moves it to row 0 with payload 2. It
                // then renumbers each following pinned row to its new index, stopping at the first
                // unpinned row. Example: [P, Q, A] with P and Q pinned; pinning A gives [A, P, Q],
                // with P set to 1 and Q to 2.
                if(TextUtils.equals(item,"置顶")){
                    targetConversation.updatePosition(0);
                    toTop(targetConversation, 2);
                    for(int i=1;i< conversationList.size();i++){
                        Conversation conversation = conversationList.get(i);
                        if(!conversation.isTop()) {
                            break;
                        } else {
                            conversation.updatePosition(i);
                        }

                    }
                } else if(TextUtils.equals(item,"删除")){
                    // The list is not edited here; this view changes its rows only in its listener
                    // callbacks, such as onConversationRemove.
                    conversationService.deleteConversation(targetConversation);
                } else if(TextUtils.equals(item, "取消置顶")) {
                    // Unpinning passes 1000 to updatePosition, then slides the target down past
                    // the pinned rows that follow it, giving each of them its index minus one.
                    // Example: [A, B, C, D] with A, B and C pinned and A unpinned: B gets 0, C
                    // gets 1, toPosition ends at 2, and the list becomes [B, C, A, D], with A just
                    // above the first unpinned row.
                    targetConversation.updatePosition(1000);
                    int pos = conversationList.indexOf(targetConversation);
                    // Read once, so the rebind, the move notice and the re-filter below all follow
                    // the same filter state.
                    boolean filtered = conversationListAdapter.isShowFilterData();
                    if(!filtered) {
                        conversationListAdapter.notifyItemChanged(pos, 2);
                    }

                    int toPosition = pos;
                    for(int i=pos+1;i< conversationList.size();i++) {
                        Conversation conversation = conversationList.get(i);
                        if(!conversation.isTop()) {
                            break;
                        } else {
                            conversation.updatePosition(i-1);
                            toPosition = i;
                        }
                    }

                    if(pos != toPosition) {
                        conversationList.remove(targetConversation);
                        conversationList.add(toPosition, targetConversation);
                        if(!filtered) {
                            conversationListAdapter.notifyItemMoved(pos, toPosition);
                        }
                    }
                    if(filtered) {
                        conversationListAdapter.filter();
                    }
                }
            }
        });
        popupWindow.show();
    }

    /**
     * Swipe-only callback: rows can be swiped left or right but never dragged. It is a non-static
     * inner class, so it reaches this view's adapter and service.
     */
    public class MyItemTouchHelperCallBack extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            //左右滑动用绝对方向LEFT和RIGHT，而不是START和END，避免rtl和ltr(right to left,left to right)的区别
            int swipeFlags=ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            Log.d(TAG, "onSwiped: 滑动删除，，，，");
            // The adapter position indexes the list the adapter shows, filtered or not. A row
            // without a position (its data just changed) is not deleted.
            int pos = viewHolder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Conversation conversation = conversationListAdapter.getItem(pos);
            // As with the popup's delete, only the service is asked; the shared list changes only
            // through this view's listener callbacks.
            conversationService.deleteConversation(conversation);
        }


    }

}
