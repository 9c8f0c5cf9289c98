/*
 * Runs the screen for bidding on a live room's advertising slot by the hour. It loads the room's
 * bid records from the server page by page into a list. The first page also rebuilds a per-hour
 * map of the highest bids, which is handed to the time selector. As the user picks hours and types
 * an offer, each valid change recomputes a deposit equal to the offer times the number of hours.
 * Submitting needs a logged-in user, at least one hour and a valid amount, then goes through a
 * payment step before the bid is posted. On success the new record is put at the top of the list
 * and the user can open the content screen, whose returned record replaces it; a local broadcast
 * or an account change reloads everything from page one.
 */
package com.ralneria.coolplay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.appbar.AppBarLayout;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.AdvertisementRecordAdapter;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.AdvertisementService;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.NoMoreDataFooter;
import com.ralneria.coolplay.widget.TimeSelectorView;
import com.ralneria.easeui.widget.MyTitleBar;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.footer.MaterialFooter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The offer, hour and deposit fields form a chain: the offer check and time selector fill
 * offerAmount and timeList, computeDeposit derives deposit from both, and offer and doOffer read
 * all three at submit time.
 */
public class PutAdvertisementActivity extends BaseActivity {
    private final static String TAG = "AdvertisementActivity";
    /**
     * Used when launching SetAdvertisementContentActivity and matched again in onActivityResult,
     * so both places must keep the same value.
     */
    public static final int REQUEST_CODE_TO_SET_ADVERTISEMENT_ACTIVITY = 1;

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.tv_live_room_title)
    TextView tv_liveRoomTitle;
    @BindView(R.id.time_selector)
    TimeSelectorView time_selector;
    @BindView(R.id.et_offer_amount)
    EditText et_offerAmount;
    @BindView(R.id.tv_starting_date)
    TextView tv_startDate;
    @BindView(R.id.et_deposit)
    EditText et_deposit;
    @BindView(R.id.btn_offer)
    Button btn_offer;
    @BindView(R.id.rv_offer)
    RecyclerView rv_offer;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;

    private List<Advertisement> advertisementList = new ArrayList<>(); //广告位出价记录列表
    private AdvertisementRecordAdapter advertisementRecordAdapter;     //广告位出价记录适配器
    private LiveRoom liveRoom; //待出价的广告位所属直播间
    /**
     * Next page to request; it starts at 1 and grows by one after each successful load.
     */
    private int page = 1;
    /**
     * Page size sent with every query.
     */
    private int size = 10;
    private boolean hasNextPage; //是否有下一页
    private BigDecimal offerAmount; //出价金额
    /**
     * Replaced wholesale by the list the time selector reports; only its size enters the deposit.
     */
    private List<Integer> timeList = new ArrayList<>(); //选择的时间列表
    private Advertisement historyAdvertisement;
    /**
     * Boxed and null until first computed; a valid typed deposit later overwrites the computed
     * value.
     */
    private Double deposit; //保证金
    private com.ralneria.coolplay.utils.MoneyInputCheck offerInputCheck; //出价金额输入检验
    private com.ralneria.coolplay.utils.MoneyInputCheck depositInputCheck; //保证金金额输入检验
    /**
     * Set only by the offer-amount check's callbacks; the deposit check never touches it.
     */
    private boolean amountInputRight; //输入的金额是否正确
    /**
     * Keys are hours parsed from the reply's JSON keys and values are the raw JSON values. The
     * same instance is cleared and refilled, then handed to the time selector.
     */
    private Map<Integer,Object> maxPriceRecord; //按照时间存储的广告出价记录
    private LocalBroadcastManager broadcastManager;         //消息广播管理器
    private BroadcastReceiver receiver;

    private View mPopupView;
    /**
     * Message view inside the popup, found in initPopupWindow and passed to showPopupWindow by
     * both input checks.
     */
    public TextView mTvPopupMsg;
    private PopupWindow mPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_advertisement);
        ButterKnife.bind(this);

        // The room comes from the "liveRoom" intent extra and is used straight away and in every
        // request, so the screen expects it to be present.
        liveRoom = getIntent().getParcelableExtra("liveRoom");
        tv_liveRoomTitle.setText(liveRoom.getTitle());

        // The adapter holds this same list instance, so the in-place edits and notify calls below
        // are what update the view.
        rv_offer.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        advertisementRecordAdapter = new AdvertisementRecordAdapter(this,advertisementList);
        rv_offer.setAdapter(advertisementRecordAdapter);

        //获取本页数据
        loadData(true,false);

        // Creates offerInputCheck, which refreshData dereferences, so this must run before any
        // refresh gesture or broadcast can call it.
        initTextChangedListener();

        initRefreshLayout();

        // onChangeTime shows the chosen hours and recomputes the deposit; onScrollStateChange
        // keeps the refresh layout from taking drags that belong to the selector.
        time_selector.setOnChangeTimeListener(new TimeSelectorView.OnChangeTimeListener() {
            @Override
            public void onChangeTime(boolean isUser, List<Integer> list) {
                // An empty selection clears the label; otherwise the list's own text is shown,
                // e.g. [9, 10].
                if (list.size() == 0){
                    tv_startDate.setText("");
                }else {
                    tv_startDate.setText(list.toString());
                }
                // The stored list is used by computeDeposit, which does nothing until an offer
                // amount exists.
                timeList = list;
                computeDeposit();
            }

            @Override
            public void onScrollStateChange(boolean isMove) {
                // Both gestures are off while the selector moves and come back when it reports it
                // has stopped.
                refreshLayout.setDisableRefresh(isMove);
                refreshLayout.setDisableLoadMore(isMove);
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's right side opens a dialog explaining hourly pricing and the
                // content that can be set after a bid.
                new ConfirmDialog(PutAdvertisementActivity.this,"说明","广告位以小时为单位计价，出价后可设置视频、图片等作为广告展示内容，还可以设置广告位点击跳转的个人发布信息或者外部链接，如果竞价成功，聊天室在对应的广告投放时段会展示您设置的内容").show();
            }
        });
        // The receiver registered here is unregistered in onDestroy.
        initBroadCastListener();
        // Builds the popup that both input checks show and hide.
        initPopupWindow();
    }

    private void initRefreshLayout(){
        refreshLayout.setDisableRefresh(false);
        // Pull-to-refresh and load-more are both active from the start.
        refreshLayout.setDisableLoadMore(false);
        // Over-scroll is off so the list does not bounce past its ends.
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // A pull-down reloads page one and replaces the list.
                refreshData();
            }

            @Override
            public void onLoadingMore() {
                // Load-more asks for a page only when the last reply said another exists;
                // otherwise the indicator is stopped at once.
                if (hasNextPage){
                    loadData(false,false);
                }else {
                    //没有更多数据
                    refreshLayout.refreshComplete();
                }
            }
        });
    }

    /**
     * Lifts the minimum offer set after a previous bid, restores the normal footer after two
     * seconds in case a no-more-data footer was set, then reloads page one.
     */
    private void refreshData(){
        // Passing null removes the lower bound doOffer sets on success.
        offerInputCheck.setMoreThan(null);
        refreshLayout.postDelayed(()->{
            refreshLayout.setFooterView(new MaterialFooter<>(this));
        },2000);
        loadData(false,true);
    }

    /**
     * isFirst picks the indicator: the progress bar on the initial load, the refresh layout
     * otherwise. refresh means request page one and replace the list.
     */
    private void loadData(boolean isFirst,boolean refresh){
        // When offline it shows a toast and stops the refresh indicator; the initial load has not
        // shown its progress bar yet, so nothing needs hiding.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            if (!isFirst){
                refreshLayout.refreshComplete();
            }
            return;
        }

        Map<String,Object> params = new HashMap<>();
        // A refresh always requests the first page; page itself is reset only after a successful
        // reply, so a failed refresh leaves load-more on the next page.
        int requestPage = refresh ? 1 : page;
        params.put("page",requestPage);
        params.put("size",size);
        params.put("liveRoomId",liveRoom.getId());

        if (isFirst){
            progressBar.setVisibility(View.VISIBLE);
        }

        RetrofitManager.getInstance().createRequest(AdvertisementService.class).queryAdvertisement_v1(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        // Stops whichever indicator this call started, before the body is
                        // examined.
                        if (isFirst){
                            progressBar.setVisibility(View.GONE);
                        }else {
                            refreshLayout.refreshComplete();
                        }
                        CommonResult result = response.body();
                        // A non-2xx reply or empty body is only logged, leaving the list and page
                        // unchanged.
                        if (response.isSuccessful() && result != null){
                            // A server-reported error is logged and nothing is updated.
                            if (result.isError()){
                                Log.e(TAG, "onResponse: "+result.getErrMsg());
                                return;
                            }
                            JSONObject objInfo = (JSONObject) result.getData(); //提取JSONObject对象
                            Log.d(TAG, "onResponse: 获取出价信息完成"+objInfo.toJSONString());
                            // Only the first page rebuilds the per-hour highest-bid map, so paging
                            // further never overwrites it. A refresh requests page 1 too, which
                            // clears the old entries before refilling.
                            if (requestPage == 1){ //第一页数据才更新按时间统计的广告位出价记录, 如果是刷新则清除之前的记录
                                //更新按时间统计的广告位出价记录
                                if (maxPriceRecord == null){
                                    maxPriceRecord = new HashMap<>();
                                }else {
                                    maxPriceRecord.clear();
                                }
                                if (objInfo.containsKey("maxPriceRecord")){
                                    JSONObject timeObj = objInfo.getJSONObject("maxPriceRecord"); //按时间统计的竞价信息对象
                                    Set<Map.Entry<String,Object>> timeObjEntrySet = timeObj.entrySet();
                                    for (Map.Entry<String, Object> entry : timeObjEntrySet) {
                                        String timeString = entry.getKey();
                                        // Keys are hour strings such as "9", which becomes 9; a
                                        // non-numeric key makes Integer.valueOf throw.
                                        int time = Integer.valueOf(timeString);
                                        maxPriceRecord.put(time, entry.getValue());
                                    }

                                }
                                // The selector gets the same map instance each time, refilled in
                                // place.
                                time_selector.setMaxPriceRecord(maxPriceRecord);
                            }


                            // pageInfo carries both the record list and the hasNextPage flag.
                            JSONObject pageInfo = objInfo.getJSONObject("pageInfo");
                            List<Advertisement> adList = pageInfo.getJSONArray("list").toJavaList(Advertisement.class);

                            hasNextPage = pageInfo.getBoolean("hasNextPage");
                            // The footer switches to no-more-data only when this page had records
                            // and none follow. For example, 10 records with hasNextPage false set
                            // it after two seconds, while an empty page or one with more pages
                            // leaves the footer as it is.
                            if (adList.size() == 0 || hasNextPage){
                                //pass
                            }else {
                                refreshLayout.postDelayed(()->{
                                    refreshLayout.setFooterView(new NoMoreDataFooter(PutAdvertisementActivity.this));
                                },2000);
                            }

                            // Clearing here, after a successful reply, keeps the old records
                            // visible if the refresh fails; page resets to 1 so the increment
                            // below leaves 2.
                            if (refresh){//刷新请求
                                advertisementList.clear();
                                page = 1;
                            }

                            for (Advertisement advertisement : adList) {
                                // Each record is linked to this room before it is shown.
                                advertisement.setLiveRoom(liveRoom);
                            }

                            advertisementList.addAll(adList);
                            advertisementRecordAdapter.notifyDataSetChanged();
                            // Advances after every successful load: the initial load moves page
                            // from 1 to 2, and the next load-more requests 2 and leaves 3.
                            page++;
                        }else {
                            Log.e(TAG, "onResponse: "+response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // On failure the indicator stops and no data changes.
                        if (isFirst){
                            progressBar.setVisibility(View.GONE);
                        }else {
                            refreshLayout.refreshComplete();
                        }
                        Log.e(TAG, "onFailure: "+t.getMessage());
                    }
                });
    }

    /**
     * Sets up two MoneyInputCheck instances; each TextWatcher forwards its events to its check,
     * which answers through showErrorMessage, waitInput or inputRight.
     */
    private void initTextChangedListener(){
        offerInputCheck = new com.ralneria.coolplay.utils.MoneyInputCheck(this, new com.ralneria.coolplay.utils.MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                showPopupWindow(appBarLayout,mTvPopupMsg,message);
                // An error marks the offer invalid so offer() refuses to submit.
                amountInputRight = false;
            }

            @Override
            public void waitInput() {
                hidePopupWindow();
                amountInputRight = false;
                // While the offer is incomplete the deposit field is disabled.
                et_deposit.setEnabled(false);
            }

            @Override
            public void inputRight() {
                amountInputRight = true;
                hidePopupWindow();
                // A valid offer is parsed from the trimmed text, the deposit is recomputed, and
                // only then is the deposit field enabled.
                offerAmount = new BigDecimal(et_offerAmount.getText().toString().trim());
                computeDeposit();
                et_deposit.setEnabled(true);
            }
        });
        // Offers below 0.1 are rejected by the check.
        offerInputCheck.setMinLimit(0.1);


        //交易金额输入检测
        et_offerAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                offerInputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                offerInputCheck.afterTextChanged(s);
            }
        });

        //保证金金额输入检测
        depositInputCheck = new MoneyInputCheck(this, new MoneyInputCheck.InteractionListener() {

            @Override
            public void showErrorMessage(String message) {
                // Deposit errors show the popup but leave amountInputRight unchanged, so offer()
                // only checks the offer amount.
                showPopupWindow(appBarLayout,mTvPopupMsg,message);
            }

            @Override
            public void waitInput() {
                hidePopupWindow();
            }

            @Override
            public void inputRight() {
                hidePopupWindow();
                // A valid typed deposit replaces the computed one.
                deposit = Double.valueOf(et_deposit.getText().toString().trim());
            }
        });


        et_deposit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                depositInputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                depositInputCheck.afterTextChanged(s);
            }
        });
    }

    @OnClick(R.id.btn_offer)
    public void offer(){
        // Collects the login, hour selection and amount checks in order, stopping at the first
        // that fails with its own message.
        hideSoftKeyboard();
        //判断用户是否登录
        User user = UserProfileManager.getInstance().getLoginUserInfo();
        if (Utils.isTempUser(user)){
            // Temporary users are sent to the login screen with a reason text instead of bidding.
            startActivity(new Intent(this,LoginActivity.class).putExtra("EXTRA_CONTENT","广告位投放需要登录"));
            return;
        }
        if (timeList == null || timeList.size() == 0){
            showToast(btn_offer,"广告位投放的时间段没有选择");
            return;
        }

        if (!amountInputRight){
            showToast(btn_offer,"金额输入有误");
            return;
        }

        // Re-reads the amount from the field at submit time.
        offerAmount = new BigDecimal(et_offerAmount.getText().toString().trim());

        // Compares the deposit with the whole-number part of the pay limit. With a limit of 100, a
        // deposit of 50 first shows a confirm dialog and then the payment step, while 150 goes
        // straight to payment.
        if (deposit <= UserProfileManager.getInstance().getPayLimit().intValue()){
            //提出消息确认对话框, 确认后走补充押金
            ConfirmDialog confirmDialog = new ConfirmDialog(PutAdvertisementActivity.this, "确定", "投放竞价广告位，将产生保证金: ¥" + deposit, true);
            // The confirm listener starts the payment, whose callback hands the entered password
            // to doOffer along with the offer as a double.
            confirmDialog.setConfirmListener(()->new PayUtils(PutAdvertisementActivity.this, deposit, "投放竞价广告位，将产生保证金", (payPassword)->doOffer(offerAmount.doubleValue(), payPassword)));
            confirmDialog.show();
        }else {
            //否则直接进入支付
            new PayUtils(PutAdvertisementActivity.this, deposit, "投放竞价广告位，将产生保证金", (payPassword)->doOffer(offerAmount.doubleValue(), payPassword));
        }
    }

    /**
     * Builds the bid from the room, amount, selected hours, title, normal status and deposit, and
     * posts it with the payment password when one is given.
     */
    private void doOffer(Double amount,String payPassword){
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }

        final Advertisement advertisement = new Advertisement();
        advertisement.setrId(liveRoom.getId());
        advertisement.setAmount(amount);
        // The selected hour list is passed as the same reference the activity holds.
        advertisement.setTime(timeList);
        advertisement.setTitle(liveRoom.getTitle());
        advertisement.setStatus(Constant.ADVERTISEMENT_STATUS_NORMAL);

        //计算保证金
        if (deposit == null){
            // If the offer or hours are missing, computeDeposit returns early and deposit keeps
            // its current value.
            computeDeposit();
        }
        advertisement.setDeposit(deposit);

        Map<String,Object> params = new HashMap<>();
        // The password key is sent only when a password exists.
        if (payPassword != null){
            params.put("payPassword",payPassword);
        }
        params.put("advertisement",advertisement);

        // Shown for the request; both callbacks hide it with INVISIBLE.
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance().createRequest(AdvertisementService.class).putAdvertisement(params)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null){
                            if (result.isError()){
                                // Maps error codes to toasts: balance and pay-password errors get
                                // their own messages, invalid parameters show the server's text,
                                // and the rest show system busy.
                                switch (result.getCode()){
                                    case Constant.UNKNOWN_ERROR:
                                        showToast(btn_offer,getString(R.string.system_busy));
                                        break;
                                    case Constant.BALANCE_NOT_ENOUGH:
                                        showToast(btn_offer,getString(R.string.balance_not_enough));
                                        break;
                                    case Constant.OFFER_BUSY:
                                        showToast(btn_offer,getString(R.string.system_busy));
                                        break;
                                    case Constant.PARAMETER_INVALID:
                                        showToast(btn_offer,result.getErrMsg());
                                        break;
                                    case Constant.PAY_PASSWORD_ERROR:
                                        showToast(btn_offer, getString(R.string.pay_password_error));
                                        break;
                                    default:
                                        showToast(btn_offer,getString(R.string.system_busy));
                                        break;
                                }

                                Log.e(TAG, "onResponse: "+result.getErrMsg());
                                return;
                            }
                            Log.d(TAG, "onResponse: 出价完成");
                            // After a successful bid the next offer must exceed this amount until
                            // a refresh lifts the bound.
                            offerInputCheck.setMoreThan(amount); //设置出价最小值

                            JSONObject objInfo = (JSONObject) result.getData(); //提取JSONObject对象
                            // The returned deposit updates the user's profile.
                            if (objInfo.containsKey("deposit")){ //更新押金
                                Double newDeposit = objInfo.getDouble("deposit");
                                UserProfileManager.getInstance().setDeposit(newDeposit);
                            }
                            if (objInfo.containsKey("advertisementId")){//更新广告id
                                // The server id is stored on the record so onActivityResult can
                                // later find it by id.
                                String advertisementId = objInfo.getString("advertisementId");
                                advertisement.setId(advertisementId);
                            }

                            final User user = UserProfileManager.getInstance().getLoginUserInfo();
                            advertisement.setuId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                            advertisement.setLiveRoom(liveRoom);
                            // Creation time is the device clock plus MyApplication.timeOffset.
                            advertisement.setCreated(new Date(System.currentTimeMillis()+MyApplication.timeOffset));

                            // Confirming opens the content screen with the request code checked in
                            // onActivityResult.
                            ConfirmDialog confirmDialog = new ConfirmDialog(PutAdvertisementActivity.this,"提示","出价完成，去设置广告展示内容?",true);
                            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void confirm() {
                                    SetAdvertisementContentActivity.startActivity(PutAdvertisementActivity.this,advertisement,REQUEST_CODE_TO_SET_ADVERTISEMENT_ACTIVITY);
                                }
                            });
                            confirmDialog.show();

                            // The dialog does not block, so the record is added to the list right
                            // away whatever the user chooses.
                            refreshAdvertisementRecordList(user,advertisement);
                        }else {
                            Log.e(TAG, "onResponse: "+response.message());
                            // A non-2xx reply or empty body shows system busy.
                            showToast(btn_offer,getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        Log.e(TAG, "onFailure: "+t.getMessage());
                        // On failure the progress bar is hidden and only a log is written.
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
    }

    private void refreshAdvertisementRecordList(User user, Advertisement ad){
        //更新广告位出价记录
        if (advertisementList.size() == 0){
            advertisementList.add(ad);
            advertisementRecordAdapter.notifyDataSetChanged();
        }else {
            advertisementList.add(0,ad);
            advertisementRecordAdapter.notifyItemInserted(0);
        }
    }

    //计算保证金
    //保证金计算方法:出价金额乘以所选时间段数量
    private void computeDeposit(){
        // With no amount or no hours it returns and deposit keeps its previous value.
        if (offerAmount == null || timeList.size() == 0){
            return;
        }
        // Multiplies in BigDecimal before converting: an offer of 12.5 over 3 hours gives 37.5.
        deposit = offerAmount.multiply(new BigDecimal(timeList.size())).doubleValue();
        // The computed deposit becomes the deposit check's minimum limit.
        depositInputCheck.setMinLimit(deposit);
        // Writing the field fires the deposit watcher, which validates the text and may reset
        // deposit from it.
        et_deposit.setText(Utils.moneyFormat(deposit));
        Log.i(TAG, "doOffer: 保证金"+deposit);
    }

    protected void initBroadCastListener(){
        //注册广播接收
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onMessageChannelReceive");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Any "onMessageChannelReceive" broadcast reloads the list and bid map from page
                // one.
                if ("onMessageChannelReceive".equals(action)){
                    Log.d(TAG, "onReceive: 收到广告出价信息改变通知");
                    //加载数据
                    refreshData();
                }
            }
        };
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        switch (requestCode){
            case REQUEST_CODE_TO_SET_ADVERTISEMENT_ACTIVITY:
                // The edited record comes back in the "advertisement" extra; without it nothing
                // changes.
                Advertisement new_advertisement = data.getParcelableExtra("advertisement");
                if (new_advertisement == null){
                    return;
                }

                //替换对应的出价记录
                for (int i = 0; i< advertisementList.size(); i++){
                    // TextUtils.equals matches ids even when null; the first match is replaced at
                    // the same index and only that row is redrawn.
                    if (TextUtils.equals(advertisementList.get(i).getId(),new_advertisement.getId())){
                        advertisementList.remove(i);
                        advertisementList.add(i,new_advertisement);
                        advertisementRecordAdapter.notifyItemChanged(i);
                        return;
                    }
                }
                // With no matching id the list is left unchanged.
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initBroadCastListener and hides the popup so it does not
        // outlive the activity.
        broadcastManager.unregisterReceiver(receiver);
        hidePopupWindow();
    }

    /**=================================== 出价输入检测 =========================================*/
    /**
     *  初始化弹出窗口
     */
    public  void initPopupWindow() {
        // 获取自定义布局文件rp_popup_layout.xml的视图
        if (mPopupView == null) {
            // The popup view is inflated once, without a parent.
            mPopupView = getLayoutInflater().inflate(R.layout.rp_popup_layout, null, false);
        }
        // 创建PopupWindow实例, 宽度填满, 高度自适应
        if (null == mPopupWindow) {
            // The window is created once at full width, and its message view is looked up at the
            // same time.
            mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mTvPopupMsg = (TextView) mPopupView.findViewById(R.id.tv_popup_msg);
            //点击弹窗外部popupwindow不会消失
            mPopupWindow.setOutsideTouchable(false);
        }
    }

    /**
     * 在parent下方显示弹出框
     */
    public  void showPopupWindow(View parent, TextView tv_msg, String msg) {
        // The text is set even when the popup is already open, so a new message replaces the old
        // one. It is placed just below the parent: an app bar at screen y 72 with height 168 puts
        // the popup at y 240.
        tv_msg.setText(msg);
        // 获取parent的坐标
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int y = location[1] + parent.getHeight();
        // It is shown only when not already open, avoiding a second showAtLocation call on an open
        // window.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, y);
        }
    }

    /**
     * 隐藏弹出框
     */
    public  void hidePopupWindow() {
        // Dismisses only when the popup exists and is open, so repeated calls are harmless.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onAccountChange() {
        super.onAccountChange();
        // An account change reloads the records and bid map from page one.
        refreshData();
    }
}
