/*
 * Fills a RecyclerView with donation records, or with one placeholder row for "no data" or
 * "request error". showNormalView, showNoDataView and showErrorView set two flags, which drive
 * getItemCount and getItemViewType; those in turn choose the layout in onCreateViewHolder and the
 * branch in onBindViewHolder. Donations to a person and donations to a topic are filled by
 * separate helpers. Praise toggles update the Donation and the row at once and then send a
 * Retrofit request. Detail navigation and revoke confirmation go to the InteractionListener, and
 * only for donations whose getmId equals the login user id read at construction.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.List;

public class DonationRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private  static  final String TAG = "DonationRecordAdapter";
    /**
     * The list is kept by reference, not copied. If the owner changes it, the owner must notify
     * the adapter.
     */
    private final List<Donation> donationList;
    private final Context context;
    private InteractionListener listener;
    /**
     * Together with bol_requestError, this selects the placeholder mode. The donation list is not
     * used while either flag is true.
     */
    private boolean bol_noData;
    private boolean bol_requestError;
    /**
     * Read once in the constructor and compared with Donation.getmId to decide whether a row
     * belongs to the viewer.
     */
    private String loginUserId;

    public DonationRecordAdapter(Context context, List<Donation> donationList) {
        this.donationList = donationList;
        this.context = context;
        this.loginUserId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
    }

    // view types: -1 no data, -2 request error, 0 donation item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types come from getItemViewType. Any value other than -1 or -2 gets the
        // donation row layout.
        if(viewType == -1){
            return new NoDataViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.no__data__layout,parent,false));
        }
        if(viewType == -2){
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.request_error_layout,parent,false));
        }
        return new DonationViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.layout_donation_record_to_topic_item_v1,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the flags. The casts below match the holder only because
        // onCreateViewHolder used the same flags.
        int type = getItemViewType(position);
        if (type == -1) {
            ((NoDataViewHolder) holder).tv_tips.setText("没有捐赠记录");
            return;
        }
        // The error row has no text to fill, so it stays as inflated.
        if (type == -2) {
            return;
        }
        // The position indexes donationList directly. This is valid only in normal mode, where
        // getItemCount equals the list size.
        Donation donation = donationList.get(position);
        if (holder instanceof DonationViewHolder) {
            final DonationViewHolder viewHolder = (DonationViewHolder) holder;
            // Holders are recycled, so a row that is not the viewer's own clears its click
            // listener. Otherwise it would keep the listener from an earlier row.
            if(TextUtils.equals(donation.getmId(),loginUserId)) {
                viewHolder.itemView.setOnClickListener(view -> {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.toDonationDetail(donation);
                    }
                });
            } else {
                viewHolder.itemView.setOnClickListener(null);
            }
            // Reset on every bind. Only the owner's "revocable" status and the "forwarded" status
            // set a listener again in donationToTopic.
            viewHolder.ll_donationStatus.setOnClickListener(null);

            final Integer type1 = donation.getType();
            // When the type is null, only the log runs. Title, icons, address and status then keep
            // whatever the recycled holder last showed.
            if(type1 != null) {
                if (type1 == Constant.DONATION_TYPE_TO_PERSON) {
                    donationToPerson(donation, viewHolder);
                } else {
                    donationToTopic(position, donation, viewHolder, type1);
                }
            }else{
                Log.e(TAG, "onBindViewHolder: 捐赠类型为空..." + JSONObject.toJSONString(donation));
            }

            viewHolder.tv_extraMessage.setText(donation.getExtra());
            viewHolder.tv_amount.setText(Utils.moneyFormat(donation.getAmount()));
            viewHolder.tv_date.setText(DateUtils.getTimestampString(donation.getCreated()));

            viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(donation.getPraiseSize()));
            // A null hasPraise counts as not praised.
            if(donation.getHasPraise() != null && donation.getHasPraise()){
                viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);
            }else{
                viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
            }

            // The click reads hasPraise when it happens, not when the row was bound. After an
            // immediate toggle, the next click therefore does the opposite.
            viewHolder.ll_donationPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 点赞
                    if(donation.getHasPraise() != null && donation.getHasPraise()){
                        removeDonationPraise(donation,viewHolder);
                    }else {
                        donationPraise(donation,viewHolder);
                    }
                }
            });

        }
    }

    /**
     * Person rows always show the same fixed status label whatever getStatus returns. They hide
     * the type marker, and both avatar and name open the user's profile.
     */
    private void donationToPerson(Donation donation, DonationViewHolder viewHolder){
        User user = donation.getTargetUser();
        viewHolder.tv_topicTitle.setText(user.getUsername());
        GlideLoadUtils.glideLoad(context, user.getAvatar(), viewHolder.iv_topicIcon, R.drawable.tx_default_avatar_1);

        viewHolder.tv_address.setText(user.getArea());
        viewHolder.tv_status.setText("[不可拆回]");
        viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
        viewHolder.tv_type.setText("[个人]");
        viewHolder.iv_typeIcon.setVisibility(View.GONE);

        viewHolder.iv_topicIcon.setOnClickListener(v -> toUserProfile(user));
        viewHolder.tv_topicTitle.setOnClickListener(v -> toUserProfile(user));
    }

    /**
     * Makes the type marker visible again and removes the title click. This undoes what a person
     * row did to the same recycled holder. If attachTopic is null, the icon, title and address are
     * left untouched.
     */
    private void donationToTopic(int position, Donation donation, DonationViewHolder viewHolder, Integer type) {
        Topic_1 attachTopic = donation.getAttachTopic();
        viewHolder.iv_typeIcon.setVisibility(View.VISIBLE);
        viewHolder.tv_type.setText("");
        viewHolder.tv_topicTitle.setOnClickListener(null);
        viewHolder.tv_topicTitle.setClickable(false);
        if(attachTopic != null) {
            String topicIconUrl = Utils.getIconUrlScale20(attachTopic);
            GlideLoadUtils.glideLoadRoundPicture(context, topicIconUrl, viewHolder.iv_topicIcon, 10);
            viewHolder.tv_topicTitle.setText(attachTopic.getTitle());
            viewHolder.tv_address.setText(attachTopic.getAddress());

            viewHolder.iv_topicIcon.setOnClickListener(v -> toTopicDetail(attachTopic));
        }
        // Only types 1, 3, 8, 9 and 10 set a type marker. Other types clear iv_typeIcon.
        switch (type) {
            case Constant.DONATION_TYPE_TO_REWORD:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_reward, viewHolder.iv_typeIcon);
                break;
            case Constant.DONATION_TYPE_TO_EXPOSURE:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_expose, viewHolder.iv_typeIcon);
                break;
            case Constant.DONATION_TYPE_TO_SCHOOL:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_school, viewHolder.iv_typeIcon);
                break;
            case Constant.DONATION_TYPE_TO_AREA:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_area_1, viewHolder.iv_typeIcon);
                break;
            case Constant.DONATION_TYPE_TO_INDUSTRY:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_industry, viewHolder.iv_typeIcon);
                break;
            default:
                // Clearing cancels any pending Glide load and empties the view, so a recycled row
                // shows no stale marker.
                Glide.with(context).clear(viewHolder.iv_typeIcon);
                break;
        }

        // 捐赠状态 0：不可拆回，1：可拆回，2：已拆回，3：已转赠，4：已取消，5：已自动转赠
        switch (donation.getStatus()) {
            case Constant.DONATION_STATUS_COULD_NOT_REVOKE:
                // 不可拆回
                viewHolder.tv_status.setText("[不可拆回]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
            case Constant.DONATION_STATUS_COULD_REVOKE: // 可拆回
                viewHolder.tv_status.setText("[可拆回]");
                // Only the donor gets black text and a tap that starts a revoke. Other viewers see
                // the label with no action.
                if(TextUtils.equals(donation.getmId(),loginUserId)) {
                    viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
                    viewHolder.ll_donationStatus.setOnClickListener(view -> {
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        revokeDonation(position, donation);
                    });
                }
                break;
            case Constant.DONATION_STATUS_ACTIVE_REVOKE: // 已拆回
                viewHolder.tv_status.setText("[已拆回]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
            case Constant.DONATION_STATUS_FORWARD: // 已转赠
                viewHolder.tv_status.setText("[已转赠]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
                // Unlike revoke, forward details open for any viewer, using the donation's fId.
                viewHolder.ll_donationStatus.setOnClickListener(view -> {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    ForwardDetailsActivity.startActivity(context, donation.getfId());
                });
                break;
            case Constant.DONATION_STATUS_PASSIVE_REVOKE: // 已取消
                viewHolder.tv_status.setText("[已取消]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
            case Constant.DONATION_STATUS_AUTOMATIC_FORWARD: // 已自动转赠
                viewHolder.tv_status.setText("[已自动转赠]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
            // An unmatched status leaves the previous text and color on the recycled row.
            default:
        }
        viewHolder.tv_status.setVisibility(View.VISIBLE);
    }

    /**
     * Fast-click guarded. The User is passed as the "chatTargetInfo" extra.
     */
    private void toUserProfile(User user) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        context.startActivity(new Intent(context, UserProfileActivity.class)
                .putExtra("chatTargetInfo", user));
    }

    private void toTopicDetail(Topic_1 topic) {
        if (ClickUtil.isFastClick()) {
            return;
        }

        TopicDetailsActivity.startActivity(context, topic.getId());
    }

    /**
     * This updates the model and the row before the request is sent. A failed or rejected request
     * restores the previous count and flag. A null count is taken as 0, so the first praise shows
     * 1.
     */
    private void donationPraise(Donation donation,DonationViewHolder viewHolder){
        // preSize keeps the original value, including null, for the callback. Example: a count of
        // 5 shows 6; a count of null shows 1.
        Integer praiseSize_ = donation.getPraiseSize();
        final Integer preSize = praiseSize_;
        if( praiseSize_ == null){
            praiseSize_ = 0;
        }
        int praiseSize = praiseSize_ + 1;
        donation.setPraiseSize(praiseSize);
        donation.setHasPraise(true);
        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(praiseSize));
        viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red );
        // 发送请求
        RetrofitManager.getInstance().createRequest(DonationService.class)
                .donationPraise(donation.getId())
                .enqueue(new DonationPraiseCallback(this, donation, preSize, false));
    }

    private void removeDonationPraise(Donation donation,DonationViewHolder viewHolder){
        // A null count is treated as 1, so it drops to 0 rather than -1. Example: 3 becomes 2. The
        // callback is built with true here and false in donationPraise.
        Integer praiseSize_ = donation.getPraiseSize();
        final Integer preSize = praiseSize_;
        if( praiseSize_ == null){
            praiseSize_ = 1;
        }
        int praiseSize = praiseSize_ - 1;
        donation.setPraiseSize(praiseSize);
        donation.setHasPraise(false);
        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(praiseSize));
        viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
        // 发送请求
        RetrofitManager.getInstance().createRequest(DonationService.class)
                .removeDonationPraise(donation.getId())
                .enqueue(new DonationPraiseCallback(this, donation, preSize, true));
    }

    /**
     * Always returns true. The revoke itself is left to the listener, which is checked at confirm
     * time and skipped if unset. The listener receives the bound position.
     */
    private boolean revokeDonation(final int position, final Donation donation) {
        ConfirmDialog dialog = new ConfirmDialog(context, "提示", "拆回该笔捐赠？", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void confirm() {
                if (listener != null) {
                    listener.revokeDonation(position, donation);
                }
            }
        });

        dialog.show();
        return true;
    }

    @Override
    public int getItemCount() {
        // Either placeholder mode shows exactly one row.
        if (bol_noData || bol_requestError) {
            return 1;
        }
        return donationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // bol_noData is checked first, so the no-data row wins when both flags are set. Only
        // showNormalView clears both flags; the other two setters only set their own.
        if (bol_noData) {
            return -1;
        }
        if (bol_requestError) {
            return -2;
        }
        return 0;
    }

    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        // Rebinds every row, which also re-reads the current list size.
        notifyDataSetChanged();
    }

    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }


    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class, so it can only be created through an adapter instance. Its views are bound
     * once, when the holder is created.
     */
    class DonationViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.iv_avatar)
        ImageView iv_topicIcon;

        @BindView(R.id.iv_type_icon)
        ImageView iv_typeIcon;

        @BindView(R.id.tv_nick)
        TextView tv_topicTitle;

        @BindView(R.id.tv_address)
        TextView tv_address;

        @BindView(R.id.tv_amount)
        TextView tv_amount;

        @BindView(R.id.tv_date)
        TextView tv_date;

        @BindView(R.id.tv_extra_message)
        TextView tv_extraMessage;

        @BindView(R.id.tv_status)
        TextView tv_status;

        @BindView(R.id.tv_type)
        TextView tv_type;

        @BindView(R.id.ll_donation_praise)
        LinearLayout ll_donationPraise;

        @BindView(R.id.ll_donation_status)
        LinearLayout ll_donationStatus;

        @BindView(R.id.iv_donation_praise)
        ImageView iv_donationPraise;

        @BindView(R.id.tv_donation_praise_size)
        TextView tv_donationPraiseSize;

        public DonationViewHolder(View itemView) {
            super(itemView);
            // The returned Unbinder is not kept, so these bindings are never cleared.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever rows shift.
        return position;
    }

    /**
     * Set through setListener. Calls are skipped while it is null.
     */
    public interface InteractionListener{
        void toDonationDetail(Donation donation);

        void revokeDonation(int position, Donation donation);
    }

}
