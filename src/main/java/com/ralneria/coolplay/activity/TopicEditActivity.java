/*
 * Lets the user edit an existing topic passed in as a Topic_1 extra, save it to the server, and
 * hand the changed topic back. onCreate fills the title, content, price fields, location and a
 * mixed list of pictures and videos from that topic. totalSelectFile is the one list that the
 * picture list view, the full-screen viewer and FileUpLoad all read. The four select* lists hold
 * the same MyFile objects, split into remote and local, so each picker or removal can swap out
 * just its own group. Publishing runs publish, then uploadFile, then one of three TopicService
 * update calls; reward topics first pass through checkAmountChange, which asks for a pay password
 * or a payment when the amount changed. A successful save sends a local broadcast with the topic
 * and marks it updated, so going back returns it with RESULT_OK.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.bm.library.Info;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.Item;
import com.ralneria.coolplay.domain.LatLng;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.TopicService;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.MoneyInputCheck;
import com.ralneria.coolplay.utils.PayUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.DateChooseDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.ralneria.easeui.widget.MyTitleBar;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the full-screen viewer, picture adapter, permission and location callback interfaces
 * itself, so each of those helpers calls back into this activity's methods.
 */
@Deprecated
public class TopicEditActivity extends BaseActivity
        implements FullScreenShowFilePageView.GetPhotoViewInfoListener,
        PickPictureAdapter.InteractionListener,
        PermissionsUtils.IPermissionsResult,
        LocationUtil.LocationListener
{
    private static final String TAG = "EditTopicActivity";

    /**
     * Display labels for topic types, set as the title bar's right title; showType uses four of
     * them by name and writes the same text inline for others.
     */
    public static final String TOPIC_TYPE_REWARD="悬赏";
    public static final String TOPIC_TYPE_FOUND = "招领";
    public static final String TOPIC_TYPE_EXPOSE="曝光";
    public static final String TOPIC_TYPE_GIFT = "赠送";
    public static final String TOPIC_TYPE_SHOW = "SHOW";
    public static final String TOPIC_TYPE_AUCTION = "拍卖";
    public static final String TOPIC_TYPE_FIND_SOME_THING = "寻物";
    public static final String TOPIC_TYPE_GOODS = "出售";
    public static final String TOPIC_TYPE_OTHER = "其他";

    @BindView(R.id.title_bar)
    MyTitleBar titleBar;
    @BindView(R.id.et_goods_description)
    EditText et_content;
    @BindView(R.id.et_goods_title)
    EditText et_goodsTitle;
    @BindView(R.id.et_normal_price)
    EditText et_normalPrice;
    @BindView(R.id.et_bid_increment)
    EditText et_bidIncrement;

    /**
     * Shows totalSelectFile directly, so refresh must be called after any change to that list.
     */
    @BindView(R.id.rv_add_picture)
    PickPicturesListView picturesListView;
    /**
     * Initialised only inside the notch callback in onCreate, with the same totalSelectFile list
     * used by the picture list.
     */
    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;

    @BindView(R.id.rl_location)
    RelativeLayout rl_location;
    @BindView(R.id.btn_publish)
    Button btn_publish;
    @BindView(R.id.tv_address)
    TextView tv_address;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_price_tag)
    TextView tv_priceTag;
    @BindView(R.id.rl_normal_price)
    View rl_NormalPrice;
    @BindView(R.id.ll_auction)
    View ll_acution;
    @BindView(R.id.et_deposit)
    EditText et_deposit;
    @BindView(R.id.tv_starting_date)
    TextView tv_startDate;
    @BindView(R.id.tv_stop_date)
    TextView tv_stopDate;

    @BindView(R.id.sv_container)
    NestedScrollView sv_container;

    private LocalBroadcastManager BrbroadcastManager;
    /**
     * Request codes that onActivityResult switches on to tell the location, picker and recorder
     * results apart; they must stay distinct.
     */
    private static final int REQUEST_CODE_PICTURE_CHOOSE = 1;
    private static final int REQUEST_CODE_RECORD_VIDEO = 2;
    private static final int REQUEST_CODE_LOCATION = 3;
    private static final int SITUATION_FOR_PUBLISH = 102;

    /**
     * Ordered list of every file shown and sent. Videos are inserted at index 0 and pictures are
     * appended, so a video stays ahead of the pictures. The select* lists hold the same instances,
     * which is what lets removeAll strip one group back out.
     */
    private List<MyFile> totalSelectFile;

    private String framePicPath;//视频截图存储路径
    private int videoSize;//视频大小
    /**
     * Replaced in onCreate by the topic's own picture list, which then seeds the remote picture
     * entries.
     */
    private List<String> imagePaths=new ArrayList<>();
    private String str_address;//所在地址
    /**
     * Written asynchronously by the notch callback, so it is only meaningful after that callback
     * has run.
     */
    private boolean hasNotch;

    /**
     * Read in onCreate before initTitleBar, which uses it to turn 30 dp into pixels.
     */
    private float density;

    /**
     * Set from the topic, the location callback or the location picker; when it is still null at
     * publish, the user's area is used as the address.
     */
    private LatLng latLng;

    /**
     * Created once by initMoneyInputLister; a non-null value marks that the price watcher is
     * already attached.
     */
    private MoneyInputCheck inputCheck;

    /**
     * Remote lists are filled from the topic and from MyFileSelectActivity; local lists are filled
     * from the album and the video recorder. onSelectRemoteFile and onPickNewPicture compute their
     * limits from these sizes.
     */
    private ArrayList<MyFile> selectRemotePictures;
    private ArrayList<MyFile> selectRemoteVideos;
    private ArrayList<MyFile> selectLocalPictures;
    private ArrayList<MyFile> selectLocalVideos;

    private List<String> originalImagePathPaths;
    /**
     * The last album selection, passed back into the album so earlier picks show as selected;
     * onPictureRemove keeps it in step.
     */
    private ArrayList<Photo> selectPhotos;

    private List<Item> itemList = new ArrayList<>();
    /**
     * Stays null until initTitleBar copies the topic's type; publish refuses with a toast while it
     * is null.
     */
    private Integer topicType;
    /**
     * Set together by the date dialog; only the auction branch of publish requires startDate, and
     * stopDate may be left null.
     */
    private Date startDate;
    private Date stopDate;

    /**
     * Caps shared between the two pickers: the remote picker gets the cap minus local files, and
     * the album gets the cap minus remote pictures.
     */
    private int pictureLimit = 9;
    private int videoLimit = 1;

    private Topic_1 topic;

    /**
     * Set by updateSuccess; afterwards onBackPress returns RESULT_OK with the topic instead of
     * asking the user to discard changes.
     */
    private boolean isUpdate;
    /**
     * Parsed from the price field on every publish, then compared with confirmedPrice in
     * checkAmountChange.
     */
    private Double newPrice;
    /**
     * Reward amount last accepted by the server; compared against newPrice in checkAmountChange.
     */
    private Double confirmedPrice;


    /**
     * The topic travels as a Parcelable extra under the key "topic", which onCreate reads back
     * with getParcelableExtra.
     */
    public static void startActivity(Context context, Topic_1 topic) {
        context.startActivity(new Intent(context, TopicEditActivity.class)
                .putExtra("topic",topic));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_topic);
        ButterKnife.bind(this);

        // The lists are created before the notch request, because its callback hands
        // totalSelectFile to the viewer and may run before the rest of onCreate finishes.
        totalSelectFile = new ArrayList<>();
        selectRemotePictures = new ArrayList<>();
        selectRemoteVideos = new ArrayList<>();
        selectLocalPictures = new ArrayList<>();
        selectLocalVideos = new ArrayList<>();
        selectPhotos = new ArrayList<>();
        originalImagePathPaths = new ArrayList<>();

        View statusBar = findViewById(R.id.status_bar);
        // On a notched screen the placeholder status bar view is hidden. Otherwise the keyboard
        // fixer and status bar setup run, and the placeholder is sized to the system status bar
        // height.
        NotchScreenManager.getInstance().getNotchInfo(TopicEditActivity.this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if(hasNotch){
                    statusBar.setVisibility(View.GONE);
                }else {

                    SoftKeyboardFixerForFullscreen.assistActivity(TopicEditActivity.this);
                    setupStatusBar();
                    //状态栏占位高度设为系统状态栏高度
                    int statusBarHeight = Utils.getStatusBarHeight(TopicEditActivity.this);
                    // A height of 0 leaves the placeholder at its layout height rather than
                    // collapsing it.
                    if(statusBarHeight != 0) {
                        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
                        params.height = statusBarHeight;
                        statusBar.setLayoutParams(params);
                    }
                }
                // Runs inside the callback so the viewer receives the hasNotch value that was just
                // computed.
                fullScreenShowFilePageView.init(totalSelectFile, TopicEditActivity.this, hasNotch);
            }
        });

        // Without a topic, onCreate returns here, leaving the form empty and the title bar
        // unconfigured.
        topic = getIntent().getParcelableExtra("topic");

        if(topic == null){
            return;
        }

        //已上传的视频（类型1，状态2）
        if(!TextUtils.isEmpty(topic.getVideo())){
            // The video is added before the pictures so it lands at index 0 of totalSelectFile.
            selectRemoteVideos.add(new MyFile(topic.getVideo(), topic.getVideoCover(), 1, 2));
        }

        totalSelectFile.addAll(selectRemoteVideos);

        imagePaths = topic.getPictures();
        // Keeps a separate copy of the starting picture paths apart from imagePaths.
        originalImagePathPaths.addAll(imagePaths);

        et_goodsTitle.setText(topic.getTitle());
        et_content.setText(topic.getContent());

        density = getResources().getDisplayMetrics().density;

        // Each picture URL becomes a type 0 MyFile with status 2, matching the status the existing
        // comment gives uploaded videos.
        for(String url : imagePaths){
            selectRemotePictures.add(new MyFile(url, 0, 2));
        }

        totalSelectFile.addAll(selectRemotePictures);
        picturesListView.init(totalSelectFile, this);

        // A topic with a saved location keeps its address. Otherwise initLocation registers for a
        // location fix, which locationSuccess fills in later.
        if(topic.getLocation() != null){
            str_address = topic.getAddress();
            latLng = topic.getLocation();
            tv_address.setText(str_address);
        }else{
            initLocation();
        }
        // Any scroll of the form hides the soft keyboard.
        sv_container.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                hideSoftKeyboard();
            }
        });

        // Must run before the check below, because it is what sets topicType.
        initTitleBar();

        //如果是直播类主题且状态为1
        if(topicType != null && (topic.getType() == TopicConstant.TOPIC_TYPE_SCHOOL || topic.getType() == TopicConstant.TOPIC_TYPE_AREA || topic.getType() == TopicConstant.TOPIC_TYPE_INDUSTRY)
                && topic.getStatus() == TopicConstant.TOPIC_STATUS_NORMAL){
            et_goodsTitle.setEnabled(false);
        }

    }
    /**
     * Copies the topic's type into topicType and sets up the fields for it. It then sizes the
     * right image to 30 dp square (30 × density px, so 90 px at density 3.0) and routes the left
     * button to onBackPress.
     */
    private void initTitleBar() {
        if(topic.getType() != null) {
            topicType = topic.getType();
            showType(topicType);
        }

        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) (30*density),(int) (30*density));
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBar.getRightImage().setLayoutParams(lp1);


        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        if(topicType != null && topicType != TopicConstant.TOPIC_TYPE_SCHOOL && topicType != TopicConstant.TOPIC_TYPE_AREA && topicType != TopicConstant.TOPIC_TYPE_INDUSTRY && topicType != TopicConstant.TOPIC_TYPE_OTHER){
            List<String> list = new ArrayList<>();
            list.add(TOPIC_TYPE_EXPOSE);
            list.add(TOPIC_TYPE_REWARD);
        }
    }
    /**
     * Sets the title label, price label and hint, and shows or hides the price blocks for each
     * type. Types with no case leave the layout as inflated. Only the reward case prefills the
     * price and attaches the money check, so only for rewards does typing in the price field
     * enable or disable the publish button.
     */
    private void showType(int topicType) {
        switch (topicType){
            case TopicConstant.TOPIC_TYPE_REWARD://悬赏
                titleBar.setRightTitle(TOPIC_TYPE_REWARD);
                tv_priceTag.setText("悬赏金：");
                et_normalPrice.setHint("输入悬赏金额");
                et_normalPrice.setText(Utils.moneyFormat(topic.getPrice()));
                showNormalPriceLayout();
                hideAcutionPriceLayout();
                initMoneyInputLister();
                break;
            case TopicConstant.TOPIC_TYPE_FOUND:
                titleBar.setRightTitle(TOPIC_TYPE_FOUND);
                hidePriceLayout();
                break;
            case TopicConstant.TOPIC_TYPE_EXPOSE:
                titleBar.setRightTitle(TOPIC_TYPE_EXPOSE);
                hidePriceLayout();
                break;
            case TopicConstant.TOPIC_TYPE_GIFT:
                titleBar.setRightTitle(TOPIC_TYPE_GIFT);
                hidePriceLayout();
                break;
            case TopicConstant.TOPIC_TYPE_SHOW:
                titleBar.setRightTitle("SHOW");
                hidePriceLayout();
                break;
            // Auction shows both the normal price row and the auction block, with the price row
            // labelled as the starting price.
            case TopicConstant.TOPIC_TYPE_AUCTION:
                titleBar.setRightTitle("拍卖");
                tv_priceTag.setText("起拍价：");
                showAcutionPriceLayout();
                showNormalPriceLayout();
                break;
            case TopicConstant.TOPIC_TYPE_GOODS:
                titleBar.setRightTitle("出售");
                tv_priceTag.setText("售价：");
                et_normalPrice.setHint("输入出售金额");
                showNormalPriceLayout();
                hideAcutionPriceLayout();
                break;
        }
    }
    /**
     * isShown is also false when an ancestor is hidden. In that case visibility is still set to
     * VISIBLE, so the row appears once the ancestor shows.
     */
    private void showNormalPriceLayout() {
        if(!rl_NormalPrice.isShown()){
            rl_NormalPrice.setVisibility(View.VISIBLE);
        }
    }
    private void hidePriceLayout(){
        hideNormalPriceLayout();
        hideAcutionPriceLayout();
    }
    /**
     * Because isShown checks ancestors too, a row whose parent is hidden is not set to GONE here
     * and keeps its own visibility.
     */
    private void hideNormalPriceLayout() {
        if(rl_NormalPrice.isShown()){
            rl_NormalPrice.setVisibility(View.GONE);
        }
    }
    private void hideAcutionPriceLayout() {
        if(ll_acution.isShown()){
            ll_acution.setVisibility(View.GONE);
        }
    }
    /**
     * The guard stops a second TextWatcher from being attached when this runs again. The check is
     * created with 0.01 as its amount argument; an error marks the field and disables publish, a
     * valid amount enables it, and waitInput leaves the button as it is.
     */
    private void initMoneyInputLister() {
        if(inputCheck != null)return;
        inputCheck = new MoneyInputCheck(this, 0.01, new MoneyInputCheck.InteractionListener() {
            @Override
            public void showErrorMessage(String message) {
                et_normalPrice.setError(message);
                btn_publish.setEnabled(false);
            }

            @Override
            public void waitInput() {

            }

            @Override
            public void inputRight() {
                btn_publish.setEnabled(true);
            }
        });
        et_normalPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputCheck.onTextChanged(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCheck.afterTextChanged(s);
            }
        });
    }
    private void showAcutionPriceLayout() {
        if(!ll_acution.isShown()){
            ll_acution.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers this activity as the location listener; locationSuccess and onLocationFail both
     * unregister it again.
     */
    private void initLocation() {
        LocationUtil.getInstance().setLocationListener(this);
    }

    /**
     * The dialog returns a start and stop time together. Both are stored and shown, and the dialog
     * is pinned to the bottom at full width.
     */
    @OnClick(R.id.tv_date_pick)
    void dateChoose(){
        DateChooseDialog dlg = new DateChooseDialog(TopicEditActivity.this);
        dlg.setOnDateChooseListener(new DateChooseDialog.DateChooseInterface() {
            @Override
            public void getDateTime(Date starting, Date stop) {
                startDate = starting;
                stopDate = stop;
                tv_startDate.setText(DateUtils.getTimestampString(starting));
                tv_stopDate.setText(DateUtils.getTimestampString(stop));
            }
        });
        dlg.getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dlg.show();
    }

    /**
     * A free size of 0 or 1 shows a toast and stops; a negative value skips the check. The
     * recording comes back in onActivityResult under REQUEST_CODE_RECORD_VIDEO.
     */
    private void startRecordVideo() {
        long sdRealSize = FileUtils.getSDFreeSize();
        if(sdRealSize >= 0  && sdRealSize < 2){
            showToast(getString(R.string.aliwx_no_enough_sdcard_size));
            return;
        }
        VideoRecordActivityV3.startActivity(TopicEditActivity.this, REQUEST_CODE_RECORD_VIDEO, true);
    }
    
    /**
     * Opens MyVideoPlayActivity with the given path, plus the most recently recorded cover path
     * and size held in fields.
     */
    private void showVideo(String videoPath) {
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, this, MyVideoPlayActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("framePicPath", framePicPath);
        intent.putExtra("videoSize", videoSize);
        this.startActivity(intent);
    }

    /**
     * Replaces the year marker with "-", the month marker with "-" and the day marker with a
     * space, then appends hour:minute; for example "Y年", "M月D日", "H", "m" give "Y-M-D H:m".
     */
    private String strTimeToDateFormat(String year, String monthDay, String hour, String minute){
        year = year.replace("年","-");
        monthDay = monthDay.replace("月","-");
        monthDay = monthDay.replace("日", " ");
        return year + monthDay + hour + ":" + minute;
    }


    /**
     * Makes the description focusable on tap, then toggles the keyboard. With HIDE_NOT_ALWAYS,
     * toggleSoftInput flips the keyboard's current state rather than always showing it.
     */
    @OnClick(R.id.et_goods_description)
    void desc(){
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        et_content.requestFocus();
        //获取焦点后，将键盘顶起
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Passes the current coordinates so the picker can start there; the chosen place returns
     * through REQUEST_CODE_LOCATION.
     */
    @OnClick(R.id.rl_location)
    void location(){
        Intent intent = new Intent(this, PickLocationActivity.class);
        if(latLng != null) {
            intent.putExtra("latitude", latLng.getLatitude());
            intent.putExtra("longitude", latLng.getLongitude());
        }
        startActivityForResult(intent, REQUEST_CODE_LOCATION);
    }
    /**
     * Checks run in a fixed order and the first failure shows a toast and returns: type, then
     * title, then at least one file, then the per-type price rules. Only after all checks pass are
     * the fields written into topic and the upload started.
     */
    @OnClick(R.id.btn_publish)
    void publish(){
        hideSoftKeyboard();
        if(topicType == null){
            showToast("请在右上角选择分类");
            return;
        }
        String goodsTitle = et_goodsTitle.getText().toString().trim();
        if(TextUtils.isEmpty(goodsTitle)){
            showToast("标题没设置");
            return;
        }
        if(totalSelectFile.size() == 0){
            showToast("视频和图片不能同时为空");
            return;
        }
        String strPrice = et_normalPrice.getText().toString().trim();
        // Parsed before the type branch because checkAmountChange later reads newPrice for reward
        // topics.
        newPrice = Utils.moneyFormatStringToDouble(strPrice);
        // Goods writes the price into topic right away. The reward branch does not: its price is
        // written only after the pay step in checkAmountChange, so the topic still holds the
        // previous amount when confirmedPrice is first taken from it.
        if(topicType == TopicConstant.TOPIC_TYPE_GOODS) {
            if(Double.compare(newPrice, 0) <= 0){
                showToast("价格还没设置");
                return;
            }else {
                topic.setPrice(newPrice);
            }
        }else if(topicType == TopicConstant.TOPIC_TYPE_REWARD){//悬赏
            if(Double.compare(newPrice, 0) <= 0){
                showToast(btn_publish,"悬赏金额还没有设置");
                return;
            }

        } else if (topicType == TopicConstant.TOPIC_TYPE_AUCTION) {
            if(Double.compare(newPrice, 0) <= 0){
                showToast(btn_publish,"起拍价没设置");
                return;
            }
            String str_deposit = et_deposit.getText().toString();
            if(Double.compare(Utils.moneyFormatStringToDouble(str_deposit), 0) <= 0){
                showToast(btn_publish,"商品保证金没设置");
                return;
            }
            String str_bidIncrement = et_bidIncrement.getText().toString();
            if(TextUtils.isEmpty(str_bidIncrement)){
                showToast(btn_publish,"商品加价幅度没设置");
                return;
            }
            if(startDate == null){
                showToast(btn_publish,"开拍时间没设置");
                return;
            }

            topic.setPrice(newPrice);
            topic.setAuctionPrice(Utils.moneyFormatStringToDouble(strPrice));
            topic.setDeposit(Utils.moneyFormatStringToDouble(str_deposit));
            topic.setBidIncrement(Utils.moneyFormatStringToDouble(str_bidIncrement));
            topic.setStartTime(startDate);
            topic.setStopTime(stopDate);

        }
        String content = et_content.getText().toString().trim();

        // An empty description is stored as "" rather than left at the old content.
        if(!TextUtils.isEmpty(content)) {
            topic.setContent(content);
        }else{
            topic.setContent("");
        }
        User loginUser = UserProfileManager.getInstance().getLoginUserInfo();
        topic.setTitle(goodsTitle);
        // The manager is rebuilt from the logged-in user with only id, avatar and username copied.
        User user = new User(loginUser.getuId());
        user.setAvatar(loginUser.getAvatar());
        user.setUsername(loginUser.getUsername());
        topic.setManager(user);
        topic.setUpdated(new Date());
        // For the three live-room types in normal status, the title is locked and tapping it shows
        // a notice. This runs after the title was read, so it affects later edits, not this save.
        if((topic.getType() == TopicConstant.TOPIC_TYPE_SCHOOL || topic.getType() == TopicConstant.TOPIC_TYPE_AREA || topic.getType() == TopicConstant.TOPIC_TYPE_INDUSTRY)
        && topic.getStatus() == TopicConstant.TOPIC_STATUS_NORMAL){
            et_goodsTitle.setEnabled(false);

            et_goodsTitle.setOnClickListener(v -> {
                new ConfirmDialog(this, "提示", "暂时不能编辑标题").show();
            });
        }
        topic.setType(topicType);
        // With no coordinates the saved address falls back to the user's area, and the topic's
        // existing location is not touched.
        if(latLng != null){
            topic.setLocation(latLng);
            topic.setAddress(str_address);
        }else{
            topic.setAddress(UserProfileManager.getInstance().getUserArea());
        }

        uploadFile();
    }

    /**
     * FileUpLoad receives the shared list and reports back through the listener. When it finishes,
     * the endpoint is chosen: the live-room types, decided by topic.getType(), go to
     * updateLiveRoomTopic; reward topics, decided by topicType, go to checkAmountChange; all
     * others go to updateTopic.
     */
    private void uploadFile() {
        FileUpLoad fileUpLoad = new FileUpLoad(this, totalSelectFile, new FileUpLoad.InteractionListener() {
            @Override
            public void onUploadComplete() {
                // hadPraise and hadReceive are cleared to null before the topic is sent.
                topic.setHadPraise(null);
                topic.setHadReceive(null);
                if(topic.getType() == TopicConstant.TOPIC_TYPE_SCHOOL || topic.getType() == TopicConstant.TOPIC_TYPE_AREA || topic.getType() == TopicConstant.TOPIC_TYPE_INDUSTRY){
                    updateLiveRoomTopic();
                }else if(topicType == TopicConstant.TOPIC_TYPE_REWARD){
                    checkAmountChange();
                }else {
                    updateTopic();
                }
            }

            @Override
            public void onUploadFail() {

            }

            @Override
            public void onShowToast(String message) {
                showToast(findViewById(R.id.btn_publish), message);
            }

            @Override
            public void onShowProgressBar(String message) {
                showProgressDialog(message);
            }

            @Override
            public void onHideProgressBar() {
                hideProgressDialog();
            }

            @Override
            public void onProgressChange(int process) {

            }
        });
        fileUpLoad.run();
    }

    /**
     * The first call seeds confirmedPrice from the topic, which for rewards still holds the
     * previous amount. Example: confirmed 50 and new 30 asks for the pay password with a refund of
     * 20; new 80 starts PayUtils for 30; equal amounts save with no password. The new price is
     * written to topic only inside the callbacks, so a dismissed dialog leaves it unchanged.
     */
    private void checkAmountChange(){
        if(confirmedPrice == null){
            confirmedPrice = topic.getPrice();
        }
        Double originAmount = confirmedPrice;
        if(originAmount.compareTo(newPrice) > 0){
            PayPasswordDialog dlg = new PayPasswordDialog(this,"修改悬赏，减少保证金，将退回",
                    originAmount - newPrice);
            dlg.setOnConfirmListener(new PayPasswordDialog.OnConfirmListener() {
                @Override
                public void onCommit(String password) {
                    topic.setPrice(newPrice);
                    updateRewardTopic(password);
                }
            });
            dlg.show();
        }else if(originAmount.compareTo(newPrice) < 0){
            double amount = newPrice - originAmount;
            new PayUtils(this, amount, "修改悬赏，增加保证金", true, new PayUtils.InteractionListener() {
                @Override
                public void onPrepareComplete(String password) {
                    topic.setPrice(newPrice);
                    updateRewardTopic(password);
                }
            });
        }else{
            updateRewardTopic(null);
        }

    }

    /**
     * Stops with a toast when offline, before the progress dialog or button state change. The
     * button stays disabled until either callback re-enables it, which blocks a second submit
     * during the request.
     */
    private void updateTopic() {

        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        showProgressDialog("正在保存...");

        btn_publish.setEnabled(false);

        // Files with status 3 are left out. The list replaces video and pictures in the request,
        // which are blanked so the server reads media only from the file list.
        List<MyFile> uplaodList = new ArrayList<>();
        for(MyFile file : totalSelectFile){
            if(file.getStatus() != 3) {
                uplaodList.add(file);
            }
        }

        topic.setMyFileList(uplaodList);
        topic.setVideo("");
        topic.setPictures(null);

        RetrofitManager.getInstance().createRequest(TopicService.class)
                .update(topic)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        btn_publish.setEnabled(true);
                        hideProgressDialog();
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null){
                            Log.e(TAG, "更新到ES失败："+response.message());
                            showToast(getString(R.string.system_busy));
                        }else{
                            if(result.isError()){
                                Log.e(TAG, "更新到ES失败："+ result.getErrMsg());
                                showToast(getString(R.string.system_busy));
                            }else {
                                Log.d(TAG, "更新到ES完成");
                                // updateFileStatus runs before updateSuccess, so uploaded entries
                                // already sit in the remote lists when the topic's media fields
                                // are rebuilt.
                                updateFileStatus(uplaodList);
                                updateSuccess(uplaodList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        btn_publish.setEnabled(true);
                        Log.e(TAG, "更新到ES失败："+ t.getMessage());
                        t.printStackTrace();
                        hideProgressDialog();
                        showToast(getString(R.string.system_busy));
                    }
                });

    }
    /**
     * Same flow as updateTopic (offline check, status-3 filter, blanked media, file status update
     * on success) but sent to the live-room endpoint.
     */
    private void updateLiveRoomTopic() {

        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        showProgressDialog("正在保存...");

        btn_publish.setEnabled(false);

        List<MyFile> uplaodList = new ArrayList<>();
        for(MyFile file : totalSelectFile){
            if(file.getStatus() != 3) {
                uplaodList.add(file);
            }
        }

        topic.setMyFileList(uplaodList);
        topic.setVideo("");
        topic.setPictures(null);

        RetrofitManager.getInstance().createRequest(TopicService.class)
                .updateLiveRoomTopic(topic)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        btn_publish.setEnabled(true);
                        hideProgressDialog();
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null){
                            Log.e(TAG, "更新直播类主题失败："+response.message());
                            showToast(getString(R.string.system_busy));
                        }else{
                            if(result.isError()){
                                Log.e(TAG, "更新直播类主题失败："+ result.getErrMsg());
                                showToast(btn_publish, getString(R.string.system_busy));
                            }else {
                                Log.i(TAG, "onResponse: 更新直播类主题完成");
                                updateFileStatus(uplaodList);
                                updateSuccess(uplaodList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        btn_publish.setEnabled(true);
                        Log.e(TAG, "更新直播类主题失败："+ t.getMessage());
                        hideProgressDialog();
                        showToast(getString(R.string.system_busy));
                    }
                });

    }

    /**
     * The topic and, when one was given, the pay password go in one map. A null password means the
     * amount is unchanged and the key is omitted.
     */
    private void updateRewardTopic(String payPassword) {

        if(!Helper.getInstance().isNetworkConnected()){
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        showProgressDialog("正在保存...");

        btn_publish.setEnabled(false);

        List<MyFile> uploadList = new ArrayList<>();
        for(MyFile file : totalSelectFile){
            if(file.getStatus() != 3) {
                uploadList.add(file);
            }
        }
        topic.setMyFileList(uploadList);
        topic.setVideo("");
        topic.setPictures(null);

        Map<String, Object> map = new HashMap<>();
        map.put("topic", topic);
        if(payPassword != null) {
            map.put("payPassword", payPassword);
        }
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .updateRewardTopic(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        btn_publish.setEnabled(true);
                        hideProgressDialog();
                        CommonResult result = response.body();
                        if(!response.isSuccessful() || result == null){
                            Log.e(TAG, "更新悬赏主题失败："+response.message());
                            showToast(getString(R.string.system_busy));
                        }else{
                            if(result.isError()){
                                Log.e(TAG, "更新悬赏主题失败："+ result.getErrMsg());
                                // Server error codes: a low balance refreshes the stored login
                                // user from the returned JSON object; a wrong pay password still
                                // moves uploaded files to the remote lists; a status error and any
                                // other code only show a toast.
                                switch (result.getCode()){
                                    case Constant.BALANCE_NOT_ENOUGH:
                                        showToast(btn_publish, getString(R.string.balance_not_enough));
                                        Object data = result.getData();
                                        if(data != null){
                                            User loginUser = ((JSONObject)data).toJavaObject(User.class);
                                            UserProfileManager.getInstance().saveLoginUserInfo(loginUser);
                                        }
                                        break;
                                    case Constant.PAY_PASSWORD_ERROR:
                                        showToast(btn_publish, getString(R.string.pay_password_error));
                                        updateFileStatus(uploadList);
                                        break;
                                    case Constant.TOPIC_STATUS_ERROR:
                                        showToast(btn_publish, "状态有误，不能做编辑操作");
                                        break;
                                    default:
                                        showToast(btn_publish, getString(R.string.system_busy));
                                        break;
                                }

                            }else {
                                Log.d(TAG, "更新悬赏主题完成");
                                // confirmedPrice moves to the accepted amount, so a later edit
                                // compares against it rather than the original price. The returned
                                // data is read as a BigDecimal deposit.
                                confirmedPrice = topic.getPrice();
                                Object data = result.getData();
                                if (data != null) {
                                    BigDecimal amount = (BigDecimal) data;
                                    UserProfileManager.getInstance().setDeposit(amount.doubleValue());
                                }
                                updateFileStatus(uploadList);
                                updateSuccess(uploadList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        btn_publish.setEnabled(true);
                        Log.e(TAG, "更新到ES失败："+ t.getMessage());
                        t.printStackTrace();
                        hideProgressDialog();
                        showToast(getString(R.string.system_busy));
                    }
                });

    }

    /**
     * Rebuilds the topic's media from the saved list: entries of the picture type are collected as
     * URLs, and any other entry sets video and cover, so with several the last one wins. It then
     * broadcasts the topic under "action_topic_edit_changed". In the dialog, confirm opens the
     * details screen and cancel goes back, which returns RESULT_OK because isUpdate is now true.
     */
    private void updateSuccess(List<MyFile> uploadList){
        List<String> newImageUrlList = new ArrayList<>();
        for(MyFile file : uploadList){
            if(file.getType() == Constant.MY_FILE_TYPE_PICTURE) {
                newImageUrlList.add(file.getUrl());
            }else{
                topic.setVideo(file.getUrl());
                topic.setVideoCover(file.getVideoCover());
            }
        }
        topic.setPictures(newImageUrlList);
        isUpdate = true;

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_topic_edit_changed")
                .putExtra("topic", topic));
        ConfirmDialog dlg = new ConfirmDialog(this, "提醒","更新完成,去看看？", true);
        dlg.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                startActivity(new Intent(TopicEditActivity.this, TopicDetailsActivity.class).putExtra("topic", topic));
            }
        });
        dlg.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                onBackPress();
            }
        });
        dlg.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result is ignored, so the current selections stay as they were.
        if(resultCode != RESULT_OK || data == null){
            return;
        }
        switch (requestCode){
            case REQUEST_CODE_LOCATION:
                // Missing coordinates default to 0. An existing LatLng is updated in place rather
                // than replaced.
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                if(latLng == null){
                    latLng = new LatLng(latitude, longitude);
                }else {
                    latLng.setLatitude(latitude);
                    latLng.setLongitude(longitude);
                }
                str_address = data.getStringExtra("address");
                tv_address.setText(str_address);
                Log.d(TAG, "onActivityResult: 收到定位回传");
                break;
            case REQUEST_CODE_PICTURE_CHOOSE:
                ArrayList<MyFile> picFiles = data.getParcelableArrayListExtra("pictureFiles");
                ArrayList<MyFile> videoFiles = data.getParcelableArrayListExtra("videoFiles");
                // The picker returns the full remote selection, so the old remote videos and
                // pictures are removed first. Videos go back at index 0, and pictures are appended
                // after whatever local files remain; a null or empty list leaves that group empty.
                totalSelectFile.removeAll(selectRemoteVideos);
                selectRemoteVideos.clear();
                if(videoFiles != null && videoFiles.size() != 0) {
                    selectRemoteVideos.addAll(videoFiles);
                    totalSelectFile.addAll(0, videoFiles);

                }
                totalSelectFile.removeAll(selectRemotePictures);
                selectRemotePictures.clear();

                if(picFiles != null && picFiles.size() != 0){
                    selectRemotePictures.addAll(picFiles);
                    totalSelectFile.addAll(picFiles);
                }
                picturesListView.refresh();
                fullScreenShowFilePageView.refresh();
                break;
            case REQUEST_CODE_RECORD_VIDEO:
                // A new recording replaces any earlier local video, takes index 0, and is stored
                // as a local file with status 0.
                framePicPath = data.getStringExtra("coverPath");//视频截图
                String videoPath = data.getStringExtra("videoPath");
                videoSize = data.getIntExtra("videoSize",0);
                totalSelectFile.removeAll(selectLocalVideos);
                selectLocalVideos.clear();
                //本地视频（类型1，状态0）
                MyFile localVideo = new MyFile(videoPath, framePicPath, 1, 0);
                selectLocalVideos.add(localVideo);
                totalSelectFile.addAll(0, selectLocalVideos);
                picturesListView.refresh();
                fullScreenShowFilePageView.refresh();
                break;

        }
    }
    /**
     * Writes the bitmap as JPEG at quality 80. mkdir creates only the last directory level, and
     * dirPath is joined to fileName with no separator, so dirPath must end with one.
     */
    public void compressAndGenImage(Bitmap Bit, String dirPath, String fileName) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bit.compress(Bitmap.CompressFormat.JPEG, 80, baos);

        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }

        FileOutputStream fos = new FileOutputStream(dirPath
                + fileName);
        fos.write(baos.toByteArray());
        fos.flush();
        fos.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Clears the permission and location singletons so they stop calling back into this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PermissionsUtils.getInstance().clear();
        LocationUtil.getInstance().clear(this);
    }
    /**
     * The back key is always consumed and routed to onBackPress.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            onBackPress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * An open full-screen viewer is closed first, and back does nothing while it is still
     * animating. After a successful save the topic is returned with RESULT_OK. Otherwise the
     * screen closes straight away only when both the description and the file list are empty; in
     * any other case the user must confirm discarding.
     */
    private void onBackPress(){
        if(fullScreenShowFilePageView.isShown()) {
            if (!fullScreenShowFilePageView.isShowAnimate()) {
                Info info = onGetPhotoViewInfo(fullScreenShowFilePageView.getCurrentItem());
                fullScreenShowFilePageView.hideBigPictures(info);
            }
            return;
        }
        String goodsDescription = et_content.getText().toString().trim();

        if(isUpdate){//成功更新过
            setResult(RESULT_OK, new Intent().putExtra("topic", topic));
            finish();
            return;
        }

        if(TextUtils.isEmpty(goodsDescription) && totalSelectFile.size() == 0){
            finish();
        }else{
            ConfirmDialog dlg = new ConfirmDialog(this, "提醒","放弃修改？", true);
            dlg.show();
            dlg.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void confirm() {
                    finish();
                }
            });
        }
    }


    /**
     * 大图播放图片获取它们的位置信息的监听器
     */
    @Override
    public Info onGetPhotoViewInfo(int position) {
        // Positions index totalSelectFile, the same list the viewer was given, so viewer and list
        // positions match.
        MyFile file = totalSelectFile.get(position);
        return picturesListView.getPositionInfo(file);
    }

    /**
     * adapter里的"选择图片文件"item的点击监听
     */
    @Override
    public void onSelectRemoteFile() {
        // Preselects the current non-local files and passes the remaining room. For example, with
        // 3 local pictures the picker may choose 9 − 3 = 6, and with one local video it may choose
        // 1 − 1 = 0 videos.
        ArrayList<MyFile> selectedList = new ArrayList<>();
        selectedList.addAll(totalSelectFile);
        selectedList.removeAll(selectLocalVideos);
        selectedList.removeAll(selectLocalPictures);
        MyFileSelectActivity.startActivity(this, videoLimit-selectLocalVideos.size(), pictureLimit-selectLocalPictures.size(), false, selectedList, REQUEST_CODE_PICTURE_CHOOSE);
    }

    /**
     * 选择要发布的图片,添加图片的回调
     * @param position 待用数据
     */
    @Override
    public void onPickNewPicture(int position) {
        // The album count is the picture limit minus remote pictures already chosen.
        EasyPhotos.createAlbum(this, true,  GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(pictureLimit - selectRemotePictures.size())
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The album returns the whole new selection, so every earlier local
                        // picture is replaced. Each photo becomes a type 0, status 0 file appended
                        // after the existing entries.
                        TopicEditActivity.this.selectPhotos = photos;
                        //新选
                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();
                        for(Photo photo : photos){
                            selectLocalPictures.add(new MyFile(photo.uri, 0, 0));
                        }


                        totalSelectFile.addAll(selectLocalPictures);
                        picturesListView.refresh();
                        fullScreenShowFilePageView.refresh();
                    }
                });
    }

    @Override
    public void onShowBigImage(MyFile file, Info info) {
        // indexOf depends on MyFile equality to find the same entry the adapter passed in.
        fullScreenShowFilePageView.showBigPictures(totalSelectFile.indexOf(file), info);
    }

    /**
     * adapter中录制item的点击监听
     * @param view
     */
    @Override
    public void onCreateVideo(View view, int position) {
        startRecordVideo();
    }

    @Override
    public void onShowVideo(MyFile myFile, int position) {
        String filePath;
        // A file with status 2 holds a relative name, so it is prefixed with
        // AliOssService.TOPIC_VIDEO_PRE_URL; any other status is played from its own path.
        if(myFile.getStatus() != 2) {
            filePath = myFile.getUrl();
        }else{
            filePath = AliOssService.TOPIC_VIDEO_PRE_URL + myFile.getUrl();
        }
        showVideo(filePath);
    }

    @Override
    public void onPictureRemove(int position, MyFile file) {
        // Only the tracking lists change here, and the viewer is refreshed afterwards. For a local
        // picture, the first Photo with a matching uri is also removed so the album no longer
        // preselects it.
        if(file.getStatus() != 2) {
            selectLocalPictures.remove(file);
            for(int i = 0; i < selectPhotos.size(); i++){
                Photo photo = selectPhotos.get(i);
                if(photo.uri.equals(file.getUri())){
                    selectPhotos.remove(i);
                    break;
                }
            }

        }else{
            selectRemotePictures.remove(file);
        }
        fullScreenShowFilePageView.refresh();
    }

    @Override
    public void onVideoRemove(int position, MyFile file) {
        // Status 2 marks a remote video; any other status is treated as local.
        if(file.getStatus() == 2) {
            selectRemoteVideos.remove(file);
        }else{
            selectLocalVideos.remove(file);
        }
        fullScreenShowFilePageView.refresh();
    }

    /**
     * Entries with status 1 become status 2 and move from the local list of their type to the
     * remote one, so later pickers count them as remote. Other statuses are left alone.
     */
    private void updateFileStatus(List<MyFile> uploadFileList) {
        //数据保存ES成功后，将arrayList中的状态顶成已上传状态
       for(MyFile file : uploadFileList){
           if(file.getStatus() == 1){
               file.setStatus(2);
               if(file.getType() == Constant.MY_FILE_TYPE_PICTURE){
                   selectLocalPictures.remove(file);
                   selectRemotePictures.add(file);
               }else{
                   selectLocalVideos.remove(file);
                   selectRemoteVideos.add(file);
               }
               picturesListView.refresh();
           }
       }
    }

    /**
     * Runs on every start, so permissions are checked again each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        PermissionsUtils.getInstance().checkPermissions(this, permissions, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onGranted() {
    }
    /**
     * Builds one label per denied permission; read and write storage each add the storage label,
     * so it can appear twice. Cancel closes the activity, and touching outside does not dismiss
     * the dialog.
     */
    @Override
    public void onDenied(List<String> deny) {
        StringBuilder permissionNames = new StringBuilder();
        for(String name : deny){
            if(Manifest.permission.ACCESS_FINE_LOCATION.equals(name)){
                permissionNames.append("[位置] ");
            }else if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(name)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(name)){
                permissionNames.append("[储存空间] ");
            }else if(Manifest.permission.CAMERA.equals(name)){
                permissionNames.append("[相机] ");
            }
        }
        ConfirmDialog dialog = new ConfirmDialog(this, "提醒", "使用 "+permissionNames + "的权限被禁止，去设置？", "去设置","取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    @Override
    public void locationSuccess(MyLocation location) {

        // A fix replaces latLng and the address, then unregisters the listener so only one fix is
        // taken.
        latLng = new LatLng(location.getLatitude(), location.getLongitude());
        str_address = location.getAddress();
        tv_address.setText(str_address);
        LocationUtil.getInstance().clear(this);
    }

    @Override
    public void onLocationFail() {
        // Unregisters without touching latLng, so a topic with no location falls back to the
        // user's area at publish.
        LocationUtil.getInstance().clear(this);
    }
}
