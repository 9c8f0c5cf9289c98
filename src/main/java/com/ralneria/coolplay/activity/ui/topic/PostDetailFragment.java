/*
 * Shows one post's detail screen: the author, the text, a picture pager, like and comment counts,
 * and a paged comment list with replies. onViewCreated binds and wires the views, then gets the
 * activity-scoped PostViewModel, registers observers and asks for the first comment page, the post
 * and the like status; each answer comes back through a LiveData observer that updates the views.
 * The cursor `next` and the reply target (`parentComment`, `targetCommentId`) are shared by the
 * input box, the refresh layout and the observers. The cursor decides whether a page replaces or
 * extends the list, and the reply target decides whether sending makes a top-level comment or a
 * reply. Like toggles call PostService directly, and count changes are posted as the Post on the
 * default EventBus.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.bm.library.Info;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.adapter.CommentAdapter_v1;
import com.ralneria.coolplay.adapter.TopicPictureAdapter;
import com.ralneria.coolplay.adapter.TopicPictureGridAdapter;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.converter.RequestInterceptor;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Post;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IMThumbnailUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.utils.WxShareUtils;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.ShareChannelSelectDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the picture pager, full-screen viewer, picture adapter and comment adapter callbacks,
 * so each of those components calls back into this fragment.
 */
public class PostDetailFragment extends BaseFragment implements TopicPictureGridAdapter.InteractionListener, FullScreenShowFilePageView.GetPhotoViewInfoListener, TopicPictureAdapter.CallBack,CommentAdapter_v1.CommentClickListener {
    private static final String TAG = "TopicFragment";
    /**
     * Backing list of mCommentAdapter, which is built over this same reference, so it must be
     * changed in place and then notified, never reassigned.
     */
    private List<Comment> commentList = new ArrayList<>();
    /**
     * Image paths of the current post, shared by reference with TopicPictureAdapter and read by
     * the page listener for the "i/n" counter.
     */
    private List<String> picture = new ArrayList<>();
    private CommentAdapter_v1 mCommentAdapter;
    @BindView(R.id.rl_pictures)
    View rl_pictures;
    @BindView(R.id.tv_picture_count)
    TextView tv_pictureCount;
    @BindView(R.id.rv_comment_list)
    RecyclerView rv_commentList;
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;
    @BindView(R.id.iv_share)
    View iv_share;

    /**
     * Set asynchronously by the notch callback in initView; setData passes it to the full-screen
     * viewer, so a post delivered before that callback sees false.
     */
    private boolean hasNotch;

    @BindView(R.id.iv_avatar)
    ImageView iv_avatar;
    @BindView(R.id.tv_like_count)
    TextView tv_likeCount;
    @BindView(R.id.tv_comment_count)
    TextView tv_commentCount;
    @BindView(R.id.tv_created)
    TextView tv_created;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.iv_content_more)
    ImageView iv_contentMore;
    @BindView(R.id.rv_picture)
    ViewPager rv_picture;
    private TopicPictureAdapter adapter;
    @BindView(R.id.et_content)
    EditText et_content;
    @BindView(R.id.btn_commit)
    View btn_commit;
    @BindView(R.id.iv_favorite)
    ImageView iv_favorite;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_username)
    TextView tv_username;
    @BindView(R.id.status_bar)
    View statusBar;


    @BindView(R.id.cl_title_bar)
    View cl_titleBar;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;


    private PostViewModel mViewModel;

    /**
     * Paging cursor taken from the last CommentListData; null or empty means the next page
     * delivered counts as the first page and replaces the list.
     */
    private String next;
    /**
     * Whether this user or device has liked the post; set from likeStatus or after a successful
     * addLike, it picks the icon and the direction of the next toggle.
     */
    private boolean hadAddLike;
    /**
     * Top-level comment being replied to; null means the send button posts a new top-level
     * comment.
     */
    private Comment parentComment;

    /**
     * Child comment inside parentComment being replied to; null means the reply targets
     * parentComment itself.
     */
    private String targetCommentId;

    public static PostDetailFragment newInstance() {
        return new PostDetailFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.post_detail_fragment, container, false);
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run first, because the observers use mCommentAdapter and the refresh
        // layout that it creates and configures.
        initView();
        // Scoped to the activity, so the view model and its current post are shared with anything
        // else using that activity's store.
        mViewModel = ViewModelProviders.of(getActivity()).get(PostViewModel.class);
        observe();
        // next is still null here, so this asks for the first comment page.
        mViewModel.getCommentList(next);
        mViewModel.getPost();
        mViewModel.getLikeStatus();

        // Registered after the view exists, because it reads the activity's content view.
        softInputListener();

    }


    private void observe() {
        // The first four observers use the activity as lifecycle owner, so they follow the
        // activity's lifecycle rather than this fragment's.
        mViewModel.likeStatus.observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean successAddLike) {
                hadAddLike = successAddLike;
                setLikeStatus();
            }
        });
        // A non-null comment is a new top-level comment: the count is bumped on the shared post,
        // broadcast, and the comment is put at the top of the list. A null value empties the list.
        mViewModel.commentSuccess.observe(getActivity(),(comment)->{
            if (comment != null) {
                et_content.setText("");
                mViewModel.post.commentCount++;
                tv_commentCount.setText("评论 " + mViewModel.post.commentCount);
                EventBus.getDefault().post(mViewModel.post);
                showToast("评论成功");
                commentList.add(0, comment);
                mCommentAdapter.notifyItemInserted(0);
                hideSoftKeyboard();
            } else {
                commentList.clear();
                mCommentAdapter.notifyDataSetChanged();
            }
        });
        // The count is bumped for every reply. When no parent is set, for example because closing
        // the keyboard cleared it, only the input is reset.
        mViewModel.replySuccess.observe(getActivity(),(comment)->{
            mViewModel.post.commentCount++;
            tv_commentCount.setText("评论 " + mViewModel.post.commentCount);
            EventBus.getDefault().post(mViewModel.post);
            if (parentComment == null) {
                et_content.setText("");
                hideSoftKeyboard();
                return;
            }
            // Attaches the reply to its parent and types it as a reply to a child or to the
            // parent, according to whether a child was the target.
            parentComment.addChildSize();
            parentComment.addChildComment(comment);
            comment.setParentComment(parentComment);
            if (targetCommentId != null) {
                comment.setType(Constant.COMMENT_TYPE_CHILD_REPLY);
            } else {
                comment.setType(Constant.COMMENT_TYPE_CHILD);
            }
            // The parent's children are always reloaded from the first page; if they are on
            // screen, they are first collapsed by the parent's index in commentList so the adapter
            // drops their rows.
            if (!parentComment.isDisplayChildComments()) {
                parentComment.getChildCommentList().clear();
                parentComment.setNextPage("");
                mCommentAdapter.loadChildComment(parentComment);
            } else {
                mCommentAdapter.hideChildCommentV1(parentComment.getChildCommentList(), parentComment, commentList.indexOf(parentComment));
                parentComment.getChildCommentList().clear();
                parentComment.setNextPage("");
                mCommentAdapter.loadChildComment(parentComment);
            }
            // Clears the reply target so the next send becomes a top-level comment again.
            parentComment = null;
            targetCommentId = null;
            et_content.setText("");
            et_content.setHint(getString(R.string.default_comment_hint));
            hideSoftKeyboard();
        });

        // Blanks both counts and empties the comment list without touching the cursor.
        mViewModel.clearData.observe(getActivity(), (success)->{
            tv_commentCount.setText("");
            tv_likeCount.setText("");
            commentList.clear();
            mCommentAdapter.notifyDataSetChanged();
        });

        // Example: a first load (next null) returning next "abc" finishes the refresh, replaces
        // the list and stores "abc"; a load-more with "abc" returning next "" appends and shows
        // that there is no more data.
        mViewModel.commentListLiveData.observe(this, new Observer<CommentListData>() {
            @Override
            public void onChanged(CommentListData commentListData) {
                // A missing page or list ends both the refresh and load-more states and shows that
                // there is no more data, leaving the list and the cursor as they were.
                if (commentListData == null||commentListData.list == null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // The first-page check reads the cursor sent with the request, so it must come
                // before the cursor is overwritten below.
                if (TextUtils.isEmpty(next)) {
                    refreshLayout.finishRefresh();
                    //没有更多的评论了
                    if (TextUtils.isEmpty(commentListData.next)) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    //没有更多的评论了，说明评论已经加载完了
                    if (TextUtils.isEmpty(commentListData.next)) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                if (TextUtils.isEmpty(next)) {
                    commentList.clear();
                    commentList.addAll(commentListData.list);
                    mCommentAdapter.notifyDataSetChanged();
                } else {
                    commentList.addAll(commentListData.list);
                    mCommentAdapter.notifyDataSetChanged();
                }
                // Stored last, because both branches above decide replace or append by the old
                // value.
                next = commentListData.next;
            }
        });
        // Fills the header from the loaded post and broadcasts it on EventBus.
        mViewModel.postData.observe(this, new Observer<Post>() {
            @Override
            public void onChanged(Post data) {
                setData(data);
                tv_commentCount.setText("评论 " + data.commentCount.toString());
                tv_likeCount.setText("" + data.likeCount);
                EventBus.getDefault().post(data);
            }
        });
    }

    /**
     * Pull-to-refresh resets the cursor to null so the result replaces the list; load-more sends
     * the stored cursor so the result is appended.
     */
    void initRefreshView() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableHeaderTranslationContent(true);
        refreshLayout.setDragRate(1f);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                next = null;
                mViewModel.getCommentList(next);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mViewModel.getCommentList(next);
            }
        });
    }


    /**
     * Builds an optional thumbnail from the picture adapter's bitmap; with no adapter or no
     * bitmap, thumbData stays null.
     */
    private void sharePost(int shareType, String userName, String content) {
        byte[] thumbData = null;
        Bitmap bitmap = null;
        if (adapter != null) {
            bitmap = adapter.getBitmap();
        }
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法
            // getByteCount is the uncompressed pixel size, not the JPEG size. For example, a
            // 200x200 ARGB_8888 bitmap is 160000 bytes, above 32*1024 = 32768, so it is
            // recompressed with a target of 30*1000+500 = 30500.
            float size = bitmap.getByteCount();
            thumbData = baos.toByteArray();
            Log.e(TAG, "getByteCount: 尺寸" + (size));
            Log.e(TAG, "getByteCount: data" + thumbData.length);
            if (size > 32 * 1024) {
                thumbData = IMThumbnailUtils.compressByQuality(bitmap, 30 * 1000 + 500, false);
                Log.e(TAG, "shareTopic: 压缩后" + thumbData.length);
            }
        }
        // The shared link is built from the current post's id; shareType is 1 from weChatFriend
        // and 0 from weChat.
        WxShareUtils.shareWeb(mContext, "YOUR_WECHAT_APP_ID", "https://app.example/posts?post_id=" + mViewModel.post.id + "&env=production", userName, content, thumbData, shareType);
    }


    private void initView() {
        // The adapter gets the same list reference that the observers mutate.
        mCommentAdapter = new CommentAdapter_v1(mContext, commentList, this);
        mCommentAdapter.setCommentClickListener(this);
        rv_commentList.setLayoutManager(new LinearLayoutManager(mContext));
        rv_commentList.setAdapter(mCommentAdapter);

        iv_back.setOnClickListener(view -> {

            // When MainActivity is not running, back opens it in place of this activity.
            if (!MyApplication.getInstance().containsActivity(MainActivity.class)) {
                startActivity(new Intent(mContext, MainActivity.class));
                getActivity().finish();
            } else {
                getActivity().finish();
            }
        });

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareChannelSelectDialog(mContext, new ShareChannelSelectDialog.InteractionListener() {
                    @Override
                    public void weChatFriend() {
                        String content = mViewModel.post.getContent();
                        // Passes the post content as both the title and the description.
                        sharePost(1, content, mViewModel.post.getContent());
                    }

                    @Override
                    public void weChat() {
                        sharePost(0, "我在叽喳活动上发现一条有趣的内容，一起来逛逛吧!", mViewModel.post.getContent());
                    }
                }).show();

            }
        });
        // Toggles between 4 lines and unlimited, rotating the arrow to match; the 4-line check
        // relies on the collapsed state having exactly 4 as maxLines.
        iv_contentMore.setOnClickListener(v -> {

            Log.e(TAG, "onActivityCreated: " + tv_content.getRotation());
            if (tv_content.getMaxLines() == 4) {
                tv_content.setMaxLines(Integer.MAX_VALUE);
                iv_contentMore.setRotation(90f);
            } else {
                tv_content.setMaxLines(4);
                iv_contentMore.setRotation(-90f);
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in is sent to login, and the typed text is kept.
                if (!Helper.getInstance().isLoggedIn()) {
                    LoginActivity.startActivity(getContext(), false);
                    return;
                }

                if (TextUtils.isEmpty(et_content.getText().toString())) {
                    showToast("请输入评论内容");
                    return;
                }
                // The branch depends on parentComment, which the comment click callbacks set and
                // which replySuccess or a closed keyboard clear.
                if (parentComment != null) {
                    // 二级及以上评论
                    mViewModel.commentReply(et_content.getText().toString(), parentComment.getId(), targetCommentId);
                } else {
                    mViewModel.addComment(et_content.getText().toString());
                }
            }
        });

        iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current state; hadAddLike only changes after the
                // server reports success.
                addLike(!hadAddLike);
            }
        });


        // On a notched screen the status bar spacer is hidden. Otherwise the fullscreen keyboard
        // fixer is applied and the spacer is sized to the status bar height when that height is
        // nonzero.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch) {
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();

                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
                        layoutParams.height = statusBarHeight;
                        statusBar.setLayoutParams(layoutParams);
                    }

                }
            }
        });
        // Refresh listeners are set last, after the adapter exists.
        initRefreshView();
    }


    /**
     * Null posts are ignored and leave the current views as they are.
     */
    private void setData(Post post) {
        if (post == null) {
            return;
        }


        tv_username.setText(post.nickname);
        GlideLoadUtils.glideLoadCirclePicture(getContext(), post.avatar, iv_avatar);
        tv_likeCount.setText(post.likeCount.toString());
        tv_commentCount.setText("评论 " + post.commentCount.toString());
        tv_created.setText(post.createdAt);
        // The one-shot layout listener is added before setText so that it runs once the new text
        // is laid out. It shows the more arrow when the line count exceeds maxLines and then
        // removes itself; it never hides the arrow again.
        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e(TAG, "onGlobalLayout: " + tv_content.getLineCount());
                if (tv_content.getLineCount() > tv_content.getMaxLines()) {
                    iv_contentMore.setVisibility(View.VISIBLE);
                }
                tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        tv_content.setText(post.content);

        // Refilled in place so that an existing TopicPictureAdapter sees the new paths.
        picture.clear();
        picture.addAll(post.getPictures());
        if (post.pictures == null || post.pictures.size() == 0) {
            rl_pictures.setVisibility(View.GONE);
        } else {
            rl_pictures.setVisibility(View.VISIBLE);
            // The counter restarts at 1 of n; onPageSelected turns a zero-based index into a
            // one-based label, so page 2 of 5 shows "3/5".
            tv_pictureCount.setText("1/" + picture.size());
            // The adapter and page listener are created only for the first post with pictures;
            // later posts reuse them through notifyDataSetChanged.
            if (adapter == null) {
                adapter = new TopicPictureAdapter(getContext(), picture);
                adapter.setCallBack(this);
                rv_picture.setAdapter(adapter);
                rv_picture.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        tv_pictureCount.setText((i + 1) + "/" + picture.size());
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // The full-screen viewer gets one MyFile for each picture path, and its page changes move
        // the inline pager without animation.
        List<MyFile> files = new ArrayList<>();
        for (String path : picture) {
            files.add(new MyFile(path, 0, 2));
        }
        fullScreenShowFilePageView.init(files, PostDetailFragment.this, hasNotch);
        fullScreenShowFilePageView.setCallBack(new FullScreenShowFilePageView.CallBack() {
            @Override
            public void onPageChange(Integer position) {
                rv_picture.setCurrentItem(position, false);
            }
        });
        iv_avatar.setOnClickListener(v -> {
            toUserProfileActivity(post);
        });
        cl_titleBar.setOnClickListener(v -> {
            toUserProfileActivity(post);
        });

    }


    private void toUserProfileActivity(Post post) {
        // The id comes from the given post, while the avatar and name come from the view model's
        // post.
        User user = new User(post.uid.toString());
        user.setAvatar(mViewModel.post.avatar);
        user.setUsername(mViewModel.post.nickname);
        UserProfileActivity.startActivity(mContext, user);
    }

    /**
     * Identifies the liker by user id when logged in and by device id otherwise, and sends the
     * wanted state as "T" or "F".
     */
    private void addLike(boolean action) {


        Map<String, Object> params = new ArrayMap<>();
        if (Helper.getInstance().isLoggedIn()) {
            params.put("uid", Integer.valueOf(UserProfileManager.getInstance().getUserID()));
        } else {
            params.put("device_id", RequestInterceptor.deviceIid);
        }
        params.put("post_id", mViewModel.post.id);
        params.put("action", action ? "T" : "F");

        RetrofitManager.getInstance()
                .createRequest(PostService.class)
                .addLike(params)
                .enqueue(new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // On success the local count follows the new state and is clamped at zero,
                        // so unliking with a count of 0 gives -1 and then 0. The result is
                        // broadcast.
                        hadAddLike = action;
                        if (hadAddLike) {
                            mViewModel.post.likeCount++;
                        } else {
                            mViewModel.post.likeCount--;
                            if (mViewModel.post.likeCount < 0) {
                                mViewModel.post.likeCount = 0;
                            }
                        }
                        tv_likeCount.setText("" + mViewModel.post.likeCount);
                        setLikeStatus();
                        EventBus.getDefault().post(mViewModel.post);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // On failure only a toast is shown, and hadAddLike and the count stay
                        // unchanged.
                        showToast(message);
                    }
                });
    }

    /**
     * Red icon when liked, gray otherwise.
     */
    private void setLikeStatus() {
        if (hadAddLike) {
            iv_favorite.setImageDrawable(mContext.getDrawable(R.drawable.tx_good_red));
        } else {
            iv_favorite.setImageDrawable(mContext.getDrawable(R.drawable.tx_good_gray));
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Info onGetPhotoViewInfo(int position) {
        return adapter.getImageRectInfo();
    }

    @Override
    public void onItemClick(int position, Info info) {

    }

    @Override
    public void onShowBigPicture(int position, Info info) {
        // Opens the full-screen viewer at the tapped picture, starting from the given image
        // bounds.
        fullScreenShowFilePageView.showBigPictures(position, info);
    }

    private void setupDistance(LatLng latLng, Topic topic) {
        if (latLng == null || topic == null) {
            return;
        }

        float distance = AMapUtils.calculateLineDistance(latLng, new LatLng(topic.getLatitude(), topic.getLongitude()));
        Log.i(TAG, "setupDistance: 距离：" + distance);
        if (distance > 1000f) {
            String distanceText = (int) (distance / 1000f) + "km";
        } else if (distance > 1f) {
            String distanceText = (int) distance + "m";
        } else {
            String distanceText = new DecimalFormat("0.00").format(distance) + "m";
        }
    }

    @Override
    public void commentItemClick(Comment comment, int position) {
        parentComment = comment;
        targetCommentId = null;
        et_content.setText("");
        et_content.setHint("回复->" + comment.getFromNick());
        showSoftInput();
    }

    @Override
    public void childCommentItemClick(Comment parentComment, String commentId, int position, User toUser) {
        this.parentComment = parentComment;
        this.targetCommentId = commentId;
        et_content.setText("");
        et_content.setHint("回复->" + toUser.getUsername());
        showSoftInput();

    }

    @Override
    public void avatarClick(User user) {

    }

    @Override
    public void addCommentPraise(Comment comment, int position) {

    }

    @Override
    public void removeCommentPraise(Comment comment, int position) {

    }

    @Override
    public void clearCommentTarget() {

    }

    @Override
    public void commentItemLongClick(int position) {

    }

    /**
     * Does nothing when inputMethodManager is null; focus is forced first so the keyboard has a
     * target.
     */
    private void showSoftInput() {
        if (inputMethodManager != null) {
            et_content.setFocusable(true);
            et_content.setFocusableInTouchMode(true);
            et_content.requestFocus();
            inputMethodManager.showSoftInput(et_content, 0);
        }
    }

    /**
     * On every layout of the activity's root child, compares the visible window height with the
     * content height. Integer division comes first, so content of 2000 gives a threshold of 500*3
     * = 1500. A visible height of 1950 counts as the keyboard being hidden and resets the reply
     * target, while 1200 keeps it. The listener is never removed.
     */
    private void softInputListener() {
        FrameLayout content = (FrameLayout) getActivity().findViewById(android.R.id.content);
        View mContentView = content.getChildAt(0);
        mContentView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = content.getHeight();
                        Rect r = new Rect();
                        mContentView.getWindowVisibleDisplayFrame(r);
                        int visibleHeight = r.bottom - r.top;
                        // Keyboard hidden: reset the reply target
                        if (visibleHeight > heightDiff / 4 * 3) {
                            parentComment = null;
                            targetCommentId = null;
                            et_content.setHint(getString(R.string.default_comment_hint));
                        }

                    }
                });
    }

}
