/*
 * Lists a user's donation records in a RecyclerView, or a single placeholder row when there is no
 * data or loading failed. The show methods set two flags and refresh the list. getItemCount and
 * getItemViewType read those flags, so the list switches between one placeholder (type -1 for no
 * data, -2 for error) and one row per Donation (type 0). Each donation row shows the target user,
 * amount, date, status tag and praise count, and passes row clicks to the InteractionListener.
 * Praise taps update the Donation and the row at once, then enqueue a request with a
 * DonationPraiseCallback.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.List;

public class PersonDonationRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "PersonDonationRecordAda";

    private final Context context;
    private final List<Donation> donationList;
    /**
     * When set, the list shows only the no-data row. It takes precedence over bol_requestError
     * when both are true.
     */
    private boolean bol_noData;
    /**
     * When set and bol_noData is false, the list shows only the error row.
     */
    private boolean bol_requestError;
    /**
     * Receives the donation's fId when a row that has one is tapped.
     */
    private InteractionListener listener;

    /**
     * The list is kept by reference, so later changes to it appear only after a notify, for
     * example through one of the show methods.
     */
    public PersonDonationRecordAdapter(Context context, List<Donation> list, InteractionListener listener) {
        donationList = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Either placeholder occupies exactly one row, whatever the list holds. An empty list with
        // neither flag set shows nothing.
        if (bol_noData || bol_requestError) {
            return 1;
        } else {
            return donationList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bol_noData) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types -1 and -2 get placeholder layouts. Every other value, in practice 0, gets a
        // donation row.
        if (viewType == -1) {
            return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false));
        } else if (viewType == -2) {
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        } else {
            return new ReceivedDonationViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_person_donation_record_item, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type -2 needs no binding, so the error row shows its layout as inflated.
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            NoDataViewHolder dataHolder = (NoDataViewHolder) holder;
            dataHolder.tv_tips.setText("没有捐赠记录");
        } else if (viewType == 0) {
            final ReceivedDonationViewHolder viewHolder = (ReceivedDonationViewHolder) holder;
            final Donation donation = donationList.get(position);
            User user = donation.getTargetUser();

            // Both branches set every affected view because holders are reused. INVISIBLE keeps
            // the avatar and name space so the row layout does not shift.
            if (user != null) {
                viewHolder.iv_avatar.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setVisibility(View.VISIBLE);

                GlideLoadUtils.glideLoad(context, user.getAvatar(), viewHolder.iv_avatar, R.drawable.tx_default_avatar_1);
                viewHolder.tv_name.setText(user.getUsername());
                viewHolder.tv_address.setText(user.getArea());
            } else {
                viewHolder.iv_avatar.setVisibility(View.INVISIBLE);
                viewHolder.tv_name.setVisibility(View.INVISIBLE);
                viewHolder.tv_address.setText("");
            }

            Integer type = donation.getType();
            if (type != null) {
                // DONATION_TYPE_TO_PERSON and DONATION_TYPE_TO_EXPOSURE show "[直捐]". Any other
                // non-null type shows "[转赠]".
                if (type == Constant.DONATION_TYPE_TO_PERSON || type == Constant.DONATION_TYPE_TO_EXPOSURE) {
                    viewHolder.tv_status.setText("[直捐]");
                } else {
                    viewHolder.tv_status.setText("[转赠]");
                }
            } else {
                // A null type clears the status text and logs the donation.
                viewHolder.tv_status.setText("");
                Log.e(TAG, "onBindViewHolder: 捐赠类型为null:[" + donation.toString() + "]");
            }

            viewHolder.tv_extraMessage.setText(donation.getExtra());

            // Avatar and name taps open UserProfileActivity, passing the bound user under the
            // "chatTargetInfo" extra.
            viewHolder.iv_avatar.setOnClickListener(v -> context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo", user)));
            viewHolder.tv_name.setOnClickListener(v -> context.startActivity(new Intent(context, UserProfileActivity.class).putExtra("chatTargetInfo", user)));

            viewHolder.tv_amount.setText(Utils.moneyFormat(donation.getAmount()));
            viewHolder.tv_date.setText(DateUtils.getTimestampString(donation.getCreated()));


            // Rows without an fId get their click listener removed, so a reused holder cannot
            // still report an earlier donation's fId.
            if (!TextUtils.isEmpty(donation.getfId())) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemViewClick(donation.getfId());
                    }
                });
            } else {
                viewHolder.itemView.setOnClickListener(null);
            }


            //初始化点赞数
            viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(donation.getPraiseSize()));
            // getHasPraise is a Boolean, and null counts as not praised.
            if (donation.getHasPraise() != null && donation.getHasPraise()) {
                viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);
            } else {
                viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
            }

            //设置监听
            viewHolder.rl_praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hasPraise is read at tap time, not bind time. Each call below flips it
                    // before its request, so repeated taps alternate between praising and removing
                    // the praise.
                    if (donation.getHasPraise() != null && donation.getHasPraise()) {
                        removeDonationPraise(donation, viewHolder);
                    } else {
                        donationPraise(donation, viewHolder);
                    }
                }
            });
        }
    }

    /**
     * Updates the Donation and the row first, then sends the request. If the request fails or the
     * server rejects it, the local state is restored.
     */
    private void donationPraise(Donation donation, ReceivedDonationViewHolder viewHolder) {
        // When offline, only a toast appears; the Donation, the row and the server are left
        // untouched.
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        Integer praiseSize = donation.getPraiseSize();
        // A missing count is treated as 0. For example, 5 becomes 6 and the callback gets 5, while
        // null becomes 1 and the callback gets 0.
        if (praiseSize == null) praiseSize = 0;
        int newPraisesize = praiseSize + 1;

        donation.setPraiseSize(newPraisesize);
        donation.setHasPraise(true);
        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(newPraisesize));
        viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_red);
        // The callback gets the count from before this tap. Its flag is false here and true in
        // removeDonationPraise.
        RetrofitManager.getInstance().createRequest(DonationService.class).donationPraise(donation.getId()).enqueue(new DonationPraiseCallback(this, donation, newPraisesize - 1, false));

    }

    /**
     * Mirror of donationPraise: local state changes before the request, and is restored if the
     * request fails or is rejected.
     */
    private void removeDonationPraise(Donation donation, ReceivedDonationViewHolder viewHolder) {
        if (!Helper.getInstance().isNetworkConnected()) {
            Toast.makeText(context, context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }
        Integer praiseSize = donation.getPraiseSize();
        // A missing count is treated as 1. For example, 5 becomes 4 and the callback gets 5, while
        // null becomes 0 and the callback gets 1.
        if (praiseSize == null) praiseSize = 1;
        int newPraisesize = praiseSize - 1;

        donation.setPraiseSize(newPraisesize);
        donation.setHasPraise(false);
        viewHolder.tv_donationPraiseSize.setText(Utils.numberFormat(newPraisesize));
        viewHolder.iv_donationPraise.setImageResource(R.drawable.tx_good_gray);
        RetrofitManager.getInstance().createRequest(DonationService.class).removeDonationPraise(donation.getId()).enqueue(new DonationPraiseCallback(this, donation, newPraisesize + 1, true));
    }

    /**
     * Clears both flags so the list shows one row per donation again.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;

        notifyDataSetChanged();
    }

    /**
     * Leaves bol_requestError as it is. The no-data row wins regardless, since getItemViewType
     * checks bol_noData first.
     */
    public void showNoDataView() {
        bol_noData = true;

        notifyDataSetChanged();
    }

    /**
     * Has no visible effect while bol_noData is still true, because the no-data check comes first.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal adapter positions.
        return position;
    }

    /**
     * Holder for a type-0 row. Its annotated fields are filled through ButterKnife.bind when the
     * holder is constructed.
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
        @BindView(R.id.rl_praise)
        RelativeLayout rl_praise;


        public ReceivedDonationViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }





    /**
     * Called with the donation's fId when a row is tapped.
     */
    public interface InteractionListener {
        void onItemViewClick(String donationId);
    }
}
