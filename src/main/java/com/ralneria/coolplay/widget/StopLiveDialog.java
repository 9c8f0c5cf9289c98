/*
 * Shows a bottom sheet after a live broadcast ends that lets the streamer give part of the
 * session's profit away before settling it with the server. The constructor wires everything. It
 * fills the header from the logged-in user and the record, links the seek bar and the amount field
 * so both drive the remaining reward text, and passes field edits through a MoneyInputCheck built
 * from the profit. The commit button sends the record id, rId and optional donation to
 * LiveService.handleLiveProfit; on success it stores the returned balance in UserProfileManager
 * and closes the sheet. When the record has no profit, the donation controls are hidden and commit
 * just closes.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.BaseActivity;
import com.ralneria.coolplay.adapter.BottomDialogAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.Utils;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StopLiveDialog extends BottomSheetDialog implements BottomDialogAdapter.OnItemClickListener {

    private static final String TAG = "StopLiveDialog";
    /**
     * Record supplied by the caller; its profit decides whether donation controls appear, and its
     * id and rId identify the settlement request.
     */
    private LiveRecord liveRecord;
    private ImageView iv_avatar;
    private TextView tv_username;
    private SeekBar sb_donationRote;
    private EditText et_donationAmount;
    private Button btn_commit;
    private View rl_donation;
    private ProgressBar progressBar;
    private RelativeLayout rl_error;
    private TextView tv_error;
    private TextView tv_audienceSize;
    private TextView tv_rewardAmount;

    public interface InteractionListener{
        void onDialogItemViewClick(int position, String content);
    }

    public StopLiveDialog(Context context, LiveRecord liveRecord) {
        super(context, R.style.BottomDialog);
        this.liveRecord = liveRecord;

        setContentView(R.layout.stop_live_dialog_layout);

        iv_avatar = findViewById(R.id.iv_avatar);
        tv_username = findViewById(R.id.tv_username);
        tv_audienceSize = findViewById(R.id.tv_audience_size);
        tv_rewardAmount = findViewById(R.id.tv_reward_amount);
        sb_donationRote = findViewById(R.id.sb_donation_rate);
        et_donationAmount = findViewById(R.id.et_donation_amount);
        btn_commit = findViewById(R.id.btn_commit);
        rl_donation = findViewById(R.id.rl_donation);
        progressBar = findViewById(R.id.progress_bar);
        rl_error = findViewById(R.id.rl_error);
        tv_error = findViewById(R.id.tv_error);

        // Avatar and name are filled only when a user is logged in; otherwise the layout's own
        // content stays.
        User loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        if (loginUserInfo != null) {
            GlideLoadUtils.glideLoad(context, loginUserInfo.getAvatar(), iv_avatar);
            tv_username.setText(loginUserInfo.getUsername());
        }

        // Appending an empty string turns the audience count into text before it reaches setText.
        tv_audienceSize.setText(liveRecord.getAudienceSize()+"");

        Double userProfit = liveRecord.getUserProfit();
        // Starts by showing the full profit; the seek bar and the amount field later replace it
        // with profit minus donation.
        tv_rewardAmount.setText(Utils.moneyFormat(userProfit));

        // A null profit means there is nothing to split, so the rate bar and the amount row are
        // hidden and no listeners are attached; commit then only dismisses.
        if (userProfit == null){
            sb_donationRote.setVisibility(View.GONE);
            rl_donation.setVisibility(View.GONE);
        }else{

            sb_donationRote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress is read as a percentage: progress 25 on a profit of 80.00 gives
                    // rate 0.25 and a donation of 20.00, leaving 60.00 shown as the reward.
                    double rate = Integer.valueOf(progress).doubleValue()/100;
                    Log.d(TAG, "progress: "+progress);
                    Log.d(TAG, "onProgressChanged: "+ userProfit *rate);
                    String donationAmount = Utils.moneyFormat(userProfit *rate);
                    // Progress 0, or a rate so small that formatting yields "0.00", clears the
                    // field instead of writing a zero donation; for example, progress 1 on a
                    // profit of 0.30 gives 0.003.
                    if (progress == 0){
                        et_donationAmount.setText("");
                    }else{
                        if (TextUtils.equals(donationAmount, "0.00")){
                            et_donationAmount.setText("");
                        }else{
                            et_donationAmount.setText(donationAmount);
                        }
                    }
                    // The reward is taken from the formatted donation string rather than the raw
                    // product, so the shown reward and the shown donation add back up to the
                    // profit.
                    tv_rewardAmount.setText(Utils.moneyFormat(userProfit - Double.valueOf(donationAmount)));

                    //设置光标位置
                    CharSequence text = et_donationAmount.getText();
                    // Moves the cursor to the end of the text just set, so typing after a drag
                    // continues from the last digit.
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // The checker is given this record's profit and reports through the three callbacks
            // below, which toggle the error row and refresh the reward text.
            MoneyInputCheck moneyInputCheck = new MoneyInputCheck(getContext(), -0.01, userProfit, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                tv_error.setText(message);
                rl_error.setVisibility(View.VISIBLE);
            }

            @Override
            public void waitInput() {
                // While waiting for input, the error row is hidden and the reward goes back to the
                // full profit.
                rl_error.setVisibility(View.INVISIBLE);
                tv_rewardAmount.setText(Utils.moneyFormat(userProfit));
            }

            @Override
            public void inputRight() {
                rl_error.setVisibility(View.INVISIBLE);
                String donationAmount = et_donationAmount.getText().toString();
                // The empty check keeps Double.valueOf from throwing NumberFormatException on a
                // cleared field.
                if (!TextUtils.isEmpty(donationAmount)) {
                    tv_rewardAmount.setText(Utils.moneyFormat(userProfit - Double.valueOf(donationAmount)));
                }
            }
        });
            // Every edit reaches the checker in both the change and the after-change phase,
            // whether it was typed or written by the seek bar listener.
            et_donationAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    moneyInputCheck.onTextChanged(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    moneyInputCheck.afterTextChanged(editable);
                }
            });
        }

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the request is not attempted and the button stays enabled; the
                // cast requires the dialog's context to be a BaseActivity.
                if (!Helper.getInstance().isNetworkConnected()) {
                    ((BaseActivity) context).showToast_v1(context.getString(R.string.network_anomalies));
                    return;
                }
                // Disabled before the request to block repeat taps; each failure path below turns
                // it back on.
                btn_commit.setEnabled(false);
                // Without profit there is nothing to settle, so the sheet simply closes.
                if (liveRecord.getUserProfit() == null){
                    dismiss();

                    return;
                }
                progressBar.setVisibility(View.VISIBLE);

                // A fresh record carries only the id, the rId and, if entered, the donation
                // amount; an empty field leaves the donation unset.
                LiveRecord _liveRecord = new LiveRecord();
                _liveRecord.setId(liveRecord.getId());
                _liveRecord.setrId(liveRecord.getrId());
                String donationAmount = et_donationAmount.getText().toString();
                if (!TextUtils.isEmpty(donationAmount)) {
                    _liveRecord.setDonationAmount(Double.valueOf(donationAmount));
                }
                LiveService liveService = RetrofitManager.getInstance().createRequest(LiveService.class);
                liveService.handleLiveProfit(_liveRecord).enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.GONE);
                        CommonResult commonResult = response.body();


                        // An HTTP error or an empty body counts as failure: the button is
                        // re-enabled and a busy message is shown.
                        if (!response.isSuccessful() || commonResult == null) {
                            Log.e(TAG, "onResponse: " + response.message());
                            btn_commit.setEnabled(true);
                            showToast(btn_commit, getContext().getString(R.string.system_busy));
                            return;
                        }

                        // A server-side error flag is handled the same way as a transport failure.
                        if (commonResult.isError()) {
                            Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                            btn_commit.setEnabled(true);
                            showToast(btn_commit, getContext().getString(R.string.system_busy));
                            return;
                        }

                        btn_commit.setEnabled(false);
                        Log.d(TAG, "onResponse: 直播结算完成");
                        showToast(btn_commit, "直播结算完成,收益已入账至钱包余额");
                        // Closing waits 2500 ms so the success snackbar is seen before the sheet
                        // goes.
                        btn_commit.postDelayed(()->{
                            dismiss();
                        }, 2500);

                        if (commonResult.getData() != null){
                            // The payload is cast to BigDecimal, so the server data must arrive as
                            // that type for the local balance to be updated.
                            BigDecimal balance = (BigDecimal) commonResult.getData();
                            UserProfileManager.getInstance().setUserBalance(balance.doubleValue());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // A network failure only clears the spinner and re-enables the button; no
                        // message is shown to the user.
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        progressBar.setVisibility(View.GONE);
                        btn_commit.setEnabled(true);
                    }
                });

            }
        });

    }

    /**
     * Uses a long Snackbar anchored on the given view.
     */
    private void showToast(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Adapter cancel callback: closes the sheet.
     */
    @Override
    public void onCancel() {
        dismiss();
    }

    /**
     * Item clicks from the adapter have no effect here.
     */
    @Override
    public void onClick(int position) {

    }
}
