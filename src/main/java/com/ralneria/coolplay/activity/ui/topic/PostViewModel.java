/*
 * Holds the data and network calls behind the post screens: comment pages, like status, new
 * comments and replies, and fetching, listing and deleting posts. Each method builds a parameter
 * map and sends an asynchronous request through PostService. It hands the result to one of the
 * public LiveData fields with postValue, so observers receive it on the main thread. Most calls
 * read the id from the post field, so a caller must set post first; getTopicList and deletePost do
 * not use it. Failures are mostly shown as a toast and never posted, so those observers only hear
 * of success.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.bean.PostListData;
import com.ralneria.coolplay.converter.RequestInterceptor;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.utils.ToastUtil;

public class PostViewModel extends ViewModel {
  private static final String TAG = "PostViewModel";
  public MutableLiveData<PostListData> topicListLiveData;
  public MutableLiveData<CommentListData> commentListLiveData;
  public MutableLiveData<Boolean> likeStatus;
  public MutableLiveData<Comment> commentSuccess;
  public MutableLiveData<Comment> replySuccess;
  /**
   * Carries the list position passed to deletePost, not a post id, so the observer can tell which
   * row to remove.
   */
  public MutableLiveData<Integer> deletePostSuccess;
  public MutableLiveData<Boolean> clearData;
  public MutableLiveData<Post> postData;

  /**
   * Current post; getPost replaces it with the copy fetched from the server.
   */
  public Post post;
  public String targetUserId;

  public PostViewModel() {
    topicListLiveData = new MutableLiveData<>();
    commentListLiveData = new MutableLiveData<>();
    likeStatus = new MutableLiveData<>();
    commentSuccess = new MutableLiveData<>();
    replySuccess = new MutableLiveData<>();
    deletePostSuccess = new MutableLiveData<>();
    clearData = new MutableLiveData<>();
    postData = new MutableLiveData<>();
  }

  public void getCommentList(String next) {
    getCommentList(next, null);
  }

  /**
   * next is a paging cursor. Each optional argument is sent only when non-empty, so null and ""
   * both leave its key out, and the page size is fixed at 20.
   */
  public void getCommentList(String next, String topCommentId) {
    // Unlike the other methods that read post, this one returns quietly when no post is set.
    if (post == null) {
      Log.e(TAG, "getTopic: topic 为空");
      return;
    }
    ArrayMap<String, Object> map = new ArrayMap<>();
    if (!TextUtils.isEmpty(next)) {
      map.put("next", next);
    }
    if (!TextUtils.isEmpty(topCommentId)) {
      map.put("top_comment_id", topCommentId);
    }
    map.put("limit", 20);

    RetrofitManager.getInstance().createRequest(PostService.class).getComments(post.id, map).enqueue(new HttpCallBack<CommentListData>() {
      @Override
      public void onSuccess(CommentListData data) {
        // The raw page is posted as it arrives; joining it with earlier pages is up to the
        // observer.
        commentListLiveData.postValue(data);
      }

      @Override
      public void onError(int code, String message) {
        ToastUtil.show(message);
      }
    });
  }

  public void getLikeStatus() {
    ArrayMap<String, Object> map = new ArrayMap<>();
    map.put("post_id", post.id);
    // A logged-in user is identified by numeric user id, anyone else by the interceptor's device
    // id; only one of the two keys is sent. Integer.valueOf throws NumberFormatException if the
    // stored id is not numeric.
    if (Helper.getInstance().isLoggedIn()) {
      map.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
    } else {
      map.put("device_id", RequestInterceptor.deviceIid);
    }
    RetrofitManager.getInstance().createRequest(PostService.class).getLikeStatus(map).enqueue(new HttpCallBack<JSONObject>() {
      @Override
      public void onSuccess(JSONObject object) {
        // fastjson's getBoolean yields null when result is absent, and that null is posted as the
        // status.
        likeStatus.postValue(object.getBoolean("result"));
      }

      @Override
      public void onError(int code, String message) {
        ToastUtil.show(message);
      }
    });
  }

  /**
   * Uses a String-only map, unlike the other requests.
   */
  public void getTopicList(String next, String uid) {
    ArrayMap<String, String> map = new ArrayMap<>();
    if (!TextUtils.isEmpty(next)) {
      map.put("next", next);
    }
    if (!TextUtils.isEmpty(uid)) {
      map.put("uid", uid);
    }
    RetrofitManager.getInstance().createRequest(PostService.class).getPostList(map).enqueue(new HttpCallBack<PostListData>() {
      @Override
      public void onSuccess(PostListData data) {
        topicListLiveData.postValue(data);
      }

      @Override
      public void onError(int code, String message) {
        // On failure null is posted instead of a toast, so observers see the error as a null
        // value.
        topicListLiveData.postValue(null);
      }
    });
  }

  /**
   * content is final so the callback below can reuse it.
   */
  public void addComment(final String content) {
    ArrayMap<String, Object> map = new ArrayMap<>();
    map.put("post_id", post.id);
    map.put("content", content);
    map.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
    RetrofitManager.getInstance().createRequest(PostService.class).addComment(post.id, map).enqueue(new HttpCallBack<Comment>() {
      @Override
      public void onSuccess(Comment comment) {
        // When the server returns no comment body, a local Comment is built from the logged-in
        // user's nickname and avatar and the typed content, so it can still be shown at once.
        if (comment == null) {
          comment = new Comment();
          comment.setFromNick(UserProfileManager.getInstance().getLoginUserInfo().getNickname());
          comment.setFromAvatar(UserProfileManager.getInstance().getUserAvatar());
          comment.setContent(content);
          // createdAt gets a fixed display text rather than a timestamp.
          comment.createdAt = "刚刚";
          comment.setType(Constant.COMMENT_TYPE_NORMAL);
        }
        commentSuccess.postValue(comment);
      }

      @Override
      public void onError(int code, String message) {
        ToastUtil.show(message);
      }
    });
  }

  public void commentReply(String content, String topCommentId, String parentCommentId) {
    ArrayMap<String, Object> map = new ArrayMap<>();
    map.put("post_id", post.id);
    map.put("content", content);
    // top_comment_id is put even when it is empty or null, while parent_comment_id is added only
    // when non-empty.
    map.put("top_comment_id", topCommentId);
    if (!TextUtils.isEmpty(parentCommentId)) {
      map.put("parent_comment_id", parentCommentId);
    }
    map.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
    RetrofitManager.getInstance().createRequest(PostService.class).commentReply(map).enqueue(new HttpCallBack<Comment>() {
      @Override
      public void onSuccess(Comment data) {
        replySuccess.postValue(data);
      }

      @Override
      public void onError(int code, String message) {
        ToastUtil.show(message);
      }
    });
  }

  public void getPost() {
    RetrofitManager.getInstance().createRequest(PostService.class).getPost(post.id).enqueue(new HttpCallBack<Post>() {
      @Override
      public void onSuccess(Post postRet) {
        // Later reads of post see the refreshed object, not the one the caller set.
        post = postRet;
        postData.postValue(post);
      }

      @Override
      public void onError(int code, String message) {
        ToastUtil.show(message);
      }
    });
  }

  /**
   * The post parameter shadows the field. Only its id is used, and the field is left unchanged.
   */
  public void deletePost(Post post, final int position) {
    RetrofitManager.getInstance().createRequest(PostService.class).deletePost(post.id).enqueue(new HttpCallBack<Object>() {
      @Override
      public void onSuccess(Object result) {
        deletePostSuccess.postValue(position);
      }

      @Override
      public void onError(int code, String message) {
        ToastUtil.show(message);
      }
    });
  }
}
