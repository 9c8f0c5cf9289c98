package com.ralneria.coolplay.adapter;

import android.annotation.SuppressLint;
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
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

import retrofit2.Call;

/**
 * Lists donation records, each with its target user, the amount, date, extra message, a
 * direct-or-forwarded label and a praise count with a toggle. onBindViewHolder fills a row from
 * one Donation and attaches listeners. The praise container calls donationPraise or
 * removeDonationPraise, depending on the flag at tap time. Both change the Donation and the row's
 * views first, then send the request with a DonationPraiseCallback holding the previous count.
 * Rows are never placeholders: the item count is the list size.
 */
public class ForwardDonationRecordAdapter
        extends RecyclerView.Adapter<ForwardDonationRecordAdapter.ReceivedDonationViewHolder> {

    private static final String TAG = "ForwardDonationRecordAd";
    /**
     * 数据
     */
    private final List<Donation> donationList;

    private final Context context;


    public ForwardDonationRecordAdapter(Context context, List<Donation> list) {
        this.donationList = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ReceivedDonationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is one view type, so viewType is ignored.
            return new ReceivedDonationViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.layout_forward_donation_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReceivedDonationViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {

        // The Donation object is shared with the click listener below, so praise changes write
        // back into the list entry itself.
        Donation donation = donationList.get(position);

        // If the donation has no target user, the avatar and name are hidden, and the address of a
        // recycled row is cleared with its click listener.
        User fromUser = donation.getTargetUser();
        if (fromUser != null) {
            viewHolder.iv_avatar.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setVisibility(View.VISIBLE);
            //显示
            GlideLoadUtils.glideLoad(context, fromUser.getAvatar(), viewHolder.iv_avatar, R.drawable.tx_default_avatar_1);
            viewHolder.tv_name.setText(fromUser.getUsername());
            viewHolder.tv_address.setText(fromUser.getArea());

            // Avatar, name and address all open the same profile screen for this target user.
            viewHolder.iv_avatar.setOnClickListener(view -> toUserProfile(fromUser));
            viewHolder.tv_name.setOnClickListener(view -> toUserProfile(fromUser));
            viewHolder.tv_address.setOnClickListener(view -> toUserProfile(fromUser));

        }else{
            viewHolder.iv_avatar.setVisibility(View.INVISIBLE);
            viewHolder.tv_name.setVisibility(View.INVISIBLE);
            viewHolder.tv_address.setText(null);
            viewHolder.tv_address.setOnClickListener(null);
        }

        Integer type = donation.getType();
        if (type != null){
            // Any non-null type other than DONATION_TYPE_TO_PERSON is labelled as a forwarded
            // donation. A null type is only logged, and the status text is not set.
            if (type == Constant.DONATION_TYPE_TO_PERSON){
                viewHolder.tv_status.setText("[直接捐赠]");
            }else {
                viewHolder.tv_status.setText("[转发捐赠]");
            }
        }else{
            Log.e(TAG, "onBindViewHolder: 捐赠类型为空" + donation.toString());
        }
        //把数据显示到控件上
        viewHolder.tv_extraMessage.setText(donation.getExtra());
        viewHolder.tv_amount.setText(Utils.moneyFormat(donation.getAmount()));
        viewHolder.tv_date.setText(DateUtils.getTimestampString(donation.getCreated()));

        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(donation.getPraiseSize()));
        // A null praise flag counts as not praised and shows the gray icon.
        if (donation.getHasPraise() != null && donation.getHasPraise()){
            viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);
        }else{
            viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
        }

        viewHolder.ll_donationPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read when tapped, not when bound, so successive taps alternate
                // between adding and removing a praise.
                if (donation.getHasPraise() != null && donation.getHasPraise()){
                    //取消点赞
                    removeDonationPraise(donation,viewHolder);
                }else{
                    //点赞
                    donationPraise(donation,viewHolder);
                }
            }
        });
    }

    /**
     * Uses startActivity, not the for-result call that the follow list uses, and passes the user
     * under the same "chatTargetInfo" key.
     */
    private void toUserProfile(User fromUser) {
        context.startActivity(new Intent(context, UserProfileActivity.class)
                .putExtra("chatTargetInfo",fromUser));
    }

    private void donationPraise(Donation donation, ReceivedDonationViewHolder viewHolder) {

        Integer praiseSize = donation.getPraiseSize();
        // The raw value, which may be null, is kept for the callback, while the local copy
        // defaults to 0. For example, null becomes 1 and 4 becomes 5.
        final Integer preSize = praiseSize;
        if (praiseSize == null){
            praiseSize = 0;
        }

        // The count, the flag and the icon change locally before the request. A failed or
        // rejected request restores the previous count and flag.
        int i = praiseSize + 1;
        donation.setPraiseSize(i);
        donation.setHasPraise(true);

        // 更新 页面显示
        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(i));
        viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);

        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(DonationService.class).donationPraise(donation.getId());

        // The last argument is false for adding a praise and true for removing one.
        call.enqueue(new DonationPraiseCallback(this, donation, preSize, false));
    }

    private void removeDonationPraise(Donation donation, ReceivedDonationViewHolder viewHolder) {
        Integer praiseSize = donation.getPraiseSize();
        final Integer preSize = praiseSize;

        // A missing count is treated as 1, so removal shows 0 instead of -1. A count of 3 becomes
        // 2.
        if (praiseSize == null){
            praiseSize = 1;
        }

        int i = praiseSize - 1;

        donation.setPraiseSize(i);
        donation.setHasPraise(false);
        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(i));
        viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);

        Call<CommonResult> call = RetrofitManager.getInstance().createRequest(DonationService.class).removeDonationPraise(donation.getId());

        // The callback gets the original count, which may be null, not the decremented one.
        call.enqueue(new DonationPraiseCallback(this, donation, preSize, true));

    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it does not follow a donation when rows move.
        return position;
    }


    @Override
    public int getItemCount() {
        // The list is read directly on each call, so changes to the caller's list show up after a
        // notify call.
        return donationList.size();
    }


    /**
     * The fields are package-private so the generated ViewBinding can assign them when
     * ButterKnife.bind runs in the constructor.
     */
    class ReceivedDonationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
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



        public ReceivedDonationViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

    }

}
