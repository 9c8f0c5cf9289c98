/*
 * Shows live-room chat messages in a RecyclerView, each as a single line made of the sender title,
 * ": " and the message content. The title part is bold, colored and clickable. A tap checks the
 * network, requests the sender's profile through UserService by the message's fromId, and on a
 * good reply opens a UserDetailsDialog. That dialog's message action opens ChatActivity with the
 * fetched user. The list given to the constructor is the adapter's data, read directly by
 * getItemCount and onBindViewHolder.
 */
package com.ralneria.coolplay.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.widget.UserDetailsDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveMessageAdapter extends RecyclerView.Adapter<LiveMessageAdapter.MyViewHolder> {

    private static final String TAG = "LiveMessageAdapter";
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list itself
     * and sees changes to it once the caller notifies the adapter.
     */
    List<Message> messages = new ArrayList<>();
    /**
     * Used for inflation, strings, dialogs and starting activities; the offline toast casts it to
     * BaseActivity, so it must be one.
     */
    private final Context context;

    public LiveMessageAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_room_msgs_item, parent, false));
    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final Message message = messages.get(position);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // A null title becomes "", so the line starts with ": " and the title spans set below have
        // zero length.
        String title = message.getTitle() == null ? "" : message.getTitle();
        spannableStringBuilder.append(title).append(": ").append(message.getContent());

        // Handles taps on the title only; it holds the bound message, so the request always uses
        // this row's sender id.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Offline taps show a toast and send no request.
                if (!Helper.getInstance().isNetworkConnected()) {
                    ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
                    return;
                }
                RetrofitManager.getInstance().createRequest(UserService.class)
                        .getUserInfo_v1(message.getFromId())
                        .enqueue(new Callback<CommonResult>() {
                            @Override
                            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                CommonResult commonResult = response.body();
                                // Both a successful HTTP status and a non-null body are required;
                                // otherwise only the HTTP message is logged.
                                if (response.isSuccessful() && commonResult != null) {
                                    // A server-side error inside a valid body is logged and no
                                    // dialog is shown.
                                    if (commonResult.isError()) {
                                        Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                                        return;
                                    }
                                    Object obj = commonResult.getData();
                                    // The data must be a fastjson JSONObject for the cast; it is
                                    // then mapped to User.
                                    User user = ((JSONObject) obj).toJavaObject(User.class);
                                    showUserDetailDialog(user);
                                } else {
                                    Log.e(TAG, "onResponse: " + response.message());
                                }
                            }

                            @Override
                            public void onFailure(Call<CommonResult> call, Throwable t) {
                                Log.e(TAG, "onFailure: 获取用户信息错误");
                            }
                        });

            }

            // Does not call super, so neither the underline nor the default link color is applied;
            // the color comes from the ForegroundColorSpan below.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Spans cover [0, title length), the title without ": " or content. For title "Amy" and
        // content "hi" the text is "Amy: hi" and indices 0 to 3 are bold, colored and clickable.
        int length = message.getTitle() != null ? message.getTitle().length() : 0;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the title outside these spans.
        spannableStringBuilder.setSpan(clickableSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#50a7b9")), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        holder.nameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
        holder.nameAndContent.setText(spannableStringBuilder);
    }

    private void showUserDetailDialog(User user) {
        // A new dialog is built for each fetched user; its message action opens ChatActivity with
        // that user under "chatTargetInfo".
        UserDetailsDialog dialog = new UserDetailsDialog(context, user);
        dialog.setUserDetailsDialogListener(new UserDetailsDialog.UserDetailsDialogListener() {
            @Override
            public void onMessageClick(User user) {
                context.startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("chatTargetInfo", user));
            }

            @Override
            public void onMentionClick(String name) {
            }
        });
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView content;
        TextView nameAndContent;

        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_nick);
            content = (TextView) itemView.findViewById(R.id.tv_content);
            nameAndContent = (TextView) itemView.findViewById(R.id.tv_nick_and_content);
        }
    }


}
