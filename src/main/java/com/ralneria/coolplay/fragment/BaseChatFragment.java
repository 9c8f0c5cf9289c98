/*
 * Runs a one-to-one chat screen. onActivityCreated reads the chat partner and an optional message
 * to jump to from the arguments. It then calls initView, which wires the status bar, voice
 * recorder, photo pager, message list and input menu, followed by setUpView, which configures the
 * title bar, opens the c2c conversation and loads the message list. Input-menu and recorder
 * callbacks go to the send methods. Each send method builds a Message with the sender id, the C2C
 * type and a subtype, then passes it to conversation.sendMessage. The static isVoiceAutoPlay flag
 * is loaded from settingModel and written back whenever a title-bar menu toggles it.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.domain.ImLatLng;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ChatFileShowPageView;
import com.ralneria.coolplay.widget.ChatMessageListView;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.EaseVoiceRecorderView;
import com.ralneria.coolplay.widget.KeyboardAwareRelativeLayout;
import com.ralneria.coolplay.widget.MyChatInputMenu;
import com.ralneria.coolplay.widget.chatRow.ChatRowAudioPlayer;
import com.ralneria.easeui.domain.EaseEmojicon;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;

/**
 * Subclasses change behaviour by overriding the protected hooks and the extend-menu arrays;
 * titleBar and the setupStartBar override point come from the parent class.
 */
public class BaseChatFragment extends BaseFragment {

    protected static final String TAG = "BaseChatFragment";

    protected static final int REQUEST_CODE_MAP = 1;

    protected static final int REQUEST_CODE_PICTURE_CHOOSE =4;

    /**
     * Handler bound to the looper of the thread that constructs the fragment; the menus use it to
     * dismiss themselves 1500 ms after the autoplay switch is toggled.
     */
    protected Handler handler = new Handler();

    /**
     * Keyboard-aware root; it is passed to the input menu and to both initData overloads of the
     * message list.
     */
    private KeyboardAwareRelativeLayout rootLayout;

    protected ChatMessageListView messageListView;

    protected EaseVoiceRecorderView voiceRecorderView;

    protected Conversation conversation;

    private ConversationService conversationService;

    protected InputMethodManager inputManager;
    /**
     * 消息列表数据
     **/
    protected List<Message> ywMessages;
    /**
     * 与之会话的用户ID
     **/
    protected String chatTargetId;
    /**
     * 用户个人信息对象
     **/
    protected User targetUser;

    /**
     * Optional message read from the "EXTRA_INFO_MESSAGE" argument; when non-null,
     * initMessageListView passes it to the list's four-argument initData.
     */
    private Message targetMessage;

    protected MyChatInputMenu inputMenu;

    protected Bundle fragmentArgs;

    protected String myId;

    /**
     * Becomes true only at the end of initMessageListView.
     */
    private boolean isMessageListInited;

    /**
     * Static, so every instance of this fragment shares one value; setUpView loads it from
     * settingModel and both menu toggles write it back.
     */
    public static boolean isVoiceAutoPlay;

    protected ChatFileShowPageView photosView;

    //是否存在刘海
    protected boolean hasNotch;

    /**
     * 复制和粘贴都是用的这个
     */
    protected ClipboardManager clipboard;

    /**
     * Type string passed to sendAudioMessage by both recording paths: press-to-speak and the media
     * button.
     */
    private static final String MEDIA_TIPE = "amr";

    protected Dialog dialog;

    /**
     * 扩展菜单项文字
     */
    protected int[] itemStrings = {R.string.attach_picture};
    /**
     * 扩展菜单项图标
     */
    protected int[] itemdrawables = {R.drawable.tx_chat_photo};
    /**
     * 扩展菜单项id
     */
    protected int[] itemIds = {ITEM_TAKE_PICTURE};

    /**
     * Id used in itemIds; it is reported back by the input menu for the picture entry.
     */
    static final int ITEM_TAKE_PICTURE = 1;

    //消息快速滑动浏览图片时使用的全量图片列表
    protected List<Message> imageMessageList = new ArrayList<>();
    //大图list索引映射为消息list中的对应索引
    protected Map<Integer, Integer> bigImageIndexMappingSmallImageIndex = new HashMap<>();

    /**
     * The view is inflated with attachToRoot false, because the fragment framework adds the
     * returned view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_chat_fragment_layout, container, false);
    }

    /**
     * Setup runs here rather than in onCreateView because initView calls getView() and
     * getActivity(), which need the created view and the attached activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Precondition: the fragment must be created with arguments holding a User parcelable
        // under "chatTargetInfo"; getArguments() returning null would throw on the next line.
        fragmentArgs = getArguments();
        targetUser = fragmentArgs.getParcelable("chatTargetInfo");
        targetMessage = fragmentArgs.getParcelable("EXTRA_INFO_MESSAGE");

        // Without a target user the method returns early, so no views, listeners, conversation or
        // message list are set up and the send methods must not be reached.
        if (targetUser == null) {
            Log.e(TAG, "onActivityCreated: 聊天对象不能为空，，，，，，，，，，，，，，，，");
            return;
        }
        chatTargetId = targetUser.getuId();
        // Taken from the logged-in profile; every outgoing message uses it as fromId.
        myId = UserProfileManager.getInstance().getLoginUserInfo().getuId();

        // Order matters: setUpView uses messageListView and rootLayout, which initView looks up.
        initView();
        setUpView();
    }

    protected void initView() {
        // Spacer view at the top of the layout; the notch callback either hides it or sizes it to
        // the status bar.
        View stateBar = getView().findViewById(R.id.status_bar);
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                // With a notch, the spacer is removed (GONE). Without one, the window is made
                // edge-to-edge and the spacer takes the status bar height so content starts below
                // it.
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch) {
                    stateBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();//实现沉浸式状态栏
                    int height = Utils.getStatusBarHeight(getActivity());
                    // A height of 0 means it could not be read, so the layout's own height is
                    // kept.
                    if (height != 0) {
                        ViewGroup.LayoutParams params = stateBar.getLayoutParams();
                        params.height = height;
                        stateBar.setLayoutParams(params);
                    }
                }
            }
        });

        rootLayout = (KeyboardAwareRelativeLayout) getView().findViewById(R.id.root_layout);
        // The first child of the activity's android.R.id.content frame becomes rootLayout's
        // content view; this step is skipped if that frame is not found.
        FrameLayout frameLayout = ((Activity) getContext()).findViewById(android.R.id.content);
        if (frameLayout != null) {
            rootLayout.setContentView(frameLayout.getChildAt(0));
        }

        //输入语音消息相关的布局组件
        voiceRecorderView = (EaseVoiceRecorderView) getView().findViewById(R.id.voice_recorder);
        //图片选择相关
        photosView = (ChatFileShowPageView) getView().findViewById(R.id.photos_view);
        //消息列表
        messageListView = (ChatMessageListView) getView().findViewById(R.id.message_list);
        //监听列表触摸事件
        messageListView.setListener(new ChatMessageListView.InteractionListener() {
            @Override
            public void onTouch() {
                hideSoftKeyboard();
            }
        });
        //消息输入组件
        inputMenu = (MyChatInputMenu) getView().findViewById(R.id.input_menu);
        //更多输入类型
        registerExtendMenuItem();
        Log.i(TAG, "initView: keyboardHeight  " + rootLayout.getKeyboardHeight());
        // The extend-menu items are registered before this init call; the null first argument is
        // passed as is.
        inputMenu.init(null, rootLayout);
        inputMenu.setChatInputMenuListener(new MyChatInputMenu.ChatInputMenuListener() {

            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The touch is forwarded to the recorder, and its return value reports whether the
                // event was consumed. When a recording finishes, the callback sends it with the
                // recorded path and length in seconds.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendAudioMessage(voiceFilePath, voiceTimeLength, MEDIA_TIPE);
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                // Only the emoji's name and identity code are passed on; the base
                // sendBigExpressionMessage body is empty.
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }
        });
        inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // 设置软键盘输入模式
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected void setUpView() {
        titleBar.setTitle(chatTargetId);
        // This second setTitle replaces the id set by the first, so the username is what shows.
        titleBar.setTitle(targetUser.getUsername());

        titleBar.setRightImageResource(R.drawable.tx_right_menu_5);
        titleBar.setRightLayoutVisibility(View.VISIBLE);
        titleBar.titleLayout.setVisibility(View.VISIBLE);

        // The back arrow goes through onBackPressed, so open input or photo panels get a chance to
        // close before the activity finishes.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(getContext(), titleBar.getRightLayout());
            }
        });
        titleBar.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the partner under the same "chatTargetInfo" key this fragment reads, so
                // the profile screen receives the same User.
                startActivity(new Intent(getActivity(), UserProfileActivity.class).putExtra("chatTargetInfo", targetUser));
            }
        });
        // initConversation must run first, because initMessageListView passes the conversation to
        // the list.
        initConversation();
        initMessageListView();
        isVoiceAutoPlay = Helper.getInstance().settingModel.getSettingVoiceAutoPlay();
    }

    /**
     * Rebuilds the media-only list used for swiping through full-size images and returns the
     * position to open at. Example: the messages are [text, sent image, received image not
     * downloaded, downloaded video] and index is 3. The result is imageMessageList [msg1, msg3],
     * mapping {0→1, 1→3}, and a return value of 1. If index points at a skipped message, 0 is
     * returned.
     */
    protected int initBigImageData(int index) {
        ywMessages = messageListView.getMessageList();
        imageMessageList.clear();
        bigImageIndexMappingSmallImageIndex.clear();

        int showIndex = 0;
        for (int i = 0; i < ywMessages.size(); i++) {
            Message message = ywMessages.get(i);

            // subType is an Integer, so it is null-checked before the != comparisons unbox it,
            // which would otherwise throw.
            Integer subType = message.getSubType();
            // 只收集图片（1）和视频（3）消息
            if (subType == null || (subType != Constant.IM_TYPE_IMAGE && subType != Constant.IM_TYPE_VIDEO)) {
                continue;
            }
            // Sent messages are kept whatever their download state; received ones only after a
            // successful download.
            if (Utils.isSendMessage(message) || message.getDownloadState() == Constant.MESSAGE_DOWNLOAD_STATE_SUCCESS) {
                imageMessageList.add(message);
                //初始展示的大图index，应该是全量imageMessageList里对应的index
                if (index == i) {
                    showIndex = imageMessageList.size() - 1;
                }
                //全量imageMessageList里大图index映射为消息list中的对应索引
                bigImageIndexMappingSmallImageIndex.put(imageMessageList.size() - 1, i);
            }
        }

        return showIndex;
    }

    /**
     * 注册扩展输入栏item
     */
    protected void registerExtendMenuItem() {
        // The three arrays are read in parallel by index. itemdrawables and itemIds must be at
        // least as long as itemStrings, or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i]);
        }
    }

    /**
     * init conversation
     */
    protected void initConversation() {
        // The conversation is fetched from the IM client's conversation service by the partner id.
        conversationService = IMSClientBootstrap.getInstance().getConversationService();
        conversation = conversationService.getC2cConversation(chatTargetId);
    }

    protected void initMessageListView() {
        // Picks the initData overload: with a target message the list is initialised with that
        // message as well.
        if (targetMessage == null) {
            messageListView.initData(targetUser, conversation, rootLayout);
        } else {
            messageListView.initData(targetUser, conversation, rootLayout, targetMessage);
        }

        isMessageListInited = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The audio player is a shared instance, so playback is stopped here; otherwise a voice
        // message would keep playing after the screen closes.
        ChatRowAudioPlayer player = ChatRowAudioPlayer.getInstance(getContext());
        if(player.isPlaying()) {
            player.breakPlay();
        }
        // Null check covers the early return in onActivityCreated, where conversation is never
        // assigned.
        if(conversation != null) {
            conversation.clear();
        }
    }

    /**
     * 监听返回按钮
     */
    public void onBackPressed() {
        // The activity finishes only if inputMenu returns true and then photosView also returns
        // true. photosView is asked only after inputMenu returns true, so one back press is
        // handled by at most the first component that returns false.
        if (inputMenu.onBackPressed()) {
            if (photosView.onBackPressed()) {
                getActivity().finish();
            }
        }
    }

    /**
     * 发送文本消息
     *
     * @param content
     */
    protected void sendTextMessage(String content) {

        // Text message: content carries the raw text and there is no local file.
        Message ywMessage = new Message();
        ywMessage.setFromId(myId);
        ywMessage.setType(Constant.C2C_MESSAGE);
        ywMessage.setSubType(Constant.IM_TYPE_TEXT);
        ywMessage.setContent(content);

        conversation.sendMessage(ywMessage);
    }

    /**
     * The voice file path goes into localFilePath and the recorded length into playTime;
     * conversation must already be set.
     */
    protected void sendAudioMessage(String voicePath, int voiceLength, String tipe) {
        Message ywMessage = new Message();
        ywMessage.setFromId(myId);
        ywMessage.setType(Constant.C2C_MESSAGE);
        ywMessage.setSubType(Constant.IM_TYPE_AUDIO);
        ywMessage.setLocalFilePath(voicePath);
        ywMessage.setPlayTime(voiceLength);

        conversation.sendMessage(ywMessage);
    }

    protected void sendBigExpressionMessage(String name, String identityCode) {

    }

    /**
     * A null or empty list does nothing. Each photo is copied into the helper's base path under
     * its own name, so two photos with the same name write to the same file. When isOriginal is
     * false, the copy is compressed and the message points at the compressed file.
     */
    protected void sendImageMessage(ArrayList<Photo> result, boolean isOriginal) {
        if (result != null && !result.isEmpty()) {
            for (Photo photo : result) {
                String localFilePath = Helper.getInstance().getBasePath() + File.separator + photo.name;
                FileUtils.copyFile(getContext(), photo.uri, new File(localFilePath));
                try {
                    if (!isOriginal) {
                        // Luban's get(path) compresses on the calling thread and returns the
                        // result file. It can throw IOException, which is caught below for this
                        // photo only.
                        localFilePath = Luban.with(getActivity()).get(Helper.getInstance().getBasePath() + File.separator + photo.name).getPath();
                    }

                    Message ywMessage = new Message();
                    ywMessage.setType(Constant.C2C_MESSAGE);
                    ywMessage.setSubType(Constant.IM_TYPE_IMAGE);
                    ywMessage.setFromId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
                    ywMessage.setLocalFilePath(localFilePath);
                    ywMessage.setFromId(myId);

                    conversation.sendMessage(ywMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 发送视频消息
     */
    protected void sendVideoMessage(String videoFilePath) {
        Message ywMessage = new Message();
        ywMessage.setFromId(myId);
        ywMessage.setType(Constant.C2C_MESSAGE);
        ywMessage.setSubType(Constant.IM_TYPE_VIDEO);
        // Only the local path is set here; the video message has no duration or thumbnail set.
        ywMessage.setLocalFilePath(videoFilePath);

        conversation.sendMessage(ywMessage);
    }

    /**
     * 发送位置消息
     *
     * @param latitude
     * @param longitude
     * @param locationAddress
     */
    protected void sendLocationMessage(double latitude, double longitude, String locationAddress) {
        ImLatLng location = new ImLatLng();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAddress(locationAddress);

        Message ywMessage = new Message();
        ywMessage.setFromId(myId);
        ywMessage.setType(Constant.C2C_MESSAGE);
        ywMessage.setSubType(Constant.IM_TYPE_GEO);
        // The coordinates and address are serialised to a JSON string with fastjson and sent as
        // the message content.
        ywMessage.setContent(JSONObject.toJSONString(location));

        conversation.sendMessage(ywMessage);
    }

    /**
     * 发送文件消息
     */
    protected void sendFileMessage(String filePath) {
        Message ywMessage = new Message();
    }

    /**
     * 重新发送消息
     *
     * @param ywMessage
     */
    public void resendMessage(Message ywMessage) {
        // Hands an existing message back to the conversation instead of building a new one.
        conversation.reSendMessage(ywMessage);
    }

    /**
     * 通过Uri发送文件
     *
     * @param uri
     */
    protected void sendFileByUri(Uri uri) {
        String filePath = null;
        // A content URI is resolved through the MediaStore DATA column and a file URI through its
        // path. Any other scheme leaves filePath null and ends at the "does not exist" toast.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = null;
            try {
                cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                // If query returns null, this line throws; the catch below swallows the error and
                // filePath stays null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.exists()) {
            Toast.makeText(getActivity(), R.string.File_does_not_exist, Toast.LENGTH_LONG).show();
            return;
        }
        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes. A file of exactly that size passes,
        // and one byte more is rejected with a toast.
        if (file.length() > 10 * 1024 * 1024) {
            Toast.makeText(getActivity(), R.string.The_file_is_not_greater_than_10_m, Toast.LENGTH_LONG).show();
            return;
        }

        sendFileMessage(filePath);
    }

    /**
     * Builds a focusable PopupWindow under the title bar's right button, shifted −155 dp
     * horizontally and 3 dp down, with gravity END.
     */
    protected void openMenu() {
        View popwindowView = getLayoutInflater().inflate(R.layout.chat_frgment_menu_layout, null);
        // 创建一个PopupWindow
        final PopupWindow popupWindow = new PopupWindow(popwindowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT, true);
        popupWindow.showAsDropDown(titleBar.getRightLayout(), Utils.dpToPx(-155, getContext()), Utils.dpToPx(3, getContext()), Gravity.END);

        View rl_voiceAutoPlay = popwindowView.findViewById(R.id.rl_voice_auto_play);
        final TextView tv_voiceAutoPlay = popwindowView.findViewById(R.id.tv_voice_auto_play);
        final Switch switch_voiceAutoPlay = popwindowView.findViewById(R.id.switch_voice_auto_play);
        //让开关不可点击
        switch_voiceAutoPlay.setClickable(false);
        if (isVoiceAutoPlay) {
            switch_voiceAutoPlay.setChecked(true);
            tv_voiceAutoPlay.setText("关闭自动播放");
        } else {
            switch_voiceAutoPlay.setChecked(false);
            tv_voiceAutoPlay.setText("语音自动播放");
        }

        View rl_deleteChatRecord = popwindowView.findViewById(R.id.rl_delete_chat_record);

        rl_voiceAutoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isVoiceAutoPlay) {
                    isVoiceAutoPlay = false;
                    switch_voiceAutoPlay.setChecked(false);
                    tv_voiceAutoPlay.setText("语音自动播放");
                } else {
                    isVoiceAutoPlay = true;
                    switch_voiceAutoPlay.setChecked(true);
                    tv_voiceAutoPlay.setText("关闭自动播放");
                    // When autoplay is turned on, the list is told that playback completed at
                    // position −1.
                    messageListView.onAudioPlayCompletion(-1);
                }
                // The new value is persisted right away, so setUpView reads it on the next chat
                // screen.
                Helper.getInstance().settingModel.setSettingVoiceAutoPlay(isVoiceAutoPlay);
                // Dismissal waits 1500 ms so the user sees the switch change before the popup
                // closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 1500);

            }
        });

        rl_deleteChatRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                clearChatRecord();
            }
        });
        popwindowView.findViewById(R.id.rl_to_user_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), UserProfileActivity.class).putExtra("chatTargetInfo", targetUser));
            }
        });

    }

    /**
     * Builds a modal ListPopupWindow, 150 dp wide, anchored to the given view and offset −5 dp
     * horizontally and 3 dp down. The menu layout is supplied as its prompt view.
     */
    private void showPopupWindow(Context context, View view) {
        List<String> items = new ArrayList<>();
        if (isVoiceAutoPlay) {
            items.add("关闭语音自动播放");
        } else {
            items.add("开启语音自动播放");
        }
        items.add("清空聊天记录");
        items.add("个人主页");
        final ListPopupWindow popupWindow = new ListPopupWindow(context);
        //get xml view and set to prompt view
        View popwindowView = getLayoutInflater().inflate(R.layout.chat_frgment_menu_layout, null);
        popupWindow.setPromptView(popwindowView);
        // ADD OTHER REQUIRED INFO TO POPUP WINDOW
        popupWindow.setWidth(Utils.dpToPx(150, context));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHorizontalOffset(Utils.dpToPx(-5, context));
        popupWindow.setVerticalOffset(Utils.dpToPx(3, context));
        popupWindow.setAnchorView(view);
        //popupwindow的背景
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.tx_pop_bg_1));
        popupWindow.setDropDownGravity(Gravity.END);
        popupWindow.setModal(true);

        View rl_voiceAutoPlay = popwindowView.findViewById(R.id.rl_voice_auto_play);
        final TextView tv_voiceAutoPlay = popwindowView.findViewById(R.id.tv_voice_auto_play);
        final Switch switch_voiceAutoPlay = popwindowView.findViewById(R.id.switch_voice_auto_play);
        //让开关不可点击
        switch_voiceAutoPlay.setClickable(false);
        // The switch and label are set from the shared flag each time the menu is built, so they
        // match the current setting.
        if (isVoiceAutoPlay) {
            switch_voiceAutoPlay.setChecked(true);
            tv_voiceAutoPlay.setText("关闭自动播放");
        } else {
            switch_voiceAutoPlay.setChecked(false);
            tv_voiceAutoPlay.setText("语音自动播放");
        }

        View rl_deleteChatRecord = popwindowView.findViewById(R.id.rl_delete_chat_record);

        rl_voiceAutoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isVoiceAutoPlay) {
                    isVoiceAutoPlay = false;
                    switch_voiceAutoPlay.setChecked(false);
                    tv_voiceAutoPlay.setText("语音自动播放");
                } else {
                    isVoiceAutoPlay = true;
                    switch_voiceAutoPlay.setChecked(true);
                    tv_voiceAutoPlay.setText("关闭自动播放");
                    // Turning autoplay on makes the same −1 completion call as in openMenu.
                    messageListView.onAudioPlayCompletion(-1);
                }
                Helper.getInstance().settingModel.setSettingVoiceAutoPlay(isVoiceAutoPlay);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 1500);

            }
        });

        rl_deleteChatRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the confirmation dialog opens, so the two never overlap.
                popupWindow.dismiss();
                clearChatRecord();
            }
        });

        popwindowView.findViewById(R.id.rl_to_user_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the openMenu version, this entry does not dismiss the popup before
                // starting the profile screen.
                startActivity(new Intent(getActivity(), UserProfileActivity.class)
                        .putExtra("chatTargetInfo", targetUser));
            }
        });

        popupWindow.show();
    }

    /**
     * The conversation is deleted only when the user confirms. The null check covers the case
     * where initConversation never ran.
     */
    private void clearChatRecord() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "提醒", getString(R.string.clear_all_records), true);
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void confirm() {
                if (conversationService != null) {
                    conversationService.deleteConversation(conversation);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Media-button key events go to the recorder with the same completion callback as
     * press-to-speak, so a recording started from the media button is sent the same way; keyCode
     * itself is not used.
     */
    public void onMediaButtonKeyEvent(int keyCode, KeyEvent event){
        voiceRecorderView.OnMediaButtonKeyEvent(event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

            @Override
            public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                sendAudioMessage(voiceFilePath, voiceTimeLength, MEDIA_TIPE);
            }
        });

    }

    /**
     * Makes the status bar transparent and drawn by the app so content extends under it. On API 23
     * and above it also requests light-status-bar (dark) icons; below that it adds LAYOUT_STABLE
     * instead.
     */
    @Override
    protected void setupStartBar() {
        Window window = getActivity().getWindow();
        //取消设置Window半透明的Flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //添加Flag把状态栏设置为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏的显示模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                    .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.setStatusBarColor(getResources().getColor(R.color.transparent));
    }
}
