/*
 * Shows a list of Donation records in a RecyclerView, one row per donation, and lets the user like
 * or unlike a donation from its row. onBindViewHolder fills a row from the donation's target user,
 * amount, date and like state, and hands the status label to handleAdvertisementDonation or
 * handlePersonDonation depending on the donation type; a forwarded donation's status row opens
 * ForwardDetailsActivity. Liking is optimistic: donationPraise and removeDonationPraise change the
 * Donation and the row at once, then send the request through DonationService with a
 * DonationPraiseCallback that is given the count from before the change and a flag telling which
 * request it was.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.Date;
import java.util.List;

public class TopicDonationRecordAdapter extends RecyclerView.Adapter<TopicDonationRecordAdapter.ReceivedDonationViewHolder> {
    /**
     * Log tag cut to 23 characters, the longest tag older Android versions accept.
     */
    private static final String TAG = "TopicDonationRecordAdap";
    /** 数据源 */
    private final List<Donation> donationList;
    /** 上下文对象 */
    private final Context context;
    /** 监听器 */
    private InteractionListener listener;

    /**
     * 参数构造器
     *
     * @param context      上下文对象
     * @param listener     监听器
     */
    public TopicDonationRecordAdapter(Context context, List<Donation> donationList, InteractionListener listener) {
        // The caller's list is kept by reference, not copied; getItemCount and onBindViewHolder
        // read it directly, so the caller must notify the adapter after changing it.
        this.donationList = donationList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ReceivedDonationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView, not the inflater, adds the row to
        // parent, while parent's layout params are still applied to it.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_received_donation_record_item, parent, false);
        return new ReceivedDonationViewHolder(itemView);
    }

    /**
     * Holders are reused, so each branch below sets or resets every view it touches: a row last
     * used for a user-less donation must have its avatar and name made visible again, and click
     * listeners left by an earlier donation must be cleared or replaced.
     */
    @Override
    public void onBindViewHolder(@NonNull ReceivedDonationViewHolder viewHolder, int position) {
        Donation donation = donationList.get(position);
        User targetUser = donation.getTargetUser();
        if(targetUser != null) {
            viewHolder.iv_avatar.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            GlideLoadUtils.glideLoad(context, targetUser.getAvatar(), viewHolder.iv_avatar);
            viewHolder.tv_name.setText(targetUser.getUsername());
            viewHolder.tv_address.setText(targetUser.getArea());

            //点击图像及昵称查看详情
            viewHolder.iv_avatar.setOnClickListener(v-> toUserProfile(targetUser));
            viewHolder.tv_name.setOnClickListener(v-> toUserProfile(targetUser));
            viewHolder.tv_address.setOnClickListener(v-> toUserProfile(targetUser));
        } else {
            // INVISIBLE rather than GONE keeps the row's layout unchanged; only the address is
            // emptied and loses its click listener, while the hidden avatar and name keep what an
            // earlier donation left.
            viewHolder.iv_avatar.setVisibility(View.INVISIBLE);
            viewHolder.tv_name.setVisibility(View.INVISIBLE);
            viewHolder.tv_address.setText(null);
            viewHolder.tv_address.setOnClickListener(null);
        }
        //处理状态
        viewHolder.ll_donationStatus.setOnClickListener(null);
        viewHolder.tv_status.setVisibility(View.GONE);
        viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
        Integer type = donation.getType();
        if(type != null) {
            // Any type other than the advertisement one, unknown values included, is handled as a
            // personal donation.
            if(type == Constant.DONATION_TYPE_ADVERTISEMENT) {
                //广告赠送
                handleAdvertisementDonation(viewHolder, donation);
            } else {
                handlePersonDonation(viewHolder, donation);
            }
        }
        viewHolder.tv_extraMessage.setText(donation.getExtra());
        viewHolder.tv_amount.setText(Utils.moneyFormat(donation.getAmount()));
        // The last update time is shown when present, otherwise the creation time.
        Date date = donation.getUpdated() != null ? donation.getUpdated() : donation.getCreated();
        viewHolder.tv_date.setText(DateUtils.getTimestampString(date));

        //praise
        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(donation.getPraiseSize()));
        Boolean hasPraise = donation.getHasPraise();
        // A null like flag counts as not liked.
        boolean isPraise = hasPraise == null ? false :hasPraise;
        if(isPraise) {
            viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);
        } else {
            viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
        }
        // The click reads getHasPraise at click time instead of the isPraise captured at bind
        // time, so repeated taps on the same row alternate without a rebind. Example: unliked with
        // 4 likes, the first tap shows 5 and the red icon, the second shows 4 and the gray icon.
        viewHolder.ll_donationPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Boolean.TRUE.equals(donation.getHasPraise())) {
                    removeDonationPraise(donation, viewHolder);
                } else {
                    donationPraise(donation, viewHolder);
                }
            }
        });
    }


    /**
     * 个人赠送
     * @param viewHolder
     * @param donation
     */
    private void handlePersonDonation(@NonNull ReceivedDonationViewHolder viewHolder, Donation donation) {
        // A null status returns at once, leaving the label hidden as reset in onBindViewHolder.
        Integer status = donation.getStatus();
        if(status == null) {
            return;
        }
        switch (status) {
            // Revocable and non-revocable donations show the same black label; only the states
            // that end a donation use gray text.
            case Constant.DONATION_STATUS_COULD_NOT_REVOKE:
            case Constant.DONATION_STATUS_COULD_REVOKE:
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("[个人捐赠]");
                break;
            case Constant.DONATION_STATUS_ACTIVE_REVOKE:
                //已拆回
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("[已拆回]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
            // Forwarded is the only status in either handler that gives the status row a click
            // action.
            case Constant.DONATION_STATUS_FORWARD:
                //已转赠
                donationHadForward(viewHolder, donation);
                break;
            case Constant.DONATION_STATUS_PASSIVE_REVOKE:
                //已取消
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("[已取消]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
            case Constant.DONATION_STATUS_AUTOMATIC_FORWARD:
                //已自动转赠
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("[已自动转赠]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));

            // Unknown statuses keep the label hidden and only log the whole donation.
            default:
                Log.e(TAG, "onBindViewHolder: 还有状态未处理" + donation.toString());
                break;
        }
    }

    /**
     * 赠送转赠
     * @param viewHolder
     * @param donation
     */
    private void donationHadForward(@NonNull ReceivedDonationViewHolder viewHolder, Donation donation) {
        viewHolder.tv_status.setVisibility(View.VISIBLE);
        viewHolder.tv_status.setText("[已转赠]");
        viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_black));
        // The listener captures this donation, so it is set again on every bind; onBindViewHolder
        // clears it first for rows in any other state.
        viewHolder.ll_donationStatus.setOnClickListener(v -> {
            // A tap that ClickUtil.isFastClick reports as too quick is ignored.
            if(ClickUtil.isFastClick()) {
                return;
            }
            // Forward details are looked up by the donation's getfId value, not by its id.
            ForwardDetailsActivity.startActivity(context, donation.getfId());
        });
    }

    /**
     * 广告赠送
     * @param viewHolder
     * @param donation
     */
    private void handleAdvertisementDonation(@NonNull ReceivedDonationViewHolder viewHolder, Donation donation) {
        // Only two statuses are handled for advertisement donations; every other status, including
        // the revoke states handled for personal donations, is just logged.
        Integer status = donation.getStatus();
        if(status == null) {
            return;
        }
        switch (status) {
            case Constant.DONATION_STATUS_COULD_NOT_REVOKE:
                // Advertisement donations get a gray label, unlike the black one used for personal
                // donations.
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("[广告捐赠]");
                viewHolder.tv_status.setTextColor(context.getResources().getColor(R.color.text_gray));
                break;
            case Constant.DONATION_STATUS_FORWARD: //已转赠
                donationHadForward(viewHolder, donation);
                break;
            default:
                Log.e(TAG, "handleAdvertisementDonation: 还有状态未处理" + donation.toString());
                break;
        }
    }

    /**
     * 跳转到用户主页
     * @param user
     */
    private void toUserProfile(User user) {
        //跳转到用户主页
        context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo", user));
    }

    @Override
    public int getItemCount() {
        // Always the list size; this adapter has no placeholder row.
        return donationList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a donation if rows move.
        return position;
    }

    /**
     * 点赠礼点赞
     * @param donation
     * @param holder
     */
    private void donationPraise(Donation donation, ReceivedDonationViewHolder holder) {
        //判断网络
        if(!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            // Offline, neither the model nor the row changes; a toast is shown instead, which
            // requires context to be a BaseActivity.
            return;
        }
        //更新召集记录实体赞
        Integer praiseSize = donation.getPraiseSize();
        // preSize keeps the original, possibly null, count so the callback can restore it if the
        // request fails.
        final Integer preSize = praiseSize;
        // A null count is taken as zero, so it becomes 1 after liking.
        if(praiseSize == null) {
            praiseSize = 0;
        }
        // Example: a count of 4 becomes 5, and preSize stays 4.
        praiseSize += 1;
        donation.setPraiseSize(praiseSize);
        donation.setHasPraise(true);

        //更新UI
        holder.tv_donationPraiseSize.setText(Utils.numberFormat(praiseSize));
        // The model and UI change before the request is sent; the callback gets false, marking
        // this as a like request.
        holder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);
        //提交点赞数到服务端
        RetrofitManager.getInstance().createRequest(DonationService.class).donationPraise(donation.getId()).enqueue(new DonationPraiseCallback(this, donation, preSize, false));
    }

    /**
     * 取消点赞
     * @param donation
     * @param holder
     */
    private void removeDonationPraise(Donation donation, ReceivedDonationViewHolder holder) {
        //判断网络
        if(!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
            return;
        }
        //更新召集记录实体赞
        Integer praiseSize = donation.getPraiseSize();
        // As in donationPraise, the untouched value, possibly null, is kept for the callback.
        final Integer preSize = praiseSize;
        // A null count is taken as one so that unliking gives 0; a stored count of 3 becomes 2,
        // and a stored 0 becomes -1.
        if(praiseSize == null) {
            praiseSize = 1;
        }
        praiseSize -= 1;
        donation.setPraiseSize(praiseSize);
        donation.setHasPraise(false);

        //更新UI
        holder.tv_donationPraiseSize.setText(Utils.numberFormat(praiseSize));
        // The callback gets true, marking this as an unlike request, along with the count from
        // before the change.
        holder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
        //提交取消点赞数到服务端
        RetrofitManager.getInstance().createRequest(DonationService.class).removeDonationPraise(donation.getId()).enqueue(new DonationPraiseCallback(this, donation, preSize, true));
    }

    /**
     * 状态回调监听接口定义
     */
    public interface InteractionListener {
        /**
         * item点击事件
         *
         * @param topicId 帖子ID
         */
        void onItemViewClick(String topicId);
    }

    /**
     * Fields are package-visible, not private, because the generated binding class assigns them
     * directly.
     */
    class ReceivedDonationViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        /**
         * tv_name is bound to the tv_nick id.
         */
        @BindView(R.id.tv_nick)
        TextView tv_name;
        @BindView(R.id.tv_amount)
        TextView tv_amount;
        @BindView(R.id.tv_date)
        TextView tv_date;
        @BindView(R.id.tv_address)
        TextView tv_address;
        @BindView(R.id.tv_extra_message)
        TextView tv_extraMessage;
        @BindView(R.id.tv_status)
        TextView tv_status;
        @BindView(R.id.iv_donation_praise)
        ImageView iv_donationPraise;
        @BindView(R.id.tv_donation_praise_size)
        TextView tv_donationPraiseSize;
        @BindView(R.id.ll_donation_praise)
        LinearLayout ll_donationPraise;
        @BindView(R.id.ll_donation_status)
        LinearLayout ll_donationStatus;

        public ReceivedDonationViewHolder(View itemView) {
            super(itemView);
            // bind fills the fields through the generated binding class for this holder; the
            // returned Unbinder is not kept here.
            ButterKnife.bind(this, itemView);
        }
    }
}
