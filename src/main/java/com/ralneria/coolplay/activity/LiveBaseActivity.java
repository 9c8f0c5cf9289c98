/*
 * Shared base for the live-room screens: it reads the LiveRoom from the launching intent, sets up
 * the bound views (message list, gift views, audience avatars, side drawer) and leaves
 * onActivityCreate to subclasses. Retrofit callbacks fill fields such as presents and goodsList,
 * which the gift views and GoodsAdapterForLive then read. Gifts and offers are queued, and boo
 * images are pooled, so bursts play one after another: rewardList feeds the two LivePresentView
 * slots through onDisappear, ordersList feeds the offer banner, and booViewList holds at most ten
 * reusable boo images. UI updates that may come from other threads are posted with runOnUiThread.
 */
package com.ralneria.coolplay.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.GoodsAdapterForLive;
import com.ralneria.coolplay.domain.Advertisement;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.Orders;
import com.ralneria.coolplay.domain.Present;
import com.ralneria.coolplay.domain.Reward;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.ConversationListFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.AvatarListView;
import com.ralneria.coolplay.widget.BarrageLayout;
import com.ralneria.coolplay.widget.LiveCountDownView;
import com.ralneria.coolplay.widget.LiveMemberJoinSpecialView;
import com.ralneria.coolplay.widget.LiveMemberJoinView;
import com.ralneria.coolplay.widget.LiveOfferView;
import com.ralneria.coolplay.widget.LivePresentView;
import com.ralneria.coolplay.widget.RoomMessagesView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class LiveBaseActivity extends BaseActivity implements LivePresentView.PresentListListener {

    protected static final String TAG = "LiveActivity";

    /**
     * 0表示未直播，未绑定商品  1表示直播状态 ,2表示绑定商品
     */
    protected static final int LIVE_ROOM_STATUS_STOPED = 0;
    protected static final int LIVE_ROOM_STATUS_STARTED = 1;
    /**
     * Written into the status of the LiveRoom that the bind-goods click handler builds in
     * initGoodsList.
     */
    protected static final int LIVE_ROOM_STATUS_AUCTION = 2;

    /**
     * delay millisecond Of countDownView
     */

    protected static final int COUNTDOWN_DELAY = 1000;

    /**
     * start index of countDownView
     */
    protected static final int COUNTDOWN_START_INDEX = 5;

    /**
     * end index of countDownView
     */
    public static final int COUNTDOWN_END_INDEX = 1;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.message_view)
    RoomMessagesView messageView;

    /**
     * Boxed flag, null until a subclass assigns it; initGoodsList hands its current value to the
     * goods adapter.
     */
    Boolean isAnchor;

    protected User anchor; // 主播的用户信息

    protected User myUserInfo; //我的用户信息

    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;


    @BindView(R.id.fl_video_container)
    FrameLayout fl_VideoContainer;

    @BindView(R.id.bottom_bar)
    View bottomBar;


    @BindView(R.id.tv_offer_amount)
    TextView tv_offerAmount;

    @BindView(R.id.offer_view)
    LiveOfferView offerView;

    @BindView(R.id.audience_num)
    TextView tv_audienceNum;

    @BindView(R.id.live_member_join_view)
    LiveMemberJoinView liveMemberJoinView;

    @BindView(R.id.live_member_join_view_special)
    LiveMemberJoinSpecialView liveMemberJoinSpecialView;

    @BindView(R.id.count_down_view)
    LiveCountDownView countDownView;

    /**
     * Live room 中的所有观众的account list。
     */
    protected List<String> accountList = new ArrayList<String>();
    /**
     * Kept beside accountList; onUserExited removes an entry from both, matching the User by uId.
     */
    protected List<User> audienceList = new ArrayList();


    @BindView(R.id.rl_advertisement)
    RelativeLayout rl_advertisement;

    @BindView(R.id.tv_current_price)
    TextView tv_advertisementPrice;

    @BindView(R.id.red_packet_num)
    TextView tv_red_Packet_Num;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.progress_bar_advertisement)
    ProgressBar progressBarAdvertisement;
    /**
     * goods list view.
     */

    @BindView(R.id.rl_goods_list)
    RecyclerView goodsRecyclerView;

    /**
     * Not assigned in the shown code; initGoodsList creates and uses the private
     * linearLayoutManager instead.
     */
    protected LinearLayoutManager layoutManager;

    /**
     * list of goods.
     */
    public List<Topic_1> goodsList = new ArrayList<Topic_1>();

    /**
     * Holds the same goodsList object it was built with, so adding to goodsList and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    public GoodsAdapterForLive goodsAdapter;


    /**
     * Filled with the default display's metrics in onCreate.
     */
    DisplayMetrics dm;


    @BindView(R.id.barrage_layout)
    BarrageLayout barrageLayout;


    @BindView(R.id.cover_image)
    ImageView coverView;


    /**
     * Set by initData from the server, or by initLocalData from the built-in table; initData also
     * hands the list to both gift views.
     */
    List<Present> presents;

    @BindView(R.id.left_gift_view1)
    LivePresentView leftGiftView;

    @BindView(R.id.left_gift_view2)
    LivePresentView leftGiftView2;


    @BindView(R.id.new_messages_warn)
    ImageView newMsgNotifyImage;
    protected GsonBuilder builder;
    protected Gson gson;
    protected Topic_1 bindGoods;
    protected LiveRecord liveRecord;
    protected Advertisement advertisement;
    protected Coupon childCoupon;
    protected List<Coupon> couponList;
    private LinearLayoutManager linearLayoutManager;
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    LiveRoom liveRoom;


    @BindView(R.id.iv_boo)
    ImageView iv_boo;

    private int booCount;

    @BindView(R.id.iv_red_packet)
    ImageView iv_redPacket;

    @BindView(R.id.iv_offer)
    ImageView iv_offer;

    @BindView(R.id.rv_audience_avatar)
    AvatarListView rv_audienceList;

    /**
     * Rewards waiting for a free gift view; synchronized list plus the synchronized
     * showLeftGiftVeiw and getReward, so enqueue and dequeue don't interleave.
     */
    List<Reward> rewardList = Collections.synchronizedList(new LinkedList<Reward>());

    /**
     * Offers waiting while another offer animation runs; showOffer takes them from the head, in
     * arrival order.
     */
    List<Orders> ordersList = new ArrayList<>();

    /**
     * Removes the account from accountList and only the first User whose uId matches, then
     * refreshes the count shown, which is accountList.size().
     */
    protected void onUserExited(String account) {
        accountList.remove(account);
        for (int i = 0; i < audienceList.size(); i++) {
            if (TextUtils.equals(audienceList.get(i).getuId(), account)) {
                audienceList.remove(i);
                break;
            }
        }
        notifyLiveRoomMemberChange();
    }

    boolean isLiveStarted;
    /**
     * Set true before the drawer triggers loadAnchorGoods; while it stays true, opening the drawer
     * again does not reload goods.
     */
    boolean isRefreshGoodsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before onActivityCreate, initMessageView and rv_audienceList.init, all of which may
        // rely on it.
        liveRoom= getIntent().getParcelableExtra("liveRoom");

        initEventHandle();

        initializeAgoraEngine();

        // The @BindView views used below this call must already be bound when it returns.
        onActivityCreate(savedInstanceState);
        // customize present view.


        leftGiftView.setListener(this);
        leftGiftView2.setListener(this);


        // user info.
        myUserInfo = UserProfileManager.getInstance().getLoginUserInfo();
        // 获取屏幕尺寸。
        dm = new DisplayMetrics();

        // Fills dm with the default display's size and density.
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        builder = new GsonBuilder();
        gson = builder.create();

        initMessageView();
        rv_audienceList.init(liveRoom);

        initDrawerLayout();


    }


    private void initDrawerLayout() {

        // A transparent scrim leaves the live video fully visible behind an open drawer.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {

                // rl_advertisement stops taking clicks, so toAdvertisementActivity_1 won't fire
                // from it until it is made clickable again.
                rl_advertisement.setClickable(false);
                loadAdvertisementInfo();

                // Goods reload only while live and only if no reload was started before; the
                // anchor check also skips it after resetLiveRoom, which clears anchor.
                if (isLiveStarted&&!isRefreshGoodsList){
                    //直播间打开抽屉也刷新下商品信息
                    if (anchor!=null){
                        isRefreshGoodsList=true;
                        loadAnchorGoods();
                    }
                }

            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }



    private void loadAnchorGoods() {
        // Queries the anchor's goods by uId; the callback runs on the main thread, where touching
        // the adapter is allowed.
        RetrofitManager.getInstance().createRequest(LiveService.class).queryAnchorGoods(anchor.getuId()).enqueue(new Callback<CommonResult>() {

            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult body = response.body();
                if (response.isSuccessful() && body != null) {

                    if (body.isError()) {
                        Log.e(TAG, "onResponse: " + body.getErrMsg());
                    } else {
                        //更新adapter
                        List<Topic_1> topicList = JSONObject.parseArray(JSON.toJSONString(body.getData()), Topic_1.class);
                        // Appends to whatever goodsList already holds rather than replacing it.
                        goodsList.addAll(topicList);
                        goodsAdapter.notifyDataSetChanged();
                    }
                } else {
                    Log.e(TAG, "onResponse: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });

    }



    /**
     * to implements on different activity.
     *
     * @param savedInstanceState
     */
    protected abstract void onActivityCreate(Bundle savedInstanceState);

    /**
     * init agora sdk
     */
    private void initializeAgoraEngine() {
    }



    /**
     * join channel with a specified name.
     *
     * @param channelName channel name
     */
    protected void joinChannel(String channelName) {
    }

    /**
     * 设置当前角色。
     *
     * @param channelProfile
     **/
    protected void setClientRole(int channelProfile) {
    }

    /**
     * Shows accountList.size(), the same count as notifyLiveRoomMemberChange.
     */
    protected void refreshAudienceNumber() {
        runOnUiThread(new Runnable() {
            public void run() {
                tv_audienceNum.setText(String.valueOf(accountList.size()));
            }
        });

    }

    /**
     * Appends without checking for duplicates and shows audienceList.size(), not
     * accountList.size().
     */
    private void refreshAudienceList(List<User> list) {
        audienceList.addAll(list);
        runOnUiThread(new Runnable() {
            public void run() {
                tv_audienceNum.setText(String.valueOf(audienceList.size()));
            }
        });
    }

    protected void setRemoteVideo(int uid) {
    }

    protected void setLocalVideo() {

    }

    /**
     * mute local video
     *
     * @param muted stop streaming while muted
     */
    protected void muteLocalVideoStream(boolean muted) {
    }

    private void initEventHandle() {

    }

    public void refreshGoodsList(String account) {

    }

    @OnClick(R.id.rl_advertisement)
    public void toAdvertisementActivity_1() {
        // Request code 2000 identifies the result; advertisement may still be null at this point.
        startActivityForResult(new Intent(getBaseContext(), AdvertisementActivity.class).putExtra("advertisement", advertisement), 2000);


    }

    /**
     * Offers the reward to the first gift view, then the second; only if neither accepts it
     * (isUseGift false for both) is it queued for onDisappear.
     */
    protected synchronized void showLeftGiftVeiw(Reward reward) {
        if (leftGiftView.isUseGift(reward)) return;
        if (leftGiftView2.isUseGift(reward)) return;
        rewardList.add(reward);
    }

    /**
     * Called when a gift view finishes one reward. It takes the queue head and pulls out every
     * queued reward with the same uId and a bit-identical amount, then offers the head and those
     * rewards again, so a burst of equal gifts from one sender is shown back to back. Decrementing
     * i after a removal keeps the scan on the element that shifted into that slot.
     */
    @Override
    public void onDisappear() {
        Reward reward = getReward();
        // With an empty queue nothing is waiting, so the freed view stays idle.
        if (reward == null) return;
        List<Reward> matched = new ArrayList<>();

        for (int i = 0; i < rewardList.size(); i++) {
            Reward tempReward = rewardList.get(i);
            if (reward != null && tempReward.getuId().equals(reward.getuId())
                    && Double.doubleToLongBits(tempReward.getAmount()) == Double.doubleToLongBits(reward.getAmount())) {
                Reward sameReward =rewardList.remove(i);
                Log.d(TAG, "Reward3的id "+sameReward.getuId());
                i--;
                matched.add(sameReward);
            }
        }
        // The head goes first, then its matches in queue order, each either taken by a free view
        // or queued again.
        showLeftGiftVeiw(reward);
        for (Reward r : matched) {
            showLeftGiftVeiw(r);
        }

    }


    /**
     * Single listener for anchor and live-state events; setOnLiveStatusChangeListener replaces any
     * earlier one.
     */
    public interface LiveStatusListener {

        /* anchor join */
        void onAnchorJoin();

        /* anchor leave */
        void onAnchorLeave();

        void prepareStartLive();

        void startLive();

        /* anchor stop live */
        void stopLive();

        void timeOut();
    }

    protected LiveStatusListener liveStatusListener;

    public void setOnLiveStatusChangeListener(LiveStatusListener listener) {
        this.liveStatusListener = listener;
    }

    /**
     * Clears anchor, bound goods and the goods list reference; the adapter still holds the old
     * list object.
     */
    void resetLiveRoom() {
        anchor = null;
        bindGoods = null;
        goodsList = null;
    }

    protected void removeVideoView() {
        fl_VideoContainer.removeAllViews();
    }

    void initData() {

        // Fetches the gift catalogue; on success the data is cast to a fastjson JSONArray, and a
        // null array leaves presents unchanged.
        RetrofitManager.getInstance().createRequest(LiveService.class).getAllPresent().enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult body = response.body();
                if (!response.isSuccessful()) {
                    Log.e(TAG, "onResponse: " + response.message());
                    return;
                }

                JSONArray array = (JSONArray) body.getData();
                if (array == null) return;
                // Both gift views get the same list object.
                presents = array.toJavaList(Present.class);
                leftGiftView.setPresents(presents);
                leftGiftView2.setPresents(presents);

                Log.d(TAG, "礼物列表" + array.toJSONString());
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "礼物请求失败onFailure: " + t.getMessage());
            }
        });


    }


    /**
     * Fills presents with twelve built-in gifts worth 0.01 to 100, in ascending order; unlike
     * initData it does not pass the list to the gift views.
     */
    void initLocalData(){

        presents = new ArrayList<>();
        Present present_1 = new Present("1fen", R.drawable.p_1fen, 0.01);
        Present present_2 = new Present("2fen", R.drawable.p_2fen, 0.02);
        Present present_3 = new Present("5fen", R.drawable.p_5fen, 0.05);
        Present present_4 = new Present("1jiao", R.drawable.p_1jiao, 0.1);
        Present present_5 = new Present("2jiao", R.drawable.p_2jiao, 0.2);
        Present present_6 = new Present("5jiao", R.drawable.p_5jiao, 0.5);
        Present present_7 = new Present("1yuan", R.drawable.p_1yuan, 1d);
        Present present_8 = new Present("2yuan", R.drawable.p_2yuan, 2d);
        Present present_9 = new Present("5yuan", R.drawable.p_5yuan, 5d);
        Present present_10 = new Present("10yuan", R.drawable.p_10yuan, 10d);
        Present present_11 = new Present("50yuan", R.drawable.p_50yuan, 50d);
        Present present_12 = new Present("100yuan", R.drawable.p_100yuan, 100d);

        presents.add(present_1);
        presents.add(present_2);
        presents.add(present_3);
        presents.add(present_4);
        presents.add(present_5);
        presents.add(present_6);
        presents.add(present_7);
        presents.add(present_8);
        presents.add(present_9);
        presents.add(present_10);
        presents.add(present_11);
        presents.add(present_12);
    }



    /**
     * Removes and returns the queue head, or null when empty; the LinkedList makes removal at
     * index 0 cheap.
     */
    private synchronized Reward getReward() {
        if (rewardList.size() == 0) return null;

        return  rewardList.remove(0);


    }

    protected void notifyLiveRoomMemberChange() {
        runOnUiThread(new Runnable() {
            public void run() {
                tv_audienceNum.setText(String.valueOf(accountList.size()));
            }
        });

    }

    /**
     * Rotates about the view centre; CycleInterpolator turns the 0 to 20 degree range into a sine
     * swing between -20 and 20, e.g. CycleTimes 2 gives two full swings every 3000 ms, repeating
     * forever (-1).
     */
    public static Animation shakeAnimation(int CycleTimes) {
        Animation translateAnimation = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setDuration(3000);
        return translateAnimation;
    }

    /**
     * Pool of boo images on rootLayout; a translationY of 0 marks a view as idle.
     */
    private List<ImageView> booViewList = new ArrayList<>();



    /**
     * Picks the first idle pooled view, or grows the pool up to ten, and gives it a random offset
     * of up to plus or minus 100 dp on each axis. With ten views all busy it returns without
     * animating. On an empty pool the loop does nothing, so a new view is created below with
     * offset 0.
     */
    protected void showBooView() {

        ImageView cacheView = null;
        int offsetHeight = 0;

        for (int i = 0; i < booViewList.size(); i++) {
            ImageView temp_boo = booViewList.get(i);
            if (temp_boo.getTranslationY()==0){

                // rangeY is 100 dp in pixels; nextInt gives 0 to rangeY-1, then a coin flip sets
                // the sign, e.g. 180 px at 3x density gives -179 to 179.
                Random random = new Random();
                int rangeY = Utils.dpToPx(100, this);

                offsetHeight = random.nextInt(rangeY);
                int offsetWidth = random.nextInt(rangeY);

                if (random.nextBoolean()) {
                    offsetHeight = -offsetHeight;
                }
                if (random.nextBoolean()) {
                    offsetWidth = -offsetWidth;
                }

                temp_boo.setTranslationY(offsetHeight);
                temp_boo.setTranslationX(offsetWidth);
                Log.d(TAG, "showBooView: booViewList.size()"+booViewList.size()+"    i:"+i);
                cacheView = temp_boo;
                break;
            }else if (i==booViewList.size()-1){

                if (booViewList.size()>=10){
                    return;
                }
                // the new view is appended to the list and picked up by the next iteration
                cacheView = getImageView();

            }



        }

        if (cacheView == null) {

            cacheView = getImageView();

        }

        cacheView.setVisibility(View.VISIBLE);

        final ImageView finalBooView = cacheView;
        // Three stages: fade in while shrinking from 3x (400 ms), bob between offset-70 and
        // offset+30 while tilting to -30 degrees (1500 ms), then fade out while moving down by 1.5
        // times iv_boo's height (600 ms).
        ViewAnimator.animate(cacheView).alpha(0, 1).scale(3, 1).duration(400).
                thenAnimate(cacheView).translationY(0 + offsetHeight, offsetHeight - 70, offsetHeight + 30, offsetHeight - 70
                , offsetHeight + 30, offsetHeight - 70
                , offsetHeight + 30).rotation(0, -30, 0, -30, 0, -30, 0).duration(1500).
                thenAnimate(cacheView).alpha(1, 0).translationY(iv_boo.getHeight() * 1.5f +offsetHeight).duration(600).onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                // Resetting translationY returns the view to the idle pool, and the run repeats
                // while booCount is at least 1.
                booCount--;
                finalBooView.setTranslationY(0);
                if (booCount >=1){
                    showBooView();
                }
            }
        }).start();

    }


    /**
     * New views start GONE and centred in rootLayout; showBooView makes them visible once offsets
     * are set.
     */
    private ImageView getImageView() {

        ImageView temp_boo = new ImageView(this);
        temp_boo.setBackgroundResource(R.drawable.tx_boo);
        RelativeLayout.LayoutParams layoutParams = getLayoutParams();
        temp_boo.setVisibility(View.GONE);
        rootLayout.addView(temp_boo, layoutParams);
        booViewList.add(temp_boo);
        return temp_boo;

    }

    private RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }



    /**
     * Posted to the UI thread so callers on any thread can use it; does nothing before
     * initGoodsList creates the adapter.
     */
    protected void goodsDateChange() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (goodsAdapter == null) return;

                goodsAdapter.notifyDataSetChanged();

            }
        });


    }





    protected void initGoodsList() {

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsRecyclerView.setLayoutManager(linearLayoutManager);
        goodsRecyclerView.setHasFixedSize(true);
        // The adapter receives the current isAnchor value and the goodsList reference, so both
        // should be assigned before this runs.
        goodsAdapter = new GoodsAdapterForLive(goodsList, this, isAnchor);
        goodsAdapter.setOnItemClickListener(new GoodsAdapterForLive.OnItemClickListener() {
            @Override
            public void bindGoods(View view, final int position) {
                Button btn_bind = view.findViewById(R.id.btn_bind);
                // Before the live starts the button is enabled again and a toast explains that
                // goods can't be bound yet.
                if (!isLiveStarted) {
                    btn_bind.setEnabled(true);
                    Toast.makeText(LiveBaseActivity.this, "尚未开始直播 无法绑定商品", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Builds a minimal LiveRoom with only the room id, the chosen goods id and the
                // auction status.
                LiveRoom liveRoom_1 = new LiveRoom();
                liveRoom_1.setId(liveRoom.getId());
                Topic_1 goods = new Topic_1();
                goods.setId(goodsList.get(position).getId());
                liveRoom_1.setGoods(goods);
                liveRoom_1.setStatus(LIVE_ROOM_STATUS_AUCTION);

            }

            @Override
            public void goodsPhotoClick(View view, int position) {


            }
        });

        goodsRecyclerView.setAdapter(goodsAdapter);


    }



    /**
     * A call made while an offer is showing only queues the order. The flag is set before posting
     * to the UI thread, so a second call straight after this one is queued too.
     */
    protected void showOffer(Orders orders) {
        if (isOfferShowing) {
            ordersList.add(orders);
            return;
        }
        isOfferShowing =true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offerView.setupView(orders);
                if (!offerView.isShown()) {
                    offerView.setVisibility(View.VISIBLE);
                }

                if (!tv_offerAmount.isShown()) {
                    tv_offerAmount.setVisibility(View.VISIBLE);
                }
                tv_offerAmount.setText(Utils.numberFormat(orders.getAmount()));
                // Shows the amount fading in and shrinking from 4x over 800 ms; when it stops, the
                // flag clears and the next queued order is shown.
                ViewAnimator.animate(tv_offerAmount).alpha(0, 1).scale(4, 1).duration(800).onStop(() -> {

                    isOfferShowing = false;
                    if (ordersList.size() != 0) {
                        showOffer(ordersList.remove(0));
                    }
                }).start();

            }
        });
    }

    private boolean isOfferShowing ;
    protected boolean isMessageListInited;

    /**
     * The list starts visible with its input hidden, and sending a message hides the keyboard.
     */
    protected void initMessageView() {

        messageView.init(liveRoom);

        messageView.setMessageViewListener(new RoomMessagesView.MessageViewListener() {
            @Override
            public void onMessageSend(Message message) {
                Utils.hideKeyboard(messageView.getInputView());
            }
        });

        messageView.setVisibility(View.VISIBLE);
        messageView.setShowInputView(false);
        isMessageListInited = true;

    }


    @OnClick(R.id.cover_image)
    void onRootLayoutClick() {
    }


    private void showInputView() {

        // INVISIBLE keeps the bottom bar's layout space while the input view takes over.
        bottomBar.setVisibility(View.INVISIBLE);
        messageView.setShowInputView(true);
        messageView.setVisibility(View.VISIBLE);
        // Focus must land on the input before showKeyboard, or the keyboard has no target.
        messageView.getInputView().requestFocus();
        messageView.getInputView().requestFocusFromTouch();
        Utils.showKeyboard(messageView.getInputView());

    }

    @OnClick(R.id.iv_comment_live)
    void onCommentImageClick() {
        showInputView();
    }

    @OnClick(R.id.iv_chat_live)
    void onChatImageClick() {
        ConversationListFragment chatFragment = new ConversationListFragment();
        // Shown as a dialog fragment tagged with the class's simple name.
        chatFragment.show(getSupportFragmentManager(),ConversationListFragment.class.getSimpleName());
    }

    /**
     * Returns the decor view's own drawing cache bitmap, which belongs to the view; copy it if it
     * is needed after the cache is rebuilt or destroyed.
     */
    private Bitmap screenshot() {
        // 获取当前window 的screenshot
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Prefers the video address over the picture and loads it into the cover image; a null
     * advertisement leaves the cover as it is.
     */
    protected void showAdvertisement(Advertisement advertisement) {

        if (advertisement!=null){
            if (advertisement.getVideo()!=null){

                GlideLoadUtils.glideLoad(this,advertisement.getVideo(),coverView);
            }else{
                GlideLoadUtils.glideLoad(this,advertisement.getPicture(),coverView);

            }
        }

    }

    /**
     * Loads the room cover back into the cover image, caching both the source and the transformed
     * image on disk.
     */
    private void removeAdvertisement() {
        // 恢复直播间封面
        Glide.with(this).load(liveRoom.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).into(coverView);
    }

    private void loadAdvertisementInfo() {
    }
}
