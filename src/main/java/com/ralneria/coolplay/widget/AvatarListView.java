/*
 * Shows a live room's header strip: one highlighted user (the co-host in anchor when set,
 * otherwise the room manager), a horizontal list of audience avatars, and a formatted audience
 * count. After construction, init(LiveRoom) must run before any method that reads liveRoom. It
 * requests the first page of audience users over Retrofit, and the callback fills audienceList,
 * sets audienceSize and picks out the manager. Later join, exit, co-host and manager events edit
 * the same audienceList that AvatarAdapter renders, and each edit is followed by a matching
 * adapter notification. Wherever the header is redrawn, anchor takes priority over manager.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.ChatActivity;
import com.ralneria.coolplay.adapter.AvatarAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.StringUtil;
import com.ralneria.coolplay.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AvatarListView extends RelativeLayout {

    private final static String TAG = AvatarListView.class.getSimpleName();

    /**
     * Passed to AvatarAdapter at construction; each edit below is followed by an adapter notify
     * call so the RecyclerView matches it.
     */
    private List<User> audienceList = new ArrayList<>();

    private LiveRoom liveRoom;

    /**
     * Audience total shown in tv_audienceNum. It is taken from the server with page one and then
     * moved up or down by one per join or exit, so it can differ from audienceList.size().
     */
    private int audienceSize;

    private AvatarAdapter avatarAdapter;

    private Context context;

    private View ll_anchorContainer;
    private TextView tv_anchorName;
    private ImageView iv_anchorAvatar;
    private RecyclerView rv_audienceAvatar;
    private TextView tv_audienceNum;

    /**
     * Co-host shown in the header slot; while it is set, it outranks manager there.
     */
    private User anchor;

    /**
     * Room manager, shown in the header only while anchor is null.
     */
    private User manager;

    /**
     * Local profile of the logged-in user, read in init() and replaced by loginUserJoin.
     * init(LiveRoom) and the load callback dereference it, so it must be non-null by then.
     */
    private User loginUserInfo;

    public AvatarListView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AvatarListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AvatarListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Inflates the toolbar layout into this view, wires the horizontal avatar list and makes the
     * header clickable. A click opens the details dialog for anchor, or for manager when no anchor
     * is set, and does nothing when neither is set.
     */
    private void init() {
        inflate(context, R.layout.live_room_toolbar,this);

        avatarAdapter = new AvatarAdapter(context,audienceList);

        ll_anchorContainer = findViewById(R.id.ll_anchor_container);
        tv_anchorName = (TextView) findViewById(R.id.tv_anchor_nick);
        iv_anchorAvatar = (ImageView) findViewById(R.id.img_icon);
        rv_audienceAvatar = (RecyclerView) findViewById(R.id.rv_audience_avatar);
        tv_audienceNum = (TextView) findViewById(R.id.audience_num);

        rv_audienceAvatar.setAdapter(avatarAdapter);
        rv_audienceAvatar.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false));

        ll_anchorContainer.setOnClickListener(v -> {
            if(anchor != null){
                showUserDetailDialog(anchor);
            }else if(manager != null) {
                showUserDetailDialog(manager);
            }
        });

        //获取当前登录用户信息：本地获取
        loginUserInfo = UserProfileManager.getInstance().getLoginUserInfo();


    }

    /**
     * Stores the room and starts loading page one of the audience. If the logged-in user manages
     * this room and no manager is known yet, that user becomes manager and fills the header unless
     * an anchor already holds it. Both liveRoom and loginUserInfo must be non-null.
     */
    public void init(LiveRoom liveRoom){
        this.liveRoom = liveRoom;

        if(manager == null && TextUtils.equals(liveRoom.getManagerId(), loginUserInfo.getuId())){
            manager = loginUserInfo;
            if(anchor == null) {
                showManager();
            }
        }

        loadAudienceUserInfoFromService();
    }

    /**
     * Opens UserDetailsDialog for user. Choosing to message them starts ChatActivity with the
     * target in the "chatTargetInfo" extra; the mention action does nothing.
     */
    private void showUserDetailDialog(User user){
        //弹出用户信息卡片
        UserDetailsDialog userDetailsDialog = new UserDetailsDialog(context, user);
        //设置发送私信监听
        userDetailsDialog.setUserDetailsDialogListener(new UserDetailsDialog.UserDetailsDialogListener() {
            @Override
            public void onMessageClick(User targetInfo) {
                context.startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("chatTargetInfo",  targetInfo ));
            }

            @Override
            public void onMentionClick(String targetId) {

            }
        });
        userDetailsDialog.show();
    }

    /**
     * Adds a newly joined user and raises the count, ignoring the manager and users already found
     * in the list.
     */
    public void onUserJoin(User user) {
        if(manager != null && TextUtils.equals(manager.getuId(), user.getuId())){
            return;
        }

        // Only the first 20 entries are scanned for a duplicate. With 25 entries, indices 0 to 19
        // are checked and a match at index 22 is not seen.
        int count = audienceList.size() <= 20? audienceList.size() : 20;

        for (int i = 0; i < count; i++) {
            if(TextUtils.equals(audienceList.get(i).getuId(), user.getuId())){
                return;
            }
        }
        audienceList.add(user);
        // The adapter hears of the insert only while the list holds fewer than 20 entries after
        // adding. The 20th and later users are appended without a notification, yet the count
        // still rises.
        if(audienceList.size() < 20)
            avatarAdapter.notifyItemInserted(audienceList.size() -1);
        audienceSize++;
        refreshAudienceNumber();
    }

    /**
     * Removes the leaving user's avatar and lowers the count. Nothing happens before
     * init(LiveRoom) or when the manager leaves. notifyItemRangeChanged rebinds the rows that
     * shifted up: removing index 2 from a list that then holds 5 entries rebinds indices 2 to 4.
     */
    public void onUserExited(String targetId) {

        if(liveRoom == null || TextUtils.equals(targetId,liveRoom.getManagerId()))
            return;

        for (int i = 0; i < audienceList.size(); i++) {
            if(TextUtils.equals(audienceList.get(i).getuId(),targetId)){
                audienceList.remove(i);
                avatarAdapter.notifyItemRemoved(i);
                avatarAdapter.notifyItemRangeChanged(i,audienceList.size()-i);
                break;
            }
        }
        // The count drops by one whether or not a matching avatar was found.
        audienceSize--;
        refreshAudienceNumber();
    }

    protected void refreshAudienceNumber(){
        tv_audienceNum.setText(Utils.numberFormat(audienceSize));
    }

    private int page = 1;

    /**
     * Replaces the list on page one and appends on later pages. It reads the page field, so it
     * must run before page is incremented.
     */
    protected void refreshAudienceList(List<User> audienceList){
        refreshAudienceNumber();
        if(page == 1)
            this.audienceList.clear();
        this.audienceList.addAll(audienceList);
        avatarAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one user at the end and announces only that insert.
     */
    protected void refreshAudienceList(User audience){
        this.audienceList.add(audience);
        avatarAdapter.notifyItemInserted(audienceList.size()-1);
    }

    public void notifyDataSetChanged(){
        avatarAdapter.notifyDataSetChanged();
    }

    public void notifyItemChanged(int position){
        avatarAdapter.notifyItemChanged(position);
    }

    //更新连麦观众
    public void showAnchorAvatar(User anchor) {

        // Records the co-host and shows them in the header; a null argument is ignored. When the
        // co-host is the room manager, anchor is still set but the header and list stay as they
        // are. Otherwise the co-host's avatar moves out of the list into the header, which is made
        // visible if hidden. Requires liveRoom to be set.
        if(anchor == null)
            return;

        this.anchor = anchor;

        if(TextUtils.equals(anchor.getuId(),liveRoom.getManagerId()))
            return;

        for (int i = 0; i < audienceList.size(); i++) {
            if(TextUtils.equals(audienceList.get(i).getuId(),anchor.getuId())){
                audienceList.remove(i);
                avatarAdapter.notifyItemRemoved(i);
                avatarAdapter.notifyItemRangeChanged(i,audienceList.size()-i);
                break;
            }
        }

        if (!ll_anchorContainer.isShown())
            ll_anchorContainer.setVisibility(View.VISIBLE);

        if(!iv_anchorAvatar.isShown())
            iv_anchorAvatar.setVisibility(View.VISIBLE);

        GlideLoadUtils.glideLoad(context, anchor.getAvatar(), iv_anchorAvatar);
        tv_anchorName.setText(anchor.getUsername());
    }

    /**
     * Records a new manager, drops their avatar from the list if it is there, and shows them in
     * the header unless a co-host holds it.
     */
    public void showManager(User manager){
        this.manager = manager;
        for (int i = 0; i < audienceList.size(); i++) {
            if(TextUtils.equals(audienceList.get(i).getuId(),manager.getuId())){
                audienceList.remove(i);
                avatarAdapter.notifyItemRemoved(i);
                avatarAdapter.notifyItemRangeChanged(i,audienceList.size()-i);
                break;
            }
        }
        if(anchor == null)
            showManager();
    }

    /**
     * Draws manager into the header slot, so manager must be non-null here.
     */
    private void showManager() {
        if (!ll_anchorContainer.isShown())
            ll_anchorContainer.setVisibility(View.VISIBLE);

        if(!iv_anchorAvatar.isShown())
            iv_anchorAvatar.setVisibility(View.VISIBLE);

        GlideLoadUtils.glideLoad(context, manager.getAvatar(), iv_anchorAvatar);
        tv_anchorName.setText(manager.getUsername());
    }

    //取消连麦时，隐藏头像
    public void hideAnchorAvatar() {

        // Ends co-hosting: the header falls back to the manager or is hidden, and the former
        // co-host goes back to the front of the avatar list. If no co-host is set, nothing
        // happens. If the co-host was the manager, only anchor is cleared, which matches
        // showAnchorAvatar never having moved them.
        if(anchor == null)
            return;

        if(TextUtils.equals(anchor.getuId(),liveRoom.getManagerId())) {
            anchor = null;
            return;
        }

        if(manager != null){
            showManager();
        }else {
            ll_anchorContainer.setVisibility(View.GONE);
        }
        audienceList.add(0,anchor);
        avatarAdapter.notifyItemInserted(0);
        // Cleared last because the lines above still read anchor.
        anchor = null;
    }

    public Integer getAudienceSize(){
        return audienceSize;
    }

    //加载观众的用户信息
    private boolean haveFirstLoadUserInfo;

    /**
     * Requests one page of audience users for this room, keyed by liveRoomId and page. On success
     * the callback filters the users, shows them and advances page.
     */
    private void loadAudienceUserInfoFromService(){

        haveFirstLoadUserInfo = true;
        Map<String,Object> map = new HashMap<>();
        map.put("liveRoomId", liveRoom.getId());
        map.put("page",page);

        RetrofitManager.getInstance().createRequest(LiveService.class)
                .getChannelUsersInfo_v1(map).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // An HTTP error or a null body only logs response.message(), a server-reported
                // error logs its message, and missing data returns silently; in each of these
                // cases page stays unchanged.
                if(response.isSuccessful() && result != null){
                    if(result.isError()){
                        Log.e(TAG, "onResponse: " + result.getErrMsg() );
                        return;
                    }
                    if(result.getData() == null)
                        return;
                    JSONObject data = (JSONObject) result.getData();
                    // The response is expected to carry a userList array and, on page one, an
                    // audienceSize integer.
                    List<User> userList = data.getJSONArray("userList").toJavaList(User.class);


                    // Only page one sets the total and is searched for the manager. The manager is
                    // lifted out of the list so they appear only in the header.
                    if(page == 1) {
                        audienceSize = data.getInteger("audienceSize");

                        for (int i = 0; i < userList.size(); i++) {
                            String uId = userList.get(i).getUId();
                            if (StringUtil.equals(liveRoom.getManagerId(), uId)){
                                manager = userList.get(i);
                                userList.remove(i);
                                break;
                            }
                        }
                    }

                    //连麦者已单独显示，从列表中移除
                    if(anchor != null){
                        for (int i = 0; i < userList.size(); i++) {
                            if(TextUtils.equals(userList.get(i).getuId(),anchor.getuId())){
                                userList.remove(i);
                                break;
                            }
                        }
                    }

                    // With no co-host, the header shows the known manager or is hidden. With a
                    // co-host, the header is left alone.
                    if(anchor == null && manager != null){
                        showManager();
                    }else if(anchor == null) {
                        ll_anchorContainer.setVisibility(View.GONE);
                    }

                    // The logged-in user is appended to each loaded page unless they manage the
                    // room.
                    if(!TextUtils.equals(liveRoom.getManagerId(), loginUserInfo.getuId())){
                        userList.add(loginUserInfo);
                    }

                    refreshAudienceList(userList);

                    // Advanced only after a successful load, so the next request asks for the
                    // following page.
                    page++;
                }else {
                    Log.e(TAG, "onResponse: " + response.message() );
                }

            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }
        });
    }

    /**
     * Sets the manager and redraws the header when no co-host holds it.
     */
    public void refreshHead(LiveRoom liveRoom, User manager) {
        this.manager = manager;
        if(anchor == null)
            showManager();
    }

    /**
     * Hides the header when the manager is removed and no co-host is shown; the manager field
     * itself is kept.
     */
    public void onManagerRemove() {
        if(anchor == null){
            ll_anchorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the logged-in user's own join. As manager they take the header slot unless a co-host
     * holds it. Otherwise they raise the count and are appended to the avatar list. Requires
     * liveRoom to be set.
     */
    public void loginUserJoin(User user){
        this.loginUserInfo = user;

        if(TextUtils.equals(liveRoom.getManagerId(), loginUserInfo.getuId())){
            manager = loginUserInfo;
            if(anchor == null)
                showManager();
        }else {
            audienceSize++;
            refreshAudienceNumber();
            refreshAudienceList(loginUserInfo);
        }
    }
}
