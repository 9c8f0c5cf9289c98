/*
 * Shows one conversation's messages in a RecyclerView inside a pull-to-refresh layout, opening
 * either at the newest message or around a target message from a search with its keyword
 * highlighted. initData loads the first page, wires up the adapter, layout manager and scroll
 * listener, and sets up refresh a second later. Pulling down or up asks the Conversation for older
 * or newer pages; those pages arrive through the MessageListener callbacks below and are inserted
 * at the top or before the newly received messages. messageList is given to the adapter when it is
 * built, and each later change to it is paired with a notify call. Other helpers scroll a position
 * fully into view with limited retries, report image bounds for a viewer, and chain playback of
 * unread downloaded voice messages.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bm.library.Info;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MyMessageAdapter;
import com.ralneria.coolplay.adapter.WrapContentLinearLayoutManager;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.greendao.MessageDao;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.chatRow.BaseChatRow;
import com.ralneria.coolplay.widget.chatRow.ChatRowAudioPlayer;
import com.ralneria.coolplay.widget.chatRow.ChatRowImage;
import com.ralneria.coolplay.widget.chatRow.ChatRowVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.SyncScrollingRefreshLayout;

/**
 * Acts as the chat rows' callback (read marking, audio completion, file download) and as the
 * conversation's message listener, so both the adapter and the Conversation report back into this
 * view.
 */
public class ChatMessageListView extends RelativeLayout implements BaseChatRow.ChatRowCallBack, Conversation.MessageListener {
    protected static final String TAG = "ChatMessageListView";

    //下拉刷新控件
    protected SyncScrollingRefreshLayout refreshLayout;
    //消息展示列表
    protected RecyclerView rl_message;
    //数据适配器
    protected MyMessageAdapter messageAdapter;

    /**
     * Kept from init and reused for the adapter, the layout manager, the audio player and the
     * dp-to-pixel conversion.
     */
    protected Context context;
    //消息集合
    private List<Message> messageList=new ArrayList<>();
    //会话信息
    private Conversation conversation;
    //每次加载数据量
    private final int SIZE=20;

    //数据加载中标识，滑动数据时，只做一次数据加载操作
    private boolean loading;
    private boolean isFirst=true;
    //根布局，用于监听键盘弹出
    private KeyboardAwareRelativeLayout rootLayout;
    //消息列表布局管理
    private LinearLayoutManager layoutManager;
    //消息列表起始位置，用于加载数据
    private int startIndex;
    //下拉还有更多数据标志位
    private boolean haveMorePullDownData=true;
    //上拉还有更多数据标志位
    private boolean haveMorePullUpData=true;

    //目标消息项
    private Message targetMessage;
    //目标消息项在完整消息列表中的下标
    private int targetIndex;

    /**
     * Like the two-argument constructor, this inflates the layout through init, so the child views
     * exist before initData is called.
     */
    public ChatMessageListView(Context context) {
        super(context);
        init(context);
    }

    public ChatMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Delegates to the two-argument constructor, which runs init.
     */
    public ChatMessageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /**
     * Inflates my_chat_message_list into this view and caches its two children; initData relies on
     * rl_message and refreshLayout already being set.
     */
    private void init(Context context) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.my_chat_message_list, this);
        refreshLayout=(SyncScrollingRefreshLayout)findViewById(R.id.refresh_layout);
        rl_message=(RecyclerView)findViewById(R.id.rl_message);
    }

    //高亮关键字，用于搜索查看上下文功能
    private String highlightKeyWord;

    //滑动到目标项
    public void initData(User targetUser, Conversation conversation, KeyboardAwareRelativeLayout rootLayout, Message targetMessage) {
        // Must be stored before delegating, because the three-argument initData picks its loading
        // mode by whether targetMessage is null.
        this.targetMessage=targetMessage;
        initData(targetUser, conversation, rootLayout);
    }

    public void initData(User targetUser, Conversation conversation, KeyboardAwareRelativeLayout rootLayout) {
        this.conversation=conversation;
        // Registering here routes the conversation's load, receive, delete and state callbacks to
        // the overrides at the end of this class.
        this.conversation.setMessageListener(this);
        this.rootLayout=rootLayout;
        if(targetMessage==null){
            //初始化第一次加载消息列表
            List<Message> messages=conversation.firstLoadMessage(SIZE, startIndex);
            // The batch is reversed before it is appended; the view treats the last index as the
            // newest message, scrolling there on open and appending received messages there.
            Collections.reverse(messages);
            messageList.addAll(messages);
        }else{
            //获取highlightKeyWord
            highlightKeyWord=targetMessage.getHighlightKeyWord();

            MessageDao messageDao=DBManager.getInstance().getDaoSession().getMessageDao();
            // Counts the messages of the same conversation created at or after the target, so the
            // target's zero-based offset from the newest is this count minus one; messages sharing
            // the target's created time are counted too.
            long targetIndexCount=messageDao.queryBuilder().where(MessageDao.Properties.CId.eq(targetMessage.getcId()), MessageDao.Properties.Created.ge(targetMessage.getCreated())).orderDesc(MessageDao.Properties.Created).count();
            // Only used in the log line below.
            long totalCount=messageDao.queryBuilder().where(MessageDao.Properties.CId.eq(targetMessage.getcId())).orderDesc(MessageDao.Properties.Created).count();
            targetIndex=(int)(targetIndexCount-1);
            // Aims to load 10 newer messages above the target's offset. Example: targetIndex 24
            // gives startIndex 14; targetIndex 4 gives startIndex 0, and since nothing newer is
            // left to fetch, pull-up loading is switched off.
            if(targetIndex-10<0){
                startIndex=0;
                //目标在指定加载范围内，第一次就已经获取全了
                haveMorePullUpData=false;
            }else{
                startIndex=targetIndex-10;
            }
            Log.d(TAG, "initData: targetIndex: "+targetIndex+"  totalIndex:"+totalCount+"  startIndex:"+startIndex);
            List<Message> messages=conversation.firstLoadMessage(SIZE, startIndex);
            Collections.reverse(messages);
            // Every row of the first page carries the keyword so the adapter can highlight it;
            // later pages get it in the load callbacks.
            for (Message message : messages) {
                message.setHighlightKeyWord(highlightKeyWord);
            }
            messageList.addAll(messages);
        }
        Log.d(TAG, "initData: 第一次加载消息数量 ："+messageList.size());
        // The adapter is built over the same messageList instance that the callbacks below mutate.
        messageAdapter=new MyMessageAdapter(context, targetUser, messageList);
        layoutManager=new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rl_message.setLayoutManager(layoutManager);
        rl_message.setAdapter(messageAdapter);
        // The only effect of this listener is to raise startScroll when the user starts dragging,
        // which stops chained voice playback from moving the list; a bubble click clears it again.
        rl_message.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_DRAGGING){
                    startScroll=true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        initChatRowCallBack();
        if(targetMessage==null){
            //聚焦到底部最后一条消息
            if(messageList!=null&&messageList.size()>0){
                // A normal open shows the last index, the newest message; an empty list skips the
                // scroll.
                int position=messageList.size()-1;
                rl_message.smoothScrollToPosition(position);
            }
        }else{
            //查看指定消息上下文
            int position=messageList.size()-1-(targetIndex-startIndex);
            if(position<=messageList.size()-1){
                Log.d(TAG, "run: 滚动到高亮目标项:"+(position));
                // Delayed by 50 ms so the RecyclerView has a measured height; the offset puts the
                // target's top 50 dp above the vertical middle of the list.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: rl_message.getHeight()/2  :   "+rl_message.getHeight()/2);
                        layoutManager.scrollToPositionWithOffset(position, rl_message.getHeight()/2-Utils.dpToPx(50, context));
                    }
                }, 50);
            }
        }
        // When the keyboard appears and the list has rows, the retry counter used by
        // checkItemVisibleGlobal is reset.
        rootLayout.addOnKeyboardShownListener(new KeyboardAwareRelativeLayout.OnKeyboardShownListener() {
            @Override
            public void onKeyboardShown() {
                Log.e("ChatMessageListView", "onKeyboardShown: 键盘弹出，，，，，，，，，，，，，，，，，，，，，，，");
                if(messageList!=null&&messageList.size()>0){
                    tryScrollCount=0;
                }
            }
        });
        // No refresh listener exists until this runs a second later, so the initial scrolls above
        // cannot trigger a page load.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                initRefreshLayout();
            }
        }, 1000);
    }


    /**
     * @Description: 初始化加载刷新
     */
    void initRefreshLayout() {
        // Pull-up loading of newer messages is offered only when opened on a target that still has
        // newer messages; a normal open loads from offset 0 and has nothing newer to fetch.
        if(targetMessage!=null&&haveMorePullUpData){
            refreshLayout.setDisableLoadMore(false);
            refreshLayout.setEnableAutoLoadMore(true);
        }else {
            refreshLayout.setDisableLoadMore(true);
            refreshLayout.setEnableAutoLoadMore(false);
        }
        // Older pages are fetched by pull-down; once haveMorePullDownData is false, refresh is
        // turned off entirely.
        if(haveMorePullDownData){
            refreshLayout.setEnableAutoRefresh(true);
        }else{
            refreshLayout.setDisableRefresh(true);
        }
        refreshLayout.setEnableSmoothRollbackWhenCompleted(true);
        refreshLayout.setDisableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableNextPtrAtOnce(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                Log.d(TAG, "onRefreshing: 触发下拉加载");
                // A refresh counts only if the user touched the list since the last load;
                // refreshes caused by code-driven scrolls (which clear the flag) finish at once
                // without loading.
                if(!recyclerViewTouch){
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onScrolled: 非触摸滑动消息列表，不做消息加载");
                    return;
                }
                //重置触摸标识，下次触摸后才再次加载
                recyclerViewTouch=false;
                if(haveMorePullDownData){
                    conversation.pullDownLoadMoreMessage();
                }
            }
            @Override
            public void onLoadingMore() {
                Log.d(TAG, "onLoadingMore: 触发上拉加载");
                if(!recyclerViewTouch){
                    refreshLayout.refreshComplete();
                    Log.d(TAG, "onScrolled: 非触摸滑动消息列表，不做消息加载");
                    return;
                }
                //重置触摸标识，下次触摸后才再次加载
                recyclerViewTouch=false;
                if(haveMorePullUpData){
                    conversation.pullUpLoadMoreMessage();
                }
            }
        });
        // Returning false leaves the event to the RecyclerView's own scrolling; the touch is also
        // forwarded to the InteractionListener if one is set.
        rl_message.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recyclerViewTouch=true;
                if(listener!=null){
                    listener.onTouch();
                }
                return false;
            }
        });
    }


    //判断是否是刷新造成的recyclerView的滑动
    private boolean recyclerViewTouch;
    //recyclerView列表是否正在滚动位移，防止重复处理
    private boolean scrolling;

    //加载数据过程标识
    private synchronized boolean checkLoading() {
        if(loading){
            Log.d(TAG, "onScrolled: 当前正在下拉加载数据中，当前请求属于重复请求，过滤掉");
            return true;
        }
        loading=true;
        return false;
    }

    /**
     * @Description: 刷新消息列表
     */
    public void refresh() {
        // Rebinds every row; use the narrower notify calls in the callbacks below when only some
        // rows change.
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * @Description: 刷新会话界面中目标用户头像
     */
    public void refresh(User targetUser) {
        // A null user is ignored, so the adapter is only refreshed with real data.
        if(targetUser==null){
            return;
        }
        messageAdapter.refresh(targetUser);
    }

    /**
     * @Description: 聚焦到第一条未读消息
     */
    public void scrollToFirstUnreadItem() {
        // Defaults to the last message and scans from index 0 for the first received message that
        // is still unread. On an empty list position is -1, and the check below skips the scroll.
        int position=messageList.size()-1;
        for (int i=0; i<messageList.size(); i++) {
            //判断是不是自己发的消息
            if(!Utils.isSendMessage(messageList.get(i))&&messageList.get(i).getReadState()==Constant.MESSAGE_READ_STATE_UNREAD){
                position=i;
                break;
            }
        }
        if(position>=0){
            rl_message.smoothScrollToPosition(position);
        }
    }

    //尝试滑动次数
    private int tryScrollCount;

    /**
     * @Description: 当目标项不完全可见时，推送更新，移动到可见位置
     */
    public void scrollItemVisible(final int position) {
        // Programmatic scroll: clears the touch flag so any refresh it triggers does not load, and
        // starts a fresh retry budget.
        recyclerViewTouch=false;
        scrolling=false;
        tryScrollCount=0;
        Log.d(TAG, "scrollItemVisible:判断目标项是否可见 position ："+position);
        int firstVisible=layoutManager.findFirstVisibleItemPosition();
        int lastVisible=layoutManager.findLastVisibleItemPosition();
        // A position between the first and last visible indices is checked right away; otherwise
        // the list is scrolled first and checked after the first scroll step.
        if(position>=firstVisible&&position<=lastVisible){
            Log.d(TAG, "scrollItemVisible: 目标项可见，判断是否完全可见");
            checkItemVisibleGlobal(position);
        }else{
            Log.d(TAG, "scrollItemVisible:目标项不可见，移动目标项到可见位置 position ："+position);
            rl_message.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    //监听第一次滑动完成后的状态
                    checkItemVisibleGlobal(position);
                    // Removing itself makes the check run once, on the first onScrolled after the
                    // jump.
                    rl_message.removeOnScrollListener(this);
                }
            });
            layoutManager.scrollToPosition(position);
            // Makes the layout manager stack from the end; this setting stays on after this call.
            layoutManager.setStackFromEnd(true);
        }
    }

    /**
     * @Description: recyclerVie滚动到指定位置
     */
    public void scrollToPosition(final int position) {
        Log.d(TAG, "scrollToPosition: 滑动到目标位置 position:"+(position));
        // scrolling stays true until checkItemVisibleGlobal gives up or setFixHideForRecyclerView
        // finishes, and while it is set onFileMessageDownLoadComplete returns early.
        recyclerViewTouch=false;
        //标记列表正在滚动
        scrolling=true;
        rl_message.smoothScrollToPosition(position);
        rl_message.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Removed before the check because the check may call scrollToPosition again,
                // which adds a new listener.
                rl_message.removeOnScrollListener(this);
                checkItemVisibleGlobal(position);
            }
        });
    }


    //判断目标项是否完全可见，没有被遮挡
    private void checkItemVisibleGlobal(int position) {
        Log.d(TAG, "checkItemVisibleGlobal: 判断目标项是否完全可见 position："+(position));
        int firstVisible=layoutManager.findFirstVisibleItemPosition();
        // getChildAt indexes only the attached children, so the child offset is position minus the
        // first visible position.
        View itemView=rl_message.getChildAt(position-firstVisible);
        if(itemView==null){
            // Allows two retries: counts 0 and 1 scroll again, count 2 stops and clears scrolling.
            // Only scrollItemVisible and the keyboard listener reset the count.
            if(tryScrollCount<=1){
                Log.e(TAG, "checkItemVisibleGlobal: 目标项为空 position ："+position+"   尝试再次滑动，尝试滑动次数："+tryScrollCount);
                tryScrollCount++;
                scrollToPosition(position);
            }else{
                scrolling=false;
                Log.e(TAG, "checkItemVisibleGlobal: 目标项为空 position ："+position+"   尝试滑动从技术超过限制，不再尝试滑动");
            }
            return;
        }
        if(!itemView.isShown()){
            if(tryScrollCount<=1){
                Log.w(TAG, "checkItemVisibleGlobal:  目标项不可见 position ："+position+"  尝试再次滑动，尝试滑动次数："+tryScrollCount);
                tryScrollCount++;
                scrollToPosition(position);
            }else{
                scrolling=false;
                Log.w(TAG, "checkItemVisibleGlobal:  目标项不可见 position："+position+"   尝试滑动从技术超过限制，不再尝试滑动");
            }
            return;
        }

        RecyclerView.ViewHolder childViewHolder=rl_message.getChildViewHolder(itemView);
        // Relies on every row holder being a BaseChatRow; this cast sits outside the try below.
        BaseChatRow baseChatRow=(BaseChatRow)childViewHolder;
        Log.d(TAG, "checkItemVisibleGlobal: "+baseChatRow.getMessage().toString());

        //让目标项完全可见
        try{
            // Exceptions from the adjustment are printed and swallowed, leaving the list where it
            // is.
            setFixHideForRecyclerView(rl_message, childViewHolder.itemView);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断当前item在recyclerView中是否可见 如果可见 判断它是否完整地显示出来 如果没有 则滑动一段距离使其完整地显示
     *
     * @param recyclerView 消息列表
     * @param itemView 当前滑动到屏幕中可见的item项
     */
    public void setFixHideForRecyclerView(RecyclerView recyclerView, View itemView) {
        // getLocalVisibleRect gives the item's visible part in its own coordinates. Example:
        // height 200, top 60 px hidden gives bounds top 60, bottom 200, so scrollBy(0, -60);
        // bottom 50 px hidden gives top 0, bottom 150, so scrollBy(0, 50). Any other shape is left
        // as is.
        if(recyclerView!=null&&itemView!=null){
            //获取整个item项的高度
            int itemHeight=itemView.getHeight();
            //让Rect对象的四个角坐标为0 ，它才能正确地取出view的坐标
            Rect bounds=new Rect();
            //取出该条目的实际坐标，bounds为recyclerView中的坐标框
            itemView.getLocalVisibleRect(bounds);
            //根据实际坐标，判断Item是被顶部还是底部的View遮挡 如果top值大于起始位置0
            // 且bottom值也等于整个item的实际高度 可以判断为是顶部遮挡，否则判断为底部遮挡（有可能整个Item被遮挡，所以一起比较）
            //如果无遮挡 top值一般为0 bottom为Item的实际高度
            if(bounds.top>0&&bounds.left==0&&bounds.bottom==itemHeight){
                Log.d(TAG, "setFixHideForRecyclerView: 上面被遮挡");
                recyclerView.scrollBy(0, -bounds.top);
            }
            //如果顶部没有遮挡，但是底部bottom小于整个item的距离 可以判断为底部遮挡
            else if(bounds.top==0&&bounds.left==0&&bounds.bottom<itemHeight){
                Log.d(TAG, "setFixHideForRecyclerView: 下面被遮挡");
                recyclerView.scrollBy(0, (itemHeight-bounds.bottom));
            }else{
                Log.d(TAG, "setFixHideForRecyclerView: 没有被遮挡");
            }
        }
        // Cleared on every call, even with null arguments, which ends the scrolling state set by
        // scrollToPosition.
        scrolling=false;
    }

    /**
     * @Description: 查看图片功能
     */
    public Info getImageInfo(final int position) {
        int realPosition=position;
        Log.d(TAG, "getImageInfo: 获取名表项在屏幕中的位置信息 position:"+(realPosition));
        // Uses the adapter position directly; returns null when that row is not laid out, is not
        // shown, or is neither an image nor a video row.
        View itemView=layoutManager.findViewByPosition(realPosition);
        if(itemView==null){
            Log.e(TAG, "getImageInfo: 目标项为空 position ："+realPosition);
            return null;
        }
        if(!itemView.isShown()){
            Log.e(TAG, "getImageInfo: 目标项不可见 position ："+realPosition);
            return null;
        }
        RecyclerView.ViewHolder childViewHolder=rl_message.getChildViewHolder(itemView);
        //如果是图片消息项
        if(childViewHolder instanceof ChatRowImage){
            ChatRowImage chatRowImage=(ChatRowImage)childViewHolder;
            try{
                // The row is scrolled fully into view before its image rect is read.
                setFixHideForRecyclerView(rl_message, childViewHolder.itemView);
            }catch(Exception e){
                e.printStackTrace();
            }
            return chatRowImage.getImageRectInfo();
        }else if(childViewHolder instanceof ChatRowVideo){
            ChatRowVideo chatRowVideo=(ChatRowVideo)childViewHolder;
            try{
                setFixHideForRecyclerView(rl_message, childViewHolder.itemView);
            }catch(Exception e){
                e.printStackTrace();
            }
            return chatRowVideo.getImageRectInfo();
        }
        return null;
    }

    //数据适配器的消息项点击事件监听
    public void setItemClickListener(final MyMessageAdapter.MessageListItemClickListener itemClickListener) {
        // Must be called after initData, which creates messageAdapter. Every event is forwarded
        // unchanged; a bubble click also clears startScroll so chained voice playback may move the
        // list again.
        messageAdapter.setItemClickListener(new MyMessageAdapter.MessageListItemClickListener() {

            @Override
            public void onResendClick(Message message) {
                itemClickListener.onResendClick(message);
            }

            @Override
            public boolean onBubbleClick(Message message) {
                startScroll=false;
                return itemClickListener.onBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(Message message) {
                itemClickListener.onBubbleLongClick(message);
            }

            @Override
            public void onUserAvatarClick(String userId) {
                itemClickListener.onUserAvatarClick(userId);
            }

            @Override
            public void onUserAvatarLongClick(String userId) {
                itemClickListener.onUserAvatarLongClick(userId);
            }

            @Override
            public void onImageOrVideoRowClick(int position, Info info) {
                itemClickListener.onImageOrVideoRowClick(position, info);
            }

        });
    }

    //初始化消息列表项的点击等事件
    private void initChatRowCallBack() {
        // Also depends on messageAdapter from initData, so it is called there after the adapter is
        // created.
        messageAdapter.setChatRowCallBack(this);
    }

    /**
     * Returns the live list that backs the adapter; changing it directly bypasses the notify
     * calls.
     */
    public List<Message> getMessageList() {
        return messageList;
    }

    // ----------------------------------------------------------Message相关处理--------------------------------------------------//
    //----------------------------------------音频播放相关----------------------------------------//

    //用户是否开始拖动列表，拖动后连续播放时不再自动滚动列表
    private boolean startScroll;

    //消息列表项读取监听
    @Override
    public void onMessageRead(final Message message) {
        // Read marking is left to the conversation; the row is updated later through
        // onMessageReadStateChange.
        conversation.setMessageRead(message);
    }


    //----------------------------------------音频播放相关----------------------------------------//
    //语音播放完成后，自动播放下一条语音消息
    //1.判断该消息是不是自己收到的消息，不是的话加1继续判断
    //2.判断语音消息是否已读，没有已读就播放
    //3.判断语音消息是否已下载，未下载则跳过
    //4.播放
    @Override
    public void onAudioPlayCompletion(int curPosition) {
        // Scans forward for the first audio message that was received, is not yet read and has
        // finished downloading, marks it read and plays it. At most one message is started per
        // call; later messages are reached from the player's completion callback.
        int nextPosition=curPosition+1;
        int i=nextPosition;
        for (; i<messageList.size(); i++) {

            Message next=messageList.get(i);
            //需要实时看第一个可见项位置和最后一个可见项位置
            int firstVisible=layoutManager.findFirstVisibleItemPosition();
            int lastVisible=layoutManager.findLastVisibleItemPosition();
            if(next.getSubType()==Constant.IM_TYPE_AUDIO&&isSendMessage(next)==false&&next.getReadState()!=Constant.MESSAGE_READ_STATE_READ&&next.getDownloadState()==Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS){
                conversation.setMessageRead(next);
                //播放
                ChatRowAudioPlayer.getInstance(context).play(next, new ChatRowAudioPlayer.AudioPlayerInteractionListener() {
                    @Override
                    public void onStartPlay() {
                    }

                    @Override
                    public void onCompletePlay() {
                        onAudioPlayCompletion(curPosition+1);
                    }

                    @Override
                    public void onBreakPlay() {
                        //不做处理
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
                // A row below the visible range is refreshed and, unless the user has dragged the
                // list, scrolled into view at the bottom.
                if(i>lastVisible){
                    Log.d(TAG, "移动消息列表前，第一个可见项位置："+firstVisible);
                    //移动
                    messageAdapter.notifyItemChanged(i);
                    if(startScroll==false){
                        layoutManager.scrollToPosition(i);
                        layoutManager.setStackFromEnd(true);
                    }

                }else{

                    messageAdapter.notifyItemChanged(i);
                }

                break;
            }

        }
        //已到列表末尾，将标识置为false
        if(nextPosition>=messageList.size()){
            startScroll=false;
        }

    }
    //----------------------------------------文件消息下载完成----------------------------------------//

    @Override
    public void onFileMessageDownLoadComplete(int position) {
        // While a page load or a programmatic scroll is in progress, the completed download is
        // ignored here.
        if(loading||scrolling){
            //过滤加载数据时滑动等操作
            Log.d(TAG, "onFileMessageDownLoadComplete: 加载数据中或者移动消息列表中，，不判断文件类型消息，是否完全显示");
            return;
        }
    }

    /**
     * 判断传入的消息是否是当前用户发出去消息
     */
    public static boolean isSendMessage(Message message) {
        // Compares the sender id with the logged-in user's id; getFromId() must be non-null, since
        // equals is called on it.
        return message.getFromId().equals(UserProfileManager.getInstance().getLoginUserInfo().getuId());
    }

    /**
     * Implemented by the host to learn about each touch event on the message list.
     */
    public interface InteractionListener {
        void onTouch();
    }

    private InteractionListener listener;

    public void setListener(InteractionListener typingListener) {
        this.listener=typingListener;
    }

    // ----------------------------------------------------------消息列表项相关-----------------------------------------------------------------------//
    /**
     * @Description: 处理加载更多数据监听
     */
    @Override
    public void onPullDownLoadMoreLocalMessage(List<Message> messages) {
        // The page is reversed into list order. A page shorter than SIZE means no older messages
        // remain. Example: SIZE 20 and 12 returned disables refresh, but the 12 are still
        // inserted.
        Collections.reverse(messages);
        final int size=messages.size();
        Log.d(TAG, "onPullDownLoadMoreLocalMessage: 下拉加载更多消息 消息数量："+(size));
        if(size<SIZE){
            //不足一次加载量，禁用下拉加载
            haveMorePullDownData=false;
            refreshLayout.setDisableRefresh(true);
            refreshLayout.setEnableAutoRefresh(false);
        }
        // An empty page inserts nothing, but the refresh is still completed and loading cleared
        // after the same 500 ms delay.
        if(size==0){
            //没有更多数据了
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.refreshComplete();
                    loading=false;
                }
            }, 500);
            return;
        }
        if(!TextUtils.isEmpty(highlightKeyWord)){
            //为列表项添加关键字高亮属性
            for (Message message : messages) {
                message.setHighlightKeyWord(highlightKeyWord);
            }
        }
        // Older messages go at index 0, above what is shown; size was captured before the delay
        // and is used for the insert range.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                messageList.addAll(0, messages);
                messageAdapter.notifyItemRangeInserted(0, size);
                loading=false;
                refreshLayout.refreshComplete();
            }
        }, 500);
    }

    /**
     * @Description: 处理上拉更多数据监听
     */
    @Override
    public void onPullUpLoadMoreLocalMessage(List<Message> messages) {
        Collections.reverse(messages);
        final int size=messages.size();
        Log.d(TAG, "onPullUpLoadMoreLocalMessage: 上拉加载更多消息 消息数量："+(size));
        // A page shorter than SIZE turns off further pull-up loading, as on pull-down.
        if(size<SIZE){
            //不足一次加载量，禁用上拉加载
            haveMorePullUpData=false;
            refreshLayout.setDisableLoadMore(true);
            refreshLayout.setEnableAutoLoadMore(false);
        }
        if(size==0){
            //没有更多数据了
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.refreshComplete();
                    loading=false;
                }
            }, 500);
            return;
        }
        if(!TextUtils.isEmpty(highlightKeyWord)){
            //为列表项添加关键字高亮属性
            for (Message message : messages) {
                message.setHighlightKeyWord(highlightKeyWord);
            }
        }
        // Newer history is placed before the last getNewMessageSize() entries. Example: 40 rows
        // with 3 counted as new gives index 37. The index is computed now, before the 500 ms
        // delay.
        final int startInsertIndex=messageList.size()-conversation.getNewMessageSize();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                messageList.addAll(startInsertIndex, messages);
                messageAdapter.notifyItemRangeInserted(startInsertIndex, size);
                loading=false;
                refreshLayout.refreshComplete();
            }
        }, 500);
    }

    //取消下拉加载
    @Override
    public void onNoMorePullDownMessage() {
        //取消下拉加载
        haveMorePullDownData=false;
        // Pull-down refresh is switched off once the conversation reports no older messages.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setEnableAutoRefresh(false);
    }

    //接收并添加新消息
    @Override
    public void onReceiveMessage(Message message) {
        // New messages go at the end, the newest slot, and the list always scrolls to show them.
        messageList.add(message);
        int insertIndex=messageList.size()-1;
        messageAdapter.notifyItemInserted(insertIndex);
        rl_message.smoothScrollToPosition(insertIndex);
    }

    //删除消息
    @Override
    public void onMessageDelete(Message message) {
        // indexOf uses Message equality. A message that is not loaded here is ignored.
        int index=messageList.indexOf(message);
        //消息不在当前列表中
        if(index<0){
            return;
        }
        messageList.remove(index);
        messageAdapter.notifyItemRemoved(index);
        // Rebinds the rows that moved up. Example: 10 rows left after removing index 4 gives rows
        // 4 to 9, 6 items.
        messageAdapter.notifyItemRangeChanged(index, messageList.size()-index);
    }

    //清空会话消息
    @Override
    public void onDeleteAllMessage() {
        messageList.clear();
        // The whole list is emptied, so a full rebind is used.
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * @Description: 消息发送状态监听
     */
    @Override
    public void onMessageSendStateChange(Message message) {
        // No break: every row with a matching id is updated. TextUtils.equals also accepts null
        // ids.
        for (int i=0; i<messageList.size(); i++) {
            Message item=messageList.get(i);
            if(TextUtils.equals(item.getId(), message.getId())){
                item.setSendState(message.getSendState());
                //定位修改刷新哪一项
                messageAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * @Description: 消息读取状态监听，这里getContent()放的是消息Id而不是会话Cid
     */
    @Override
    public void onMessageReadStateChange(Message message) {
        // Stops at the first row whose id matches the id carried in the content field.
        for (int i=0; i<messageList.size(); i++) {
            Message item=messageList.get(i);
            if(item.getId().equals(message.getContent())){
                item.setReadState(Constant.MESSAGE_READ_STATE_READ);
                //定位修改刷新哪一项
                messageAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    //收到用户头像刷新请求
    @Override
    public void onTargetUserInfoRefresh(User user) {
        // Routes the conversation's profile update through refresh(User), which ignores null
        // users.
        refresh(user);

    }

}
