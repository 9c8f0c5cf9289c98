/*
 * Shows one advertisement's bid details and its order records, and lets the owner add deposit,
 * change the offer or time slots, revoke the deposit, edit the content, or chat with customer
 * service. The advertisement arrives either as a Parcelable extra, rendered at once, or as an id
 * that is fetched from the server; in both cases the order list is fetched by id. Each action
 * checks connectivity, enqueues a Retrofit call, toggles the shared progress bar, and on success
 * mutates the in-memory advertisement. It then calls onAdvertisementChange, so a caller that
 * launched the screen for a result receives the updated object. setupViews picks which action
 * buttons show from the status and from deposit compared with amount.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.AdvertisementOrderRecordAdapter;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.AdvertisementOrder;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AdvertisementOrderService;
import com.ralneria.coolplay.service.AdvertisementService;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.NumberInputDialog;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.ralneria.coolplay.widget.TimeSelectDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdvertisementDetailActivity extends BaseActivity {
    private static final String TAG = "RechargeDetailActivity";
    /**
     * Request code used when opening SetAdvertisementContentActivity; onActivityResult only acts
     * on results carrying this code.
     */
    private static final int REQUEST_CODE_TO_SET_ADVERTISEMENT_CONTENT = 1;
    /**
     * In-memory copy that every action reads and mutates. When the screen is started by id it
     * stays null until the fetch succeeds, and the action listeners exist only once setupViews has
     * run on it.
     */
    private Advertisement advertisement;
    /**
     * Id sent with every request; filled in on both start paths in onCreate.
     */
    private String advertisementId;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_deposit)
    TextView tv_deposit;
    @BindView(R.id.tv_increment_deposit)
    TextView tv_incrementDeposit;
    @BindView(R.id.tv_deposit_tips)
    TextView tv_depositTips;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_id)
    TextView tv_Id;
    @BindView(R.id.tv_created)
    TextView tv_created;
    @BindView(R.id.tv_customer_service)
    TextView tv_customerService;
    @BindView(R.id.rv_orders)
    RecyclerView rv_orders;
    @BindView(R.id.tv_set_advertisement)
    TextView tv_setAdvertisement;
    @BindView(R.id.tv_modify_offer)
    TextView tv_modifyOffer;
    @BindView(R.id.tv_modify_time)
    TextView tv_modifyTime;
    @BindView(R.id.tv_revoke_deposit)
    TextView tv_revokeDeposit;
    @BindView(R.id.driver)
    View driver;
    @BindView(R.id.driver_0)
    View driver_0;
    @BindView(R.id.driver_1)
    View driver_1;
    @BindView(R.id.driver_2)
    View driver_2;
    private AdvertisementOrderRecordAdapter orderRecordAdapter;
    /**
     * The adapter keeps this list by reference, so loadOrders appends here and then notifies the
     * adapter instead of handing it a new list.
     */
    private List<AdvertisementOrder> ordersList = new ArrayList<>();

    /**
     * Starts the screen by id only; since startActivity is used, the caller never receives the
     * result set by onAdvertisementChange.
     */
    public static void startActivity(Context context, String id){
        context.startActivity(new Intent(context, AdvertisementDetailActivity.class)
                .putExtra("advertisementId", id));
    }

    /**
     * Starts the screen with the full object for a result; after any successful change the caller
     * gets RESULT_OK with the updated advertisement under the "advertisement" extra.
     */
    public static void startActivity(Activity activity, Advertisement advertisement, int requestCode){
        activity.startActivityForResult(new Intent(activity, AdvertisementDetailActivity.class)
                .putExtra("advertisement", advertisement), requestCode);
    }

    /**
     * The Parcelable extra takes priority; only when it is absent does the screen read the id
     * extra and load the advertisement over the network.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement_detail);
        ButterKnife.bind(this);
        advertisement = getIntent().getParcelableExtra("advertisement");
        if (advertisement != null) {
            setupViews();
            advertisementId = advertisement.getId();
        } else {
            advertisementId = getIntent().getStringExtra("advertisementId");
            loadAdvertisementData();
        }
        // Orders are always loaded by id. The Retrofit callback is delivered on the main thread
        // after onCreate returns, by which point the adapter below has been created.
        loadOrders();
        tv_customerService.setOnClickListener(view -> contactCustomerService());
        rv_orders.setLayoutManager(new LinearLayoutManager(this));
        orderRecordAdapter = new AdvertisementOrderRecordAdapter(this, ordersList);
        rv_orders.setAdapter(orderRecordAdapter);
    }

    private void loadAdvertisementData() {
        // When offline the method shows a toast and returns; nothing is loaded and there is no
        // retry, so the screen stays without data.
        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        AdvertisementService advertisementService = RetrofitManager.getInstance().createRequest(AdvertisementService.class);
        Call<CommonResult> call = advertisementService.queryAdvertisementInfoById(advertisementId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                // An HTTP failure or empty body and an application-level error flag are handled
                // alike: logged only, with no message to the user.
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                if (result.isError()){
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }
                Object data = result.getData();
                if (data != null){
                    // The data is cast to a fastjson JSONObject and mapped onto Advertisement; a
                    // non-null data value of another type would throw here.
                    JSONObject jsonObject = (JSONObject) data;
                    advertisement = jsonObject.toJavaObject(Advertisement.class);
                    setupViews();
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    private void loadOrders(){
        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        AdvertisementOrderService advertisementOrderService = RetrofitManager.getInstance().createRequest(AdvertisementOrderService.class);
        Call<CommonResult> call = advertisementOrderService.queryAdvertisementOrders(advertisementId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }
                if (result.isError()){
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }
                Object data = result.getData();
                if (data != null){
                    // The order payload is expected as a JSON array; an empty list leaves the list
                    // and adapter untouched.
                    JSONArray jsonArray = (JSONArray) data;
                    List<AdvertisementOrder> advertisementOrders = jsonArray.toJavaList(AdvertisementOrder.class);
                    if (advertisementOrders.size() != 0) {
                        ordersList.addAll(advertisementOrders);
                        orderRecordAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * Renders the fields and chooses the action set. With status not revoked, deposit 5 and amount
     * 10 gives "not enough" and onDepositNotEnough; deposit 0 and amount 10 gives
     * onDepositEqualZero; deposit 10 and amount 10 compares as 0, not below, so it counts as
     * enough. Deposit and amount must be non-null here.
     */
    private void setupViews() {
        Double deposit = advertisement.getDeposit();
        Double amount = advertisement.getAmount();
        tv_deposit.setText(Utils.moneyFormat(deposit));
        // The add-deposit action is wired in every state, including revoked, so a revoked
        // advertisement can be reactivated through incrementDeposit.
        tv_incrementDeposit.setOnClickListener(v -> showDepositInputDialog());
        // Revoked status wins over the deposit comparison: all actions are hidden whatever the
        // deposit value is.
        if (advertisement.getStatus() == Constant.ADVERTISEMENT_STATUS_REVOKE) {//已撤销保证金
            tv_depositTips.setText("保证金已退回");
            onDepositEqualZero();
        } else {
            if (deposit.compareTo(amount) < 0) {
                tv_depositTips.setText("保证金不足");
                if (deposit.compareTo(0d) == 0) {
                    onDepositEqualZero();
                } else {
                    onDepositNotEnough();
                }
            } else {
                tv_depositTips.setText("保证金充足");
                onDepositEnough();
            }
        }
        LiveRoom liveRoom = advertisement.getLiveRoom();
        tv_title.setText(advertisement.getTitle());
        // The title becomes a blue link into the live room only when the advertisement has one.
        if (liveRoom != null) {
            tv_title.setOnClickListener(v -> ChatRoomActivity.startActivity(AdvertisementDetailActivity.this, liveRoom));
            tv_title.setTextColor(getResources().getColor(R.color.btn_blue_normal));
        }
        tv_amount.setText(Utils.moneyFormat(advertisement.getAmount()));
        // The time slots are shown through List.toString, for example "[9, 10]"; getTime must not
        // be null.
        tv_time.setText(advertisement.getTime().toString());
        tv_Id.setText(advertisement.getId());
        tv_created.setText(DateUtils.dateToString(advertisement.getCreated(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Deposit covers the offer, so all four actions are shown. The listeners are attached again on
     * each call, replacing the earlier ones.
     */
    private void onDepositEnough() {
        tv_modifyOffer.setOnClickListener(v -> showOfferInputDialog());
        tv_modifyTime.setOnClickListener(v -> showTimeSelectDialog());
        tv_revokeDeposit.setOnClickListener(v -> confirmRevokeDeposit());
        tv_setAdvertisement.setOnClickListener(v -> SetAdvertisementContentActivity.startActivity(AdvertisementDetailActivity.this, advertisement, REQUEST_CODE_TO_SET_ADVERTISEMENT_CONTENT));
        driver.setVisibility(View.VISIBLE);
        tv_setAdvertisement.setVisibility(View.VISIBLE);
        driver_0.setVisibility(View.VISIBLE);
        tv_modifyOffer.setVisibility(View.VISIBLE);
        driver_1.setVisibility(View.VISIBLE);
        tv_modifyTime.setVisibility(View.VISIBLE);
        driver_2.setVisibility(View.VISIBLE);
        tv_revokeDeposit.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all four actions and their dividers; listeners set by an earlier call stay attached to
     * the hidden views.
     */
    private void onDepositEqualZero() {
        driver.setVisibility(View.GONE);
        tv_setAdvertisement.setVisibility(View.GONE);
        driver_0.setVisibility(View.GONE);
        tv_modifyOffer.setVisibility(View.GONE);
        driver_1.setVisibility(View.GONE);
        tv_modifyTime.setVisibility(View.GONE);
        driver_2.setVisibility(View.GONE);
        tv_revokeDeposit.setVisibility(View.GONE);
    }

    /**
     * Deposit is above zero but below the offer: the set-content, offer and time actions are
     * hidden and revoking gets its listener.
     */
    private void onDepositNotEnough() {
        driver_2.setVisibility(View.VISIBLE);
        tv_revokeDeposit.setVisibility(View.VISIBLE);
        tv_revokeDeposit.setOnClickListener(v -> confirmRevokeDeposit());
        driver.setVisibility(View.GONE);
        tv_setAdvertisement.setVisibility(View.GONE);
        driver_0.setVisibility(View.GONE);
        tv_modifyOffer.setVisibility(View.GONE);
        driver_1.setVisibility(View.GONE);
        tv_modifyTime.setVisibility(View.GONE);
        driver_2.setVisibility(View.GONE);
    }


    /**
     * Rejects an offer above the current deposit or equal to the current offer. With deposit 8 and
     * offer 5, entering 9 or 5 opens an explanatory dialog, while 7 goes to changeOffer.
     */
    private void showOfferInputDialog() {
        NumberInputDialog numberInputDialog = NumberInputDialog.newInstance("输入新的出价", 0.1d);
        numberInputDialog.setConfirmListener(new NumberInputDialog.ConfirmListener() {
            @Override
            public void confirm(Double price) {
                if (price.compareTo(advertisement.getDeposit()) > 0) {
                    new ConfirmDialog(AdvertisementDetailActivity.this, "提示", "出价不能高于剩余的保证金，建议先增加保证金，再修改出价").show();
                } else if (price.compareTo(advertisement.getAmount()) == 0) {
                    new ConfirmDialog(AdvertisementDetailActivity.this, "提示", "新出价不能和原出价相同").show();
                } else {
                    changeOffer(price);
                }
            }
        });
        numberInputDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Sends a partial Advertisement holding only the id and the new amount. The local amount
     * changes only after the server confirms it.
     */
    private void changeOffer(final Double amount) {
        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Advertisement reqData = new Advertisement();
        reqData.setId(advertisementId);
        reqData.setAmount(amount);
        AdvertisementService advertisementService = RetrofitManager.getInstance().createRequest(AdvertisementService.class);
        Call<CommonResult> call = advertisementService.changeOffer(reqData);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: " + response.message());
                    // Toasts for offer, time and revoke results are anchored on tv_modifyTime.
                    showToast(tv_modifyTime, getString(R.string.system_busy));
                    return;
                }
                if (result.isError()){
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    showToast(tv_modifyTime, getString(R.string.system_busy));
                    return;
                }
                Log.i(TAG, "onResponse: 修改出价完成");
                showToast(tv_modifyTime, "修改出价完成");
                // Only the offer text is refreshed here; setupViews is not rerun, so the visible
                // action set still reflects the old offer.
                advertisement.setAmount(amount);
                tv_amount.setText(Utils.moneyFormat(amount));
                onAdvertisementChange();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void showTimeSelectDialog() {
        TimeSelectDialog timeSelectDialog = TimeSelectDialog.newInstance();
        timeSelectDialog.setConfirmListener(new TimeSelectDialog.ConfirmListener() {
            @Override
            public void confirm(List<Integer> time) {
                // The selected slot list goes straight to changeTimes without local checks.
                changeTimes(time);
            }
        });
        timeSelectDialog.show(getSupportFragmentManager(), "");
    }

    private void changeTimes(final List<Integer> timeList) {
        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Advertisement reqData = new Advertisement();
        reqData.setId(advertisementId);
        // Like changeOffer, the request body carries only the id and the field being changed.
        reqData.setTime(timeList);
        AdvertisementService advertisementService = RetrofitManager.getInstance().createRequest(AdvertisementService.class);
        Call<CommonResult> call = advertisementService.changeTimes(reqData);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(tv_modifyTime, getString(R.string.system_busy));
                    return;
                }
                if (result.isError()){
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    showToast(tv_modifyTime, getString(R.string.system_busy));
                    return;
                }
                Log.i(TAG, "onResponse: 修改时间段完成");
                showToast(tv_modifyTime, "修改时间段完成");
                // The same list object sent to the server is stored locally and rendered.
                advertisement.setTime(timeList);
                tv_time.setText(timeList.toString());
                onAdvertisementChange();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null or zero deposit only opens an informational dialog; otherwise revokeDeposit runs
     * after the user confirms.
     */
    private void confirmRevokeDeposit() {
        Double deposit = advertisement.getDeposit();
        if (deposit == null || deposit.compareTo(0d) == 0) {
            new ConfirmDialog(this, "提示", "保证金已经没有了").show();
        } else {
            ConfirmDialog confirmDialog = new ConfirmDialog(AdvertisementDetailActivity.this, "提示", "退回保证金后，广告将不再参与竞价", true);
            confirmDialog.setConfirmListener(() -> revokeDeposit());
            confirmDialog.show();
        }
    }

    /**
     * Asks the server to return the whole deposit of this advertisement, then zeroes it locally.
     */
    private void revokeDeposit() {
        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        AdvertisementService advertisementService = RetrofitManager.getInstance().createRequest(AdvertisementService.class);
        Call<CommonResult> call = advertisementService.revokeDeposit(advertisementId);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(tv_modifyTime, getString(R.string.system_busy));
                    return;
                }
                if (result.isError()){
                    showToast(tv_modifyTime, getString(R.string.system_busy));
                    Log.e(TAG, "onResponse: " + result.getErrMsg());
                    return;
                }
                Log.i(TAG, "onResponse: 退回保证金完成");
                showToast(tv_modifyTime, "退回保证金完成");
                //刷新用户界面保证金数据
                Object data = result.getData();
                // The returned number is stored as the profile deposit. fastjson may produce
                // either BigDecimal or Double, so both are accepted; any other type is logged and
                // the profile is left unchanged.
                if (data != null){
                    if (data instanceof BigDecimal) {
                        double deposit = ((BigDecimal) data).doubleValue();
                        UserProfileManager.getInstance().setDeposit(deposit);
                    } else if (data instanceof Double) {
                        Double deposit = (Double) data;
                        UserProfileManager.getInstance().setDeposit(deposit);
                    }else{
                        Log.e(TAG, "onResponse: 返回数据类型错误");
                    }
                }
                //刷新广告数据及相关视图
                advertisement.setDeposit(0d);
                // Zero deposit plus revoked status make the following setupViews take the revoked
                // branch and hide every action.
                advertisement.setStatus(Constant.ADVERTISEMENT_STATUS_REVOKE);
                setupViews();
                onAdvertisementChange();
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Caps the amount offered in the dialog. With no deposit, or zero, the cap is the full offer.
     * With amount 10 and deposit 3.456 the shortfall 6.544 rounds HALF_UP to 6.54. Once the
     * deposit covers the offer the cap is 0.1. Unlike setupViews, a null deposit is handled here.
     */
    private void showDepositInputDialog() {
        Double deposit = advertisement.getDeposit();
        Double amount = advertisement.getAmount();
        double max = amount;
        if (deposit != null && deposit.compareTo(Double.valueOf("0.00")) != 0){//已有保证金
            if (amount.compareTo(deposit) > 0) {//保证金不足
                max = BigDecimal.valueOf(amount).subtract(BigDecimal.valueOf(deposit)).setScale(2, RoundingMode.HALF_UP).doubleValue();
            }else {//金额充足
                max = 0.1;
            }
        }
        NumberInputDialog numberInputDialog = NumberInputDialog.newInstance("输入增加的金额", max);
        numberInputDialog.setConfirmListener(new NumberInputDialog.ConfirmListener() {
            @Override
            public void confirm(Double amount) {
                //保证金过大时，输入支付密码
                if (amount <= UserProfileManager.getInstance().getPayLimit().intValue()){
                    // The limit is truncated by intValue. With a limit of 100.9 the cutoff becomes
                    // 100, so 100.5 asks for the pay password, while 100 or less is sent with an
                    // empty password.
                    incrementDeposit(amount, "");
                }else {
                    PayPasswordDialog payPasswordDialog = new PayPasswordDialog(AdvertisementDetailActivity.this, "将增加保证金", amount);
                    payPasswordDialog.setOnConfirmListener(new PayPasswordDialog.OnConfirmListener() {
                        @Override
                        public void onCommit(String payPassword) {
                            incrementDeposit(amount, payPassword);
                        }
                    });
                    payPasswordDialog.show();
                }
            }
        });
        numberInputDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Sends the id, the increment and the pay password, which is empty below the limit, as a map
     * body.
     */
    private void incrementDeposit(Double depositAmount, String payPassword){
        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> reqData = new HashMap<>();
        reqData.put("advertisementId", advertisementId);
        reqData.put("deposit", depositAmount);
        reqData.put("payPassword", payPassword);
        AdvertisementService advertisementService = RetrofitManager.getInstance().createRequest(AdvertisementService.class);
        Call<CommonResult> call = advertisementService.incrementDeposit(reqData);
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(tv_customerService, getString(R.string.system_busy));
                    return;
                }
                // Unlike the other actions, the server's error message is shown to the user
                // directly.
                if (result.isError()){
                    Log.d(TAG, "onResponse: " + result.getErrMsg());
                    showToast(tv_customerService, result.getErrMsg());
                    return;
                }
                Log.i(TAG, "onResponse: 增加保证金完成");
                showToast(tv_modifyTime, "增加保证金完成");
                Object data = result.getData();
                if (data != null){
                    JSONObject jsonObject = (JSONObject) data;
                    //刷新广告数据及相关视图
                    Double advertisementDeposit = jsonObject.getDouble("advertisementDeposit");
                    // The response carries both the new advertisement deposit and the user's
                    // remaining deposit. Status is set to normal before setupViews, so a
                    // previously revoked advertisement leaves the revoked branch.
                    advertisement.setDeposit(advertisementDeposit);
                    advertisement.setStatus(Constant.ADVERTISEMENT_STATUS_NORMAL);//更新保证金时，该广告激活（参与竞价）
                    setupViews();
                    onAdvertisementChange();
                    //刷新用户界面保证金数据
                    Double userDeposit = jsonObject.getDouble("userDeposit");
                    // The profile deposit is updated from userDeposit after the advertisement
                    // views have been refreshed.
                    UserProfileManager.getInstance().setDeposit(userDeposit);
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the customer-service account, stores it with type -1 in the local user table through
     * insertOrReplace, so a repeat contact overwrites the same row, and then opens a chat with it.
     */
    private void contactCustomerService() {
        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        UserService userService = RetrofitManager.getInstance().createRequest(UserService.class);
        Call<CommonResult> call = userService.customerService();
        call.enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                progressBar.setVisibility(View.GONE);
                CommonResult result = response.body();
                if (!response.isSuccessful() || result == null){
                    Log.e(TAG, "onResponse: " + response.message());
                    showToast(tv_customerService, getString(R.string.system_busy));
                    return;
                }
                // A missing data payload counts as failure here, which guards the cast below.
                if (result.isError() || result.getData() == null){
                    Log.d(TAG, "onResponse: " + result.getErrMsg());
                    showToast(tv_customerService, getString(R.string.system_busy));
                    return;
                }
                JSONObject jsonObject = (JSONObject) result.getData();
                User user = jsonObject.toJavaObject(User.class);
                user.setType(-1);
                DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                ChatActivity.startActivity(AdvertisementDetailActivity.this, user);
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e(TAG, "onFailure: " + t.getMessage());
                showToast(tv_customerService, getString(R.string.system_busy));
            }
        });
    }

    /**
     * Sets the result each time it runs, so the caller receives the advertisement as it stood
     * after the last successful change.
     */
    private void onAdvertisementChange() {

        setResult(RESULT_OK, new Intent().putExtra("advertisement", advertisement));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case REQUEST_CODE_TO_SET_ADVERTISEMENT_CONTENT:
                Advertisement pAdvertisement = data.getParcelableExtra("advertisement");
                if (pAdvertisement == null){
                    return;
                }
                advertisement = pAdvertisement;
                onAdvertisementChange();
        }
    }
}
