/*
 * Shows a RecyclerView list of users with a follow button, or a single placeholder row when the
 * list is marked as empty or as failed to load. Two flags, set through showNoDataView,
 * showErrorView and showNormalView, drive getItemCount and getItemViewType, and these pick the
 * layout in onCreateViewHolder and the branch in onBindViewHolder. Tapping a row opens that user's
 * profile for a result. Tapping the button flips the user's attention flag and its label at once,
 * then sends an add or remove request through follow or removeFollow. Those replies are only
 * logged, with a dialog on network failure.
 */
package com.ralneria.coolplay.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowFansRecordAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Log tag taken from the simple class name.
     */
    private static String TAG = FollowFansRecordAdapter.class.getSimpleName();

    /**
     * Request code passed to startActivityForResult when a row opens the profile screen.
     */
    public static final int REQUEST_CODE_TO_UserProfileActivity = 0;
    private final Context context;
    private final List<User> fansList;
    /**
     * Placeholder flags. If either is set, the list is replaced by a single row.
     */
    private boolean bol_noData,bol_requestError;
    /**
     * Read once, when the adapter is built, from the logged-in user. removeFollow sends it as
     * "uId".
     */
    private String thisUId = UserProfileManager.getInstance().getLoginUserInfo().getuId();

    public FollowFansRecordAdapter(Context context, List<User> list) {
        this.fansList = list;
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so the same user gets a different id after rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        // With a flag set, there is one row whatever the list holds. For example, 5 users with
        // bol_noData set give 1 row of type -1.
        return bol_noData || bol_requestError ? 1 : fansList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The no-data flag is checked first. If both flags are set, the no-data row wins over the
        // error row.
        if(bol_noData){
            return -1;
        }
        if(bol_requestError){
            return -2;
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The placeholder layouts inflate from the parent's context, and user rows inflate from
        // the adapter's context.
        if (viewType == -1){
            //没有数据
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.no__data__layout, parent, false);
            return new NoDataViewHolder(itemView);
        }
        if (viewType == -2){
            //请求错误
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_error_layout, parent, false);
            return new RequestErrorViewHolder(itemView);
        }
        return new FollowFansRecordViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.follow_fans_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The type is computed again from the flags rather than read from the holder. The flags
        // must not change between creating and binding a row, or the casts below fail.
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1){
            //没有数据提示
            NoDataViewHolder noDataViewHolder = (NoDataViewHolder) holder;
            noDataViewHolder.tv_tips.setText("没有数据");
        }else
        if (itemViewType == 0){
            FollowFansRecordViewHolder followFansRecordViewHolder = (FollowFansRecordViewHolder) holder;
            //把数据显示到控件上
            User follow = fansList.get(position);
            // A null entry keeps its row but hides the avatar and name, and clears the address text
            // and the click listeners.
            if (follow != null) {
                followFansRecordViewHolder.iv_avatar.setVisibility(View.VISIBLE);
                followFansRecordViewHolder.tv_name.setVisibility(View.VISIBLE);
                //显示
                GlideLoadUtils.glideLoad(context, follow.getAvatar(), followFansRecordViewHolder.iv_avatar);
                followFansRecordViewHolder.tv_name.setText(follow.getUsername());
                followFansRecordViewHolder.tv_address.setText(follow.getArea());

                // The context is cast to Activity, so the adapter must be built with an Activity
                // for this click to work.
                followFansRecordViewHolder.follow_fans_item.setOnClickListener(view -> {
                    ((Activity)context).startActivityForResult(new Intent(context, UserProfileActivity.class)
                            .putExtra("chatTargetInfo", follow),REQUEST_CODE_TO_UserProfileActivity);
                });

                Button btn_follow = followFansRecordViewHolder.btn_follow;
                // The label follows the user's attention flag, so rebinding after
                // restoreNotFollowed shows the reset state.
                if (follow.isAttention())
                    btn_follow.setText("已关注");
                else
                    btn_follow.setText("关注");
                btn_follow.setOnClickListener(v->{
                    // The logged-in user id is read at click time. A tap on one's own row shows a
                    // dialog and sends no request.
                    if (TextUtils.equals(follow.getuId(), UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
                        new ConfirmDialog(context,"提示","不能关注自己").show();
                    }else{
                        // The flag and label change before any request is sent. The network
                        // callbacks never set them back.
                        if (follow.isAttention()) {
                            btn_follow.setText("关注");
                            follow.setAttention(false);
                            removeFollow(follow.getuId());
                        } else {
                            btn_follow.setText("已关注");
                            follow.setAttention(true);
                            follow(follow.getuId());
                        }
                    }

                });

            }else{
                followFansRecordViewHolder.iv_avatar.setVisibility(View.INVISIBLE);
                followFansRecordViewHolder.tv_name.setVisibility(View.INVISIBLE);
                followFansRecordViewHolder.tv_address.setText("");
                followFansRecordViewHolder.btn_follow.setOnClickListener(null);
                followFansRecordViewHolder.follow_fans_item.setOnClickListener(null);
            }
        }
    }


    private void follow(String targetUid) {
        // When offline, the context is cast to BaseActivity to show the network message, and no
        // request is made.
        if (Helper.getInstance().isNetworkConnected()){

            // A fast repeat click sends nothing and restores the row to the not followed state.
            if (ClickUtil.isFastClick()){
                restoreNotFollowed(targetUid);
                return;
            }

            // This repeats the own-id check made in the click handler, answering with a toast
            // instead of a dialog.
            if (TextUtils.equals(targetUid,UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
                Toast.makeText(context,"不能关注自己",Toast.LENGTH_LONG).show();
                return;
            }

            // The request body holds only "targetUid". The server resolves who is following.
            Map map= new HashMap();
            map.put("targetUid",targetUid);

            Call<CommonResult> call = RetrofitManager.getInstance().createRequest(UserService.class).addAttention(
                    map);
            call.enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult body = response.body();
                    // An HTTP success with an empty body counts as a failure and is only logged
                    // with the response message.
                    if (response.isSuccessful() && body != null) {

                        // An error flagged inside the body is only logged. The row keeps the
                        // followed state set on click.
                        if ( body.isError()){
                            Log.e(TAG, body.getErrMsg());
                            return;
                        }

                        Log.i(TAG,"onResponse: 关注成功 targetUid：" + targetUid);


                    }else {
                        Log.e(TAG, "onResponse: " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {

                    Log.e(TAG, "onFailure: " + t.getMessage());
                    // Only a network-level failure reaches the user, as a dialog.
                    new ConfirmDialog(context,"提示","关注失败").show();

                }
            });

        }else{
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
        }
    }

    private void removeFollow(String followUid){
        if (Helper.getInstance().isNetworkConnected()){

            // Removal sends both ids: "followUId" is the row's user and "uId" is the id cached at
            // construction.
            Map map = new HashMap();
            map.put("followUId",followUid);
            map.put("uId",thisUId);

            Call<CommonResult> call = RetrofitManager.getInstance().createRequest(UserService.class).removeAttention(map);
            call.enqueue(new Callback<CommonResult>() {
                @Override
                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                    CommonResult body = response.body();
                    // As in follow, a successful removal does nothing further, and a rejected one
                    // is only logged.
                    if (response.isSuccessful() && body != null){

                        if (body.isError()){
                            Log.e(TAG,body.getErrMsg());
                            return;
                        }

                    }else{
                        Log.e(TAG, "onResponse: " + response.message());
                    }
                }

                @Override
                public void onFailure(Call<CommonResult> call, Throwable t) {
                    Log.e(TAG, "onFailure: " + t.getMessage());
                    new ConfirmDialog(context,"提示","取消关注失败").show();

                }
            });

        }else{
            ((BaseActivity)context).showToast_v1(context.getString(R.string.network_anomalies));
        }
    }

    /**
     * Clears the flag on every non-null entry with that id, so duplicates of a user are all reset.
     * A full refresh then rebinds each button as "关注".
     */
    private void restoreNotFollowed(String targetUid) {
        for (User user : fansList) {
            if (user != null && TextUtils.equals(user.getuId(), targetUid)) {
                user.setAttention(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 显示正常列表
     */
    public void showNormalView() {
        // Clears both flags, so getItemCount goes back to the list size.
        bol_noData = false;bol_requestError = false;
        notifyDataSetChanged();
    }

    /**
     * 显示没有数据
     */
    public void showNoDataView() {
        // Does not clear the error flag. Since the no-data check comes first, this row is shown
        // either way.
        bol_noData = true;
        notifyDataSetChanged();
    }

    /**
     * 请求错误
     */
    public void showErrorView() {
        // Does not clear bol_noData. If that flag is already set, the no-data row is still shown
        // instead of the error row.
        bol_requestError = true;
        notifyDataSetChanged();
    }

    public interface InteractionListener{
        /**
         * 用于打开 目标user主页
         */
        void onItemViewClick(String targetUid);
    }


    /**
     * Row views are filled by ButterKnife.bind through the generated ViewBinding class. The fields
     * are package-private so that class can assign them.
     */
    class FollowFansRecordViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_avatar)
        ImageView iv_avatar;
        @BindView(R.id.tv_nick)
        TextView tv_name;
        @BindView(R.id.tv_address)
        TextView tv_address;
        @BindView(R.id.btn_follow)
        Button btn_follow;
        @BindView(R.id.follow_fans_item)
        RelativeLayout follow_fans_item;

        public FollowFansRecordViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

    }
}
