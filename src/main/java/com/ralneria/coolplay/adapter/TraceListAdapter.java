/*
 * Renders a task's trace history as a list with one row per Trace: a status icon and text chosen
 * by status code, an optional name and reason, the formatted date, and an optional picture grid.
 * onBindViewHolder runs in a fixed order: first name and reason visibility, then the status
 * branch, which may hide the name again, then the date and pictures. Picture taps go to the
 * TraceListener with the grid view, the index and the image bounds.
 */
package com.ralneria.coolplay.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bm.library.Info;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Trace;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.StringUtil;
import com.ralneria.coolplay.widget.FileGridListView;

import java.util.ArrayList;
import java.util.List;

public class TraceListAdapter extends RecyclerView.Adapter<TraceListAdapter.TraceViewHolder> {

    private static final String TAG = "TraceListAdapter";
    private Context context;
    private List<Trace> traceList;
    /**
     * Called from picture taps in any trace that has pictures.
     */
    private TraceListener traceListener;

    public TraceListAdapter(Context context, List<Trace> traceList, TraceListener traceListener) {
        this.context = context;
        this.traceList = traceList;
        this.traceListener = traceListener;
    }

    @Override
    public TraceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.task_trace_item_layout, parent, false);
        return new TraceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TraceViewHolder holder, int position) {
        Trace trace = traceList.get(position);
        Integer status = trace.getStatus();

        // A null status is only logged, and the method returns before any view of the holder is
        // set.
        if (status == null) {
            Log.e(TAG, "onBindViewHolder:  状态为空" + trace);
            return;
        }

        // Name and reason are shown or hidden together here; some status branches below then hide
        // the name again.
        if (StringUtil.isEmpty(trace.getName())) {
            holder.tv_name.setVisibility(View.GONE);
            holder.tv_reason.setVisibility(View.GONE);
        } else {
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_reason.setVisibility(View.VISIBLE);
            // The name is followed by a full-width colon; the reason is cleared when absent.
            holder.tv_name.setText(trace.getName() + "：");
            if (!StringUtil.isEmpty(trace.getReason())) {
                holder.tv_reason.setText(trace.getReason());
            } else {
                holder.tv_reason.setText("");
            }
        }

        // Each branch sets the icon style and the status text; INIT, CONFIRM and AUTO_CONFIRM hide
        // the name while leaving the reason visibility as set above.
        if (status == Constant.TASK_STATUS_INIT) {
            showNormalIcon(holder);
            holder.tv_name.setVisibility(View.GONE);
            holder.tv_status.setText("任务待确认");
        } else if (status == Constant.TASK_STATUS_CONFIRM_FAIL) {
            showNormalIcon(holder);
            holder.tv_status.setText("任务未通过确认");
        } else if (status == Constant.TASK_STATUS_CONFIRM) {
            showNormalIcon(holder);
            holder.tv_name.setVisibility(View.GONE);
            holder.tv_status.setText("任务已确认");
        } else if (status == Constant.TASK_STATUS_AUTO_CONFIRM) {
            showNormalIcon(holder);
            holder.tv_name.setVisibility(View.GONE);
            holder.tv_status.setText("任务自动确认");
        } else if (status == Constant.TASK_STATUS_EMPLOYEE_CANCEL) {
            showNormalIcon(holder);
            holder.tv_status.setText("任务已取消");
        } else if (status == Constant.TASK_STATUS_EMPLOYEE_AGREE_CANCEL) {
            showNormalIcon(holder);
            holder.tv_status.setText("任务已取消");
        } else if (status == Constant.TASK_STATUS_CHECK_SUCCESS) {
            showNormalIcon(holder);
            holder.tv_status.setText("任务验收通过");
        } else if (status == Constant.TASK_STATUS_EXPIRY_AUTO_CANCEL) {
            showNormalIcon(holder);
            holder.tv_status.setText("任务到期自动取消");
        } else if (status == Constant.TASK_STATUS_EXPIRY_AUTO_FINISH) {
            showNormalIcon(holder);
            holder.tv_status.setText("任务到期自动结算");
        } else if (status == Constant.TASK_STATUS_EMPLOYER_CANCEL) {
            // Employer cancel, employee refusing cancel and employer refusing finish are the only
            // statuses drawn with the caution icon.
            showCautionIcon(holder);
            holder.tv_status.setText("任务取消中...，等待确认");
        } else if (status == Constant.TASK_STATUS_EMPLOYEE_REFUSE_CANCEL) {
            showCautionIcon(holder);
            holder.tv_status.setText("反对取消任务");
        } else if (status == Constant.TASK_STATUS_APPLY_FINISH_TASK) {
            showNormalIcon(holder);
            holder.tv_status.setText("申请任务验收");
        } else if (status == Constant.TASK_STATUS_EMPLOYER_REFUSE_FINISH_APPLY) {
            showCautionIcon(holder);
            holder.tv_status.setText("任务验收未通过");
        } else {
            Log.e(TAG, "onBindViewHolder: 有状态未考虑，，" + trace);
        }

        // The date is formatted as year-month-day and 24-hour time to the second.
        holder.tv_date.setText(DateUtils.dateToString(trace.getDate(), "yyyy-MM-dd HH:mm:ss"));

        // Without pictures the grid is hidden instead of re-initialised for this row.
        if (trace.getPictures() != null) {
            holder.fileGridListView.setVisibility(View.VISIBLE);

            // Each URL is wrapped in a MyFile with the same two constants, 0 and 2; an empty list
            // still shows the grid, and only null hides it.
            List<MyFile> imageList = new ArrayList<>();
            for (String url : trace.getPictures()) {
                imageList.add(new MyFile(url, Integer.valueOf(0), Integer.valueOf(2)));
            }
            // The grid is given a fresh list and listener at each bind; the listener type is
            // PictureGridAdapter's, not TopicPictureGridAdapter's.
            holder.fileGridListView.init(imageList, new PictureGridAdapter.InteractionListener() {
                @Override
                public void onItemClick(int pos, Info info) {
                    traceListener.onShowFile(holder.fileGridListView, pos, info);
                }
            });
        } else {
            holder.fileGridListView.setVisibility(View.GONE);
        }
    }

    /**
     * Caution style: read_circle background with the exclamation flag.
     */
    private void showCautionIcon(TraceViewHolder holder) {
        holder.rl_node.setBackgroundResource(R.drawable.read_circle);
        holder.iv_flag.setImageDrawable(context.getResources().getDrawable(R.drawable.tx_exclamation));

    }

    /**
     * Normal style: gray_ring_05 background with the gray check flag.
     */
    private void showNormalIcon(TraceViewHolder holder) {
        holder.rl_node.setBackgroundResource(R.drawable.gray_ring_05);
        holder.iv_flag.setImageDrawable(context.getResources().getDrawable(R.drawable.tx_correct_gray));
    }

    @Override
    public int getItemCount() {
        return traceList.size();
    }

    /**
     * Fields are filled by the generated binding class through ButterKnife.bind in the
     * constructor.
     */
    public class TraceViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rl_node)
        RelativeLayout rl_node;
        @BindView(R.id.iv_flag)
        ImageView iv_flag;
        @BindView(R.id.tv_status)
        TextView tv_status;
        @BindView(R.id.tv_name)
        TextView tv_name;
        @BindView(R.id.tv_reason)
        TextView tv_reason;
        @BindView(R.id.tv_date)
        TextView tv_date;

        @BindView(R.id.file_grid_list_view)
        FileGridListView fileGridListView;

        public TraceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface TraceListener {
        void onShowFile(FileGridListView view, int position, Info imageRectInfo);
    }
}
