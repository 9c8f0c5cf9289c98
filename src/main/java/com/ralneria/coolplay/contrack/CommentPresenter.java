/*
 * Sends new comments to the server and reports the outcome through a listener. Each commit method
 * builds a CommentService request from the shared RetrofitManager, enqueues it, and sorts the
 * reply into three cases: HTTP failure or empty body, a body flagged as error, and success. Both
 * error cases and transport failures end in onCreateCommentError. Success ends in the root or
 * child success callback, which receives the same Comment object that was passed in. The listener
 * is optional and is read only when a reply arrives, so it should be set before replies come back.
 */
package com.ralneria.coolplay.contrack;

import android.util.Log;

import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.CommentService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentPresenter {
    public interface InteractionListener{
        void showProgressBar(boolean show);
        void onCreateCommentError();
        void onCreateNormalCommentSuccess(Comment comment);
        void onCreateChildCommentSuccess(Comment comment);
    }

    private static final String TAG = "CommentPresenter";

    /**
     * Read inside each callback rather than captured at commit time, so whichever listener is set
     * when the reply lands is the one notified; when it is null, results are only logged.
     */
    private InteractionListener listener;

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * 提交根评论
     * @param targetComment
     */
    public void commitNormalComment(final Comment targetComment) {
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        Call<CommonResult> commit = commentService.createComment(targetComment);
        commit.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // A non-2xx status and a missing body both count as failure; only a parsed body is
                // checked for its own error flag.
                if (response.isSuccessful() && result != null) {
                    if(result.isError()){
                        Log.e(TAG, result.getErrMsg());
                        if (listener != null) {
                            listener.onCreateCommentError();
                        }
                    }else {
                        // The server's data becomes the new comment id through string
                        // concatenation, so a numeric 42 becomes "42" and a null data becomes
                        // "null".
                        String id = result.getData() + "";
                        targetComment.setId(id);
                        if (listener != null) {
                            listener.onCreateNormalCommentSuccess(targetComment);
                        }
                    }
                }else {
                    Log.e(TAG, "onResponse: " + response.message());
                    if (listener != null) {
                        listener.onCreateCommentError();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable e) {
                Log.e(TAG, "onFailure: " + e.getMessage());
                if (listener != null) {
                    listener.onCreateCommentError();
                }
            }
        });
    }

    /**
     * 提交子评论
     * @param targetComment
     */
    public void commitChildComment(final Comment targetComment){
        CommentService commentService = RetrofitManager.getInstance().createRequest(CommentService.class);
        Call<CommonResult> commit = commentService.createChildComment(targetComment);
        commit.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if(result.isError()){
                        Log.e(TAG, result.getErrMsg());
                        if (listener != null) {
                            listener.onCreateCommentError();
                        }
                    }else {
                        // Unlike the root path, the child path leaves the comment id unset and
                        // ignores the returned data.
                        if (listener != null) {
                            listener.onCreateChildCommentSuccess(targetComment);
                        }
                    }
                }else {
                    Log.e(TAG, "onResponse: " + response.message());
                    if (listener != null) {
                        listener.onCreateCommentError();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                if (listener != null) {
                    listener.onCreateCommentError();
                }
            }
        });

    }
}
