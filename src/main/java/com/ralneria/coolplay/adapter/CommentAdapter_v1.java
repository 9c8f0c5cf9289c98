/*
 * Shows a comment thread in one RecyclerView whose backing list is flat: top-level comments, and,
 * when a comment is expanded, its cached replies placed right after it. A reply row is laid out
 * from its position in the parent's reply list. Expanding, collapsing and loading more pages
 * insert or remove reply rows in commentList and report the exact ranges to RecyclerView. Partial
 * updates go through identity-compared payload constants to animate the parent's arrow or refresh
 * counts and backgrounds. An optional footer occupies the extra index after the last comment.
 * Taps, long presses and likes go out through CommentClickListener.
 */
package com.ralneria.coolplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class CommentAdapter_v1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "CommentAdapter";
    /**
     * Held by reference, not copied, so the caller's list sees every insertion and removal made
     * here. Reply rows must stay contiguous right after their parent, because the index arithmetic
     * in the hide and display methods depends on it.
     */
    private List<Comment> commentList;
    private Context context;
    private boolean showFooter;
    /**
     * Payload markers for partial rebinds. The payload bind compares them with ==, so
     * notifications must pass these exact constants.
     */
    private static final Object OPEN_CHILD_COMMENT = 0;
    private static final Object CLOSE_CHILD_COMMENT = 1;
    private static final Object REFRESH_CHILD_COMMENT_SIZE = 3;
    private static final Object REFRESH_CHILD_COMMENT_BACKGROUND = 4;
    private CommentClickListener commentClickListener;
    /**
     * Read only when the footer is bound. True shows the message text, false shows the spinner.
     */
    private boolean noMoreData;
    /**
     * Both item click listeners check this flag. addChildCommentComplete_v1 resets it to false.
     */
    private boolean forbiddenItemClick;   //为true时禁止评论item的点击

    /**
     * Every call site in this adapter checks the listener for null first. Without a listener,
     * taps, long presses and likes do nothing.
     */
    public interface CommentClickListener {
        void removeCommentPraise(Comment comment, int position);

        void addCommentPraise(Comment comment, int position);

        void commentItemClick(Comment comment, int position);

        void childCommentItemClick(Comment parentComment, String to_id, int position, User targetUser);

        void avatarClick (User user);

        void commentItemLongClick(int position);

        void clearCommentTarget();
    }

    /**
     * No listener is set here, so every interaction is ignored until setCommentClickListener is
     * called.
     */
    public CommentAdapter_v1(Context context, List<Comment> commentList) {
        this.context = context;
        this.commentList = commentList;
    }

    public CommentAdapter_v1(Context context, List<Comment> commentList, CommentClickListener commentClickListener) {
        this.context = context;
        this.commentList = commentList;
        this.commentClickListener = commentClickListener;

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any view type other than normal and footer gets the reply layout. This covers both the
        // plain reply type and the reply-to-reply type assigned when replies are loaded.
        switch (viewType) {
            case Constant.COMMENT_TYPE_NORMAL:
                return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_comment_item, viewGroup, false));

            case Constant.COMMENT_TYPE_FOOTER:
                return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_list_footer, viewGroup, false));

            default:
                return new ChildCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.tx_child_comment_item_v2, viewGroup, false));
        }
    }

    /**
     * Listeners are set on every bind because holders are recycled. The long-click reads the
     * layout position when pressed; on the footer row it does nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at press time because the captured position goes stale once
                // reply rows are inserted or removed above this row.
                if(commentClickListener != null && holder.getLayoutPosition() < commentList.size()) {
                    commentClickListener.commentItemLongClick(holder.getLayoutPosition());
                    return true;
                }
                return false;
            }
        });


        if (holder instanceof CommentViewHolder) {
            onNormalCommentBindView(holder, position);


        } else if (holder instanceof ChildCommentViewHolder) {

            onChildCommentBindView(holder, position);

        } else {
            // Anything that is neither a comment row nor a reply row is the footer. That type is
            // produced only when showFooter puts the footer at the last index.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

            if (noMoreData) {
                footerViewHolder.progressBar.setVisibility(View.GONE);
                footerViewHolder.tvLoadingMsg.setVisibility(View.VISIBLE);
            } else {
                footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                footerViewHolder.tvLoadingMsg.setVisibility(View.GONE);
            }


        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position, List<Object> payloads) {

        // An empty payload list means a full rebind, so it falls back to the complete bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {

            // Payload notifications must target comment rows. At the footer index this get would
            // throw IndexOutOfBoundsException.
            Comment comment = commentList.get(position);

            if (holder instanceof CommentViewHolder) {

                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;

                // RecyclerView can merge several payloads into one bind, so each is applied in the
                // order it arrived.
                for (Object payload : payloads) {

                    if (payload == OPEN_CHILD_COMMENT) {  //展开评论


                        // The count is refreshed because opening often follows a fresh page load.
                        // The arrow turns to 180 degrees over 300 ms, and only when it stops does
                        // it switch to the blue drawable and hide the placeholder.
                        commentViewHolder.tv_childCommentSize.setText(Utils.numberFormat(comment.getChildSize()));

                        commentViewHolder.rl_showMoreChildComment.setVisibility(View.VISIBLE);

                        commentViewHolder.tv_moreReply.setText("折叠回复：");
                        ViewAnimator.animate(commentViewHolder.iv_arrow)
                                .rotation(180f)
                                .duration(300)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down_blue);
                                        commentViewHolder.place_holder.setVisibility(View.INVISIBLE);
                                    }
                                }).start();

                    } else if (payload == CLOSE_CHILD_COMMENT) { //关闭评论

                        // Collapsing shows the placeholder at once, but the grey arrow comes back
                        // only after the 300 ms rotation back to 0 ends.
                        commentViewHolder.tv_moreReply.setText("查看回复：");
                        commentViewHolder.place_holder.setVisibility(View.VISIBLE);
                        ViewAnimator.animate(commentViewHolder.iv_arrow)
                                .rotation(0f)
                                .duration(300)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down);
                                    }
                                }).start();

                    } else if (payload == REFRESH_CHILD_COMMENT_SIZE) {


                        commentViewHolder.tv_childCommentSize.setText(Utils.numberFormat(comment.getChildSize()));
                    }
                }


            } else if (holder instanceof ChildCommentViewHolder) {


                ChildCommentViewHolder childCommentViewHolder = (ChildCommentViewHolder) holder;

                for (Object payload : payloads) {

                    // Reply rows react only to the background payload. It is sent when an insert
                    // changes whether a reply is the first, last or a middle row of its group.
                    if (payload == REFRESH_CHILD_COMMENT_BACKGROUND) {


                        setChildCommentItemBackground(childCommentViewHolder, comment);
                    }
                }

            }

        }
    }

    /**
     * Fills a top-level row and registers its listeners again on every bind. Each closure captures
     * this comment and the bind-time position.
     */
    private void onNormalCommentBindView(RecyclerView.ViewHolder holder, int position) {

        CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
        Comment comment = commentList.get(position);

        commentViewHolder.tv_nick.setText(comment.getFromNick());
        commentViewHolder.tv_content.setText(comment.getContent());
        commentViewHolder.tv_create_date.setText(comment.createdAt);
        setPraiseView(commentViewHolder,comment); //设置点赞view

        // Every branch sets visibility, drawable and rotation explicitly, so a recycled holder
        // never keeps another comment's arrow state.
        if (comment.getChildSize() != 0) {
            commentViewHolder.rl_showMoreChildComment.setVisibility(View.VISIBLE);

            commentViewHolder.tv_childCommentSize.setText(Utils.numberFormat(comment.getChildSize()));

            //根据是否显示子评论， 设置箭头图标的显示

            if (comment.isDisplayChildComments()) {
                commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down_blue);
                // -180 degrees looks the same as the 180 degrees the open animation ends at, so a
                // full rebind matches the animated state.
                commentViewHolder.iv_arrow.setRotation(-180f);
                commentViewHolder.place_holder.setVisibility(View.INVISIBLE);
            } else {
                commentViewHolder.iv_arrow.setImageResource(R.drawable.tx_arrow_down);
                commentViewHolder.iv_arrow.setRotation(0f);
                commentViewHolder.place_holder.setVisibility(View.VISIBLE);

            }

        } else {
            commentViewHolder.rl_showMoreChildComment.setVisibility(View.GONE);
        }

        GlideLoadUtils.glideLoad(context, comment.getFromAvatar(), commentViewHolder.iv_avatar);


        commentViewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentClickListener != null) {
                    // The User is built from the comment's author fields, not fetched.
                    User user = getTargetUser(comment);
                    commentClickListener.avatarClick(user);
                }
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forbiddenItemClick) return;

                if (commentClickListener != null) {
                    commentClickListener.commentItemClick(comment, holder.getLayoutPosition());
                }
            }
        });

        // The like flag and count on the model flip before the listener is told, then only the
        // praise views are redrawn. For example, unliked with 4 likes becomes liked with 5. The
        // position passed is the one captured at bind time.
        commentViewHolder.rl_commentPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                // Collapsing removes the shown replies. Expanding fetches the first page when
                // nothing is cached, or inserts the cached replies again without a request.
                List<Comment> childCommentList = comment.getChildCommentList();

                if (comment.isDisplayChildComments()) { //隐藏评论

                    // The position is read at click time, since earlier expansions may have
                    // shifted this row.
                    hideChildComment(childCommentList, comment, commentViewHolder.getAdapterPosition());

                } else {

                    if (childCommentList == null || childCommentList.size() == 0) {

                        loadChildComment(comment);
                    } else {
                        displayChildComment(comment);
                    }
                }

            }
        });

    }

    /**
     * Removes the cached replies from the flat list and animates their disappearance. The replies
     * must sit contiguously right after the parent: a parent at 3 with 2 replies removes rows 4
     * and 5. removeAll matches by equals, and the removed range size is taken from the cached
     * list.
     */
    public void hideChildComment(List<Comment> childCommentList, Comment comment, int adapterPosition) {

        comment.setDisplayChildComments(false);

        commentList.removeAll(childCommentList);

        notifyItemChanged(adapterPosition, CLOSE_CHILD_COMMENT);
        Log.i(TAG, "onClick: 子评论的长度  " + childCommentList.size());

        notifyItemRangeRemoved(adapterPosition + 1, childCommentList.size());

    }

    /**
     * Same removal as hideChildComment, but without the close payload, so the parent row's arrow
     * and label are left as they were.
     */
    public void hideChildCommentV1(List<Comment> childCommentList, Comment comment, int adapterPosition) {

        comment.setDisplayChildComments(false);

        commentList.removeAll(childCommentList);

        Log.i(TAG, "onClick: 子评论的长度  " + childCommentList.size());

        notifyItemRangeRemoved(adapterPosition + 1, childCommentList.size());

    }


    //根据评论构造发送者的用户信息
    private User getTargetUser(Comment childComment) {
        // Only uid, avatar and nickname are filled in.
        User targetUser = new User(childComment.getFromUid());
        targetUser.setAvatar(childComment.getFromAvatar());
        targetUser.setNickname(childComment.getFromNick());
        return targetUser;
    }

    /**
     * Gives a reply row the start, end, single or plain grey background from its place in the
     * parent's cached list, so consecutive rows render as one group. Identity with the first or
     * last element decides. With 3 replies, index 0 gets the start shape, index 2 the end shape
     * and index 1 the grey fill.
     */
    private void setChildCommentItemBackground(ChildCommentViewHolder childCommentViewHolder, Comment comment) {

        Comment parentComment = comment.getParentComment();

        // A reply with no linked parent or no cached list returns before any background is set.
        if (parentComment == null) return;

        List<Comment> childCommentList = parentComment.getChildCommentList();

        if (childCommentList == null) return;

        int size = childCommentList.size();

        // One reply is both first and last, so it gets the single shape and, like the last row,
        // may show the load-more link.
        if (size == 1) {

            childCommentViewHolder.rl_childComment.setBackgroundResource(R.drawable.single_child_comment_item_bckground_shape);
            checkHaveMoreChildComment(childCommentViewHolder, parentComment);

        } else if (size != 0 && comment == childCommentList.get(0)) {

            childCommentViewHolder.rl_childComment.setBackgroundResource(R.drawable.start_child_comment_item_bckground_shape);
            childCommentViewHolder.ll_loadMore.setVisibility(View.GONE);
        } else if (size != 0 && comment == childCommentList.get(size - 1)) {

            childCommentViewHolder.rl_childComment.setBackgroundResource(R.drawable.end_child_comment_item_bckground_shape);
            checkHaveMoreChildComment(childCommentViewHolder, parentComment);

        } else {

            // Middle and first rows always hide the link, because a recycled holder may have shown
            // it before.
            childCommentViewHolder.ll_loadMore.setVisibility(View.GONE);
            childCommentViewHolder.rl_childComment.setBackgroundResource(R.color.yancy_grey100);
        }
    }

    //查看是否存在更多的子评论，有则显示加载更多
    private void checkHaveMoreChildComment(ChildCommentViewHolder childCommentViewHolder, Comment parentComment) {

        // Compares the parent's reported reply total with the cached count. For example, childSize
        // 25 with 20 cached shows the link, which fetches the next page for that parent.
        if (parentComment.getChildSize() > parentComment.getChildCommentList().size()) {

            childCommentViewHolder.ll_loadMore.setVisibility(View.VISIBLE);

            childCommentViewHolder.ll_loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadChildComment(parentComment);
                }
            });

        } else {
            childCommentViewHolder.ll_loadMore.setVisibility(View.GONE);
        }


    }

    /**
     * Redraws both the like icon and the count. It is called on full bind and after a local
     * toggle.
     */
    private void setPraiseView(CommentViewHolder commentViewHolder, Comment comment) {
        if (comment.isHadPraise()) {
            commentViewHolder.iv_commentPraise.setBackgroundResource(R.drawable.tx_good_blue);
        } else {
            commentViewHolder.iv_commentPraise.setBackgroundResource(R.drawable.tx_good_gray);
        }
        // A zero count shows empty text instead of "0".
        if (comment.getPraiseSize() != 0) {
            commentViewHolder.tv_commentPraiseSize.setText(Utils.numberFormat(comment.getPraiseSize()));
        } else {
            commentViewHolder.tv_commentPraiseSize.setText("");
        }

    }

    private void onChildCommentBindView(RecyclerView.ViewHolder holder, int position) {
        ChildCommentViewHolder childCommentViewHolder = (ChildCommentViewHolder) holder;
        // The bound comment is also kept on the holder.
        childCommentViewHolder.childComment = commentList.get(position);
        final Comment childComment = commentList.get(position);

        childCommentViewHolder.tv_nick.setText(childComment.getFromNick());
        childCommentViewHolder.tv_create_date.setText(childComment.createdAt);

        GlideLoadUtils.glideLoadCirclePicture(context, childComment.getFromAvatar(), childCommentViewHolder.iv_avatar);

        // The type is assigned when replies are loaded: reply-to-reply only when toNick is
        // non-empty.
        if (childComment.getType() == Constant.COMMENT_TYPE_CHILD_REPLY) { //判断是否是回复回复
            childCommentViewHolder.tv_content.setText(childCommentReplyFormat(childComment.getToNick(), childComment.getContent()));
        } else {
            childCommentViewHolder.tv_content.setText(childComment.getContent());
        }

        setChildCommentItemBackground(childCommentViewHolder, childComment); //设置子评论item 的背景

        childCommentViewHolder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    User targetUser = getTargetUser(childComment);

                    commentClickListener.avatarClick(targetUser);
                }
            }
        });


        // The click passes the parent comment and this reply's id, so the host can target this
        // reply. The User built here stores the nick as username, where getTargetUser sets
        // nickname.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forbiddenItemClick) return;

                if (commentClickListener != null) {
                    User targetUser = new User(childComment.getFromUid());
                    targetUser.setUsername(childComment.getFromNick());
                    targetUser.setAvatar(childComment.getFromAvatar());
                    commentClickListener.childCommentItemClick(childComment.getParentComment(), childComment.getId(), holder.getLayoutPosition(), targetUser);
                }
            }
        });
    }

    private String childCommentReplyFormat(String toNick, String content) {  //回复回复的格式化
        String toNick_Temp;
        // Nicknames longer than 8 characters become the first 7 plus "...". A 10-character name
        // keeps 7 characters; a name of exactly 8 stays whole. toNick must not be null, which the
        // load methods ensure by giving this type only to replies with a non-empty toNick.
        if (toNick.length() > 8) {
            toNick_Temp = toNick.substring(0, 7) + "...";
        } else {
            toNick_Temp = toNick;
        }

        return "回复->" + toNick_Temp + " : " + content;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer takes the extra index equal to commentList.size(). Other rows use the
        // comment's own type, so top-level comments need COMMENT_TYPE_NORMAL to get the comment
        // layout.
        if (showFooter && position == commentList.size()) {
            return Constant.COMMENT_TYPE_FOOTER;
        } else {
            return commentList.get(position).getType();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row while the footer is shown.
        return showFooter ? commentList.size() + 1 : commentList.size();
    }


    /**
     * Links each loaded reply to its parent and tags it as a plain reply or a reply-to-reply. If
     * the parent already had cached replies, the cache is replaced and everything is redrawn; this
     * branch changes the parent's cache but not commentList. Otherwise the replies are cached and
     * expanded under the parent.
     */
    public void loadChildCommentComplete(Comment parentComment, List<Comment> childCommentList) {

        for (Comment childComment : childCommentList) {
            childComment.setParentComment(parentComment);   // 将子评论和父评论关联上
            if (!TextUtils.isEmpty(childComment.getToNick())) { //判断toNick是否为空，判断是否是回复回复
                childComment.setType(Constant.COMMENT_TYPE_CHILD_REPLY);
            } else {
                childComment.setType(Constant.COMMENT_TYPE_CHILD);
            }
        }

        if (parentComment.getChildCommentList() != null && parentComment.getChildCommentList().size() > 0) {

            parentComment.getChildCommentList().clear();

            parentComment.addChildCommentList(childCommentList);

            notifyDataSetChanged();
        } else {
            parentComment.addChildCommentList(childCommentList);

            displayChildComment(parentComment);
        }

    }

    /**
     * Appends a further page after the replies already shown. oldSize is read before the cache
     * grows, so it counts only earlier pages. A parent at 2 with 20 cached replies gets the new
     * page inserted from index 23.
     */
    private void displayMoreChildComment(Comment parentComment, List<Comment> childCommentList) {

        for(Comment childComment : childCommentList){
            childComment.setParentComment(parentComment);   // 将子评论和父评论关联上
            if (!TextUtils.isEmpty(childComment.getToNick())) { //判断toNick是否为空，判断是否是回复回复
                childComment.setType(Constant.COMMENT_TYPE_CHILD_REPLY);
            } else {
                childComment.setType(Constant.COMMENT_TYPE_CHILD);
            }
        }



        // indexOf matches by equals.
        int position = commentList.indexOf(parentComment);
        int oldSize = parentComment.getChildCommentList().size();
        parentComment.addChildCommentList(childCommentList);
        commentList.addAll(position + oldSize + 1,childCommentList);

        // A collapsed parent is marked expanded and plays the open animation. An expanded parent
        // instead has its previous last reply, at position + oldSize, restyled, because that reply
        // is no longer last.
        if(!parentComment.isDisplayChildComments()){
            parentComment.setDisplayChildComments(true);
            notifyItemChanged(position,OPEN_CHILD_COMMENT);
        }else {
            notifyItemChanged(position + oldSize,REFRESH_CHILD_COMMENT_BACKGROUND);
        }

        notifyItemRangeInserted(position + 1 + oldSize,childCommentList.size());





    }

    /**
     * Shows a newly posted reply. When the parent is collapsed, displayChildComment inserts
     * whatever the parent's cache holds, and childComment is not added to commentList here. When
     * it is expanded, the reply goes directly after the parent, and the row after it (position +
     * 2), the previous first reply, gets its background recomputed.
     */
    public void addChildCommentComplete_v1(Comment parentComment, Comment childComment) {

        // A null parent returns before the click flag is reset.
        if (parentComment == null) return;

        int position = commentList.indexOf(parentComment);

        if (!parentComment.isDisplayChildComments()) {    //子评论未展开时直接展开

            displayChildComment(parentComment);

        } else {

            //更新父评论上显示的回复条数
            notifyItemChanged(position, REFRESH_CHILD_COMMENT_SIZE);

            //将子评论插入到原数据集合中
            commentList.add(position + 1, childComment);

            //更新显示
            notifyItemInserted(position + 1);


            //更新子评论的背景
            notifyItemChanged(position + 1 + 1, REFRESH_CHILD_COMMENT_BACKGROUND);

        }

        // Item clicks are enabled again after either branch.
        setForbiddenItemClick(false);
    }

    /**
     * Precondition: the cached replies are not already in commentList. The click toggle checks the
     * expanded flag before calling this. A parent at 5 with 3 replies fills indices 6 to 8.
     */
    private void displayChildComment(Comment parentComment) {
        parentComment.setDisplayChildComments(true);

        int position = commentList.indexOf(parentComment);

        //更新父评论的状态
        notifyItemChanged(position, OPEN_CHILD_COMMENT);

        List<Comment> childCommentList = parentComment.getChildCommentList();

        //多条数据更新
        commentList.addAll(position + 1, childCommentList);

        // The range size comes from the same cached list that was inserted, so the reported insert
        // matches the data.
        notifyItemRangeInserted(position + 1, childCommentList.size());
    }

    //加载更多子评论
    public void loadChildComment(final Comment parentComment) {

        // Offline, only a toast is shown and no request is made. The cast requires the adapter's
        // context to be a BaseActivity.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
           return;
        }

        // The request carries the next-page cursor when the parent has one, the parent's id and a
        // page size of 20.
        ArrayMap<String, Object> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(parentComment.getNextPage())) {
            map.put("next", parentComment.getNextPage());
        }
        map.put("top_comment_id", parentComment.getId());
        map.put("limit", 20);

        RetrofitManager.getInstance().createRequest(PostService.class)
                .getComments(parentComment.getTopicId(), map)
                .enqueue(new HttpCallBack<CommentListData>() {
                    @Override
                    public void onSuccess(CommentListData data) {
                        // The cursor is stored for the next call. An empty page stores it but
                        // changes no rows. Non-empty pages always go to displayMoreChildComment,
                        // so they are appended after any replies already shown.
                        parentComment.setHaveMoreChildComment(!TextUtils.isEmpty(data.next));
                        parentComment.setNextPage(data.next);
                        if (data.list.size() != 0) {
                            displayMoreChildComment(parentComment, data.list);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });

    }

    /**
     * ButterKnife.bind in the constructor fills these fields, so they must not be private.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;

        @BindView(R.id.tv_nick)
        TextView tv_nick;

        @BindView(R.id.tv_create_date)
        TextView tv_create_date;

        @BindView(R.id.tv_content)
        TextView tv_content;

        @BindView(R.id.rl_show_more_child_comment)
        View rl_showMoreChildComment; //展开/折叠子评论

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

        @BindView(R.id.place_holder)
        View place_holder;

        public CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Same binding approach as the comment row, for reply rows.
     */
    class ChildCommentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;

        @BindView(R.id.tv_nick)
        TextView tv_nick;

        @BindView(R.id.tv_create_date)
        TextView tv_create_date;

        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.ll_load_more)
        View ll_loadMore;
        @BindView(R.id.rl_child_comment)
        View rl_childComment;

        Comment childComment;

        public ChildCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The footer looks up its two views with findViewById instead of annotations.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView tvLoadingMsg;

        FooterViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View itemView) {
            progressBar = itemView.findViewById(R.id.progress_bar);
            tvLoadingMsg = itemView.findViewById(R.id.tv_loading_msg);
        }
    }

    /**
     * Puts the footer at index commentList.size() and redraws every row. Calling it again only
     * switches between spinner and message.
     */
    public void showFooter(boolean noMoreData) {
        showFooter = true;
        this.noMoreData = noMoreData;
        notifyDataSetChanged();
    }


    /**
     * The removed index is commentList.size(). It matches the footer's row only if the list has
     * not changed since the footer was shown.
     */
    public void hideFooter() {
        showFooter = false;
        notifyItemRemoved(commentList.size());
    }

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    /**
     * Set by the host. addChildCommentComplete_v1 clears it after showing a new reply.
     */
    public void setForbiddenItemClick(boolean forbiddenItemClick) {
        this.forbiddenItemClick = forbiddenItemClick;
    }
}
