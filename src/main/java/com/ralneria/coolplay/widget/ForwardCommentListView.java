/*
 * A RecyclerView, marked deprecated, that loads a topic's comments page by page from
 * CommentService and shows them through CommentAdapter. It also posts new comments and replies,
 * adds praise and reports comments. initCommentList resets the list and page counter and fetches
 * page 1; each later loadCommentData call fetches the next page. Item clicks or prepareReplyTopic
 * build the pending targetComment, and commitComment then sends it as a top-level comment or as a
 * child reply according to its type. Results reach the host through InteractionListener, and the
 * code changes commentList in place and then notifies the adapter.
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
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 转发评论列表
 *
 * @deprecated
 */
@Deprecated
public class ForwardCommentListView extends RecyclerView {

    private static final String TAG = "CommentListView";

    /**
     * Page size sent as "size" with every comment query.
     */
    private static final int QUERY_SIZE = 10;

    /**
     * Created once in initCommentAdapter over commentList, so every list change below is followed
     * by a notify call on it.
     */
    private CommentAdapter commentAdapter;

    private String topicId, uId;

    private Context context;

    /**
     * Handed to CommentAdapter at construction and only changed in place afterwards (clear,
     * addAll, add), never reassigned.
     */
    private List<Comment> commentList = new ArrayList<>();

    /**
     * Next page to request: starts at 1, goes up by one after each successful load, and
     * initCommentList sets it back to 1.
     */
    private int commentPage = 1;

    /**
     * Taken from the latest page response and passed to onLoadCommentSuccess; loadCommentData
     * itself does not check it.
     */
    private boolean hasNextCommentPage = true;

    /**
     * Pending comment built by an item click or by prepareReplyTopic and sent by commitComment; it
     * is null until one of those runs.
     */
    private Comment targetComment;

    /**
     * Adapter position of the tapped item, saved at click time and used when a child reply
     * succeeds.
     */
    private int currentSelectCommentItemPosition;

    private boolean hadPraise;

    /**
     * Raw map read from the page 1 response; a key equal to a comment id marks that comment as
     * praised by the user.
     */
    private Map praiseRecord;

    /**
     * Raw map read from the page 1 response, from comment id to a praise count stored in any type
     * whose toString is an integer.
     */
    private Map commentPraiseSize;

    private InteractionListener listener;

    public ForwardCommentListView(Context context) {
        super(context);
        this.context = context;
        initCommentAdapter();
    }

    public ForwardCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initCommentAdapter();
    }

    /**
     * Builds a vertical, non-reversed linear list with nested scrolling turned off, and routes
     * each adapter callback to the handlers below.
     */
    private void initCommentAdapter() {
        commentAdapter = new CommentAdapter(context, commentList);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        setAdapter(commentAdapter);
        setNestedScrollingEnabled(false);
        setFocusableInTouchMode(false); // 禁止获取焦点进行滚动
        commentAdapter.setCommentClickListener(new CommentAdapter.CommentClickListener() {
            @Override
            public void commentItemLongClick(Comment comment) {
                // Long press only opens the report sheet; nothing is sent until the user picks the
                // report row.
                showBottomDialog(comment);
            }

            @Override
            public void commentItemClick(Comment comment, int position) {
                // Prepares a COMMENT_TYPE_CHILD reply whose parentId is the tapped comment's id
                // and whose sender is the logged-in user; nothing is sent until commitComment.
                Comment targetComment = new Comment();
                targetComment.setType(Constant.COMMENT_TYPE_CHILD);
                targetComment.setTopicId(topicId);
                targetComment.setParentId(comment.getId());
                targetComment.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                targetComment.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
                targetComment.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());
                currentSelectCommentItemPosition = position;
                ForwardCommentListView.this.targetComment = targetComment;
                if (listener != null) {
                    // The host receives the tapped comment author's nickname.
                    listener.onCommentItemClick(comment.getFromNick());
                }
            }

            @Override
            public void childCommentItemClick(Comment comment, int position, User fromUser) {
                // Prepares a COMMENT_TYPE_CHILD_REPLY under the comment passed by the adapter,
                // addressed to fromUser through the three to-fields.
                Comment targetComment = new Comment();
                targetComment.setType(Constant.COMMENT_TYPE_CHILD_REPLY);
                targetComment.setTopicId(topicId);
                targetComment.setParentId(comment.getId());
                targetComment.setFromUid(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                targetComment.setFromAvatar(UserProfileManager.getInstance().getLoginUserInfo().getAvatar());
                targetComment.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getUsername());
                targetComment.setToUid(fromUser.getuId());
                targetComment.setToNick(fromUser.getUsername());
                targetComment.setToAvatar(fromUser.getAvatar());
                currentSelectCommentItemPosition = position;
                ForwardCommentListView.this.targetComment = targetComment;
                if (listener != null) {
                    listener.onCommentItemClick(fromUser.getUsername());
                }
            }

            @Override
            public void avatarClick(User fromUser) {
                // Opens the user's profile, passing the User under the "chatTargetInfo" extra.
                context.startActivity(new Intent(context, UserProfileActivity.class)
                        .putExtra("chatTargetInfo", fromUser));
            }

            @Override
            public void addCommentPraise(Comment comment, int position) {
                // When offline, a toast is shown and no request is made.
                if (!Helper.getInstance().isNetworkConnected()) {
                    Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The praise request carries the topic id, the comment id and the logged-in user's
                // id.
                Map<String, Object> map = new HashMap<>();
                map.put("topicId", topicId);
                map.put("commentId", comment.getId());
                map.put("uId", UserProfileManager.getInstance().getLoginUserInfo().getuId());
                RetrofitManager.getInstance().createRequest(CommentService.class)
                        .commentPraise(map)
                        .enqueue(new Callback<CommonResult>() {
                            @Override
                            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                CommonResult result = response.body();
                                if (response.isSuccessful() && result != null) {
                                    if (result.isError()) {
                                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                                        return;
                                    }
                                    // Marks the item at the click-time position as praised and
                                    // redraws only that row; the praise count is not changed here.
                                    commentList.get(position).setHadPraise(true);
                                    commentAdapter.notifyItemChanged(position);
                                } else {
                                    Log.e(TAG, "onResponse: " + response.message());
                                }
                            }

                            @Override
                            public void onFailure(Call<CommonResult> call, Throwable t) {
                                // Network failures toast through the listener, while a server
                                // error or bad response is only logged.
                                Log.e(TAG, "onFailure: " + t.getMessage());
                                if (listener != null)
                                    listener.showToast(context.getString(R.string.system_busy));
                            }
                        });
            }

            @Override
            public void removeCommentPraise(Comment comment, int position) {
            }
        });
    }

    /**
     * Clears and redraws first so old comments are not shown while page 1 loads, then stores the
     * ids and listener that later requests and callbacks use.
     */
    public void initCommentList(String topicId, String uId, InteractionListener listener) {
        commentList.clear();
        commentAdapter.notifyDataSetChanged();
        commentPage = 1;
        this.topicId = topicId;
        this.uId = uId;
        this.listener = listener;
        loadCommentData();
    }

    /**
     * Requests page commentPage with size QUERY_SIZE for topicId and the logged-in user. With size
     * 10, after page 1 succeeds commentPage is 2, so the next call asks for the second group of
     * 10.
     */
    public void loadCommentData() {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicId);
        map.put("uId", UserProfileManager.getInstance().getLoginUserInfo().getuId());
        map.put("page", commentPage);
        map.put("size", QUERY_SIZE);
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .getComment(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, result.getErrMsg());
                                if (listener != null) listener.onLoadCommentError();
                                return;
                            }
                            // The data payload is read as a JSON object holding "comments"
                            // (hasNextPage and list) and, for page 1, hadPraise, praiseRecord and
                            // commentPraiseSize.
                            JSONObject data = (JSONObject) result.getData();
                            JSONObject commentResult = data.getJSONObject("comments");

                            hasNextCommentPage = commentResult.getBoolean("hasNextPage");
                            // This local list shadows the field; the field is reached through
                            // ForwardCommentListView.this when the page is appended.
                            List<Comment> commentList = commentResult.getJSONArray("list").toJavaList(Comment.class);
                            Log.d(TAG, data.toJSONString());

                            // Praise state is read only from page 1; the two maps are replaced
                            // only when page 1 has comments and the key is present, otherwise the
                            // earlier maps stay.
                            if (commentPage == 1) {
                                hadPraise = data.getBoolean("hadPraise");
                                if (commentList.size() != 0) {
                                    if (data.containsKey("praiseRecord")) {
                                        // Round-trips through toString to turn the nested JSON
                                        // value into a raw Map.
                                        praiseRecord = JSONObject.parseObject(data.get("praiseRecord").toString(), Map.class);
                                    }
                                    if (data.containsKey("commentPraiseSize")) {
                                        commentPraiseSize = JSONObject.parseObject(data.get("commentPraiseSize").toString(), Map.class);
                                    }
                                }
                                if (listener != null) {
                                    // Runs only for page 1, before the comments are appended and
                                    // before onLoadCommentSuccess.
                                    listener.firstLoadDataComplete(hadPraise);
                                }
                            }
                            // Flags and counts are applied to the new page before it is appended,
                            // so the adapter never shows those items without them.
                            checkIsPraise(commentList);
                            setupPraiseSize(commentList);
                            ForwardCommentListView.this.commentList.addAll(commentList);
                            commentAdapter.notifyDataSetChanged();
                            // The page advances only on success, so after an error or failure the
                            // next call asks for the same page again.
                            commentPage++;
                            if (listener != null) {
                                listener.onLoadCommentSuccess(hasNextCommentPage);
                            }
                        } else {
                            if (listener != null) listener.onLoadCommentError();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (listener != null) listener.onLoadCommentError();
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Prepares a top-level COMMENT_TYPE_NORMAL comment with no parentId, sent from the logged-in
     * user.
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
     * Precondition: targetComment was set by prepareReplyTopic or an item click, since its content
     * and type are read directly. NORMAL goes to commitNormalComment; every other type goes to
     * commitChildComment.
     */
    public void commitComment(String commentContent) {
        targetComment.setContent(commentContent);
        if (targetComment.getType().intValue() == Constant.COMMENT_TYPE_NORMAL) {
            commitNormalComment();
        } else {
            commitChildComment();
        }
    }

    /**
     * Posts through createComment_v1; the server's data value becomes the new comment's id.
     */
    private void commitNormalComment() {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        RetrofitManager.getInstance().createRequest(CommentService.class)
                .createComment_v1(targetComment)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, result.getErrMsg());
                                if (listener != null) listener.onCreateCommentError();
                                return;
                            }
                            // String concatenation turns whatever data the server returns into the
                            // id string.
                            String commentId = "" + result.getData();
                            targetComment.setId(commentId);
                            // Inserted at index 0 so the new comment shows at the top, then the
                            // whole list is redrawn.
                            commentList.add(0, targetComment);
                            commentAdapter.notifyDataSetChanged();
                            if (listener != null) listener.onCreateCommentSuccess();
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            if (listener != null) listener.onCreateCommentError();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        if (listener != null)
                            listener.showToast(context.getString(R.string.system_busy));
                    }
                });
    }

    private void commitChildComment() {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        // Item clicks stay blocked while the request runs; an error or failure lifts the block.
        commentAdapter.setForbiddenItemClick(true);
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .createChildComment(targetComment)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, result.getErrMsg());
                                if (listener != null) listener.onCreateCommentError();
                                commentAdapter.setForbiddenItemClick(false);
                                return;
                            }
                            // On success the adapter receives the saved position, the sent reply
                            // and the view holder of the child view at that same index.
                            commentAdapter.addChildCommentComplete(
                                    currentSelectCommentItemPosition,
                                    targetComment,
                                    getChildViewHolder(getChildAt(currentSelectCommentItemPosition))
                            );
                            if (listener != null) listener.onCreateChildCommentSuccess();
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            if (listener != null) listener.onCreateCommentError();
                            commentAdapter.setForbiddenItemClick(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        if (listener != null) listener.onCreateCommentError();
                        commentAdapter.setForbiddenItemClick(false);
                    }
                });
    }

    /**
     * Compares every praiseRecord key with every comment id on the page, using equals, so a match
     * needs the key to be the same string. Example: key "c7" and a page holding comment "c7" sets
     * that comment's hadPraise to true.
     */
    void checkIsPraise(List<Comment> commentList) {
        // No map, or an empty one, leaves the page unchanged.
        if (praiseRecord == null || praiseRecord.size() == 0) return;
        Set keySet = praiseRecord.keySet();
        for (Object key : keySet) {
            for (Comment comment : commentList) {
                if (comment.getId().equals(key)) {
                    comment.setHadPraise(true);
                }
            }
        }
    }

    /**
     * Same key-by-id matching as checkIsPraise; the value is parsed through toString, so a stored
     * 5 gives praiseSize 5 and a non-numeric value throws NumberFormatException.
     */
    void setupPraiseSize(List<Comment> commentList) {
        if (commentPraiseSize == null || commentPraiseSize.size() == 0) return;
        Set keySet = commentPraiseSize.keySet();
        for (Object key : keySet) {
            for (Comment comment : commentList) {
                if (comment.getId().equals(key)) {
                    comment.setPraiseSize(Integer.valueOf(commentPraiseSize.get(key).toString()));
                }
            }
        }
    }

    /**
     * 展开底部对话框
     *
     * @param target
     */
    private void showBottomDialog(final Comment target) {
        // Bottom sheet with a report row and a cancel row; both dismiss the sheet, and only the
        // report row then sends a request.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context, R.style.BottomDialog);
        View commentView = LayoutInflater.from(context).inflate(R.layout.comment_bottom_dialog, null);
        commentView.findViewById(R.id.rl_accusation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                accusationComment(target);
            }
        });
        commentView.findViewById(R.id.rl_cancle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(commentView);
        bottomSheetDialog.show();

    }

    /**
     * 评论内容举报
     */
    void accusationComment(Comment comment) {
        // The offline path casts context to BaseActivity, so this view must sit in one.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        // The progress bar shown here is hidden first in both onResponse and onFailure.
        if (listener != null) listener.showProgressBar(true);
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .accusationComment(comment.getId())
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        if (listener != null) listener.showProgressBar(false);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                if (listener != null)
                                    listener.showToast(context.getString(R.string.system_busy));
                                return;
                            }
                            Log.d(TAG, "onResponse: 举报完成");
                            if (listener != null)
                                listener.showToast(context.getString(R.string.accusation_complete));
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            if (listener != null)
                                listener.showToast(context.getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // On network failure only the bar is hidden and the error logged; no toast
                        // is shown.
                        if (listener != null) listener.showProgressBar(false);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Replaces the listener that initCommentList also sets; each callback call checks it for null.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks the host implements to update its UI from this list's loads, posts and clicks.
     */
    public interface InteractionListener {

        /**
         * Called only after a successful page 1 load, with the user's praise state for the topic.
         */
        void firstLoadDataComplete(boolean hadPraise);

        void showToast(String message);

        void showProgressBar(boolean isShow);

        void onCommentItemClick(String targetNickname);

        /**
         * Called after each successful page load with whether the server reports more pages.
         */
        void onLoadCommentSuccess(boolean hasNextCommentPage);

        void onLoadCommentError();

        void onCreateCommentError();

        void onCreateCommentSuccess();

        void onCreateChildCommentSuccess();
    }
}
