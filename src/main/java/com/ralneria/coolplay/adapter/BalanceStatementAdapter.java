/*
 * Shows a user's balance statements in a RecyclerView, or a single placeholder row for the empty
 * or failed-request state. Each normal row is filled by setItemViews, which colors the amount by
 * its sign. It then switches on the statement type, and for several types on the subtype, to set
 * the label, the icon and the screen a click opens. A long press asks for confirmation and calls
 * deleteStatement, which removes the row from the shared list only after the server reports
 * success. Group-coupon rows first fetch the coupon through getMultipleCouponInfo before opening
 * its detail screen. The context is cast to Activity and BaseActivity, so it has to be one.
 */
package com.ralneria.coolplay.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AdvertisementDetailActivity;
import com.ralneria.coolplay.activity.AdvertisementOrderDetailActivity;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.CoinTransferDetailActivity;
import com.ralneria.coolplay.activity.DonationDetailActivity;
import com.ralneria.coolplay.activity.ForwardDetailsActivity;
import com.ralneria.coolplay.activity.MultipleCouponDetailActivity;
import com.ralneria.coolplay.activity.RechargeDetailActivity;
import com.ralneria.coolplay.activity.SingleCouponDetailActivity;
import com.ralneria.coolplay.activity.TaskDetailActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.activity.WithdrawDetailActivity;
import com.ralneria.coolplay.constant.StatementConstant;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.CouponService;
import com.ralneria.coolplay.service.StatementService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapter with three view types: -1 for the no-data placeholder, -2 for the request-error
 * placeholder and 0 for a statement row. The two flags below decide which type is used, and
 * getItemCount reports a single row while either flag is set.
 */
public class BalanceStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = "BalanceStatementAdapter";

    /**
     * Set by showNoDataView. getItemViewType checks it before bol_requestError, so when both are
     * true the no-data placeholder wins.
     */
    private boolean bol_noData;
    /**
     * Set by showErrorView and cleared only by showNormalView. The -2 placeholder it selects gets
     * no content from onBindViewHolder.
     */
    private boolean bol_requestError;

    /**
     * Used for resources, detail activities, dialogs, Glide and toasts. It is cast to Activity in
     * showIcon and to BaseActivity in the network paths.
     */
    private Context mContext;
    /**
     * The caller's list is held by reference, so removals in deleteStatement change the caller's
     * list too, and indexes here match adapter positions.
     */
    private List<Statement> statementList;

    public BalanceStatementAdapter(Context context, List<Statement> statementList) {
        this.mContext = context;
        this.statementList = statementList;
    }

    /**
     * Inflates one layout per type returned by getItemViewType. Any type other than -1 and -2 gets
     * the statement row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == -1) { // 没有数据项视图
            View diy_itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no__data__layout, viewGroup, false);
            vh = new NoDataViewHolder(diy_itemView);
        } else if (viewType == -2) { // 请求错误项视图
            View diy_itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.request_error_layout, viewGroup, false);
            vh = new RequestErrorViewHolder(diy_itemView);
        } else { // 正常项视图
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.statement_item, viewGroup, false);
            vh = new ItemViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The -2 error placeholder needs no binding, so only -1 and 0 are handled here.
        int viewItemType = getItemViewType(position);
        if (viewItemType == -1) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) viewHolder;
            noDataViewHolder.tv_tips.setText("没有记录");
        } else if (viewItemType == 0) {
            setItemViews((ItemViewHolder) viewHolder, position);
        }
    }

    /**
     * Binds one statement row: amount and date first, then the long-press delete, then the
     * type-specific title, label, icon and click target. Holders are recycled, so every listener
     * is set again on each bind.
     */
    private void setItemViews(ItemViewHolder viewHolder, int position) {
        Statement statement = statementList.get(position);
        BigDecimal amount = statement.getAmount();
        // Only a strictly positive amount gets the red color and a plus sign. Zero and negative
        // amounts are black and shown exactly as Utils.moneyFormat returns them. For example,
        // 12.50 becomes "+" followed by the formatted 12.50, while -12.50 gets no added sign.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            viewHolder.tvMoneyAmount.setTextColor(mContext.getResources().getColor(R.color.rp_money_red_light));
            viewHolder.tvMoneyAmount.setText("+" + Utils.moneyFormat(amount));
        } else {
            viewHolder.tvMoneyAmount.setTextColor(mContext.getResources().getColor(R.color.text_black));
            viewHolder.tvMoneyAmount.setText(Utils.moneyFormat(amount));
        }
        viewHolder.tvDate.setText(DateUtils.getTimestampString(statement.getCreated()));

        // 删除流水项
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position captured here is the one at bind time. deleteStatement relies on
                // later rows being rebound after a removal, so their captured positions stay
                // current. Returning true consumes the long press, so no click follows it.
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "提醒", "确定删除本条记录吗？", true);
                confirmDialog.setConfirmListener(() -> deleteStatement(statement.getId(), position));
                confirmDialog.show();
                return true;
            }
        });
        // 点击跳转
        viewHolder.itemView.setOnClickListener(null);
        // The click listener was reset to null just above because a recycled holder may still
        // carry the previous row's target. Live rows, rows of an unmatched type, and donation or
        // coupon rows with a null or unmatched subtype therefore stay unclickable.
        switch (statement.getType()) {
            case StatementConstant.STATEMENT_TYPE_RECHARGE: // 充值
                viewHolder.tv_title.setText("充值");
                viewHolder.tv_type.setText("[充值]");
                GlideLoadUtils.glideLoad(mContext, R.drawable.tx_recharge_2, viewHolder.ivAvatar);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RechargeDetailActivity.startActivity(mContext, statement.getTargetId());
                    }
                });
                break;
            case 1: // 提现
                viewHolder.tv_title.setText("提现");
                viewHolder.tv_type.setText("[提现]");
                GlideLoadUtils.glideLoad(mContext, R.drawable.tx_withdraw_2, viewHolder.ivAvatar);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WithdrawDetailActivity.startActivity(mContext, statement.getTargetId());
                    }
                });
                break;
            case StatementConstant.STATEMENT_TYPE_DONATION: // 捐赠
                handleDonationStatement(viewHolder, statement);
                break;
            case StatementConstant.STATEMENT_TYPE_COUPON: // 红包
                handleCouponStatement(viewHolder, statement);
                break;
            case StatementConstant.STATEMENT_TYPE_COIN_TRANSFER: // 转账
                viewHolder.tv_title.setText(statement.getTitle());
                showIcon(viewHolder, statement);
                viewHolder.tv_type.setText("[转账]");
                // Builds a CoinTransfer from the statement itself instead of passing the target
                // id. It uses the statement id, the creation time and the absolute amount.
                viewHolder.itemView.setOnClickListener(v -> {
                    CoinTransfer coinTransfer = new CoinTransfer();
                    coinTransfer.setId(statement.getId());
                    coinTransfer.setCreated(statement.getCreated());
                    double doubleAmount = amount.doubleValue();
                    coinTransfer.setAmount(Math.abs(doubleAmount));
                    // Only a positive amount records the logged-in user's uId through settId; for
                    // a negative one it stays unset. With amount -20 the screen gets 20 and no
                    // tId; with +20 it gets 20 and the current user's id.
                    if (doubleAmount > 0) coinTransfer.settId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                    CoinTransferDetailActivity.startActivity(mContext, coinTransfer);
                });
                break;
            case StatementConstant.STATEMENT_TYPE_ADVERTISEMENT_DEPOSIT: // 广告位保证金
                handleAdvertisementDepositStatement(viewHolder, statement);
                break;
            case StatementConstant.STATEMENT_TYPE_REWARD_DEPOSIT: // 悬赏保证金
                handleRewardDepositStatement(viewHolder, statement);
                break;
            case StatementConstant.STATEMENT_TYPE_REWARD_TASK: // 悬赏结算
                viewHolder.tv_title.setText(statement.getTitle());
                showIcon(viewHolder, statement);
                viewHolder.tv_type.setText("[悬赏结算]");
                viewHolder.itemView.setOnClickListener(v -> TaskDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_TYPE_ADVERTISEMENT_ORDER: // 广告位订单
                viewHolder.tv_title.setText(statement.getTitle());
                showIcon(viewHolder, statement);
                viewHolder.tv_type.setText("[广告位订单]");
                viewHolder.itemView.setOnClickListener(v -> AdvertisementOrderDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_TYPE_LIVE: // 直播消费、收益
                handleLiveStatement(viewHolder, statement);
                break;
        }
    }

    /**
     * Title and icon are set before the subtype is read. A null subtype logs the statement as JSON
     * and leaves the label and click target unset.
     */
    private void handleDonationStatement(ItemViewHolder viewHolder, Statement statement) {
        viewHolder.tv_title.setText(statement.getTitle());
        showIcon(viewHolder, statement);
        Integer subtype = statement.getSubtype();
        if (subtype == null) {
            Log.e(TAG, "handleDonationStatement: 类型为空，，，" + JSONObject.toJSONString(statement));
            return;
        }
        switch (subtype) {
            case StatementConstant.STATEMENT_SUBTYPE_SEND_DONATION_TO_SCHOOL:
                viewHolder.tv_type.setText("[捐赠到学校]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_SEND_DONATION_TO_REWARD:
                viewHolder.tv_type.setText("[捐赠到悬赏]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_SEND_DONATION_TO_INDUSTRY:
                viewHolder.tv_type.setText("[捐赠到行业]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_SEND_DONATION_TO_AREA:
                viewHolder.tv_type.setText("[捐赠到地区]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_SEND_DONATION_TO_EXPOSE:
                viewHolder.tv_type.setText("[捐赠到曝光]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_SEND_DONATION_TO_PERSON:
                viewHolder.tv_type.setText("[捐赠给个人]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_RECEIVE_DONATION_PERSON:
                viewHolder.tv_type.setText("[收到个人捐赠]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            // The topic-forward subtype opens ForwardDetailsActivity. Every other listed donation
            // subtype opens DonationDetailActivity with the same target id.
            case StatementConstant.STATEMENT_SUBTYPE_RECEIVE_DONATION_TOPIC:
                viewHolder.tv_type.setText("[收到焦点转发捐赠]");
                viewHolder.itemView.setOnClickListener(v -> ForwardDetailsActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_REVOKE_DONATION_ACTIVE:
                viewHolder.tv_type.setText("[主动拆回捐赠]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_REVOKE_DONATION_PASSIVE:
                viewHolder.tv_type.setText("[悬赏取消 捐赠自动返还]");
                viewHolder.itemView.setOnClickListener(v -> DonationDetailActivity.startActivity(mContext, statement.getTargetId()));
                break;
            default:
                Log.e(TAG, "handleDonationStatement: 还有分类没有处理" + JSONObject.toJSONString(statement));
        }
    }

    /**
     * Follows the same title, icon and null-subtype handling as donations. Single-coupon subtypes
     * open SingleCouponDetailActivity directly, passing true for sent and expired coupons and
     * false for received ones. Group-coupon subtypes go through getMultipleCouponInfo, which needs
     * a network round trip before anything opens.
     */
    private void handleCouponStatement(ItemViewHolder viewHolder, Statement statement) {
        viewHolder.tv_title.setText(statement.getTitle());
        showIcon(viewHolder, statement);
        Integer subtype = statement.getSubtype();
        if (subtype == null) {
            Log.e(TAG, "handleCouponStatement: 类型为空，，，" + JSONObject.toJSONString(statement));
            return;
        }
        switch (subtype) {
            case StatementConstant.STATEMENT_SUBTYPE_SEND_SINGLE_COUPON: // 发出单个红包
                viewHolder.tv_type.setText("[发红包]");
                viewHolder.itemView.setOnClickListener(v -> SingleCouponDetailActivity.startActivity(mContext, statement.getTargetId(), true));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_SEND_MULTIPLE_COUPON: // 发出群聊红包
                viewHolder.tv_type.setText("[发红包]");
                viewHolder.itemView.setOnClickListener(v -> getMultipleCouponInfo(statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_SINGLE_COUPON_EXPIRED: // 单个红包过期，退回自己
                viewHolder.tv_type.setText("[红包过期自动拆回]");
                viewHolder.itemView.setOnClickListener(v -> SingleCouponDetailActivity.startActivity(mContext, statement.getTargetId(), true));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_MULTIPLE_COUPON_EXPIRED: // 群聊红包过期，退回自己
                viewHolder.tv_type.setText("[红包过期自动拆回]");
                viewHolder.itemView.setOnClickListener(v -> getMultipleCouponInfo(statement.getTargetId()));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_RECEIVE_SINGLE_COUPON: // 领取单个红包
                viewHolder.tv_type.setText("[收红包]");
                viewHolder.itemView.setOnClickListener(v -> SingleCouponDetailActivity.startActivity(mContext, statement.getTargetId(), false));
                break;
            case StatementConstant.STATEMENT_SUBTYPE_RECEIVE_MULTIPLE_COUPON: // 领取群聊红包
                viewHolder.tv_type.setText("[收红包]");
                viewHolder.itemView.setOnClickListener(v -> getMultipleCouponInfo(statement.getTargetId()));
                break;
            default:
                Log.e(TAG, "handleCouponStatement: 还有分类没有处理" + JSONObject.toJSONString(statement));
        }
    }

    /**
     * The click target is set before the subtype check, so deposit rows open
     * AdvertisementDetailActivity even when the subtype is null or unmatched. Only the label
     * depends on the subtype, and an unmatched value leaves the label untouched.
     */
    private void handleAdvertisementDepositStatement(ItemViewHolder viewHolder, Statement statement) {
        viewHolder.tv_title.setText(statement.getTitle());
        showIcon(viewHolder, statement);
        viewHolder.itemView.setOnClickListener(v -> AdvertisementDetailActivity.startActivity(mContext, statement.getTargetId()));
        Integer subtype = statement.getSubtype();
        if (subtype == null) {
            Log.e(TAG, "handleRewardDepositStatement: 类型为空，，，" + JSONObject.toJSONString(statement));
            return;
        }
        switch (subtype) {
            case StatementConstant.STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_PUT:
                viewHolder.tv_type.setText("[广告位投放]");
                break;
            case StatementConstant.STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_INCREASE:
                viewHolder.tv_type.setText("[广告位保证金追加]");
                break;
            case StatementConstant.STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_REVOKE:
                viewHolder.tv_type.setText("[广告位保证金撤回]");
                break;
            case 3:
                viewHolder.tv_type.setText("[广告位竞价成功，保证金自动返还]");
                break;
            default:
                break;
        }
    }

    /**
     * As in the advertisement deposit handler, the click opens TopicDetailsActivity with the
     * target id whatever the subtype is. The subtype only chooses the label, and unmatched values
     * are logged as JSON.
     */
    private void handleRewardDepositStatement(ItemViewHolder viewHolder, Statement statement) {
        viewHolder.tv_title.setText(statement.getTitle());
        showIcon(viewHolder, statement);
        viewHolder.itemView.setOnClickListener(v -> TopicDetailsActivity.startActivity(mContext, statement.getTargetId()));
        Integer subtype = statement.getSubtype();
        if (subtype == null) {
            Log.e(TAG, "handleRewardDepositStatement: 类型为空，，，" + JSONObject.toJSONString(statement));
            return;
        }
        switch (subtype) {
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_PUBLISH:
                viewHolder.tv_type.setText("[发布悬赏]");
                break;
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_CANCEL:
                viewHolder.tv_type.setText("[悬赏取消]");
                break;
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_AMOUNT_INCREASE:
                viewHolder.tv_type.setText("[悬赏金增加]");
                break;
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_AMOUNT_REDUCE:
                viewHolder.tv_type.setText("[悬赏金减少]");
                break;
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_COMPLETE:
                viewHolder.tv_type.setText("[悬赏完成]");
                break;
            default:
                Log.e(TAG, "handleRewardDepositStatement: 有类型没有处理，，，，，" + JSONObject.toJSONString(statement));
        }
    }

    /**
     * Live rows get a title, an icon and a label but no click listener, so they keep the null
     * listener set in setItemViews. Subtypes 0 and 1 share the consumption label. A subtype
     * matching no case leaves the label untouched and is not logged.
     */
    private void handleLiveStatement(ItemViewHolder viewHolder, Statement statement) {
        viewHolder.tv_title.setText(statement.getTitle());
        showIcon(viewHolder, statement);
        Integer subtype = statement.getSubtype();
        if (subtype == null) {
            Log.e(TAG, "handleLiveStatement: 类型为空，，，" + JSONObject.toJSONString(statement));
            return;
        }
        switch (subtype) {
            case 0:
            case 1:
                viewHolder.tv_type.setText("[直播消费]");
                break;
            case StatementConstant.STATEMENT_SUBTYPE_LIVE_PROFIT:
                viewHolder.tv_type.setText("[直播收益]");
                break;
        }
    }

    /**
     * Loads the URL from Utils.getIconUrl into the avatar, circle-cropped by Glide. The load is
     * skipped when GlideLoadUtils.isActivityAlive reports the activity as not alive, and then the
     * view keeps whatever image it had.
     */
    private void showIcon(ItemViewHolder viewHolder, Statement statement) {
        String iconUrl = Utils.getIconUrl(statement);
        if (GlideLoadUtils.isActivityAlive((Activity) mContext)) {
            Glide.with(mContext).load(iconUrl).transform(new CircleCrop()).into(viewHolder.ivAvatar);
        }
    }

    /**
     * Deletes on the server first and changes the list only on success, so a failed call leaves
     * the row in place. Without a network connection it shows a toast through BaseActivity and
     * sends no request.
     */
    private void deleteStatement(String id, int position) {
        if(!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)mContext).showToast_v1(mContext.getString(R.string.network_anomalies));
            return;
        }
        StatementService statementService = RetrofitManager.getInstance().createRequest(StatementService.class);
        statementService.deleteStatement(id).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                // Success needs an HTTP 2xx status, a non-null body and isError false. A
                // server-reported error only logs and shows no toast.
                if (response.isSuccessful() && commonResult != null) {
                    if(commonResult.isError()) {
                        Log.e(TAG, "删除出错：" + commonResult.getErrMsg());
                        return;
                    }
                    // Retrofit delivers this callback on the main thread on Android, so the list
                    // change and the notifications happen where RecyclerView expects them.
                    statementList.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds every row after the removed one so their long-press listeners
                    // capture their new positions. With five rows and position 1 deleted, four
                    // remain and rows 1 to 3 are rebound. Without this, deleting the row now shown
                    // at 1 would pass its old position 2 and remove the wrong entry.
                    notifyItemRangeChanged(position, statementList.size() - position);
                } else {
                    Log.e(TAG, "删除出错：" + response.message());
                }
            }
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "删除出错：" + t.getMessage(), t);
                ((BaseActivity) mContext).showToast_v1(mContext.getString(R.string.network_anomalies));
            }
        });
    }

    /**
     * Fetches coupon and sender info for a group coupon and opens MultipleCouponDetailActivity
     * only when data arrives. Nothing opens on an HTTP error, a server error, null data or a
     * transport failure; those cases only log.
     */
    private void getMultipleCouponInfo(String couponId) {
        if(!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity)mContext).showToast_v1(mContext.getString(R.string.network_anomalies));
            return;
        }
        CouponService couponService = RetrofitManager.getInstance().createRequest(CouponService.class);
        couponService.getCouponAndSenderInfo(couponId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult commonResult = response.body();
                if(!response.isSuccessful() || commonResult == null) {
                    Log.e(TAG, "获取红包详情出错：" + response.message());
                    return;
                }
                if(commonResult.isError()) {
                    Log.e(TAG, "获取红包详情出错：" + commonResult.getErrMsg());
                    return;
                }
                // The data is cast to a fastjson JSONObject and mapped onto Coupon with
                // toJavaObject before being passed to the detail screen.
                Object o = commonResult.getData();
                if (o != null) {
                    JSONObject jsonObject = (JSONObject) o;
                    Log.d(TAG, "获取优惠卷详情完成" + jsonObject.toString());
                    Coupon coupon = jsonObject.toJavaObject(Coupon.class);
                    MultipleCouponDetailActivity.startActivity(mContext, coupon);
                }
            }
            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Transport failures only print the stack trace. Unlike deleteStatement, no toast
                // is shown here.
                t.printStackTrace();
            }
        });
    }

    /**
     * While either flag is set, the list contents are ignored and one placeholder row is reported.
     * An empty list with no flag set shows no rows at all.
     */
    @Override
    public int getItemCount() {
        return (bol_noData == true || bol_requestError == true) ? 1 : statementList.size();
    }

    /**
     * The type is the same for every position, because the flags switch the whole adapter between
     * placeholder mode and list mode.
     */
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

    /**
     * Returns to list mode by clearing both flags, then rebinds everything from statementList.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * Sets only the no-data flag. Because getItemViewType checks this flag first, it overrides an
     * earlier error state until showNormalView runs.
     */
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Sets only the error flag and leaves bol_noData as it is. After showNoDataView, this still
     * renders the no-data placeholder until showNormalView clears both flags.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views. They are looked up once when the holder is created, so rebinding a
     * recycled row needs no further findViewById calls.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView ivAvatar;
        TextView tv_title;
        TextView tvDate;
        TextView tvMoneyAmount;
        TextView tv_type;

        ItemViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            ivAvatar = itemView.findViewById(R.id.iv_item_avatar_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
            tvDate = itemView.findViewById(R.id.tv_time);
            tvMoneyAmount = itemView.findViewById(R.id.tv_item_money_amount);
            tv_type =itemView.findViewById(R.id.tv_type);
        }
    }
}
