/*
 * Shows the comments of one topic in a vertical list and sends the user's comments, replies,
 * praises and reports through CommentService requests, reporting each outcome to an
 * InteractionListener. initCommentList resets paging and calls loadCommentData, which fetches a
 * page of QUERY_SIZE comments, marks each with the logged-in user's praise state and per-comment
 * praise counts, and appends the page to commentList for CommentAdapter. A tap on a comment builds
 * a pending reply in targetComment, and prepareReplyTopic builds a top-level one; commitComment
 * then posts whichever is pending, so one of them must run first. A long press opens a bottom
 * sheet that can report the comment.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ralneria.coolplay.adapter.CommentAdapter;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CommentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public class CommentListView extends RecyclerView {
    /**
     * Page size sent as "size" with every page request.
     */
    private static final int QUERY_SIZE = 10;
    private static final String TAG = "CommentListView";
    /**
     * Several offline branches cast this to BaseActivity, so the view must be hosted by a
     * BaseActivity for those branches to run without a ClassCastException.
     */
    private Context context;
    /**
     * 评论区
     */
    private List<Comment> commentList = new ArrayList<>();
    /**
     * Built over commentList; each change to the list in this class is followed by
     * notifyDataSetChanged on this adapter.
     */
    private CommentAdapter commentAdapter;
    /**
     * Next page to request, starting at 1. It grows only after a successful load, and page 1 is
     * the only page whose topic-level praise data is read.
     */
    private int commentPage = 1;
    /**
     * Taken from the server's hasNextPage and passed to the listener; loadCommentData does not
     * check it before sending a request.
     */
    private boolean hasNextCommentPage = true;
    /**
     * Topic whose comments are loaded, set by initCommentList and copied into every request and
     * pending comment.
     */
    private String topicId;
    /**
     * Comment being composed. An item click or prepareReplyTopic sets it, and commitComment fills
     * in the content and sends it.
     */
    private Comment targetComment;
    /**
     * Receiver of all callbacks. Every call is null-checked, so the view works without one but
     * reports nothing.
     */
    private InteractionListener listener;
    /**
     * 当前点击具体哪一条评论
     */
    private int currentSelectCommentItemPosition;
    /**
     * 当前登录用户对这篇文章各条评论的点赞记录
     */
    private Map praiseRecord;
    /**
     * 这篇文章每条评论的点赞数
     */
    private Map commentPraiseSize;
    /**
     * 当前登录用户对这篇文章是否已经点赞
     */
    private boolean hadPraise;

    /**
     * Constructor for creating the view in code; like the layout constructor, it sets up the
     * adapter at once so clicks and loads have it ready.
     */
    public CommentListView(Context context) {
        super(context);
        this.context = context;
        initCommentAdapter();
    }

    /**
     * Constructor used when inflating from XML; it also ends in initCommentAdapter.
     */
    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initCommentAdapter();
    }

    /**
     * Wires the list to a vertical LinearLayoutManager and the adapter, and turns off nested
     * scrolling and focus in touch mode. It then installs the click handlers that turn taps into
     * pending comments or server requests.
     */
    private void initCommentAdapter(){
        commentAdapter = new CommentAdapter(context,commentList);
        setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        setAdapter(commentAdapter);
        setNestedScrollingEnabled(false);
        setFocusableInTouchMode(false);

        commentAdapter.setCommentClickListener(new CommentAdapter.CommentClickListener() {
            @Override
            public void commentItemClick(Comment comment, int position) {
                // Reply to a top-level comment: type COMMENT_TYPE_CHILD, parentId set to the
                // tapped comment's id, sender taken from the logged-in user, and no target-user
                // fields.
                Comment commentData = new Comment();
                commentData.setType(Constant.COMMENT_TYPE_CHILD);
                commentData.setTopicId(topicId);
                commentData.setParentId(comment.getId());
                commentData.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                commentData.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
                commentData.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());
                // The saved row is used in commitChildComment to find the view holder that
                // receives the new reply.
                currentSelectCommentItemPosition = position;
                targetComment = commentData;
                if (listener != null) {
                    // The tapped comment's author nick is handed to the listener, which can show
                    // who is being answered.
                    listener.onCommentItemClick(comment.getFromNick());
                }
            }

            @Override
            public void childCommentItemClick(Comment comment, int position, User user) {
                // Reply to a user inside a thread: type COMMENT_TYPE_CHILD_REPLY. The parentId
                // still comes from the comment argument, and the to-fields come from the tapped
                // user.
                Comment commentData = new Comment();
                commentData.setType(Constant.COMMENT_TYPE_CHILD_REPLY);
                commentData.setTopicId(topicId);
                commentData.setParentId(comment.getId());
                commentData.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                commentData.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
                commentData.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());
                commentData.setToUid(user.getuId());
                commentData.setToNick(user.getUsername());
                commentData.setToAvatar(user.getAvatar());
                currentSelectCommentItemPosition = position;
                targetComment = commentData;
                if (listener != null) {
                    listener.onCommentItemClick(user.getUsername());
                }
            }

            @Override
            public void avatarClick(User user) {
                // Opens the profile screen with the tapped User under the "chatTargetInfo" extra;
                // putExtra needs User to be Serializable or Parcelable.
                context.startActivity(new Intent(context, UserProfileActivity.class)
                .putExtra("chatTargetInfo",user));
            }

            @Override
            public void commentItemLongClick(Comment comment) {
                showBottomDialog(comment);
            }

            @Override
            public void addCommentPraise(Comment comment, int position) {
                // When offline, a toast is shown and no request is made.
                if (!Helper.getInstance().isNetworkConnected()){
                    ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
                    return;
                }
                // The server is told only which topic and comment to praise.
                Map<String, Object> params = new HashMap<>();
                params.put("topicId",topicId);
                params.put("commentId",comment.getId());
                // The reply is only logged; the Comment's hadPraise and praiseSize are not changed
                // by this request.
                RetrofitManager.getInstance().createRequest(CommentService.class)
                        .commentPraise(params)
                        .enqueue(new Callback<CommonResult>() {
                            @Override
                            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                CommonResult commonResult = response.body();
                                if (!response.isSuccessful() || commonResult == null) {
                                    Log.e(TAG, "onResponse: " + response.message());
                                    return;
                                }
                                if(commonResult.isError()){
                                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                                    return;
                                }
                                Log.d(TAG, "onResponse: 添加评论点赞完成");
                            }

                            @Override
                            public void onFailure(Call<CommonResult> call, Throwable t) {

                            }
                        });
            }

            @Override
            public void removeCommentPraise(Comment comment, int position) {
                // Same offline guard as adding a praise.
                if (!Helper.getInstance().isNetworkConnected()){
                    ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("topicId",topicId);
                params.put("commentId",comment.getId());
                // Mirror of addCommentPraise against removeCommentPraise; the result is only
                // logged.
                RetrofitManager.getInstance().createRequest(CommentService.class)
                        .removeCommentPraise(params)
                        .enqueue(new Callback<CommonResult>() {
                            @Override
                            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                CommonResult commonResult = response.body();
                                if (!response.isSuccessful() || commonResult == null) {
                                    Log.e(TAG, "onResponse: " + response.message());
                                    return;
                                }
                                if(commonResult.isError()){
                                    Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                                    return;
                                }
                                Log.d(TAG, "onResponse: 去除评论点赞完成");
                            }

                            @Override
                            public void onFailure(Call<CommonResult> call, Throwable t) {

                            }
                        });
            }
        });
    }

    /**
     * 初始化评论
     */
    public void initCommentList(String topicId,InteractionListener listener){
        // Clears the old rows and refreshes at once, so a previous topic's comments disappear
        // before the first page arrives.
        commentList.clear();
        commentAdapter.notifyDataSetChanged();
        // Paging restarts so the next request is page 1, which also carries the topic-level praise
        // data.
        commentPage = 1;
        this.topicId = topicId;
        this.listener = listener;
        loadCommentData();
    }

    /**
     * Requests page commentPage and appends it to the list. For example, after initCommentList the
     * first success moves commentPage from 1 to 2, so the next call asks for page 2.
     */
    public void loadCommentData(){
        // Offline shows a toast and returns without calling the listener; commentPage is
        // unchanged.
        if(!Helper.getInstance().isNetworkConnected()){
            Toast.makeText(context,context.getString(R.string.network_anomalies),Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("topicId",topicId);
        // The user id is sent so the server can return this user's praise data with the page.
        params.put("uId", UserProfileManager.getInstance().getLoginUserInfo().getuId());
        params.put("page", commentPage);
        params.put("size",QUERY_SIZE);

        RetrofitManager.getInstance().createRequest(CommentService.class)
        .getComment(params)
        .enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                // An HTTP failure or an empty body ends in onLoadCommentError and leaves
                // commentPage as it was, so calling again retries the same page.
                if (!response.isSuccessful() || commonResult == null) {
                    if(listener!=null){
                        listener.onLoadCommentError();
                    }
                    return;
                }
                if(commonResult.isError()){
                    Log.e(TAG, commonResult.getErrMsg());
                    if(listener!=null){
                        listener.onLoadCommentError();
                    }
                    return;
                }
                // The data must be a JSONObject holding "comments" with "hasNextPage" and "list".
                // On page 1 it also holds "hadPraise" and "praiseSize", and it may hold
                // "praiseRecord" and "commentPraiseSize".
                JSONObject data = (JSONObject) commonResult.getData();

                JSONObject resultComment = data.getJSONObject("comments");
                hasNextCommentPage = resultComment.getBoolean("hasNextPage");
                List<Comment> list = resultComment.getJSONArray("list").toJavaList(Comment.class);
                Log.d(TAG, data.toJSONString());
                // Topic-level praise fields are read only on page 1; later pages reuse the two
                // maps stored from page 1.
                if(commentPage == 1) {
                    hadPraise = data.getBoolean("hadPraise");
                    int praiseSize = data.getIntValue("praiseSize");
                    // The maps are replaced only when page 1 has comments; if page 1 is empty, any
                    // maps from an earlier load stay.
                    if (list.size() != 0) {
                        if (data.containsKey("praiseRecord")) {
                            // Parsed through a string into a Map whose keys are matched against
                            // comment ids in checkIsPraise.
                            praiseRecord = JSONObject.parseObject(data.get("praiseRecord").toString(), Map.class);
                        }
                        if (data.containsKey("commentPraiseSize")) {
                            commentPraiseSize = JSONObject.parseObject(data.get("commentPraiseSize").toString(), Map.class);
                        }
                    }
                    if (listener != null) {
                        // Gives the topic's own praise count and whether this user praised the
                        // topic, once per initCommentList.
                        listener.firstLoadDataComplete(praiseSize, hadPraise);
                    }
                }
                // Praise state is written onto the new comments before they are added, so the
                // adapter draws final values.
                checkIsPraise(list);
                setupPraiseSize(list);

                commentList.addAll(list);
                commentAdapter.notifyDataSetChanged();
                // Advanced only here, after a successful append.
                commentPage++;
                if(listener != null) {
                    listener.onLoadCommentSuccess(hasNextCommentPage);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if(listener!=null){
                    listener.onLoadCommentError();
                }
                Log.e(TAG,"onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * Sets up a top-level comment on the topic, with type COMMENT_TYPE_NORMAL and no parent or
     * target user. It must be called before commitComment when replying to the topic itself.
     */
    public void prepareReplyTopic() {
        targetComment = new Comment();
        targetComment.setType(Constant.COMMENT_TYPE_NORMAL);
        targetComment.setTopicId(topicId);
        targetComment.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        targetComment.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
        targetComment.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());
    }

    /**
     * targetComment must already exist. COMMENT_TYPE_NORMAL goes to createComment, and any other
     * type, either child kind, goes to createChildComment.
     */
    public void commitComment(String content) {
        targetComment.setContent(content);
        // getType returns a boxed number, so intValue compares it with the int constant.
        if(targetComment.getType().intValue() == Constant.COMMENT_TYPE_NORMAL){
            commitNormalComment();
        }else{
            commitChildComment();
        }
    }

    /**
     * Posts the pending top-level comment and puts it at the top of the list once the server
     * returns its id.
     */
    private void commitNormalComment(){
        if(!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .createComment(targetComment)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (!response.isSuccessful() || commonResult == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            if(listener!=null){
                                listener.onCreateCommentError();
                            }
                            return;
                        }
                        if (commonResult.isError()) {
                            Log.e(TAG, commonResult.getErrMsg());
                            if (listener != null) {
                                listener.onCreateCommentError();
                            }
                            return;
                        }
                        // The returned data is the new id, turned into a String by concatenation,
                        // for example 42 becomes "42".
                        String commentId = "" + commonResult.getData();
                        targetComment.setId(commentId);
                        // The pending object itself becomes row 0, so a fresh targetComment must
                        // be built by prepareReplyTopic or a click before the next commit.
                        commentList.add(0, targetComment);
                        commentAdapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCreateNormalCommentSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // A transport failure shows system_busy through the listener instead of
                        // calling onCreateCommentError.
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        if(listener!=null){
                            listener.showToast(context.getString(R.string.system_busy));
                        }
                    }
                });
    }

    /**
     * Posts the pending reply. On success, the adapter attaches it under the row chosen when the
     * reply was started.
     */
    private void commitChildComment(){
        if(!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        // Item clicks stay disabled while the request runs, so a new click cannot replace
        // targetComment or the selected position before the response uses them. The failure and
        // error paths turn them back on.
        commentAdapter.setForbiddenItemClick(true);
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .createChildComment(targetComment)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult commonResult = response.body();
                        if (!response.isSuccessful() || commonResult == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            if(listener!=null){
                                listener.onCreateCommentError();
                            }
                            commentAdapter.setForbiddenItemClick(false);
                            return;
                        }
                        if (commonResult.isError()) {
                            Log.e(TAG, commonResult.getErrMsg());
                            if (listener != null) {
                                listener.onCreateCommentError();
                            }
                            commentAdapter.setForbiddenItemClick(false);
                            return;
                        }
                        // Passes the saved row, the pending reply and the view holder of the child
                        // view at that row.
                        commentAdapter.addChildCommentComplete(currentSelectCommentItemPosition, targetComment,
                                getChildViewHolder(getChildAt(currentSelectCommentItemPosition)));
                        if(listener!=null){
                            listener.onCreateChildCommentSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        if(listener!=null){
                            listener.onCreateCommentError();
                        }
                        commentAdapter.setForbiddenItemClick(false);
                    }
                });
    }

    /**
     * Sets hadPraise to true on each comment whose id is a key of praiseRecord; it never sets
     * false. For example, keys "a" and "c" against ids "a" and "b" mark only "a". The work is keys
     * times comments.
     */
    void checkIsPraise(List<Comment> data) {
        if (praiseRecord == null || praiseRecord.size() == 0) {
            return;
        }
        for (Object commentId : praiseRecord.keySet()) {
            for (Comment comment : data) {
                if (comment.getId().equals(commentId)) {
                    comment.setHadPraise(true);
                }
            }
        }
    }

    /**
     * Copies each matched count onto the comment by parsing the value's text, for example 3
     * becomes "3" and then 3. A value that is not an integer would throw NumberFormatException.
     */
    void setupPraiseSize(List<Comment> data) {
        if (commentPraiseSize == null || commentPraiseSize.size() == 0) {
            return;
        }
        for (Object commentId : commentPraiseSize.keySet()) {
            for (Comment comment : data) {
                if (comment.getId().equals(commentId)) {
                    comment.setPraiseSize(Integer.valueOf(commentPraiseSize.get(commentId).toString()));
                }
            }
        }
    }

    /**
     * Long-press menu with two actions: report, which closes the sheet and then reports, and
     * cancel, which only closes it.
     */
    private void showBottomDialog(final Comment target) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomDialog);
        // Inflated with no parent, since the sheet's content view is set explicitly below.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.comment_bottom_dialog, null);

        dialogView.findViewById(R.id.rl_accusation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                accusationComment(target);
            }
        });
        dialogView.findViewById(R.id.rl_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
    }

    /**
     * Reports one comment by id. The progress bar shows before the request and is hidden in both
     * callbacks.
     */
    void accusationComment(Comment target) {

        if(!Helper.getInstance().isNetworkConnected()){
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        if(listener!=null){
            listener.showProgressBar(true);
        }
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .accusationComment(target.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Hidden first so every response path, good or bad, removes the progress
                        // bar.
                        if(listener!=null){
                            listener.showProgressBar(false);
                        }
                        CommonResult commonResult = response.body();
                        if (!response.isSuccessful() || commonResult == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            if(listener!=null){
                                listener.showToast(context.getString(R.string.system_busy));
                            }
                            return;
                        }

                        if(commonResult.isError()){
                            Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                            if(listener!=null){
                                listener.showToast(context.getString(R.string.system_busy));
                            }
                            return;
                        }
                        Log.d(TAG, "onResponse: 举报完成");
                        if(listener!=null){
                            listener.showToast(context.getString(R.string.accusation_complete));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // On a transport failure the bar is hidden and the failure is logged; no
                        // toast is shown.
                        if(listener!=null){
                            listener.showProgressBar(false);
                        }
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Replaces the listener set by initCommentList. Callbacks read the field when the response
     * arrives, so a change also affects requests already in flight.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the host implements to react to loads, posts, clicks and reports. They are invoked
     * from click handlers and Retrofit callbacks.
     */
    public interface InteractionListener{
        /**
         * Called when a reply is started, with the nick of the author or user being answered.
         */
        void onCommentItemClick(String fromNick);

        /**
         * Called when a page fails at the HTTP level, with a server error, or with a transport
         * failure.
         */
        void onLoadCommentError();

        /**
         * Called after each appended page, with the server's hasNextPage value.
         */
        void onLoadCommentSuccess(boolean hasNextPage);

        /**
         * Called after a top-level comment is inserted at the top of the list.
         */
        void onCreateNormalCommentSuccess();

        /**
         * Called after a reply has been handed to the adapter.
         */
        void onCreateChildCommentSuccess();

        /**
         * Called when posting a comment or reply fails, except a transport failure of a top-level
         * comment, which uses showToast.
         */
        void onCreateCommentError();

        /**
         * Called once per initCommentList, on page 1, with the topic's praise count and this
         * user's praise state.
         */
        void firstLoadDataComplete(int praiseSize, boolean hadPraise);

        /**
         * 是否显示进度条
         */
        void showProgressBar(boolean isShow);

        /**
         * Shows a message built from string resources in this class.
         */
        void showToast(String content);
    }
}
