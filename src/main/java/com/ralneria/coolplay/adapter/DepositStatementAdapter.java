/*
 * Lists deposit statements, with each row showing an amount, a date, an icon, a title and a
 * subtype label, and opening the related topic or advertisement on click. Two flags switch the
 * whole list to a single placeholder row. showNoDataView and showErrorView set them,
 * showNormalView clears both, and each call is followed by a full refresh. getItemCount and
 * getItemViewType read the flags, and the no-data row wins over the error row. A long press asks
 * for confirmation, then deletes the statement on the server and removes it from the shared list
 * only after a reply without an error.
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
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.TopicDetailsActivity;
import com.ralneria.coolplay.constant.StatementConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.http.RetrofitManager;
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

public class DepositStatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "BalanceStatementAdapter";
    private Context mContext;
    private List<Statement> statementList;

    /**
     * While either flag is true the adapter reports exactly one row, whatever the list holds.
     */
    private boolean bol_noData, bol_requestError;

    public DepositStatementAdapter(Context mContext, List<Statement> statementList) {
        super();
        this.mContext = mContext;
        this.statementList = statementList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types are -1 for no data, -2 for a request error and 0 for a normal statement
        // row, matching getItemViewType.
        if (viewType == -1) {
            return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false));
        } else if (viewType == -2) {
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statement_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The error row (-2) is not bound here and shows its layout as inflated, while the no-data
        // row gets its tip text.
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("没有记录");
        } else if (viewType == 0) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            setItemViews(itemHolder, position);
        }
    }

    private void setItemViews(ItemViewHolder itemHolder, final int position) {
        final Statement statement = statementList.get(position);
        // Amounts above zero get red text and a leading plus sign. Zero and negative amounts use
        // black text and the plain formatted value, so 5 gets a plus while 0 and -5 do not.
        BigDecimal amount = statement.getAmount();
        // 正数金额显示为红色并带加号
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            itemHolder.tvMoneyAmount.setTextColor(mContext.getResources().getColor(R.color.rp_money_red_light));
            itemHolder.tvMoneyAmount.setText("+" + Utils.moneyFormat(amount));
        } else {
            itemHolder.tvMoneyAmount.setTextColor(mContext.getResources().getColor(R.color.text_black));
            itemHolder.tvMoneyAmount.setText(Utils.moneyFormat(amount));
        }
        // 显示日期
        itemHolder.tvDate.setText(DateUtils.getTimestampString(statement.getCreated()));

        // Both position and statement are captured at bind time, so the delete uses the index this
        // row had when it was last bound.
        itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "提醒", "确定删除本条记录吗？", true);
                // The delete request runs only after the user confirms in the dialog.
                confirmDialog.setConfirmListener(() -> deleteStatement(statement.getId(), position));
                confirmDialog.show();
                return true;
            }
        });

        // Only the reward and advertisement deposit types set the title, icon, click target and
        // label. Statements of any other type get only the amount, date and long-press handler set
        // here.
        switch (statement.getType()) {
            case StatementConstant.STATEMENT_TYPE_REWARD_DEPOSIT: {
                // 悬赏
                handleRewardDepositStatement(itemHolder, statement);
                break;
            }
            case StatementConstant.STATEMENT_TYPE_ADVERTISEMENT_DEPOSIT: {
                // 广告
                handleAdvertisementDepositStatement(itemHolder, statement);
                break;
            }
        }
    }

    private void handleAdvertisementDepositStatement(ItemViewHolder itemHolder, final Statement statement) {
        itemHolder.tv_title.setText(statement.getTitle());
        showIcon(itemHolder, statement);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertisementDetailActivity.startActivity(mContext, statement.getTargetId());
            }
        });
        // A null subtype is logged and leaves the label unset, but the title, icon and click
        // handler are already in place by this point.
        Integer type = statement.getSubtype();
        if (type == null) {
            Log.e(TAG, "handleRewardDepositStatement: 类型为空，，，" + JSONObject.toJSONString(statement));
            return;
        }

        // The null check above keeps this unboxing from throwing. A subtype matching none of the
        // four cases sets no label and logs nothing.
        switch (type) {
            case StatementConstant.STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_PUT: {
                // 广告位投放
                itemHolder.tv_type.setText("[广告位投放]");
                break;
            }
            case StatementConstant.STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_INCREASE: {
                // 广告位追加
                itemHolder.tv_type.setText("[广告位保证金追加]");
                break;
            }
            case StatementConstant.STATEMENT_SUBTYPE_ADVERTISEMENT_DEPOSIT_REVOKE: {
                // 广告位保证金撤回
                itemHolder.tv_type.setText("[广告位保证金撤回]");
                break;
            }
            case 3: {
                // 广告位保证金竞价成功自动返还
                itemHolder.tv_type.setText("[广告位竞价成功，保证金自动返还]");
                break;
            }
        }
    }

    private void handleRewardDepositStatement(ItemViewHolder itemHolder, final Statement statement) {
        itemHolder.tv_title.setText(statement.getTitle());
        showIcon(itemHolder, statement);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailsActivity.startActivity(mContext, statement.getTargetId());
            }
        });
        // As in the advertisement branch, a null subtype stops here after logging, leaving the
        // title, icon and click handler already set.
        Integer type = statement.getSubtype();
        if (type == null) {
            Log.e(TAG, "handleRewardDepositStatement: 类型为空，，，" + JSONObject.toJSONString(statement));
            return;
        }
        switch (type) {
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_PUBLISH: {
                // 发布悬赏
                itemHolder.tv_type.setText("[发布悬赏]");
                break;
            }
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_CANCEL: {
                // 悬赏取消
                itemHolder.tv_type.setText("[悬赏取消]");
                break;
            }
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_AMOUNT_INCREASE: {
                // 悬赏增加
                itemHolder.tv_type.setText("[悬赏金增加]");
                break;
            }
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_AMOUNT_REDUCE: {
                // 悬赏减少
                itemHolder.tv_type.setText("[悬赏金减少]");
                break;
            }
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_COMPLETE: {
                // 悬赏完成
                itemHolder.tv_type.setText("[悬赏完成]");
                break;
            }
            case StatementConstant.STATEMENT_SUBTYPE_REWARD_TASK_COMPLETE: {
                // 悬赏任务结算
                itemHolder.tv_type.setText("[悬赏任务结算]");
                break;
            }
            // Unlike the advertisement branch, an unknown subtype here is logged together with the
            // whole statement serialized as JSON.
            default: {
                Log.e(TAG, "handleRewardDepositStatement: 有类型没有处理，，，，，" + JSONObject.toJSONString(statement));
                break;
            }
        }
    }

    private void showIcon(ItemViewHolder itemHolder, Statement statement) {
        String iconUrl = Utils.getIconUrl(statement);
        // The context is cast to Activity, so this adapter needs an Activity context. The load is
        // skipped when GlideLoadUtils reports the activity as not alive, which leaves the previous
        // image in place.
        if (GlideLoadUtils.isActivityAlive((Activity) mContext)) {
            Glide.with(mContext)
                    .load(iconUrl)
                    .transform(new CircleCrop())
                    .into(itemHolder.ivAvatar);
        }
    }

    private void deleteStatement(String statementId, final int position) {
        // When offline, the user gets a toast and no request is sent. The context must be a
        // BaseActivity for the toast to work.
        if (!Helper.getInstance().isNetworkConnected()) {
            ((BaseActivity) mContext).showToast_v1(mContext.getString(R.string.network_anomalies));
            return;
        }

        // enqueue runs the request asynchronously, and Retrofit delivers onResponse or onFailure
        // on the Android main thread, where touching the list and adapter is allowed.
        RetrofitManager.getInstance().createRequest(StatementService.class).deleteStatement(statementId).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // An HTTP failure and an empty body both fall to the else branch and are only
                // logged. A body flagged as an error is also only logged, so only a clean reply
                // changes the list.
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "删除出错：" + result.getErrMsg());
                        return;
                    }
                    // After the removal, notifyItemRemoved animates the gap and
                    // notifyItemRangeChanged rebinds the rows after it so their captured positions
                    // are refreshed. For example, deleting position 1 of 5 items leaves 4, and the
                    // 3 rows from 1 onward (4 - 1) are rebound.
                    statementList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, statementList.size() - position);
                } else {
                    Log.e(TAG, "删除出错：" + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Transport failures show the network-anomaly toast, while the server-side errors
                // above are only logged.
                Log.e(TAG, "删除出错：" + t.getMessage(), t);
                ((BaseActivity) mContext).showToast_v1(mContext.getString(R.string.network_anomalies));
            }
        });
    }

    @Override
    public int getItemCount() {
        // With bol_requestError set and 20 statements in the list, the count is 1 and only the
        // error row is shown.
        return (bol_noData || bol_requestError) ? 1 : statementList.size();
    }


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

        /**
         * The views are looked up once per holder and reused on every bind.
         */
        private void initView(View convertView) {
            ivAvatar = (ImageView) convertView.findViewById(R.id.iv_item_avatar_icon);
            tv_title = convertView.findViewById(R.id.tv_title);
            tvDate = (TextView) convertView.findViewById(R.id.tv_time);
            tvMoneyAmount = (TextView) convertView.findViewById(R.id.tv_item_money_amount);
            tv_type = convertView.findViewById(R.id.tv_type);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 有三种类型的Item，普通item，无数据展示的item，请求错误的item
        int viewType = 0;
        // No-data is checked first, so when both flags are set the no-data row is shown.
        if (bol_noData) {
            viewType = -1;
        } else if (bol_requestError) {
            viewType = -2;
        }
        return viewType;
    }


    /**
     * Neither showNoDataView nor showErrorView clears the other flag, so this is the only way back
     * to normal rows.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * bol_noData is left as it was, so an earlier no-data state still takes precedence over the
     * error row.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }
}
