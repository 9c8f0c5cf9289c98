/*
 * Shows a topic's comments in a bottom sheet dialog, loading them ten at a time from
 * CommentService and appending each page to one list that a CommentAdapter_v1 renders. The
 * three-argument constructor runs init, which wires the views, the bottom-sheet hide callback and
 * the load-more listener, then requests page 1 behind a progress bar. Later pages are requested
 * from the refresh layout's load-more callback while hasNextPage is true. Like records and like
 * counts arrive with the first page and are kept in two maps that mark each page's comments before
 * they are added. Liking and unliking a comment only send requests.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.CommentAdapter_v1;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CommentService;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentDialog extends com.google.android.material.bottomsheet.BottomSheetDialog implements CommentAdapter_v1.CommentClickListener {
    private static final String TAG = "CommentDialog";
    private RecyclerView rv_commentList;
    private ProgressBar progressBar;
    /**
     * Backing list shared with the adapter; each page is appended here, and nothing in this class
     * clears it.
     */
    private List<Comment> commentList = new ArrayList<>();
    private CommentAdapter_v1 commentAdapter;
    private Topic_1 topic;
    /**
     * Comment ids the user has liked, parsed from the first page's response; only its keys are
     * read.
     */
    private Map praiseRecord;
    /**
     * Comment id to like count, parsed from the first page's response; values are turned into
     * integers in setupPraiseSize.
     */
    private Map commentPraiseSize;
    private InteractionListener listener;
    /**
     * Next page to request; it starts at 1 and advances only after a page is added, so a failed or
     * error response makes the next load-more ask for the same page again.
     */
    private int page = 1;
    /**
     * Set from each response; it is false until the first page arrives, so load-more only ends its
     * animation before then.
     */
    private boolean hasNextPage;
    private MaterialSmoothRefreshLayout refreshLayout;
    private TextView tv_commentCount;
    private View leftLayout;

    public interface InteractionListener {
        void onCommentItemClick(Comment comment);
    }


    /**
     * Only the three-argument constructor runs init; this one leaves the topic, listener and views
     * unset.
     */
    public CommentDialog(@NonNull Context context) {
        super(context);
    }

    public CommentDialog(Context context, Topic_1 topic, InteractionListener listener) {
        super(context, R.style.BottomDialog_v1);
        this.listener = listener;
        this.topic = topic;
        init(context);
    }

    private void init(Context context) {
        setContentView(R.layout.layout_comment_dialog);

        // Needs setContentView to have run, because it looks up the design_bottom_sheet container
        // that BottomSheetDialog creates around the content.
        addScrollListener();

        progressBar = findViewById(R.id.progress_bar);
        rv_commentList = findViewById(R.id.rv_comment_list);
        refreshLayout = findViewById(R.id.refresh_layout);
        leftLayout = findViewById(R.id.left_layout);
        tv_commentCount = findViewById(R.id.tv_comment_count);

        // The left area works as a close button for the dialog.
        leftLayout.setOnClickListener(v -> dismiss());

        // A null count shows a placeholder text; otherwise a count such as 5 is placed inside the
        // label text.
        if (topic.getCommentSize() == null) {
            tv_commentCount.setText("暂无评论");
        } else {
            tv_commentCount.setText("共 " + topic.getCommentSize() + " 条评论");
        }

        // The dialog itself is the adapter's click listener, so the like and unlike calls below
        // come from list items.
        commentAdapter = new CommentAdapter_v1(context, commentList, CommentDialog.this);
        rv_commentList.setLayoutManager(new LinearLayoutManager(context));
        rv_commentList.setAdapter(commentAdapter);

        initRefreshLayout();

        // The first page uses the centered progress bar rather than the load-more footer.
        loadData(true);

    }

    private void initRefreshLayout() {
        //禁用触顶刷新
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            // Left empty because pull-to-refresh from the top is disabled above.
            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoadingMore() {
                // With no next page, only the load-more animation is ended, so the footer does not
                // keep spinning.
                if (hasNextPage) {
                    loadData(false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets the window's vertical margin from 40dp converted to pixels by Utils.dpToPx.
        params.verticalMargin = Utils.dpToPx(40, getContext());
        getWindow().setAttributes(params);
    }


    /**
     * isFirst picks the indicator: the progress bar for the first load, the refresh layout's
     * load-more state for later pages. Both callbacks end whichever one is in use.
     */
    public void loadData(boolean isFirst) {

        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst)
                refreshLayout.refreshComplete();
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        if (isFirst)
            progressBar.setVisibility(View.VISIBLE);
        // The request carries the topic id, the logged-in user's id, the current page and a fixed
        // page size of 10.
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topic.getId());
        map.put("uId", UserProfileManager.getInstance().getLoginUserInfo().getuId());
        map.put("page", page);
        map.put("size", 10);
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .getComment(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The indicator is stopped before the body is checked, so it also ends when the
                // result is an error or the body is missing.
                if (isFirst)
                    progressBar.setVisibility(View.GONE);
                else
                    refreshLayout.refreshComplete();

                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, result.getErrMsg());
                        return;
                    }
                    JSONObject data = (JSONObject) result.getData();
                    JSONObject comments = data.getJSONObject("comments");
                    // The data object must hold comments with hasNextPage and list; on the first
                    // page it may also hold praiseRecord and commentPraiseSize.
                    hasNextPage = comments.getBoolean("hasNextPage");
                    if (!hasNextPage) {
                        // 延时1秒后设置无更多数据的footer
                        refreshLayout.postDelayed(()-> {
                            refreshLayout.setFooterView(new NoMoreDataFooter(getContext()));
                        },1000);
                    }
                    List<Comment> list = comments.getJSONArray("list").toJavaList(Comment.class);

                    Log.d(TAG, data.toJSONString());

                    // The maps are read only from page 1 when it has at least one comment; later
                    // pages reuse them, so comments on page 2 are marked from the maps that came
                    // with page 1.
                    if (page == 1 && list.size() != 0) {
                        //将已经点赞的评论id存起来用于判断用户是否已经点赞过评论
                        if (data.containsKey("praiseRecord"))
                            praiseRecord = JSONObject.parseObject(data.get("praiseRecord").toString(), Map.class);
                        //存储评论id以及对应赞的数量
                        if (data.containsKey("commentPraiseSize"))
                            commentPraiseSize = JSONObject.parseObject(data.get("commentPraiseSize").toString(), Map.class);
                    }
                    // Marking runs before addAll, so only the new page is scanned, and the adapter
                    // sees the final values when notified.
                    checkIsPraise(list);
                    setupPraiseSize(list);
                    commentList.addAll(list);
                    commentAdapter.notifyDataSetChanged();
                    // For example, once page 1 is added, the next load-more requests page 2.
                    page++;
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                if (isFirst)
                    progressBar.setVisibility(View.GONE);
                else
                    refreshLayout.refreshComplete();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * For each key in commentPraiseSize, every comment in list whose id equals that key gets that
     * key's like count. A value goes through toString and Integer.valueOf, so 7 and "7" both
     * become 7, while a non-integer value throws NumberFormatException. A null or empty map leaves
     * the list unchanged. The keys come from a parsed JSON object, so a match needs getId() to
     * equal the key string.
     */
    void setupPraiseSize(List<Comment> list) {
        if (commentPraiseSize != null && commentPraiseSize.size() != 0) {
            Set<?> keySet = commentPraiseSize.keySet();
            for (Object key : keySet) {
                for (Comment comment : list) {
                    if (comment.getId().equals(key)) {
                        comment.setPraiseSize(Integer.valueOf(commentPraiseSize.get(key).toString()));
                    }
                }
            }
        }
    }

    /**
     * Marks as liked each comment in list whose id equals a key of praiseRecord; the values are
     * ignored, and a null or empty map marks nothing. Every key is compared with every comment.
     */
    void checkIsPraise(List<Comment> list) {
        if (praiseRecord != null && praiseRecord.size() != 0) {
            Set<?> keySet = praiseRecord.keySet();
            for (Object key : keySet) {
                for (Comment comment : list) {
                    if (comment.getId().equals(key)) {
                        comment.setHadPraise(true);
                    }
                }
            }
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void commentItemClick(Comment comment, int position) {

    }

    @Override
    public void commentItemLongClick(int position) {

    }

    /**
     * Only sends the request; nothing local changes here, and a failed call shows a short
     * message.
     */
    @Override
    public void addCommentPraise(Comment comment, int position) {
        // When offline, the network message is shown and no request is sent.
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }


        // The request names the topic and the comment being liked.
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topic.getId());
        map.put("commentId", comment.getId());
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .commentPraise(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        return;
                    }
                    Log.d(TAG, "onResponse: 添加评论点赞完成");

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only sends the request; nothing local changes here, and a failed call shows a short
     * message.
     */
    @Override
    public void removeCommentPraise(Comment comment, int position) {
        // When offline, the network message is shown and no request is sent.
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }


        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topic.getId());
        map.put("commentId", comment.getId());
        RetrofitManager.getInstance().createRequest(CommentService.class)
                .removeCommentPraise(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "onResponse: " + result.getErrMsg());
                        return;
                    }
                    Log.d(TAG, "onResponse: 去除评论点赞完成");

                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
                Toast.makeText(getContext(), getContext().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void avatarClick(User user) {

    }

    @Override
    public void childCommentItemClick(Comment comment, String childId, int position, User toUser) {

    }


    @Override
    public void clearCommentTarget() {

    }

    private void addScrollListener() {
        // Takes the behavior from the design_bottom_sheet container that BottomSheetDialog wraps
        // around the content.
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(getDelegate().findViewById(R.id.design_bottom_sheet));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                Log.d(TAG, "onSlide:滑动  "+slideOffset);
                Log.d(TAG, "onSlide: bottomSheet底部" + bottomSheet.getBottom());
            }
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Swiping the sheet fully down dismisses the dialog. The behavior is then set back
                // to collapsed, so it is not left in the hidden state.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    CommentDialog.this.dismiss();
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

        });
    }

}
