/*
 * Shows a list of topics with their title, last-change time, status label and type label, or a
 * single placeholder row when there is no data or the request failed. Two flags set by
 * showNormalView, showNoDataView and showErrorView decide the mode. getItemViewType and
 * getItemCount read those flags, and onCreateViewHolder and onBindViewHolder pick layout and
 * content from the resulting view type. Rows whose type is reward, expose, area or industry start
 * TopicWordFilterVerifyActivity for that topic when tapped.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.TopicWordFilterVerifyActivity;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.utils.DateUtils;

import java.util.Date;
import java.util.List;

public class TopicAbnormalRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When true the adapter shows one no-data row, and this flag takes precedence over
     * bol_requestError in getItemViewType.
     */
    private boolean bol_noData;
    private final Context context;
    private final List<Topic_1> topicList;
    private boolean bol_requestError;
    private static final String TAG="TopicAbnormalRecordAdap";
    public TopicAbnormalRecordAdapter(Context context, List<Topic_1> topicList) {
        this.topicList = topicList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types come from getItemViewType: -1 is no-data, -2 is request error, and anything
        // else is a topic row.
        if (viewType == -1) {
            return new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.no__data__layout, parent, false));
        }else if (viewType == -2) {
            return new RequestErrorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false));
        } else {
            return new RechargeViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_abnormal_topic_record_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("没有记录");
        } else if (viewType == 0) {
            RechargeViewHolder rechargeViewHolder = (RechargeViewHolder) holder;
            // Position indexes topicList directly, which holds because getItemCount returns the
            // list size in normal mode.
            Topic_1 topic = topicList.get(position);
            Date updated = topic.getUpdated();
            rechargeViewHolder.tv_title.setText(topic.getTitle());
            // Falls back to the creation time when the topic has never been updated, so an updated
            // of null with a created time set shows the created time.
            rechargeViewHolder.tv_date.setText(DateUtils.dateToString(updated==null?topic.getCreated():updated,"yyyy-MM-dd HH:mm:ss"));
            // Cleared first because holders are recycled; without it a topic with a null or
            // unmatched status would show the previous row's label.
            rechargeViewHolder.tv_status.setText("");
            if (topic.getStatus() != null) {
                // Status codes other than 0, 1 and 6 to 9 leave the status text empty.
                switch (topic.getStatus()){
                    case  TopicConstant.TOPIC_STATUS_DELETE:rechargeViewHolder.tv_status.setText("删除");
                        break;
                    case TopicConstant.TOPIC_STATUS_NORMAL:rechargeViewHolder.tv_status.setText("正常");
                        break;
                    case TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY:rechargeViewHolder.tv_status.setText("发布等待审核");
                        break;
                    case TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL:rechargeViewHolder.tv_status.setText("发布审核未通过");
                        break;
                    case TopicConstant.TOPIC_STATUS_UPDATE_WAIT_VERIFY:rechargeViewHolder.tv_status.setText("更新等待审核");
                        break;
                    case TopicConstant.TOPIC_STATUS_UPDATE_VERIFY_FAIL:rechargeViewHolder.tv_status.setText("更新审核未通过");
                        break;
                }
            }
            rechargeViewHolder.tv_type.setText("");
            // Removes any listener left by an earlier binding, so a recycled row whose topic has
            // no handled type is not clickable.
            rechargeViewHolder.itemView.setOnClickListener(null);
            if (topic.getType() != null) {
                switch (topic.getType()){
                    case  TopicConstant.TOPIC_TYPE_REWARD:
                    {
                        rechargeViewHolder.tv_type.setText("悬赏");
                        // The lambda captures this row's topic; a later rebind replaces the
                        // listener with one for the new topic.
                        rechargeViewHolder.itemView.setOnClickListener(v -> {
                            TopicWordFilterVerifyActivity.startActivity(context, topic);
                        });
                    }break;
                    case  TopicConstant.TOPIC_TYPE_EXPOSE:
                    {
                        rechargeViewHolder.tv_type.setText("曝光");
                        rechargeViewHolder.itemView.setOnClickListener(v -> {
                            TopicWordFilterVerifyActivity.startActivity(context, topic);
                        });
                    }
                    break;
                    case TopicConstant.TOPIC_TYPE_AREA:
                    {
                        rechargeViewHolder.tv_type.setText("地区");
                        rechargeViewHolder.itemView.setOnClickListener(v -> {
                            TopicWordFilterVerifyActivity.startActivity(context, topic);
                        });
                    }
                    break;
                    case TopicConstant.TOPIC_TYPE_INDUSTRY:
                    {
                        rechargeViewHolder.tv_type.setText("行业");
                        rechargeViewHolder.itemView.setOnClickListener(v -> {
                            TopicWordFilterVerifyActivity.startActivity(context, topic);
                        });
                    }
                    break;
                    default:
                        // Unhandled types keep the empty label and no click listener, and are only
                        // logged.
                        Log.e(TAG, "onBindViewHolder: 有类型未做处理"+topic.toString() );
                        break;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bol_noData ) {
            return -1;
        } else if (bol_requestError) {
            return -2;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // In placeholder mode the count is 1 whatever the list holds, e.g. bol_requestError true
        // with 5 topics gives 1 row.
        return (!bol_noData && !bol_requestError) ? topicList.size() : 1;
    }

    /**
     * Clears both flags so the next layout pass shows topicList again.
     */
    public void showNormalView() {
        bol_noData = false;
        bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * Only sets the no-data flag; an error flag already set stays set but is masked because
     * no-data is checked first.
     */
    public void showNoDataView() {
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * Leaves bol_noData untouched, so if no-data mode is already on, the no-data row keeps
     * showing.
     */
    public void showErrorView() {
        bol_requestError = true;
        notifyDataSetChanged();
    }

    /**
     * Its fields are filled by the generated binding through ButterKnife.bind and read in
     * onBindViewHolder.
     */
    class RechargeViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_date)
        TextView tv_date;
        @BindView(R.id.tv_type)
        TextView tv_type;

        public RechargeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @BindView(R.id.tv_status)
        TextView tv_status;

    }

}
