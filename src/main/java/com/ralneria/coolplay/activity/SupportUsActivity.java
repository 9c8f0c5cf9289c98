/*
 * Shows a donation form above a paged list of donation records, loaded ten at a time from
 * DonationService into donationList, a list the DonationRecordAdapter shares. onCreate wires the
 * views and then fetches page one with loadData. Pull-to-refresh asks for page one again, and
 * load-more asks for the next page while hasNextPage is true; page, totalCount and totalAmount
 * carry over between replies. Watchers on the amount field enable the support button for parsable
 * amounts of at least mMinLimit, and they trim the input to nine characters when there is no dot,
 * or to two decimals. A click runs PayUtils, whose callback passes the pay password to
 * donationSupportUs; on success the stored balance, the list and the totals are updated, and
 * donationFinish animates the form away. If that reply carries a serviceUser, later clicks open
 * ChatActivity with it instead of paying.
 */
package com.ralneria.coolplay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.DonationRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.DonationService;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 支持我们界面
 */
@Deprecated
public class SupportUsActivity extends BaseActivity {
    private static final String TAG = "SupportUsActivity";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_support_amount)
    EditText et_supportAmount;
    @BindView(R.id.et_extra_message)
    EditText et_extraMessage;
    @BindView(R.id.btn_support)
    Button btn_support;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.rl_support_record)
    RecyclerView rl_supportRecord;
    @BindView(R.id.ll_donation)
    View ll_donation;
    @BindView(R.id.tv_thanks)
    TextView tv_thanks;
    @BindView(R.id.rl_investment)
    View rl_investment;
    @BindView(R.id.sb_investment)
    SeekBar sb_investment;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.tv_total_count)
    TextView tv_totalCount;
    @BindView(R.id.tv_total_amount)
    TextView tv_totalAmount;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_hint)
    TextView tv_hint;
    /**
     * Lower bound for the typed amount, checked in onTextChanged. An amount below it disables the
     * button and shows a toast built with String.format, so 0.01 reads as "0.01元".
     */
    private double mMinLimit = 0.01d;
    /**
     * 服务人员
     */
    private User serviceUser;
    /**
     * The adapter receives this same list instance, so every add, remove or clear here is what the
     * RecyclerView shows once the adapter is notified. Do not reassign it.
     */
    private List<Donation> donationList = new ArrayList<>();
    /**
     * Created in initRecyclerView. It must exist before any loadData or donation reply calls its
     * showNormalView, showErrorView or notify methods.
     */
    private DonationRecordAdapter donationRecordAdapter;
    /**
     * 当前页数
     */
    private int page = 1;
    /**
     * 是否有下一页
     */
    private boolean hasNextPage;
    /**
     * 投资起始金额
     */
    private int startProgress = 1;
    /**
     * 捐赠总笔数
     */
    private long totalCount;
    /**
     * 捐赠总金额
     */
    private double totalAmount;

    /**
     * Order matters here. ButterKnife.bind must run before any bound view is used, and
     * initRecyclerView must create the adapter before loadData's callbacks can reach it. The first
     * load passes isFirst=true, so its reply hides progressBar instead of ending a refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_us);
        ButterKnife.bind(this);
        toolbar.setNavigationOnClickListener(view -> finish());
        initRefreshLayout();
        initRecyclerView();
        checkInputAmount();
        initSubmitListener();
        setUpSeekBarListener();
        // 加载捐赠记录
        loadData(true, false);
    }

    /**
     * 刷新加载监听
     */
    private void initRefreshLayout() {
        // Disables nested scrolling on the refresh layout.
        refreshLayout.setNestedScrollingEnabled(false);
        // 启用刷新
        refreshLayout.setDisableRefresh(false);
        // 启用加载更多
        refreshLayout.setDisableLoadMore(false);
        // 禁用越界回弹
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A refresh always requests the first page. page itself is reset only after a
                // successful reply, so a failed refresh leaves load-more on the next page.
                // isRefresh clears the old rows only after a successful reply, so a failed refresh
                // keeps what is shown.
                loadData(false, true);
            }

            @Override
            public void onLoadingMore() {
                // hasNextPage starts false and is set only from a successful reply. Until then, or
                // once the last page is loaded, load-more only closes its own indicator and sends
                // no request.
                if (hasNextPage) {
                    loadData(false, false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * 投资滑动条进度监听
     */
    private void setUpSeekBarListener() {
        // Fills tv_hint with the progress and the sum of i*10 for every i from startProgress up to
        // progress inclusive. With startProgress 1 and progress 3, the sum is 10+20+30 = 60 and
        // the text reads "3/60万". A progress below startProgress skips the loop and shows a total
        // of 0.
        sb_investment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long totalInvestmentAmount = 0;
                for (int i = startProgress; i < progress + 1; i++) {
                    totalInvestmentAmount += i * 10;
                }
                Log.d(TAG, "totalInvestmentAmount:" + totalInvestmentAmount + "   progress:" + progress);
                tv_hint.setText(progress + "/" + totalInvestmentAmount + "万");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is attached first, so this call fills the hint whenever the starting
        // progress differs from the bar's current value.
        sb_investment.setProgress(startProgress);
    }

    /**
     * 加载数据
     */
    private void loadData(boolean isFirst, boolean isRefresh) {
        // isFirst chooses which indicator the reply stops: progressBar for the initial load, or
        // the refresh layout for later loads. isRefresh asks for page 1 and makes a successful
        // reply replace the rows instead of appending.
        Map<String, Object> params = new HashMap<>();
        // Example: after two non-empty pages, page is 3. A refresh sends 1, while load-more sends
        // 3.
        int requestPage = isRefresh ? 1 : page;
        params.put("page", requestPage);
        params.put("size", 10);
        RetrofitManager.getInstance().createRequest(DonationService.class).queryServiceDonations(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                // The indicator is stopped before the body is examined, so every reply path ends
                // the spinner, whatever the result.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                CommonResult body = response.body();
                // Both an HTTP success and a non-null body are needed to read the result. Anything
                // else falls to the generic error branch below.
                if (response.isSuccessful() && body != null) {
                    if (body.isError()) {
                        Log.e(TAG, "获取系统收到的捐赠记录出错：" + body.getErrMsg());
                        // The error view replaces the list only when no rows are shown. A failed
                        // refresh or later page keeps the rows already loaded.
                        if (donationList.isEmpty()) {
                            donationRecordAdapter.showErrorView();
                        }
                        // Only TOKEN_INVALID gets a toast. Other error codes are only logged and,
                        // on an empty list, shown as the error view.
                        switch (body.getCode()) {
                            case Constant.TOKEN_INVALID:
                                showToast(getString(R.string.login_expire));
                                break;
                        }
                    } else {
                        // The expected shape is data.pageInfo with list, hasNextPage and total,
                        // plus an optional top-level totalAmount.
                        JSONObject data = (JSONObject) body.getData();
                        Log.d(TAG, "获取系统收到的捐赠记录完成：" + data.toJSONString());
                        JSONObject pageInfo = data.getJSONObject("pageInfo");
                        JSONArray array = pageInfo.getJSONArray("list");
                        List<Donation> newDonationList = array.toJavaList(Donation.class);
                        hasNextPage = pageInfo.getBoolean("hasNextPage");
                        // The totals are read only from replies to page 1, so load-more pages
                        // never overwrite them. If totalAmount is absent, the previous value and
                        // text stay.
                        if (requestPage == 1) {
                            totalCount = pageInfo.getLong("total");
                            tv_totalCount.setText("累计笔数：" + totalCount);
                            if (data.containsKey("totalAmount")) {
                                totalAmount = data.getDouble("totalAmount");
                                tv_totalAmount.setText("累计金额：" + Utils.moneyFormat(totalAmount));
                            }
                        }
                        // The clear and the reset to 1 happen before the append, so a refresh that
                        // returns rows leaves page at 2, ready for the next load-more.
                        if (isRefresh) {
                            donationList.clear();
                            page = 1;
                        }
                        // A non-empty page is appended and page is advanced by one. An empty page
                        // switches the adapter to its no-data view and leaves page unchanged.
                        if (newDonationList.size() > 0) {
                            donationList.addAll(newDonationList);
                            donationRecordAdapter.showNormalView();
                            page++;
                        } else {
                            donationRecordAdapter.showNoDataView();
                        }
                    }
                } else {
                    // Runs when the HTTP status failed or the body is null. It logs the message,
                    // shows the error view only when no rows are shown, and always toasts
                    // system_busy.
                    Log.e(TAG, "获取系统收到的捐赠记录出错：" + response.message());
                    if (donationList.isEmpty()) {
                        donationRecordAdapter.showErrorView();
                    }
                    showToast(getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Runs on a network or conversion failure. Unlike the unsuccessful-response
                // branch, it stops the indicator and may show the error view, but gives no toast.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    refreshLayout.refreshComplete();
                }
                if (donationList.isEmpty()) {
                    donationRecordAdapter.showErrorView();
                }
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    private void initRecyclerView() {
        // Sets a vertical, non-reversed list backed by the shared donationList.
        rl_supportRecord.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        donationRecordAdapter = new DonationRecordAdapter(this, donationList);
        rl_supportRecord.setAdapter(donationRecordAdapter);
    }

    private void initSubmitListener() {
        // The button works in two modes. Once a donation reply has set serviceUser, a click opens
        // ChatActivity with that user. Until then, a click starts the payment flow with the typed
        // amount.
        btn_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (serviceUser != null) {
                    startActivity(new Intent(SupportUsActivity.this, ChatActivity.class)
                            .putExtra("chatTargetInfo", serviceUser)
                    );
                } else {
                    String moneyString = et_supportAmount.getText().toString();
                    // The amount and message are read at click time and captured by the listener.
                    // Edits made while PayUtils runs therefore don't change what is sent.
                    double moneyAmount = Double.valueOf(moneyString);
                    String extraMessage = et_extraMessage.getText().toString();
                    new PayUtils(moneyAmount, SupportUsActivity.this, new PayUtils.InteractionListener() {
                        @Override
                        public void onPrepareComplete(String payPassword) {
                            // PayUtils hands back the pay password, and only then is the donation
                            // request sent.
                            donationSupportUs(moneyAmount, extraMessage, payPassword);
                        }
                    });
                }
            }
        });
    }

    /**
     * 捐赠赠款项给系统
     */
    void donationSupportUs(double moneyAmount, String extraMessage, String payPassword) {
        // Builds the request body: a Donation with type 30, the amount and the extra message. The
        // same object is reused on success to fill the list when the server returns no history
        // record.
        Donation donation = new Donation();
        donation.setType(30);
        donation.setAmount(moneyAmount);
        donation.setExtra(extraMessage);
        Map<String, Object> params = new HashMap<>();
        params.put("donation", donation);
        // The payPassword key is sent only when PayUtils returned a non-empty password.
        if (!TextUtils.isEmpty(payPassword)) {
            params.put("payPassword", payPassword);
        }
        if (!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        RetrofitManager.getInstance().createRequest(DonationService.class).donationSupportUs(params).enqueue(
                new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Hides the progress bar first, so it disappears on every reply path.
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        CommonResult body = response.body();
                        if (response.isSuccessful() && body != null) {
                            if (body.isError()) {
                                Log.e(TAG, "捐款出错：" + body.getErrMsg());
                                // The four listed codes map to three toasts. Any other error code
                                // is only logged.
                                switch (body.getCode()) {
                                    case Constant.GET_LOCK_FAIL:
                                    case Constant.UNKNOWN_ERROR:
                                        showToast(getString(R.string.system_busy));
                                        break;
                                    case Constant.BALANCE_NOT_ENOUGH:
                                        showToast(getString(R.string.balance_not_enough));
                                        break;
                                    case Constant.PAY_PASSWORD_ERROR:
                                        showToast(getString(R.string.pay_password_error));
                                        break;
                                }
                            } else {
                                Log.d(TAG, "捐款完成");
                                JSONObject data = (JSONObject) body.getData();
                                // The new balance from the reply is stored in UserProfileManager,
                                // so later reads of the login user's balance see it.
                                double balance = data.getDouble("balance");
                                UserProfileManager.getInstance().setUserBalance(balance);
                                // Setting serviceUser changes the next button click to open the
                                // chat, and makes donationFinish show the investment panel.
                                if (data.containsKey("serviceUser")) {
                                    // 返回服务人员
                                    serviceUser = data.getObject("serviceUser", User.class);
                                }
                                // If the server returns an existing record, it is moved or
                                // inserted at the top and totalCount stays the same. Otherwise the
                                // local donation gets the returned id, the login user and the
                                // current time, goes to the top, and the count rises by one.
                                if (data.containsKey("historyDonation")) {
                                    // 已有历史捐赠记录
                                    Donation historyDonation = data.getObject("historyDonation", Donation.class);
                                    historyDonation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                                    showDonation(historyDonation);
                                } else {
                                    String donationId = data.getString("donationId");
                                    donation.setId(donationId);
                                    donation.setTargetUser(UserProfileManager.getInstance().getLoginUserInfo());
                                    donation.setCreated(new Date());
                                    firstDonation(donation);
                                    totalCount++;
                                    tv_totalCount.setText("累计笔数：" + totalCount);
                                }
                                // Both branches add the amount just sent, taken from the local
                                // donation and not from historyDonation, to the shown total.
                                totalAmount += donation.getAmount();
                                tv_totalAmount.setText("累计金额：" + Utils.moneyFormat(totalAmount));
                                donationFinish();
                            }
                        } else {
                            Log.e(TAG, "捐款出错：" + response.message());
                            showToast(getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Log.e(TAG, "捐款出错：" + t.getMessage());
                        showToast(getString(R.string.system_busy));
                    }
                }
        );
    }

    /**
     * Compares the login user's stored balance with the amount. When the balance is lower, it
     * shows a dialog whose confirm button opens ChangeActivity, and returns false; otherwise it
     * returns true without any UI.
     */
    private boolean isBalanceEnough(double moneyAmount) {
        double balance = UserProfileManager.getInstance().getLoginUserInfo().getBalance();
        if (balance < moneyAmount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SupportUsActivity.this);
            builder.setTitle("提醒").setMessage(getString(R.string.balance_not_enough_to_recharge));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(SupportUsActivity.this, ChangeActivity.class));
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    /**
     * 第一次捐赠成功，插到首项
     */
    private void firstDonation(Donation donation) {
        // With an empty list, the adapter may be showing its no-data or error view. showNormalView
        // switches it back, whereas a non-empty list only needs a single insert notification at
        // index 0.
        if (donationList.size() == 0) {
            donationList.add(donation);
            donationRecordAdapter.showNormalView();
        } else {
            donationList.add(0, donation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }

    /**
     * 显示历史捐赠记录
     */
    private void showDonation(Donation historyDonation) {
        // Matches records by id with TextUtils.equals, which treats two null ids as equal. A match
        // at index 3 is removed, placed at 0 and reported as a move from 3 to 0. It is then
        // reported as changed, because the stored object is replaced by historyDonation. Without a
        // match, the record is inserted at the top.
        boolean isCotansDonation = false;
        for (int i = 0; i < donationList.size(); i++) {
            Donation donation = donationList.get(i);
            if (TextUtils.equals(donation.getId(), historyDonation.getId())) {
                donationList.remove(i);
                donationList.add(0, historyDonation);
                if (i != 0) {
                    donationRecordAdapter.notifyItemMoved(i, 0);
                }
                donationRecordAdapter.notifyItemChanged(0);
                isCotansDonation = true;
                break;
            }
        }
        if (!isCotansDonation) {
            // 列表中没有该历史捐赠记录，插到第一项
            donationList.add(0, historyDonation);
            donationRecordAdapter.notifyItemInserted(0);
        }
    }

    void increatCountAndAmount(Donation donation) {
        // Only the amount total and its text change here; totalCount is left as is.
        totalAmount += donation.getAmount();
        tv_totalAmount.setText("累计金额：" + Utils.moneyFormat(totalAmount));
    }

    private void donationFinish() {
        // The form zooms out and is set INVISIBLE when the animation stops. Its layout space is
        // kept, so the views below do not shift.
        ViewAnimator.animate(ll_donation)
                .zoomOut()
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        ll_donation.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
        // With a serviceUser, the investment panel and the thanks text fade in, and the button is
        // relabelled. It stays enabled and now opens the chat, per initSubmitListener.
        if (serviceUser != null) {
            ViewAnimator.animate(rl_investment)
                    .fadeIn()
                    .onStart(new AnimationListener.Start() {
                        @Override
                        public void onStart() {
                            rl_investment.setVisibility(View.VISIBLE);
                            btn_support.setText("投资我们");
                        }
                    })
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                        }
                    })
                    .start();
            ViewAnimator.animate(tv_thanks)
                    .fadeIn()
                    .onStart(new AnimationListener.Start() {
                        @Override
                        public void onStart() {
                            tv_thanks.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        } else {
            // Without a serviceUser, the button is hidden and the thanks text is centred. The cast
            // assumes tv_thanks sits in a RelativeLayout, and the rule is added to its existing
            // params object.
            btn_support.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_thanks.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ViewAnimator.animate(tv_thanks)
                    .flipHorizontal()
                    .onStart(new AnimationListener.Start() {
                        @Override
                        public void onStart() {
                            tv_thanks.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
        }
    }

    /**
     * 动态检测输入金额格式是否有效
     */
    private void checkInputAmount() {
        // 获取到焦点，不做任何处理
        // 失去焦点时，进行检测
        et_supportAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the text only when focus leaves the field. A lone "." and any value that
                // parses to zero, such as "0.00", disable the button, turn the text red and show a
                // toast. Unparsable text is only logged.
                if (!hasFocus) {
                    // 失去焦点时进行判断
                    String supportAmount = et_supportAmount.getText().toString();
                    if (!TextUtils.isEmpty(supportAmount)) {
                        if (supportAmount.length() == 1 && supportAmount.indexOf(".") == 0) {
                            enableButton(false);
                            setAmountRedColor();
                            showToast(et_supportAmount, getString(R.string.input_money_error));
                        } else {
                            double moneyAmount;
                            try {
                                moneyAmount = Double.valueOf(supportAmount);
                                if (moneyAmount == 0.00d) {
                                    enableButton(false);
                                    setAmountRedColor();
                                    showToast(et_supportAmount, getString(R.string.input_money_error));
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        // beforeTextChanged restores the normal colour on every edit, so a red warning lasts only
        // until the next keystroke, unless onTextChanged sets it again.
        et_supportAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 文字改变前先恢复正常颜色
                et_supportAmount.setTextColor(ContextCompat.getColor(SupportUsActivity.this, R.color.rp_text_black));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text and a lone "." only disable the button, with no toast, because the
                // user may still be typing.
                if (s.length() == 0) {
                    enableButton(false);
                } else if (s.length() == 1 && s.toString().indexOf(".") == 0) {
                    enableButton(false);
                } else {
                    try {
                        double moneyAmount = Double.valueOf(s.toString());
                        int dotIndex = s.toString().indexOf(".");

                        // Zero values: "0.00" splits into "0" and "00", which marks the text red
                        // with a toast. "0.0" and "0." only disable the button. Dot-free text such
                        // as "000" disables it while it has fewer than nine leading zeros.
                        if (moneyAmount == 0.00) {
                            if (dotIndex >= 0 &&
                                    s.length() > 2) {
                                // 小数部分为"00"时提示金额错误
                                String[] split = s.toString().split("\\.");
                                if (split.length == 2 && split[1].equals("00")) {
                                    enableButton(false);
                                    setAmountRedColor();
                                    showToast(et_supportAmount, getString(R.string.input_money_error));
                                } else {
                                    enableButton(false);
                                }
                            } else {
                                // 输入框不存在小数时，按开头0的个数决定是否禁用按钮
                                int startZeroNumber = getStartZeroNumber(s.toString());
                                if (startZeroNumber < 9) {
                                    enableButton(false);
                                }
                            }
                        } else if (dotIndex < 0 && s.toString().startsWith("0")
                                && moneyAmount >= 1
                                && getStartZeroNumber(s.toString()) == 9) {
                            // 按钮状态保持不变
                        } else if (moneyAmount < mMinLimit) {
                            enableButton(false);
                            setAmountRedColor();
                            String minLimitFormat = "支持金额不能少于%1$s元";
                            String minLimit = String.format(minLimitFormat, mMinLimit);
                            showToast(et_supportAmount, minLimit);
                        } else {
                            // Every remaining parsable amount of at least mMinLimit enables the
                            // button.
                            enableButton(true);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each delete edits the Editable and re-enters this watcher, so text that is too
                // long is cut one character per pass until it fits.
                String s1 = s.toString();
                int dotIndex = s1.indexOf(".");
                // Without a dot, a tenth character is removed: "1234567890" becomes "123456789".
                // With a dot, a third decimal is removed: "12.345" has dotIndex 2 and length 6,
                // and deleting index 5 gives "12.34".
                if (dotIndex < 0) {
                    if (s1.length() - 1 > 8) {
                        s.delete(9, 10);
                    }
                } else if (s1.length() - dotIndex - 1 > 2) {
                    s.delete(dotIndex + 3, dotIndex + 4);
                }
            }
        });
    }

    /**
     * 启用或停用按钮
     *
     * @param enable
     */
    private void enableButton(boolean enable) {
        btn_support.setEnabled(enable);
    }

    /**
     * 把金额改为红色
     */
    private void setAmountRedColor() {
        et_supportAmount.setTextColor(ContextCompat.getColor(this, R.color.rp_money_red_light));
    }

    /**
     * @param number0
     * @return 返回 number0 前面有几个0
     */
    public int getStartZeroNumber(String number0) {
        // A zero value returns the whole length, so every character counts, including a dot: "000"
        // and "0.0" both give 3. Otherwise Integer.parseInt drops the leading zeros: "007" becomes
        // "7", which gives 3-1 = 2. The shown callers reach parseInt only with dot-free text.
        double number = Double.valueOf(number0);
        if (number == 0.00d) {
            return number0.length();
        }
        // 去掉开头的0后比较长度
        String sub = String.valueOf(Integer.parseInt(number0));
        return number0.length() - sub.length();
    }
}
