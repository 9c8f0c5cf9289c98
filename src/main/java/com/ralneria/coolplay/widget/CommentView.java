/*
 * Shows a topic's comments as a paged list and lets the signed-in user post comments, reply to
 * comments, praise or unpraise them and report them, each through a CommentService call queued
 * with Retrofit. A caller first calls init(Topic_1, InteractionListener), which resets paging and
 * loads page one; further pages come through the refresh layout's load-more hook. Posting takes
 * two steps: prepareComment or an item click sets targetComment (and, for replies, parentComment),
 * then commitComment adds the text and sends it. Results go back to the host through
 * InteractionListener, and the adapter reports row actions through the CommentClickListener
 * methods implemented here.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.adapter.CommentAdapter_v1;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CommentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentView extends RelativeLayout implements CommentAdapter_v1.CommentClickListener{

    protected static final String TAG = "CommentView";
    /**
     * The same list instance is handed to the adapter in init(Context), so rows change only when
     * this list is changed and a notify call follows; init(Topic_1, …) clears it rather than
     * replacing it so the adapter keeps pointing at it.
     */
    protected List<Comment> commentList = new ArrayList<>();
    protected Context context;
    protected String topicId;
    protected CommentAdapter_v1 commentAdapter;
    /**
     * Total shown in tv_commentCount; it starts from the topic's value, or 0 when that is null,
     * and grows by one locally after each successful post instead of being fetched again.
     */
    protected Integer commentSize;
    protected TextView tv_commentCount;
    /**
     * One-based number of the next page to request; it is advanced only after a page has been
     * parsed, so a failed or rejected request asks for the same page again.
     */
    private int page = 1;
    /**
     * Taken from the last page response; it decides whether a load-more gesture sends a request at
     * all.
     */
    private boolean hasNextPage;

    private View placeHolder;
    protected RecyclerView rv_commentList;
    private MaterialSmoothRefreshLayout refreshLayout;
    protected InteractionListener listener;

    /**
     * The draft that commitComment sends; its type picks the normal or the child path.
     */
    protected Comment targetComment; // 给点击的评论的动作赋值的容器
    /**
     * Set only by the two item-click callbacks and read by commitChildCommentComplete once a reply
     * is accepted.
     */
    private Comment parentComment; // 子评论情况下，指自己的父评论
    private View leftLayout;
    private View titleBar;

    public interface InteractionListener{
        void onLoadCommentSuccess(boolean first);
        void onLoadCommentError();
        void firstLoadDataComplete(int size, boolean first);
        void onHideCommentView();
        void onCommentItemClick(String hint);
        void showToast(String msg);
        void onCreateNormalCommentSuccess();
        void onCreateChildCommentSuccess();
        void onCreateCommentError();
        void showProgressBar(boolean visible);
    }

    public CommentView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init(context);
    }

    /**
     * Shared setup for all four constructors: it inflates the layout into this view and creates
     * the adapter with this view as its click listener. The left layout's click calls
     * listener.onHideCommentView(), so a listener must be set, through init(Topic_1, …) or
     * setListener, before that area can be tapped.
     */
    private void init(Context context){
        inflate(context, R.layout.layout_comment_dialog_v1, this);
        placeHolder = findViewById(R.id.place_holder);
        rv_commentList = (RecyclerView)findViewById(R.id.rv_comment_list);
        titleBar = findViewById(R.id.title_bar);
        refreshLayout = (MaterialSmoothRefreshLayout)findViewById(R.id.refresh_layout);
        leftLayout = findViewById(R.id.left_layout);
        tv_commentCount = (TextView)findViewById(R.id.tv_comment_count);
        leftLayout.setOnClickListener(v-> listener.onHideCommentView());
        commentAdapter = new CommentAdapter_v1(context,commentList, this);
        rv_commentList.setLayoutManager(new LinearLayoutManager(context));
        rv_commentList.setAdapter(commentAdapter);
        initRefreshLayout();

    }

    /**
     * Resets the view for a new topic and loads its first page. For example, a null comment size
     * becomes 0 and the "no comments" text is shown, while 12 gives "共 12 条评论".
     */
    public void init(Topic_1 topic, InteractionListener listener){
        this.listener = listener;
        this.topicId = topic.getId();
        this.commentSize = topic.getCommentSize();
        if(commentSize == null){
            commentSize = 0;
            tv_commentCount.setText("暂无评论");
        }else{
            tv_commentCount.setText("共 "+commentSize+" 条评论");
        }
        // Old rows are cleared and the adapter is told at once, so the previous topic's comments
        // are not shown while page one loads.
        commentList.clear();
        commentAdapter.notifyDataSetChanged();
        page = 1;
        hasNextPage = false;
        // loadData disables load-more when it reaches the last page, so it has to be turned back
        // on for the new topic.
        refreshLayout.setDisableLoadMore(false);
        loadData(true);
    }

    /**
     * Sets the placeholder's height in pixels. The layout params are set again so that the view
     * lays itself out with the new height.
     */
    public void setPlaceHolderHeight(int height){
        ViewGroup.LayoutParams layoutParams = placeHolder.getLayoutParams();
        layoutParams.height = height;
        placeHolder.setLayoutParams(layoutParams);
    }

    /**
     * 在滑动的过程中控制当前页面标题栏
     * @param verticalOffsetPercent 偏移量百分比
     */
    public void scrollTitleBar(float verticalOffsetPercent){
        // Exact float comparisons: only a fully expanded value of 1.0 hides the title bar and only
        // a fully collapsed 0.0 shows it, while values in between leave it as it is. The isShown
        // checks stop the same visibility from being set again on every scroll event.
        if(verticalOffsetPercent == 1.0f && titleBar.isShown()){
            // 完全展开后，设置隐藏
            titleBar.setVisibility(GONE);
        } else if (verticalOffsetPercent == 0.0f && !titleBar.isShown()){
            // 完全折叠后，设置显示
            titleBar.setVisibility(VISIBLE);
        }
    }

    /**
     * 初始化刷新布局
     */
    private void initRefreshLayout(){
        // Turns off nested scrolling for this view, so it does not pass nested scroll events up to
        // its parent.
        refreshLayout.setNestedScrollingEnabled(false);
        // 禁用下拉刷新，保留上拉加载更多
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);

        refreshLayout.setEnableOverScroll(true);
        // Only load-more is used; onRefreshing stays empty because pull-to-refresh is disabled
        // above.
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
            }

            @Override
            public void onLoadingMore() {
                // 在数据未加载完之前，自动触发onLoadingMore，添加判断
                if (hasNextPage){
                    loadData(false);
                }else {
                    refreshLayout.refreshComplete();
                }

            }
        });

    }

    public void onAccountChange(){
        prepareComment();
    }

    /**
     * Requests page `page` with 10 items for topicId and the logged-in user's uId. firstLoad
     * matters only offline: a load-more already has its footer running, so refreshComplete is
     * called to stop it, while the first load has nothing to stop. Example: on the first call page
     * is 1; if 10 comments come back with hasNextPage true, they are appended and page becomes 2,
     * which the next load-more requests.
     */
    public void loadData(boolean firstLoad){
        if (!Helper.getInstance().isNetworkConnected()){
            if (!firstLoad){
                refreshLayout.refreshComplete();
            }
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("topicId",topicId);
        params.put("uId",UserProfileManager.getInstance().getLoginUserInfo().getuId());
        params.put("page",page);
        params.put("size",10);
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        commentService.getComment(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // Completing first stops the footer on every response, including the early returns
                // below.
                refreshLayout.refreshComplete();
                CommonResult resultModel = response.body();
                // An HTTP error or an empty body ends quietly, and page is not advanced.
                if (!response.isSuccessful() || resultModel == null){
                    return;
                }
                if (resultModel.isError()){
                    Log.e(TAG, resultModel.getErrMsg());
                    return;
                }
                // The payload is read as an object holding "comments", which in turn holds a
                // "hasNextPage" boolean and a "list" array, plus the optional "praiseRecord" and
                // "commentPraiseSize" maps.
                JSONObject data = (JSONObject) resultModel.getData();
                JSONObject comments = data.getJSONObject("comments");
                hasNextPage = comments.getBoolean("hasNextPage");
                // On the last page, load-more is disabled at once, and the no-more-data footer is
                // swapped in 2000 ms later on the view's message queue.
                if (!hasNextPage) {
                    refreshLayout.postDelayed(()
                            -> refreshLayout.setFooterView(new NoMoreDataFooter(getContext())), 2000);
                    refreshLayout.setDisableLoadMore(true);
                }
                List<Comment> newCommentList = comments.getJSONArray("list").toJavaList(Comment.class);
                Log.d(TAG, data.toJSONString());
                // The praise maps are read only from a non-empty first page; later pages are
                // matched against the maps kept from that page.
                if (page == 1){
                    if (newCommentList.size() != 0){
                        // 有评论,则判断是否被点赞
                        if (data.containsKey("praiseRecord")){
                            praiseRecord = JSONObject.parseObject(data.get("praiseRecord").toString(), Map.class);
                        }
                        if (data.containsKey("commentPraiseSize")){
                            commentPraiseSize = JSONObject.parseObject(data.get("commentPraiseSize").toString(), Map.class);
                        }
                    }
                }
                // Praise flags and counts are filled in on the new items before they join the
                // shared list, so one notifyDataSetChanged shows them already marked.
                checkIsPraise(newCommentList);
                setupPraiseSize(newCommentList);
                commentList.addAll(newCommentList);
                commentAdapter.notifyDataSetChanged();
                // Incremented last, so only a fully handled page moves paging forward.
                page++;
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                refreshLayout.refreshComplete();
                Log.e(TAG, "onFailure: "+t.getMessage());
            }
        });
    }

    /**
     * Raw map parsed from the first page. Only its keys are used: a key equal to a comment id
     * marks that comment as praised by the current user.
     */
    private Map praiseRecord;
    /**
     * Raw map from comment id to praise count. Each value is turned into an int through its string
     * form.
     */
    private Map commentPraiseSize;

    /**
     * Checks every key against every new comment and sets the count on each comment whose id
     * equals the key. For example, {"c7": 3} and a new comment with id "c7" gives
     * setPraiseSize(3). With a null or empty map the counts stay as parsed, and a value whose text
     * is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    void setupPraiseSize(List<Comment> newCommentList){
        if (commentPraiseSize == null || commentPraiseSize.size() == 0){
            return;
        }
        for (Object key : commentPraiseSize.keySet()) {
            for (Comment comment : newCommentList) {
                if (comment.getId().equals(key)){
                    comment.setPraiseSize(Integer.valueOf(commentPraiseSize.get(key).toString()));
                }
            }
        }
    }

    /**
     * Marks hadPraise true on each new comment whose id is a key of praiseRecord. It never sets
     * the flag to false, and it ignores the map's values.
     */
    void checkIsPraise(List<Comment> newCommentList){
        if (praiseRecord == null || praiseRecord.size() == 0){
            return;
        }
        for (Object key : praiseRecord.keySet()) {
            for (Comment comment : newCommentList) {
                if (comment.getId().equals(key)){
                    comment.setHadPraise(true);
                }
            }
        }

    }

    /**
     * 准备发送评论,初始为普通评论
     */
    public void prepareComment(){
        targetComment = new Comment();
        targetComment.setType(Constant.COMMENT_TYPE_NORMAL);
        targetComment.setTopicId(topicId);
        targetComment.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        targetComment.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
        targetComment.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());
    }

    /**
     * The draft is cloned before the text is set, because after a successful normal post the sent
     * object sits in commentList. Without the clone, the next post would overwrite that row's
     * content. If cloning throws, the stack trace is printed and the existing object is used.
     */
    public void commitComment(String content){
        try {
            targetComment = (Comment) targetComment.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        targetComment.setContent(content);
        // Any type other than COMMENT_TYPE_NORMAL, which covers both CHILD and CHILD_REPLY drafts,
        // takes the child path.
        if (targetComment.getType() == Constant.COMMENT_TYPE_NORMAL){
            commitNormalComment();
        }else {
            commitChildComment();
        }
    }

    /**
     * 创建普通评论
     */
    protected void commitNormalComment() {
        if (!Helper.getInstance().isNetworkConnected()){
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        commentService.createComment(targetComment).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult resultModel = response.body();
                if (!response.isSuccessful() || resultModel == null){
                    Log.e(TAG, "onResponse: "+response.message());
                    if (listener != null){
                        listener.onCreateCommentError();
                    }
                    return;
                }
                if (resultModel.isError()){
                    Log.e(TAG, resultModel.getErrMsg());
                    // For COMMENT_SIZE_UPDATED_FAILED a Toast is shown directly and
                    // onCreateCommentError is not called; every other error code goes to the
                    // listener.
                    if (resultModel.getCode().equals(Constant.COMMENT_SIZE_UPDATED_FAILED)){
                        // 返回码表示 更新评论量失败。可能是该主题被删除了
                        Toast.makeText(context, "评论失败！该主题可能已被删除。", Toast.LENGTH_SHORT).show();
                    }else if (listener != null){
                        listener.onCreateCommentError();
                    }
                    return;
                }
                Log.i(TAG, "onResponse: 创建普通评论完成");
                commentSize++;
                tv_commentCount.setText("共 "+commentSize+" 条评论");
                String commentId = resultModel.getData() + "";
                targetComment.setId(commentId);

                // After inserting at index 0, every row is marked changed because each older row's
                // position has shifted by one, so they rebind with their new positions.
                commentList.add(0, targetComment);
                commentAdapter.notifyItemInserted(0);
                commentAdapter.notifyItemRangeChanged(0,commentList.size());
                rv_commentList.smoothScrollToPosition(0);

                if (listener != null){
                    listener.onCreateNormalCommentSuccess();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // A transport failure here shows the "system busy" text through the listener
                // rather than calling onCreateCommentError.
                Log.e(TAG, "onFailure: "+t.getMessage());
                if (listener != null) {
                    listener.showToast(context.getString(R.string.system_busy));
                }
            }
        });
    }


    /**
     * 创建子级评论
     */
    protected void commitChildComment() {
        if (!Helper.getInstance().isNetworkConnected()){
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        commentAdapter.setForbiddenItemClick(true);
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        commentService.createChildComment(targetComment).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult resultModel = response.body();
                if (!response.isSuccessful() || resultModel == null){
                    Log.e(TAG, "onResponse: "+response.message());
                    if (listener != null){
                        listener.onCreateCommentError();
                    }
                    commentAdapter.setForbiddenItemClick(false);
                    return;
                }
                if (resultModel.isError()){
                    Log.e(TAG, resultModel.getErrMsg());
                    if (resultModel.getCode().equals(Constant.COMMENT_SIZE_UPDATED_FAILED)){
                        // 返回码表示 更新评论量失败。可能是该主题被删除了
                        Toast.makeText(context, "评论失败！该主题可能已被删除。", Toast.LENGTH_SHORT).show();
                    }else if (listener != null){
                        listener.onCreateCommentError();
                    }
                    commentAdapter.setForbiddenItemClick(false);
                    return;
                }
                Log.i(TAG, "onResponse: 创建子评论完成");

                // 其他处理
                commitChildCommentComplete();

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: "+t.getMessage());
                if (listener != null) {
                    listener.onCreateCommentError();
                }
                commentAdapter.setForbiddenItemClick(false);
            }
        });
    }

    /**
     * 评论提交成功，结尾
     */
    protected void commitChildCommentComplete(){

        commentSize++;
        tv_commentCount.setText("共 "+commentSize+" 条评论");
        parentComment.addChildSize();
        parentComment.addChildComment(targetComment);
        targetComment.setParentComment(parentComment);
        commentAdapter.addChildCommentComplete_v1(parentComment, targetComment);
        if (listener != null){
            listener.onCreateChildCommentSuccess();
        }
    }

    /**
     * Sets or replaces the listener without reloading, unlike init(Topic_1, …).
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Adapter回调
     *
     * @param position
     */
    @Override
    public void commentItemLongClick(int position) {
        // A long press opens the report sheet for that row.
        showBottomDialog(position);
    }

    /**
     * Adapter回调
     *
     * @param userInfo
     */
    @Override
    public void avatarClick(User userInfo) {
        // Opens the user's profile and passes the User as the "chatTargetInfo" extra, so User must
        // be a type that Intent extras accept.
        context.startActivity(new Intent(context, UserProfileActivity.class)
                .putExtra("chatTargetInfo",userInfo));
    }

    /**
     * Adapter回调
     *
     * @param comment
     * @param position
     */
    @Override
    public void commentItemClick(Comment comment, int position) {
        // A tap on a top-level comment prepares a COMMENT_TYPE_CHILD reply whose parentId is that
        // comment's id; no to-user fields are set. The host gets a hint such as "回复： " plus the
        // author's nickname.
        Comment childComment = new Comment();
        childComment.setType(Constant.COMMENT_TYPE_CHILD);
        childComment.setTopicId(topicId);
        childComment.setParentId(comment.getId());
        childComment.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        childComment.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
        childComment.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());

        this.parentComment = comment;
        this.targetComment = childComment;
        if (listener != null) {
            listener.onCommentItemClick("回复： " + comment.getFromNick());
        }
    }

    /**
     * Adapter回调
     *
     * @param comment
     * @param position
     */
    @Override
    public void childCommentItemClick(Comment comment, String content, int position, User userInfo) {
        // A tap on a name inside a thread prepares a COMMENT_TYPE_CHILD_REPLY whose parent is
        // still the given comment and whose to-fields name the tapped user. The hint uses that
        // user's name.
        Comment childComment = new Comment();
        childComment.setType(Constant.COMMENT_TYPE_CHILD_REPLY);
        childComment.setTopicId(topicId);
        childComment.setParentId(comment.getId());
        // 初始化此次需要添加的子评论
        childComment.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        childComment.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
        childComment.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());
        childComment.setToUid(userInfo.getuId());
        childComment.setToNick(userInfo.getUsername());
        childComment.setToAvatar(userInfo.getAvatar());

        this.parentComment = comment;
        this.targetComment = childComment;
        if (listener != null) {
            listener.onCommentItemClick("回复：" + userInfo.getUsername());
        }
    }

    /**
     * Adapter回调
     *
     * @param comment
     * @param position
     */
    @Override
    public void addCommentPraise(Comment comment, int position) {
        // The offline branch casts context to BaseActivity, so this path needs the view to run in
        // such an activity. The request sends the topic and comment ids; the result is only
        // logged, nothing local changes here, and a transport failure is ignored.
        if (!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("commentId",comment.getId());
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        commentService.commentPraise(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult resultModel = response.body();
                if (!response.isSuccessful() || resultModel == null){
                    Log.e(TAG, "onResponse: "+response.message());
                    return;
                }
                if (resultModel.isError()){
                    Log.e(TAG, "onResponse: "+resultModel.getErrMsg());
                    return;
                }
                Log.d(TAG, "onResponse: 添加评论点赞完成");
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }

    /**
     * Adapter回调
     *
     * @param comment
     * @param position
     */
    @Override
    public void removeCommentPraise(Comment comment, int position) {
        // Mirrors addCommentPraise with the remove call: the same ids, the same BaseActivity cast
        // offline, and the result only logged.
        if (!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicId);
        params.put("commentId",comment.getId());
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        commentService.removeCommentPraise(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult resultModel = response.body();
                if (!response.isSuccessful() || resultModel == null){
                    Log.e(TAG, "onResponse: "+response.message());
                    return;
                }
                if (resultModel.isError()){
                    Log.e(TAG, "onResponse: "+resultModel.getErrMsg());
                    return;
                }
                Log.d(TAG, "onResponse: 去除评论点赞完成");
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {

            }
        });
    }

    /**
     * Adapter回调
     */
    @Override
    public void clearCommentTarget() {
        // Drops any reply target by going back to a normal draft, then sends the host the same
        // callback it gets after a normal post.
        prepareComment();
        if (listener != null) {
            listener.onCreateNormalCommentSuccess();
        }
    }

    /**
     * The position is captured when the sheet opens, and the comment is read from commentList only
     * when "report" is tapped.
     */
    private void showBottomDialog(int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomDialog);
        View inflate = LayoutInflater.from(context).inflate(R.layout.comment_bottom_dialog, null);
        inflate.findViewById(R.id.rl_accusation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                accusationComment(commentList.get(position));
            }
        });
        inflate.findViewById(R.id.rl_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(inflate);
        bottomSheetDialog.show();
    }

    /**
     * Reports a comment by id. The progress bar is shown before the request and hidden first thing
     * in both callbacks, so every outcome clears it. A rejected or empty response shows the
     * "system busy" text, success shows the report-complete text, and a transport failure is only
     * logged.
     */
    void accusationComment(Comment comment){
        if (!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        if (listener != null){
            listener.showProgressBar(true);
        }
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        commentService.accusationComment(comment.getId()).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                if (listener != null){
                    listener.showProgressBar(false);
                }
                CommonResult resultModel = response.body();
                if (!response.isSuccessful() || resultModel == null){
                    Log.e(TAG, "onResponse: "+response.message());
                    if (listener != null) {
                        listener.showToast(context.getString(R.string.system_busy));
                    }
                    return;
                }
                if (resultModel.isError()){
                    Log.e(TAG, "onResponse: "+resultModel.getErrMsg());
                    if (listener != null) {
                        listener.showToast(context.getString(R.string.system_busy));
                    }
                    return;
                }
                Log.d(TAG, "onResponse: 举报完成");
                if (listener != null) {
                    listener.showToast(context.getString(R.string.accusation_complete));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (listener != null){
                    listener.showProgressBar(false);
                }
                Log.e(TAG, "onFailure: "+t.getMessage());
            }
        });
    }
}
