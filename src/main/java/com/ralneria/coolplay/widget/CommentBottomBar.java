/*
 * Bottom bar under a topic screen that shows the topic's manager, comment and praise counts, and a
 * comment input panel that slides up. The constructors inflate and bind the views, and one of the
 * init overloads then stores the counts, the listener and the manager, attaches click handling to
 * the comment, commit and praise buttons, and reveals the auction icon for auction topics. Taps go
 * through onClick, which sends temporary users to LoginActivity before a commit or praise, updates
 * the counts and the shared Topic_1 locally, and then notifies the InteractionListener. The host
 * calls commitComplete once a comment is sent, which bumps the count, clears the text and
 * re-enables the commit button.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.Date;

/**
 * Implements OfferDialogV1.InteractionListener so it can hand itself to the offer dialog opened
 * from the auction icon.
 */
public class CommentBottomBar extends RelativeLayout implements View.OnClickListener, OfferDialogV1.InteractionListener {
    private Context context;
    private InteractionListener listener;
    private Topic_1 topic;
    /**
     * Current manager of the topic, or null when the post is vacant; it decides what
     * showManagerInfo draws and whether tapping the user info area offers an application or opens
     * the manager's details.
     */
    private User manager;
    private int commentSize;
    private int praiseSize;
    /**
     * Whether the current user has praised; changeLikeImage keeps it in step with the heart image,
     * and onClick reads it to choose between adding and removing.
     */
    private boolean hadPraise;
    @BindView(R.id.bottom_bar_background)
    FrameLayout bottomBarBackground;
    @BindView(R.id.rl_primary)
    View rl_primary;
    @BindView(R.id.rl_comment)
    View rl_comment;
    @BindView(R.id.iv_icon)
    ImageView iv_icon;
    @BindView(R.id.tv_author)
    TextView tv_authorName;
    @BindView(R.id.btn_comment)
    Button btn_comment;
    @BindView(R.id.et_content)
    public EditText et_content;
    @BindView(R.id.btn_commit)
    Button btn_commit;
    @BindView(R.id.btn_praise)
    ImageView btn_like;
    @BindView(R.id.tv_comment_size)
    TextView tv_commentSize;
    @BindView(R.id.tv_praise_size)
    TextView tv_likeSize;
    @BindView(R.id.iv_auction)
    ImageView iv_auction;
    private static final String TAG = "CommentBottomBar";

    public CommentBottomBar(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.comment_bottom_bar, this);
        // Binding has to follow inflate so the annotated views already exist inside this layout
        // when they are looked up.
        ButterKnife.bind(this);
    }

    public CommentBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.comment_bottom_bar, this);
        ButterKnife.bind(this);
    }

    /**
     * Topic-based setup: topic must be non-null because getManager is called on it. The praiseSize
     * argument only feeds the first showCommentInfo, since setPraiseSize later overwrites it with
     * topic.getPraiseSize(), or with 0 when that is null.
     */
    public void init(Topic_1 topic, int commentSize, int praiseSize, InteractionListener listener){
        this.topic = topic;
        this.commentSize = commentSize;
        this.praiseSize = praiseSize;
        this.listener = listener;

        showCommentInfo();

        manager = topic.getManager();
        showManagerInfo();

        btn_comment.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        btn_like.setOnClickListener(this);
        // Only auction topics get a visible, clickable auction icon; otherwise its visibility
        // stays as the layout set it.
        if (topic.getType() == TopicConstant.TOPIC_TYPE_AUCTION){
            iv_auction.setVisibility(VISIBLE);
            iv_auction.setOnClickListener(this);
        }

        changeLikeImage(topic.getHadPraise());
        setPraiseSize(topic.getPraiseSize() != null ? topic.getPraiseSize() : 0);
    }

    /*
     * 初始化时设置初始值，对外接口
     */
    public void init(int commentSize, int praiseSize, boolean hadPraise, User manager, InteractionListener listener){
        // Unlike the topic overload, this one does not assign topic, so the auction check below
        // uses whatever topic an earlier init stored and returns early when none was stored.
        this.commentSize = commentSize;
        this.praiseSize = praiseSize;
        this.hadPraise = hadPraise;
        this.listener = listener;

        changeLikeImage(hadPraise);
        setPraiseSize(praiseSize);

        showCommentInfo();

        this.manager = manager;
        // A null manager hides the avatar and name with INVISIBLE, which keeps their space, while
        // showManagerInfo uses GONE and shows a vacancy text. Here a non-empty username is shown,
        // or the nickname otherwise.
        if (manager != null){
            GlideLoadUtils.glideLoad(context, manager.getAvatar(), iv_icon);
            if (TextUtils.isEmpty(manager.getUsername())){
                tv_authorName.setText(manager.getNickname());
            } else {
                tv_authorName.setText(manager.getUsername());
            }
        } else {
            iv_icon.setVisibility(INVISIBLE);
            tv_authorName.setVisibility(INVISIBLE);
        }

        btn_comment.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        btn_like.setOnClickListener(this);
        if (topic == null){
            return;
        }
        if (topic.getType() == TopicConstant.TOPIC_TYPE_AUCTION){
            iv_auction.setVisibility(VISIBLE);
            iv_auction.setOnClickListener(this);
        }
    }

    /**
     * Prefers the username and falls back to the nickname when the username is null or empty; the
     * isShown check brings back an avatar hidden by an earlier vacancy.
     */
    private void showManagerInfo() {
        if (manager == null){
            iv_icon.setVisibility(GONE);
            tv_authorName.setText("管理者空缺中");
        }else{
            if (!iv_icon.isShown()){
                iv_icon.setVisibility(VISIBLE);
            }
            GlideLoadUtils.glideLoad(context, manager.getAvatar(), iv_icon);
            if (!TextUtils.isEmpty(manager.getUsername())){
                tv_authorName.setText(manager.getUsername());
            } else {
                tv_authorName.setText(manager.getNickname());
            }
        }
    }

    //管理者空缺中
    public void onManagerGiveUp() {
        // Clears the manager both here and in the shared topic, so later taps and inits see the
        // post as vacant; topic must already have been set by an init.
        iv_icon.setVisibility(GONE);
        tv_authorName.setText("管理员空缺中");
        this.manager = null;
        topic.setManager(null);
    }

    //申请成为管理员成功后
    public void onApplyManagerSuccess() {
        // The logged-in user is written into this bar and into the topic before redrawing, so
        // showManagerInfo reads the new value.
        this.manager = UserProfileManager.getInstance().getLoginUserInfo();
        topic.setManager(this.manager);
        showManagerInfo();
    }

    @OnClick(R.id.rl_user_info)
    public void onUserInfoClick(){
        if (manager == null){
            if (context instanceof TopicDetailsActivity){
                final ConfirmDialog dialog = new ConfirmDialog(context, "提示", "申请成为管理员", true);
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())){
                            getContext().startActivity(new Intent(getContext(), LoginActivity.class).putExtra("EXTRA_CONTENT", "申请成为管理员需要先登录"));
                            return;
                        }
                        if (listener != null){
                            listener.onApplyForManager();
                        }
                    }
                });
                dialog.show();
            }

        }

        if (manager != null){
            UserDetailsDialog dialog = new UserDetailsDialog(context, manager);
            dialog.setUserDetailsDialogListener(new UserDetailsDialog.UserDetailsDialogListener() {
                @Override
                public void onMessageClick(User user) {  //显示会话界面
                    context.startActivity(new Intent(getContext(), ChatActivity.class).putExtra("chatTargetInfo", user));
                }

                @Override
                public void onMentionClick(String name) { }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_comment:
                et_content.setHint("说点什么");
                if (listener != null){
                    listener.onPrepareComment();
                }
                // Parks the input panel one bar height below its resting place, so it stays
                // off-screen until displayCommentEditView or setCommentLayoutTranslationY moves it
                // up.
                rl_comment.setTranslationY(getHeight());
                rl_comment.setVisibility(VISIBLE);
                break;
            case R.id.btn_commit:
                if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())){
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class).putExtra("EXTRA_CONTENT", "评论需要先登录"));
                    return;
                }
                String content = et_content.getText().toString();
                // Empty text is dropped without feedback. Otherwise the button stays disabled
                // until the host calls commitComplete or setCommitButton(true), which blocks a
                // second submission while the first is pending.
                if (TextUtils.isEmpty(content)){
                    return;
                }
                btn_commit.setEnabled(false);
                if (listener != null){
                    listener.onCommit(content);
                }
                break;
            case R.id.btn_praise:
                if (Utils.isTempUser(UserProfileManager.getInstance().getLoginUserInfo())){
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class).putExtra("EXTRA_CONTENT", "点亮小红心需要先登录"));
                    return;
                }
                // When ClickUtil.isFastClick reports a fast repeat, the tap is ignored and praise
                // is not toggled.
                if (ClickUtil.isFastClick()){
                    break;
                }
                // Toggles from the current state: with hadPraise false and praiseSize 4, a tap
                // gives 5 and a red heart, and the next tap goes back to 4.
                if (hadPraise){
                    removeTopicPraise();
                } else {
                    addTopicPraise();
                }
                break;
            case R.id.iv_auction:
                // The dialog gets this bar as its listener, so offer results come back to
                // onOfferSuccess.
                new OfferDialogV1(getContext(), topic, this).show();
                break;
        }
    }

    private long lastClickTime;

    /**
     * Scrolls the background frame's content to an absolute vertical offset, not by a delta.
     */
    public void scrollBackground(int offset){
        bottomBarBackground.scrollTo(0, offset);
    }

    /**
     * Zero counts leave the labels' visibility unchanged instead of hiding them; non-zero counts
     * are shown through Utils.numberFormat.
     */
    private void showCommentInfo() {
        if (commentSize != 0){
            tv_commentSize.setVisibility(VISIBLE);
            tv_commentSize.setText(Utils.numberFormat(commentSize));
        }
        if (praiseSize != 0){
            tv_likeSize.setVisibility(VISIBLE);
            tv_likeSize.setText(Utils.numberFormat(praiseSize));
        }
    }

    public void showHint(String comment) {
        // Clears any draft before setting the hint, while showHintNotClearContent keeps it; both
        // then move the panel into place.
        et_content.setText("");
        et_content.setHint(comment);
        displayCommentEditView();
    }

    public void showHintNotClearContent(String hint){
        et_content.setHint(hint);
        displayCommentEditView();
    }


    /**
     * 显示软键盘
     */
    public void showSoftKeyBord() {
        // Makes the field focusable and focused first so the soft-input request targets it; flag 0
        // asks for no extra show options.
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        InputMethodManager imm = (InputMethodManager) et_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_content, 0);
    }

    public void displayCommentEditView() {
        // rl_primary is left unchanged here; hideCommentEditView is what makes it visible again.
        rl_comment.setVisibility(VISIBLE);
        rl_comment.setTranslationY(0);
    }

    public void setCommentLayoutTranslationY(float translation){
        // Lifts the panel from its parked spot one bar height down: with height 120 and
        // translation 50 the offset is 70, and any translation of 120 or more pins it at 0.
        float height = getHeight();
        if (translation < height){
            rl_comment.setTranslationY(height - translation);
        } else {
            rl_comment.setTranslationY(0);
        }
    }

    public void commitComplete() {
        // Counts one new comment, clears the draft, and re-enables the commit button that onClick
        // disabled.
        updateTopicData();
        clearEditView();
        setCommitButton(true);
    }

    public void setCommitButton(boolean enable) {
        this.btn_commit.setEnabled(enable);
    }

    public void clearEditView() {
        et_content.setText("");
    }

    /**
     * Nothing changes while the comment panel is already hidden.
     */
    public void hideCommentEditView() {
        if (rl_comment.getVisibility() == View.VISIBLE){
            rl_primary.setVisibility(View.VISIBLE);
            rl_comment.setVisibility(View.GONE);
        }
    }

    public void updateTopicData() {
        // Increments locally and copies the count and a new update time into the topic, so
        // anything sharing that Topic_1 sees them; the label is made visible only if it is
        // INVISIBLE.
        commentSize++;
        if (topic != null) {
            topic.setCommentSize(commentSize);
            topic.setUpdated(new Date());
        }
        if (tv_commentSize.getVisibility() == INVISIBLE){
            tv_commentSize.setVisibility(VISIBLE);
        }
        tv_commentSize.setText(Utils.numberFormat(commentSize));
    }

    private void addTopicPraise() {
        // The new count and hadPraise go into the topic before the listener is called, so the
        // listener sees the updated topic.
        praiseSize++;
        if (topic != null) {
            topic.setPraiseSize(praiseSize);
            topic.setHadPraise(true);
        }
        if (tv_likeSize.getVisibility() == INVISIBLE){
            tv_likeSize.setVisibility(VISIBLE);
        }
        tv_likeSize.setText(Utils.numberFormat(praiseSize));
        changeLikeImage(true);
        if (listener != null){
            listener.onAddPraise();
        }

    }

    private void removeTopicPraise() {
        // Hides the label at zero instead of showing 0; the remaining count is formatted with
        // Utils.numberFormat2, not numberFormat as elsewhere.
        praiseSize--;
        if (topic != null) {
            topic.setPraiseSize(praiseSize);
            topic.setHadPraise(false);
        }
        if (praiseSize == 0){
            tv_likeSize.setVisibility(INVISIBLE);
        } else {
            tv_likeSize.setText(Utils.numberFormat2(praiseSize));
        }
        changeLikeImage(false);
        if (listener != null){
            listener.onRemovePraise();
        }
    }

    public void setPraiseSize(int praiseSize) {
        // Stores the count and hides the label at zero; a non-zero count only sets the text and
        // does not change the label's visibility.
        this.praiseSize = praiseSize;
        if (praiseSize == 0){
            tv_likeSize.setVisibility(INVISIBLE);
        } else {
            tv_likeSize.setText(Utils.numberFormat(praiseSize));
        }
    }

    public void changeLikeImage(boolean hadPraise) {
        // Records the state before swapping the background drawable, keeping hadPraise and the
        // heart image in step for the next praise tap.
        this.hadPraise = hadPraise;
        if (hadPraise)
            btn_like.setBackground(getResources().getDrawable(R.drawable.tx_like_red_3));
        else
            btn_like.setBackground(getResources().getDrawable(R.drawable.tx_like_5));
    }


    public void setListener(InteractionListener listener) {
        // Replaces the listener set by init; with null, every callback is skipped because each
        // call site checks for null.
        this.listener = listener;
    }

    @Override
    public void onOfferSuccess(double price) {

    }

    /**
     * Callbacks to the host screen; each call site checks for a null listener, so a bar without
     * one still updates its own views.
     */
    public interface InteractionListener {

        void onPrepareComment();

        void onCommit(String content);

        void onAddPraise();

        void onRemovePraise();

        void onApplyForManager();

    }
}
