/*
 * Shows donation records in a RecyclerView, where two flags can replace the whole list with a
 * single "no data" or "request error" row. For a real row, onBindViewHolder branches on the
 * donation type: person donations go to donationToPerson, and other types go to donationToTopic,
 * which sets a type icon and then calls donationTopic or advertisementDonation to set the status
 * label. A forwarded status also makes the status row open the forward details screen. The praise
 * row toggles a like by updating the Donation and the holder first, then sending a request through
 * RetrofitManager. Because holders are reused, binding clears several listeners and visibilities
 * so that state from an earlier row does not carry over.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class DonationRecordAdapter_v1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DonationRecordAdapter";
    /**
     * Negative sentinel view types that cannot collide with 0, the type used for normal donation
     * rows.
     */
    private static final int IS_NO_DATA = -1;
    private static final int IS_REQUEST_ERROR = -2;
    /**
     * Kept by reference from the constructor, so the caller's later edits show up here only after
     * a notify or one of the show methods runs.
     */
    private final List<Donation> donationList;
    private final Context context;

    /**
     * Checked before bol_requestError in getItemViewType, so when both flags are true the no-data
     * row is shown.
     */
    private boolean bol_noData;//是否显示无使用数据页面
    private boolean bol_requestError;

    public DonationRecordAdapter_v1(Context context, List<Donation> donationList) {
        this.donationList = donationList;
        this.context = context;
    }

    @SuppressWarnings("AliDeprecation")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; every value other than the two sentinels produces a
        // donation row.
        if (viewType == IS_NO_DATA) {
            return new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false));
        }

        if (viewType == IS_REQUEST_ERROR) {
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout,parent,false));
        }
        return new DonationViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_donation_record_to_topic_item_v1, parent, false));
    }

    @SuppressWarnings("AliDeprecation")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the adapter's flags rather than the holder class, so a flag change must be followed
        // by notifyDataSetChanged, which the show methods do.
        int viewType = getItemViewType(position);
        if (viewType == IS_NO_DATA) {
            ((NoDataViewHolder) holder).tv_tips.setText("没有捐赠记录");
            return;
        }
        if (viewType == IS_REQUEST_ERROR){
            return;
        }

        // Reached only when both flags are false, so position is within donationList.
        final Donation donation = donationList.get(position);

        if (holder instanceof DonationViewHolder){
            final DonationViewHolder viewHolder = ((DonationViewHolder) holder);

            // Only donationHadForward sets this listener, so it is cleared first; otherwise a
            // reused holder could open another donation's forward details.
            viewHolder.ll_donationStatus.setOnClickListener(null);
            Integer type = donation.getType();
            // When type is null, the log is written and the title, icon, status and type fields
            // keep whatever the reused holder last showed, while the amount, date and praise
            // fields below are still set.
            if (type != null){
                // Unboxes type; the null check above prevents a NullPointerException.
                if (type == Constant.DONATION_TYPE_TO_PERSON){
                    donationToPerson(donation, viewHolder);
                }else {
                    donationToTopic(donation, viewHolder, type);
                }
            }else {
                Log.e(TAG, "onBindViewHolder: 捐赠类型为空..."+JSONObject.toJSONString(donation));
            }

            viewHolder.tv_extraMessage.setText(donation.getExtra());
            //捐赠金额
            viewHolder.tv_amount.setText(Utils.moneyFormat(donation.getAmount()));
            //捐赠时间
            viewHolder.tv_date.setText(DateUtils.getTimestampString(donation.getCreated()));

                        /*点赞*/
            viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(donation.getPraiseSize()));
            // A null hasPraise is treated as not praised, the same as false.
            if (donation.getHasPraise() != null && donation.getHasPraise()) {
                viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);
            } else {
                viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
            }
            // The listener reads hasPraise when it is clicked, not when it is bound, so after a
            // toggle the next click does the opposite action.
            viewHolder.ll_donationPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (donation.getHasPraise() != null && donation.getHasPraise()){
                        removeDonationPraise(donation, viewHolder);
                    }else {
                        donationPraise(donation, viewHolder);
                    }
                }
            });
        }
    }

    /**
     * 捐赠给个人的
     * @param donation
     * @param holder
     */
    private void  donationToPerson(Donation donation, DonationViewHolder holder){
        // If targetUser is null, title, avatar, address and the title and avatar click listeners
        // are left as the recycled holder had them.
        User targetUser = donation.getTargetUser();
        if (targetUser != null){
            holder.tv_topicTitle.setText(targetUser.getUsername());
            GlideLoadUtils.glideLoad(context, targetUser.getAvatar(), holder.iv_topicIcon, R.drawable.tx_default_avatar_1);
            holder.tv_address.setText(targetUser.getArea());

            holder.iv_topicIcon.setOnClickListener(view -> toUserProfile(targetUser));
            holder.tv_topicTitle.setOnClickListener(view -> toUserProfile(targetUser));
        }

        // Status and type labels are fixed for person donations, whatever their status value.
        holder.tv_status.setText("[个人捐赠]");
        holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
        holder.tv_type.setText("[个人]");
        // Hidden here and made visible again in donationToTopic, so a holder reused across types
        // shows the icon correctly.
        holder.iv_typeIcon.setVisibility(View.GONE);
        // Clears the topic-detail listeners that donationToTopic puts on the address and date
        // views.
        holder.tv_address.setOnClickListener(null);
        holder.tv_date.setOnClickListener(null);
    }


    /**
     * Types 1, 3, 8, 9 and 10 set a type icon and a status label; 31 clears the type icon and takes
     * the advertisement path. Any other type clears the type icon and leaves status untouched.
     */
    private void donationToTopic(Donation donation, DonationViewHolder holder, Integer type){
        Topic_1 attachTopic = donation.getAttachTopic();
        // Undoes the GONE set by donationToPerson on a reused holder.
        holder.iv_typeIcon.setVisibility(View.VISIBLE);
        holder.tv_type.setText("");

        // With no attached topic, the avatar, title, address and their listeners keep their
        // previous values.
        if (attachTopic!=null){
            //加载图片
            String iconUrlScale20 = Utils.getIconUrlScale20(attachTopic);
            // Loads a rounded image with radius argument 10 into the view that shows avatars for
            // person rows.
            GlideLoadUtils.glideLoadRoundPicture(context, iconUrlScale20, holder.iv_topicIcon, 10);

            holder.tv_topicTitle.setText(attachTopic.getTitle());
            holder.tv_address.setText(attachTopic.getAddress());

            // All four views open the same topic; each open goes through the fast-click guard in
            // toTopicDetail.
            holder.iv_topicIcon.setOnClickListener(view -> toTopicDetail(attachTopic));
            holder.tv_topicTitle.setOnClickListener(view -> toTopicDetail(attachTopic));
            holder.tv_address.setOnClickListener(view -> toTopicDetail(attachTopic));
            holder.tv_date.setOnClickListener(view -> toTopicDetail(attachTopic));
        }

        // type is non-null here because the caller checks it; switching on the Integer unboxes it.
        switch (type) {
            case Constant.DONATION_TYPE_TO_REWORD:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_reward, holder.iv_typeIcon);
                donationTopic(donation, holder);
                break;
            case Constant.DONATION_TYPE_TO_EXPOSURE:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_expose, holder.iv_typeIcon);
                donationTopic(donation, holder);
                break;
            case Constant.DONATION_TYPE_TO_SCHOOL:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_school, holder.iv_typeIcon);
                donationTopic(donation, holder);
                break;
            case Constant.DONATION_TYPE_TO_AREA:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_area_1, holder.iv_typeIcon);
                donationTopic(donation, holder);
                break;
            case Constant.DONATION_TYPE_TO_INDUSTRY:
                GlideLoadUtils.glideLoad(context, R.drawable.tx_marker_industry, holder.iv_typeIcon);
                donationTopic(donation, holder);
                break;
            case Constant.DONATION_TYPE_ADVERTISEMENT:
                // Cancels any pending load and clears the icon that an earlier reward, exposure or
                // other topic row set.
                Glide.with(context).clear(holder.iv_typeIcon);
                advertisementDonation(donation, holder);
                break;
            case Constant.DONATION_TYPE_TO_PERSON:
                break;
            default:
                // Unknown types clear the icon but do not touch tv_status, which keeps its earlier
                // text.
                Glide.with(context).clear(holder.iv_typeIcon);
                break;
        }
    }


    private void advertisementDonation(Donation donation, DonationViewHolder holder){
        Integer status = donation.getStatus();
        if (status != null) {
            // Only these two statuses change the label; any other non-null status leaves tv_status
            // as last set, and visibility is never changed here.
            if (status == Constant.DONATION_STATUS_COULD_NOT_REVOKE) {
                holder.tv_status.setText("[广告捐赠]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
            }else if (status == Constant.DONATION_STATUS_FORWARD){
                donationHadForward(donation, holder);
            }
        }else{
            Log.e(TAG, "advertisementDonation: 状态为空"+donation.toString());
        }
    }

    private void donationTopic(Donation donation, DonationViewHolder holder){
        Integer status = donation.getStatus();
        if (status != null) {
            // Revocable and non-revocable donations get the same label.
            if (status == Constant.DONATION_STATUS_COULD_REVOKE || status == Constant.DONATION_STATUS_COULD_NOT_REVOKE) {
                holder.tv_status.setText("[个人捐赠]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
            } else if (status == Constant.DONATION_STATUS_ACTIVE_REVOKE) {
                holder.tv_status.setText("[已拆回]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
            }  else if (status == Constant.DONATION_STATUS_PASSIVE_REVOKE) {
                holder.tv_status.setText("[已取消]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
            }else if (status == Constant.DONATION_STATUS_FORWARD){
                donationHadForward(donation, holder);
            }else if (status == Constant.DONATION_STATUS_AUTOMATIC_FORWARD){
                holder.tv_status.setText("[已自动转赠]");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
            }
            // Runs for any non-null status, including values matched by no branch above, whose
            // text stays as it was before.
            holder.tv_status.setVisibility(View.VISIBLE);
        }else {
            Log.e(TAG, "donationTopic: 状态为空，，，" + donation.toString());
        }
    }


    private void donationHadForward(Donation donation, DonationViewHolder holder){
        holder.tv_status.setText("[已转赠]");
        // Black rather than the gray used for the other labels, marking the status as the one that
        // can be tapped.
        holder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));

        // Tapping the status row opens forward details for the donation's fId; onBindViewHolder
        // clears this listener again at the next bind.
        holder.ll_donationStatus.setOnClickListener(view ->{
            // Ignores taps that ClickUtil considers too close together, so a double tap does not
            // start the screen twice.
            if (ClickUtil.isFastClick()) {
                return;
            }
            ForwardDetailsActivity.startActivity(context, donation.getfId());
        });
    }


    private void toUserProfile(User user){
        if (ClickUtil.isFastClick()) {
            return;
        }
        // Passes the whole User under the "chatTargetInfo" key for the profile screen to read.
        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo",user));
    }


    private void toTopicDetail(Topic_1 topic){
        if (ClickUtil.isFastClick()) {
            return;
        }
        TopicDetailsActivity.startActivity(context, topic.getId());
    }



    /**
     * 捐赠点赞
     * @param donation
     */
    private void donationPraise(Donation donation, DonationViewHolder holder){
        // The count and icon change before the request is sent. A failed or rejected request
        // restores the previous count and flag; a good reply leaves local state as set. Example:
        // null becomes 1, 4 becomes 5.
        Integer preSize = donation.getPraiseSize();
        int praiseSize = (preSize == null?0:preSize)+1;
        donation.setPraiseSize(praiseSize);
        donation.setHasPraise(true);

        holder.tv_donationPraiseSize.setText(Utils.numberFormat(praiseSize));
        holder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);

        RetrofitManager.getInstance()
                .createRequest(DonationService.class)
                .donationPraise(donation.getId())
                .enqueue(new DonationPraiseCallback(this, donation, preSize, false));
    }


    private void removeDonationPraise(Donation donation, DonationViewHolder holder){
        Integer preSize = donation.getPraiseSize();
        // A null count is taken as 1, so it becomes 0; 5 becomes 4. The icon turns gray before the
        // reply arrives.
        int praiseSize = (preSize == null?1:preSize)-1;
        donation.setPraiseSize(praiseSize);
        donation.setHasPraise(false);
        holder.tv_donationPraiseSize.setText(Utils.numberFormat(praiseSize));
        holder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);

        RetrofitManager.getInstance()
                .createRequest(DonationService.class)
                .removeDonationPraise(donation.getId())
                .enqueue(new DonationPraiseCallback(this, donation, preSize, true));
    }


    /**
     * 没有数据和请求出错的状态下，只显示一个item
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // For example, with 12 donations and bol_requestError set, the count is 1 and only the
        // error row is shown.
        return bol_noData || bol_requestError ? 1 : donationList.size();
    }

    /**
     * 获取item的类型，根据类型显示不同的条目
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // No-data takes precedence over request-error; neither position matters when a flag is
        // set, because the count is then 1.
        if (bol_noData) return IS_NO_DATA;
        if (bol_requestError) return IS_REQUEST_ERROR;
        return 0;
    }

    /**
     * 显示正常的布局
     */
    public void showNormalView() {
        // Both flags must be cleared for the list to reappear.
        bol_noData = false;
        bol_requestError = false;
        this.notifyDataSetChanged();

    }

    /**
     * 显示无数据布局
     */
    public void showNoDataView() {
        // Does not clear bol_requestError; with both set, the no-data row still wins.
        bol_noData = true;
        this.notifyDataSetChanged();
    }

    public void showErrorView(){
        // Does not clear bol_noData, which keeps precedence if it is still set.
        bol_requestError = true;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the row when items are inserted or
        // removed.
        return position;
    }

    class DonationViewHolder extends RecyclerView.ViewHolder {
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


        public DonationViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the @BindView fields through the generated
            // DonationRecordAdapter_v1$DonationViewHolder_ViewBinding class.
            ButterKnife.bind(this,view);
        }
    }
}
