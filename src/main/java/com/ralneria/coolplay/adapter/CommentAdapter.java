/*
 * Shows a two-level comment list in one RecyclerView, with an optional loading footer after the
 * last item. Each top-level comment is followed by its replies, which are spliced flat into the
 * list directly below it. commentList is shared state: expanding a comment inserts its cached
 * replies after it and collapsing removes them, so every position-based notify call must match
 * those splices. Replies are fetched page by page through PostService using the parent's next-page
 * cursor. loadChildCommentComplete then either performs the first expansion or appends a further
 * page. User actions are reported through CommentClickListener, and forbiddenItemClick mutes row
 * taps until addChildCommentComplete clears it.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.bean.CommentListData;
import com.ralneria.coolplay.domain.Comment;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.PostService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CommentAdapter";

    private Context context;

    /**
     * Flat display list where each top-level comment is followed by whichever of its replies are
     * expanded. The footer is not stored here; getItemCount adds it.
     */
    private List<Comment> commentList;

    private CommentClickListener commentClickListener;

    /**
     * showFooter adds one extra row at index commentList.size(). noMoreData chooses whether that
     * row shows the spinner or the end message.
     */
    private boolean showFooter;
    private boolean noMoreData;

    /**
     * While true, taps on both comment row kinds return early.
     */
    private boolean forbiddenItemClick;

    public CommentAdapter(Context context, List<Comment> commentList) {
        this.context = context;
        this.commentList = commentList;
    }

    /**
     * Any view type other than the top-level and footer constants falls through to the reply
     * layout, so it renders as a child row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // 0: top-level comment, 1: child comment, 3: footer
        switch (viewType) {
            case Constant.COMMENT_TYPE_NORMAL:
                return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_comment_item, parent, false));
            case Constant.COMMENT_TYPE_CHILD:
                return new ChildCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_child_comment_item_1, parent, false));
            case Constant.COMMENT_TYPE_FOOTER:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_footer, parent, false));
            default:
                return new ChildCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_child_comment_item_1, parent, false));

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The position check keeps the footer row, which sits at index commentList.size(), from
        // reaching commentList.get and throwing.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (commentClickListener != null && position < commentList.size()) {
                    commentClickListener.commentItemLongClick(commentList.get(position));
                    return true;
                }
                return false;
            }
        });

        //一级评论
        if (holder instanceof CommentViewHolder) {
            final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            final Comment comment = commentList.get(position);
            commentViewHolder.tv_nick.setText(comment.getFromNick());
            commentViewHolder.tv_content.setText(comment.getContent());

            // setPraiseView rewrites this text right away, blanking it when the count is zero.
            commentViewHolder.tv_commentPraiseSize.setText(Utils.numberFormat(comment.getPraiseSize()));
            setPraiseView(commentViewHolder, comment);

            //设置查看更多回复按钮
            if (comment.getChildSize() != 0) {
                commentViewHolder.rl_showMoreChildComment.setVisibility(View.VISIBLE);
                commentViewHolder.tv_childCommentSize.setText(comment.getChildSize() + "");
                // Rotation -180 or 0 matches the state the toggle animation leaves the arrow in,
                // so a recycled row shows the correct expanded or collapsed arrow.
                if (comment.isDisplayChildComments()) {
                    commentViewHolder.tv_moreReply.setText("折叠回复：");
                    commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down_blue);
                    commentViewHolder.iv_arrow.setRotation(-180);
                } else {
                    commentViewHolder.tv_moreReply.setText("查看回复：");
                    commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down);
                    commentViewHolder.iv_arrow.setRotation(0);
                }
            } else {
                commentViewHolder.rl_showMoreChildComment.setVisibility(View.GONE);
            }

            GlideLoadUtils.glideLoad(context, comment.getFromAvatar(), commentViewHolder.iv_avatar);

            commentViewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        User user = getTargetUser(comment);
                        commentClickListener.avatarClick(user);
                    }
                }
            });

            // getLayoutPosition is read at click time, so it reflects rows inserted or removed
            // since this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forbiddenItemClick) {
                        return;
                    }
                    if (commentClickListener != null) {
                        commentClickListener.commentItemClick(comment, holder.getLayoutPosition());

                    }
                }
            });

            // Praise toggles locally before the listener is told, then the row is redrawn; with no
            // listener set, the tap does nothing. Example: count 4, not praised, becomes 5 with
            // the blue icon.
            commentViewHolder.rl_commentPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        if (comment.isHadPraise()) {
                            comment.setHadPraise(false);
                            comment.setPraiseSize(comment.getPraiseSize() - 1);
                            commentClickListener.removeCommentPraise(comment, position);
                        } else {
                            comment.setHadPraise(true);
                            comment.setPraiseSize(comment.getPraiseSize() + 1);
                            commentClickListener.addCommentPraise(comment, position);
                        }
                        setPraiseView(commentViewHolder, comment);
                    }
                }
            });

            commentViewHolder.rl_showMoreChildComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.isDisplayChildComments()) {

                        // Collapsing removes the parent's cached replies from commentList by
                        // equality, then reports them as a range directly under the parent.
                        comment.setDisplayChildComments(false);
                        commentList.removeAll(comment.getChildCommentList());
                        commentViewHolder.tv_moreReply.setText("查看回复：");
                        ViewAnimator.animate(commentViewHolder.iv_arrow)
                                .rotation(0)
                                .duration(300)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down);
                                    }
                                }).start();

                        // Example: a parent at 2 with 3 replies in a 12-row list leaves 9 rows.
                        // Rows 3 to 5 are reported removed, and the changed range starts at 3 with
                        // 9 - 2 - 2 = 5 rows.
                        notifyItemRangeRemoved(position + 1, comment.getChildCommentList().size());
                        notifyItemRangeChanged(position + 1, commentList.size() - 2 - position);

                    } else {
                        // With no cached replies a network fetch is made; otherwise the cache is
                        // spliced back in without a request.
                        if (comment.getChildCommentList() == null || comment.getChildCommentList().size() == 0) {
                            loadChildComment(commentViewHolder, comment, position);
                        } else {
                            displayChildComment(commentViewHolder, position, comment);
                        }
                    }
                }
            });
        } else if (holder instanceof ChildCommentViewHolder) {
            //二级评论
            final ChildCommentViewHolder childHolder = (ChildCommentViewHolder) holder;
            // Records which reply this holder currently shows.
            childHolder.childComment = commentList.get(position);
            final Comment childComment = commentList.get(position);

            childHolder.tv_nick.setText(childComment.getFromNick());
            childHolder.tv_content.setText(childComment.getContent());

            GlideLoadUtils.glideLoad(context, childComment.getFromAvatar(), childHolder.iv_avatar);

            // A reply aimed at another reply also shows the nickname it answers.
            if (childComment.getType() == Constant.COMMENT_TYPE_CHILD_REPLY) {
                childHolder.ll_replay.setVisibility(View.VISIBLE);
                childHolder.tv_replayNick.setText(childComment.getToNick());
            }

            //设置加载更多回复按钮
            if (childComment.getParentComment() != null && childComment.getParentComment().getChildCommentList() != null
                    && childComment.getParentComment().getChildCommentList().size() != 0
                    && childComment == childComment.getParentComment().getChildCommentList()
                    .get(childComment.getParentComment().getChildCommentList().size() - 1)) {
                // Only the reply that is the same object as the last entry of its parent's cached
                // list reaches here. That row drops its divider and offers load-more when the
                // parent has further pages.
                childHolder.line_2.setVisibility(View.GONE);
                if (childComment.getParentComment().isHaveMoreChildComment()) {
                    childHolder.ll_loadMore.setVisibility(View.VISIBLE);
                    childHolder.ll_loadMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null holder routes the result to displayMoreChildComment. The
                            // parent's index is looked up at click time because rows above may
                            // have shifted.
                            loadChildComment(null, childComment.getParentComment(), commentList.indexOf(childComment.getParentComment()));
                        }
                    });
                } else {
                    childHolder.ll_loadMore.setVisibility(View.GONE);
                }
            } else {
                childHolder.line_2.setVisibility(View.VISIBLE);
                childHolder.ll_loadMore.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forbiddenItemClick) {
                        return;
                    }
                    if (commentClickListener != null) {
                        // The replier is built from this reply's own fields, but the listener
                        // receives the parent comment rather than the reply.
                        User user = new User(childComment.getFromUid());
                        user.setUsername(childComment.getFromNick());
                        user.setAvatar(childComment.getFromAvatar());
                        commentClickListener.childCommentItemClick(childComment.getParentComment(), holder.getLayoutPosition(), user);
                    }
                }
            });


        } else {
            // A holder that is neither comment type can only be the footer.
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            if (noMoreData) {
                footerHolder.progressBar.setVisibility(View.GONE);
                footerHolder.tvLoadingMsg.setVisibility(View.VISIBLE);
            } else {
                footerHolder.progressBar.setVisibility(View.VISIBLE);
                footerHolder.tvLoadingMsg.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Blue or gray icon follows the praise flag. A zero count shows empty text instead of a
     * formatted 0.
     */
    private void setPraiseView(CommentViewHolder holder, Comment comment) {
        if (comment.isHadPraise()) {
            holder.iv_commentPraise.setBackgroundResource(R.drawable.tx_good_blue);
        } else {
            holder.iv_commentPraise.setBackgroundResource(R.drawable.tx_good_gray);
        }
        if (comment.getPraiseSize() != 0) {
            holder.tv_commentPraiseSize.setText(Utils.numberFormat(comment.getPraiseSize()));
        } else {
            holder.tv_commentPraiseSize.setText("");
        }
    }

    /**
     * Builds the comment's author from its uid, avatar and nickname for the avatar click.
     */
    private User getTargetUser(Comment comment) {
        User user = new User(comment.getFromUid());
        user.setAvatar(comment.getFromAvatar());
        user.setNickname(comment.getFromNick());
        return user;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check must come first, since index commentList.size() has no comment to read.
        if (showFooter && position == commentList.size()) {
            return Constant.COMMENT_TYPE_FOOTER;
        }
        return commentList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, placed after all comments.
        if (showFooter) {
            return commentList.size() + 1;
        }
        return commentList.size();
    }

    /**
     * Each fetched reply is linked to its parent and forced to the plain child type. A non-null
     * holder means the first expansion from the parent row, so the page becomes the cache and is
     * shown. A null holder means load-more from the last reply, so the page is appended after the
     * replies already shown.
     */
    public void loadChildCommentComplete(CommentViewHolder commentViewHolder, int position, List<Comment> childCommentList) {
        Comment comment = commentList.get(position);

        for (Comment comment1 : childCommentList) {
            comment1.setParentComment(comment);
            comment1.setType(Constant.COMMENT_TYPE_CHILD);
        }

        if (commentViewHolder != null) {
            comment.addChildCommentList(childCommentList);
            displayChildComment(commentViewHolder, position, comment);
        } else {
            displayMoreChildComment(position, childCommentList, comment);
        }
    }

    /**
     * childStartIndex is the cached reply count before appending, which puts the new page right
     * after the last shown reply. Example: a parent at 4 with 3 replies at 5 to 7 and 20 fetched;
     * rows are inserted from 8, and the change starts at 7 so the old last reply redraws its
     * divider and load-more.
     */
    private void displayMoreChildComment(int position, List<Comment> childCommentList, Comment comment) {
        int childStartIndex = comment.getChildCommentList().size();
        comment.addChildCommentList(childCommentList);
        commentList.addAll(position + childStartIndex + 1, childCommentList);
        notifyItemRangeInserted(position + childStartIndex + 1, childCommentList.size());
        notifyItemRangeChanged(position + childStartIndex, commentList.size() - 2 - position - childStartIndex);
    }

    /**
     * position must be the parent's index. holder must be its CommentViewHolder whenever the
     * parent is collapsed, because it is cast there.
     */
    public void addChildCommentComplete(int position, Comment childComment, RecyclerView.ViewHolder holder) {
        Comment parentComment = commentList.get(position);
        parentComment.addChildComment(childComment);
        childComment.setParentComment(parentComment);

        // A collapsed parent expands with its whole cache, which now includes the new reply. An
        // expanded parent gets only the new reply, inserted directly below it.
        if (!parentComment.isDisplayChildComments()) {
            parentComment.setDisplayChildComments(true);
            final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            commentViewHolder.tv_moreReply.setText("折叠回复：");
            ViewAnimator.animate(commentViewHolder.iv_arrow)
                    .rotation(180)
                    .duration(300)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down_blue);
                        }
                    }).start();
            commentList.addAll(position + 1, parentComment.getChildCommentList());
        } else {
            commentList.add(position + 1, childComment);
        }

        // A full refresh covers either branch shifting later rows, and row taps are allowed again
        // afterwards.
        notifyDataSetChanged();
        setForbiddenItemClick(false);
    }

    /**
     * Inserts the cached replies right after the parent and animates the arrow to its expanded
     * state. Example: a parent at 2 with 5 replies, and 20 rows after insertion: rows 3 to 7 are
     * inserted, and the change covers 11 rows from 8.
     */
    private void displayChildComment(final CommentViewHolder commentViewHolder, int position, Comment comment) {
        commentViewHolder.tv_moreReply.setText("折叠回复：");
        ViewAnimator.animate(commentViewHolder.iv_arrow)
                .rotation(180)
                .duration(300)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down_blue);
                    }
                }).start();
        comment.setDisplayChildComments(true);
        commentList.addAll(position + 1, comment.getChildCommentList());
        int childCommentSize = comment.getChildCommentList().size();
        notifyItemRangeInserted(position + 1, childCommentSize);
        notifyItemRangeChanged(position + childCommentSize + 1, commentList.size() - 2 - position - childCommentSize);
    }

    private void loadChildComment(final CommentViewHolder commentViewHolder, final Comment parentComment, final int position) {
        // Offline, only a toast appears and no request is sent; this cast requires the context to
        // be a BaseActivity.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        ArrayMap<String, Object> map = new ArrayMap<>();
        // The cursor is sent only after an earlier page returned one, so the first request omits
        // it.
        if (!TextUtils.isEmpty(parentComment.getNextPage())) {
            map.put("next", parentComment.getNextPage());
        }
        map.put("top_comment_id", parentComment.getId());
        map.put("limit", 20);

        RetrofitManager.getInstance().createRequest(PostService.class).getComments(parentComment.getTopicId(), map)
                .enqueue(new HttpCallBack<CommentListData>() {
                    @Override
                    public void onSuccess(CommentListData data) {

                        // Pagination is updated before the empty check, so an empty page with no
                        // cursor still hides load-more.
                        parentComment.setHaveMoreChildComment(!TextUtils.isEmpty(data.next));
                        parentComment.setNextPage(data.next);

                        if (data.list.size() == 0) {
                            return;
                        }

                        loadChildCommentComplete(commentViewHolder, position, data.list);
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
    }

    /**
     * A full refresh because the footer row may be newly added or only changing its content.
     */
    public void showFooter(boolean noMoreData) {
        showFooter = true;
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }

    public void hideFooter() {
        showFooter = false;
        // The footer's index equals commentList.size(), so that single row is reported removed.
        notifyItemRemoved(commentList.size());
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public void setForbiddenItemClick(boolean forbiddenItemClick) {
        this.forbiddenItemClick = forbiddenItemClick;
    }

    /**
     * Callbacks for taps on comment rows, avatars, praise toggles and long presses; praise calls
     * come after the comment's local state has already changed.
     */
    public interface CommentClickListener {

        void commentItemClick(Comment comment, int position);

        void avatarClick(User user);

        void childCommentItemClick(Comment parentComment, int position, User user);

        void addCommentPraise(Comment comment, int position);

        void removeCommentPraise(Comment comment, int position);

        void commentItemLongClick(Comment comment);
    }

    /**
     * Reply row holder; its views are injected by ButterKnife from the ids annotated below.
     */
    class ChildCommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;

        @BindView(R.id.tv_nick)
        TextView tv_nick;

        @BindView(R.id.tv_content)
        TextView tv_content;

        @BindView(R.id.tv_replay_nick)
        TextView tv_replayNick;

        @BindView(R.id.ll_replay)
        View ll_replay;

        @BindView(R.id.line_2)
        View line_2;

        @BindView(R.id.ll_load_more)
        View ll_loadMore;

        Comment childComment;

        public ChildCommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;

        @BindView(R.id.tv_nick)
        TextView tv_nick;

        @BindView(R.id.tv_content)
        TextView tv_content;

        @BindView(R.id.rl_show_more_child_comment)
        View rl_showMoreChildComment;

        @BindView(R.id.rl_comment_praise)
        View rl_commentPraise;

        @BindView(R.id.iv_comment_praise)
        ImageView iv_commentPraise;

        @BindView(R.id.tv_comment_praise_size)
        TextView tv_commentPraiseSize;

        @BindView(R.id.tv_child_comment_size)
        TextView tv_childCommentSize;

        @BindView(R.id.tv_more_reply)
        TextView tv_moreReply;

        @BindView(R.id.iv_arrow)
        ImageView iv_arrow;

        @BindView(R.id.rl_comment)
        View rl_comment;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Unlike the other holders, its views are looked up directly with findViewById instead of
     * through ButterKnife.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView tvLoadingMsg;

        FooterViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View view) {
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            tvLoadingMsg = (TextView) view.findViewById(R.id.tv_loading_msg);
        }
    }
}
