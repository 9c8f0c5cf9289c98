/*
 * Comment section for the forward page, built on CommentView, which supplies the list, adapter,
 * count label and loading. init binds a Forward as the topic and shows its comment count before
 * the first load. Only posting is changed: top-level comments go to createComment_v1 and raise the
 * shown count, while child replies go to createForwardChildComment and, on success, hand off to
 * CommentView's commitChildCommentComplete. Both post paths block on no network and report results
 * through the inherited listener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Forward;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CommentService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用于转发页面的评论
 */
public class ForwardCommentView extends CommentView {

    public ForwardCommentView(Context context) {
        super(context);
    }

    public ForwardCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForwardCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before any commit, since it sets the listener and the forward's fId as topicId used
     * by every request.
     */
    public void init(Forward forward, CommentView.InteractionListener listener) {
        this.listener = listener;
        this.topicId = forward.getfId();
        this.commentSize = forward.getCommentSize();
        // A missing count is stored as 0 and the empty-state label is shown; otherwise a count of
        // 3 shows "共 3 条评论".
        if (commentSize == null) {
            commentSize = 0;
            tv_commentCount.setText("暂无评论");
        } else {
            tv_commentCount.setText("共 " + commentSize + " 条评论");
        }
        // Starts loading comments through CommentView.loadData with the flag set to true.
        loadData(true);
    }

    @Override
    protected void commitNormalComment() {
        // The offline toast casts context to BaseActivity, so this view must sit in one.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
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
                                Log.e("CommentView", result.getErrMsg());
                                if (listener != null) listener.onCreateCommentError();
                                return;
                            }
                            // The count goes up only after the server confirms, so a count of 0
                            // becomes 1 and the label reads "共 1 条评论".
                            commentSize++;
                            tv_commentCount.setText("共 " + commentSize + " 条评论");
                            String commentId = "" + result.getData();
                            targetComment.setId(commentId);
                            // The new comment, now carrying the server's id, goes on top of the
                            // shared list before the whole list is redrawn.
                            commentList.add(0, targetComment);
                            commentAdapter.notifyDataSetChanged();
                            if (listener != null) listener.onCreateNormalCommentSuccess();
                        } else {
                            Log.e("CommentView", "onResponse: " + response.message());
                            if (listener != null) listener.onCreateCommentError();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e("CommentView", "onFailure: " + t.getMessage());
                        // Network failures only toast; the count and list stay unchanged.
                        if (listener != null) listener.showToast(context.getString(R.string.system_busy));
                    }
                });
    }

    /**
     * Child replies on a forward go to createForwardChildComment. Item clicks stay blocked while
     * the request runs; an error or failure lifts the block.
     */
    @Override
    protected void commitChildComment() {
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }

        commentAdapter.setForbiddenItemClick(true);
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .createForwardChildComment(targetComment)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e("CommentView", result.getErrMsg());
                                if (listener != null) listener.onCreateCommentError();
                                commentAdapter.setForbiddenItemClick(false);
                                return;
                            }
                            // Success is handed to CommentView's commitChildCommentComplete; the
                            // item-click block is not lifted in this class on this path.
                            commitChildCommentComplete();
                        } else {
                            Log.e("CommentView", "onResponse: " + response.message());
                            if (listener != null) listener.onCreateCommentError();
                            commentAdapter.setForbiddenItemClick(false);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e("CommentView", "onFailure: " + t.getMessage());
                        if (listener != null) listener.onCreateCommentError();
                        commentAdapter.setForbiddenItemClick(false);
                    }
                });
    }

}
