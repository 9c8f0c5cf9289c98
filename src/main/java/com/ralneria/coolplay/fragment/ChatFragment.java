/*
 * Runs the chat screen with a single target user on top of BaseChatFragment. It adds extra
 * input-menu actions (video recording, voice and video calls, red packets, transfers, location)
 * and launches the matching activities. The results those activities return become outgoing
 * messages on the inherited conversation. setUpView wires the title bar, the message-list
 * callbacks, a contact presenter and a local broadcast receiver that turns the input menu on or
 * off as the contact's status changes; onDestroy unregisters that receiver. onAccountChange
 * rebuilds the conversation and list after the logged-in user changes.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.bm.library.Info;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.AudioChatActivity;
import com.ralneria.coolplay.activity.ForwardMessageActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.PickLocationActivity;
import com.ralneria.coolplay.activity.RPTransferActivity;
import com.ralneria.coolplay.activity.SendSingleCouponActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.activity.VideoChatViewActivity;
import com.ralneria.coolplay.activity.VideoRecordActivityV3;
import com.ralneria.coolplay.adapter.MyMessageAdapter;
import com.ralneria.coolplay.contrack.ContactContrack;
import com.ralneria.coolplay.contrack.ContactContrackImpl;
import com.ralneria.coolplay.domain.CoinTransfer;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.domain.Coupon;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.utils.FileUtils;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.IDUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ChatFileShowPageView;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.MyChatExtendMenu;
import com.ralneria.easeui.utils.EaseUtils;

import java.util.ArrayList;

/**
 * Serves both as the input menu's extend-item listener and as the View side of the contact
 * contract; the presenter is only used here to send a new contact request.
 */
public class ChatFragment extends BaseChatFragment implements MyChatExtendMenu.MyChatExtendMenuItemClickListener, ContactContrack.View {
    private static final String TAG = "ChatFragment";

    static final int ITEM_LOCATION = 3;

    /**
     * Request codes return through onActivityResult and are a separate number space from
     * extend-menu item ids, so a red-packet item id and request code both being 16 do not clash.
     * The codes handled in one switch must still differ from each other, or that switch will not
     * compile.
     */
    private static final int REQUEST_CODE_FORWARD_MESSAGE = 18;

    private static final int REQUEST_CODE_RECORD_VIDEO = 19;

    private static final int REQUEST_CODE_SELECT_AT_USER = 15;

    private static final int REQUEST_CODE_CONTEXT_MENU = 14;

    private static final int REQUEST_CODE_GROUP_DETAIL = 13;

    private static final int REQUEST_CODE_SELECT_FILE = 12;

    private static final int ITEM_FILE = 12;

    private static final int ITEM_VIDEO = 11;

    private static final int ITEM_VIDEO_CALL = 14;

    private static final int ITEM_VOICE_CALL = 13;

    private static final int REQUEST_CODE_SEND_RED_PACKET = 16;

    private static final int ITEM_RED_PACKET = 16;

    private static final int REQUEST_CODE_SEND_TRANSFER = 17;

    static final int ITEM_TRANSFER = 15;     //زر التحويل

    /**
     * Kept in a field so onDestroy unregisters the same receiver instance that setUpView
     * registered.
     */
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Stays null until setUpView calls setPresenter, which is why the relation-broken dialog
     * checks it before use.
     */
    private ContactContrack.Presenter presenter;

    @Override
    protected void setUpView() {
        // The parent's setup runs first because every step below uses titleBar, inputMenu,
        // messageListView and targetUser.
        super.setUpView();

        //إرجاع الطريقة إلى الأعلى
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When EaseUtils.isSingleActivity reports true, MainActivity is started before
                // backing out, so leaving the chat lands on the main screen.
                if (EaseUtils.isSingleActivity(getActivity())) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
                onBackPressed();
            }
        });
        setListItemClickListener();

        // Created before the contact check below, because confirming the relation-broken dialog
        // calls presenter.addContact.
        setPresenter(new ContactContrackImpl(this,getContext()));
        //إذا لم يكن المستخدم الحالي هو اتصالك، فأنت ترفض

        if (Helper.getInstance().isSingleContact(targetUser.getuId())) {
            // The input menu is disabled and its click instead opens the dialog offering to send a
            // new contact request; if the contact can no longer be found, only an error is logged.
            inputMenu.enable(false);
            inputMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contact c = Helper.getInstance().getContact(targetUser.getuId());
                    if (c != null)
                        showRelationBrokenDialog(c);
                    else
                        Log.e(TAG, "showRelationBrokenDialog: " +
                                "\u8054\u7cfb\u4eba\u4e3a\u7a7a...........................");
                }
            });
        }

        //تلقي رسالة تغيير الاتصال
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the contact-changed action is registered in the filter below, so it is the
                // only case that does any work.
                String action = intent.getAction();
                switch (action) {
                    case "action_contact_changed":
                        // The contact is looked up again on every broadcast; if it is gone,
                        // targetUser and the input menu are left as they were.
                        final Contact contact = Helper.getInstance().getContact(targetUser.getuId());
                        if (contact != null) {
                            // targetUser is replaced so that later calls, transfers and red
                            // packets use the refreshed user object.
                            targetUser = contact.getTargetUser();
                            // Only a status of exactly "0" re-enables input; any other status,
                            // including null, disables it and routes clicks to the relation-broken
                            // dialog.
                            if (TextUtils.equals("0", contact.getStatus())) {
                                //إزالة العلاقات المكسورة
                                inputMenu.enable(true);
                            } else {
                                //قطع العلاقة
                                inputMenu.enable(false);
                                inputMenu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showRelationBrokenDialog(contact);
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_contact_changed");
        // A LocalBroadcastManager tied to the activity delivers only in-app broadcasts; the
        // matching unregister happens in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    private void showRelationBrokenDialog(final Contact c) {
        // Uses a confirm-style dialog whose confirm action asks the presenter to add the contact
        // again with the default invite message from resources.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                "\u63d0\u793a", "\u5bf9\u65b9\u5df2\u7ecf\u89e3\u9664\u548c\u4f60\u7684\u8054\u7cfb\u4eba\u5173\u7cfb,\u73b0\u5728\u53d1\u9001\u91cd\u65b0\u6dfb\u52a0\u8bf7\u6c42\uff1f", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                if (presenter != null)
                    presenter.addContact(c, getString(R.string.default_invite_message));
            }
        });
        dialog.show();
    }

    /**
     * The parent's items are registered first, then six more; the ids passed here are the values
     * onExtendMenuItemClick switches on, and this fragment becomes the click listener.
     */
    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        inputMenu.registerExtendMenuItem(R.string.attach_video, R.drawable.tx_chat_video, ITEM_VIDEO);
        inputMenu.registerExtendMenuItem(R.string.attach_voice_call, R.drawable.tx_chat_phone, ITEM_VOICE_CALL);
        inputMenu.registerExtendMenuItem(R.string.attach_video_call, R.drawable.tx_chat_video_call, ITEM_VIDEO_CALL);
        inputMenu.registerExtendMenuItem(R.string.attach_red_packet, R.drawable.tx_chat_coupon, ITEM_RED_PACKET);
        inputMenu.registerExtendMenuItem(R.string.attach_transfer, R.drawable.tx_chat_transfer, ITEM_TRANSFER);
        inputMenu.registerExtendMenuItem(R.string.attach_location, R.drawable.tx_chat_location, ITEM_LOCATION);
        inputMenu.setExtendMenuItemClickListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled picker, is ignored for every
        // request code.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_SEND_TRANSFER:
                    // The returned CoinTransfer is serialised to JSON with fastjson and sent as a
                    // transfer-subtype message carrying a freshly generated id and this user as
                    // sender.
                    CoinTransfer coinTransfer = data.getParcelableExtra("coinTransfer");
                    //إرسال رسالة تحويل جديدة
                    Message message = new Message();
                    message.setId(IDUtils.genOrderItemId());
                    message.setFromId(myId);
                    message.setType(Constant.C2C_MESSAGE);
                    message.setSubType(Constant.IM_TYPE_TRANSFER);
                    message.setContent(JSONObject.toJSONString(coinTransfer));
                    conversation.sendMessage(message);
                    break;
                //للحصول على رسالة النتائج المعاد توجيهها
                case REQUEST_CODE_FORWARD_MESSAGE:
                    showToast("\u8f6c\u53d1\u6d88\u606f\u5b8c\u6210");
                    break;
                //نتائج تسجيل مقاطع الفيديو
                case REQUEST_CODE_RECORD_VIDEO:
                    // The recorder returns the file path in the "videoPath" extra, which is handed
                    // straight to sendVideoMessage.
                    String videoPath = data.getStringExtra("videoPath");
                    sendVideoMessage(videoPath);
                    break;
                case REQUEST_CODE_SELECT_FILE: //نتائج حزم الملفات
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            sendFileByUri(uri);
                        }
                    }
                    break;

                case REQUEST_CODE_SEND_RED_PACKET:
                    Log.d(TAG, "\u7ea2\u5305\u652f\u4ed8\u5b8c\u6210");
                    Coupon coupon = data.getParcelableExtra("coupon");
                    // Chat type 1 is set before serialising, so it is written into the JSON
                    // content of the outgoing coupon message; the picker was also started with
                    // redPacketType 1.
                    coupon.setChatType(1);
                    message = new Message();
                    message.setId(IDUtils.genOrderItemId());
                    message.setFromId(myId);
                    message.setType(Constant.C2C_MESSAGE);
                    message.setSubType(Constant.IM_TYPE_COUPON);
                    message.setContent(JSONObject.toJSONString(coupon));
                    conversation.sendMessage(message);
                    break;
                // Request code 1 is the one used when launching PickLocationActivity below.
                case REQUEST_CODE_MAP: // picked location
                    // Coordinates fall back to 0 when the extras are absent; the address alone
                    // decides whether a message is sent, and a null or empty address shows a toast
                    // instead.
                    double latitude = data.getDoubleExtra("latitude", 0);
                    double longitude = data.getDoubleExtra("longitude", 0);
                    String locationAddress = data.getStringExtra("address");
                    if (locationAddress != null && !locationAddress.equals("")) {
                        sendLocationMessage(latitude, longitude, locationAddress);
                    } else {
                        Toast.makeText(getActivity(), R.string.unable_to_get_loaction, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * الاستماع إلى أحداث رسائل الفقاعة
     */
    protected void setListItemClickListener() {
        // Replaces the list's item click listener; onAccountChange calls this again after the list
        // view has been rebuilt.
        messageListView.setItemClickListener(new MyMessageAdapter.MessageListItemClickListener() {

            @Override
            public void onUserAvatarClick(String userId) {
                // ماذا نفعل عندما ضغط على صورة المستخدم
                if (TextUtils.equals(userId, UserProfileManager.getInstance().getLoginUserInfo().getuId())) {
                    //إذا لم يعد الوصول إلى صفحة معلومات جهة الاتصال
                    return;
                }
                // Tapping any avatar other than the logged-in user's own opens the profile screen
                // with this fragment's own arguments, so the profile shown depends on those
                // arguments rather than on userId.
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtras(fragmentArgs);
                startActivity(intent);
            }

            @Override
            public void onUserAvatarLongClick(String username) {
            }

            @Override
            public void onResendClick(final Message message) {
                // Resending is confirmed first; only the dialog's confirm action calls
                // resendMessage.
                ConfirmDialog dialog = new ConfirmDialog(getContext(),
                        "\u63d0\u793a", "\u91cd\u65b0\u53d1\u9001\u8be5\u6d88\u606f\uff1f", true);
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void confirm() {
                        resendMessage(message);
                    }
                });
                dialog.show();
            }

            @Override
            public boolean onBubbleClick(Message message) {
                return false;
            }

            @Override
            public void onBubbleLongClick(final Message message) {
                // The options depend on the subtype: text messages get three, image, audio, video
                // and location messages get two, coupon and transfer messages get one, and any
                // other subtype yields an empty sheet.
                ArrayList<String> normal = new ArrayList<>();
                switch (message.getSubType()) {
                    case Constant.IM_TYPE_TEXT:
                        normal.add("\u590d\u5236");
                        normal.add("\u8f6c\u53d1");
                        normal.add("\u5220\u9664");
                        break;
                    case Constant.IM_TYPE_IMAGE:
                    case Constant.IM_TYPE_AUDIO:
                    case Constant.IM_TYPE_VIDEO:
                    case Constant.IM_TYPE_GEO:
                        normal.add("\u8f6c\u53d1");
                        normal.add("\u5220\u9664");
                        break;
                    case Constant.IM_TYPE_COUPON:
                    case Constant.IM_TYPE_TRANSFER:
                        normal.add("\u5220\u9664");
                        break;
                }
                BottomDialog dialog = new BottomDialog(getActivity(), normal);
                dialog.show();
                dialog.setListener(new BottomDialog.InteractionListener() {
                    @Override
                    public void onDialogItemViewClick(int position, String tag) {
                        // Dialog tags are matched against the same literal strings used to build
                        // the option list, so a label must be changed in both places together.
                        switch (tag) {
                            case "\u64a4\u56de":
                                break;
                            case "\u8f6c\u53d1":
                                Intent intent = new Intent(getActivity(), ForwardMessageActivity.class);
                                // The whole message is passed as an extra, and the forward
                                // screen's OK result only triggers a toast in onActivityResult.
                                intent.putExtra("forward_message", message);
                                startActivityForResult(intent, REQUEST_CODE_FORWARD_MESSAGE);
                                break;
                            case "\u5220\u9664":
                                conversation.deleteMessage(message);
                                break;
                            case "\u590d\u5236":
                                // The raw message content is copied as plain text with no clip
                                // label.
                                clipboard.setPrimaryClip(ClipData.newPlainText(null, message.getContent()));
                                break;
                        }
                    }


                });
            }

            @Override
            public void onImageOrVideoRowClick(int indexInImageMessageList, Info imageInfo) {
                hideSoftKeyboard();
                // Converts the tapped position among image messages into the position used by the
                // full-screen pager.
                final int indexInMessageList = initBigImageData(indexInImageMessageList);
                // The pager is set up only once with imageMessageList and its callbacks; later
                // taps reuse it and only call showBigPictures.
                if (!photosView.isInit()) {
                    photosView.init(imageMessageList, hasNotch, new ChatFileShowPageView.InteractionListener() {
                        @Override
                        public void onPageChange(int pageIndex) {
                            // Maps a pager page back to its row in the message list so the list
                            // scrolls in step with paging; an unmapped page is only logged.
                            Integer indexInMessageList = bigImageIndexMappingSmallImageIndex.get(pageIndex);
                            if (indexInMessageList != null)
                                messageListView.scrollItemVisible(Integer.valueOf(indexInMessageList));
                            else
                                Log.d(TAG, "onPageChange: \u627e\u4e0d\u5230 \u5927\u56fe\u5bf9\u5e94\u7684Message\u5728\u804a\u5929\u6d88\u606f\u5217\u8868\u4e2d\u7684\u7d22\u5f15");
                        }

                        @Override
                        public Info onGetImageRectInfo(int pageIndex) {
                            // Supplies the on-screen bounds of the row's image for the pager,
                            // returning null when the page has no mapped row.
                            Integer indexInMessageList = bigImageIndexMappingSmallImageIndex.get(pageIndex);
                            Info info = null;
                            if (indexInMessageList != null)
                                info = messageListView.getImageInfo(Integer.valueOf(indexInMessageList));
                            else
                                Log.d(TAG, "onPageChange: \u627e\u4e0d\u5230 \u5927\u56fe\u5bf9\u5e94\u7684Message\u5728\u4fe1\u606f\u5217\u8868\u4e2d\u7684\u7d22\u5f15");
                            return info;
                        }
                    });
                }
                photosView.showBigPictures(indexInMessageList, imageInfo);
            }
        });
    }

    @Override
    public void onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case ITEM_TAKE_PICTURE: // picture
                choosePicture();
                break;
            case ITEM_VIDEO:

                    //تحقق من أن هناك مساحة كافية في بطاقة SD
                    long sdcard_freesize = FileUtils.getSDFreeSize();
                    // A negative free size skips the check and lets recording start; any
                    // non-negative value below 2 in the unit FileUtils.getSDFreeSize reports stops
                    // here with a toast.
                    if (sdcard_freesize >= 0 && sdcard_freesize < 2) {
                        showToast(getString(R.string.aliwx_no_enough_sdcard_size));
                        return;
                    }
                    //مساحة التخزين الحرة كافية لتسجيل مقاطع الفيديو
                    VideoRecordActivityV3.startActivity(this, REQUEST_CODE_RECORD_VIDEO);


                break;
            case ITEM_VOICE_CALL:
                startVoiceCall();
                break;
            case ITEM_VIDEO_CALL:
                startVideoCall();
                break;
            case ITEM_RED_PACKET:
                // Red packets and transfers are refused with a toast when Utils.isTempUser says
                // the target is a temporary user.
                if (Utils.isTempUser(targetUser)) {
                    showToast("\u4e0d\u80fd\u5411\u6e38\u5ba2\u53d1\u7ea2\u5305");
                    return;
                }
                Intent intent = new Intent(getActivity(), SendSingleCouponActivity.class);
                intent.putExtra("targetUser", targetUser);
                // The target user and type 1 go to the red-packet screen, whose OK result carries
                // a "coupon" extra that onActivityResult sends.
                intent.putExtra("redPacketType", 1);
                startActivityForResult(intent, REQUEST_CODE_SEND_RED_PACKET);
                break;
            case ITEM_TRANSFER:
                if (Utils.isTempUser(targetUser)) {
                    showToast("\u4e0d\u80fd\u5411\u6e38\u5ba2\u53d1\u8d77\u8f6c\u8d26");
                    return;
                }
                intent = new Intent(getActivity(), RPTransferActivity.class);
                intent.putExtra("targetUser", targetUser);
                startActivityForResult(intent, REQUEST_CODE_SEND_TRANSFER);
                break;
            case ITEM_LOCATION:
                // Starts the location picker for a result; its latitude, longitude and address
                // extras are read under REQUEST_CODE_MAP in onActivityResult.
                startActivityForResult(new Intent(getActivity(), PickLocationActivity.class), REQUEST_CODE_MAP);
                break;
            default:
                break;
        }
    }

    protected void startVoiceCall() {
        // The voice-call screen gets only the target's id plus the CALLING action, whereas the
        // video-call screen below gets the whole target user object and a type string.
        Intent intent = new Intent(getActivity(), AudioChatActivity.class);
        intent.putExtra("userId", targetUser.getuId());
        intent.putExtra(AudioChatActivity.ACTION, AudioChatActivity.CALLING);
        startActivity(intent);
    }

    protected void startVideoCall() {
        Intent intent = new Intent(getActivity(), VideoChatViewActivity.class);
        intent.putExtra("targetUserInfo", targetUser);
        intent.putExtra("type", "video_call");
        startActivity(intent);
    }

    private void choosePicture() {
        // Opens the EasyPhotos album with the camera enabled and up to 9 selections; the provider
        // authority must match the FileProvider declared for the app so camera captures can be
        // written.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setOriginalMenu(false, true, "")
                .setCount(9)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The chosen photos and the original-image flag go straight to
                        // sendImageMessage, which handles sending them.
                        sendImageMessage(photos, isOriginal);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is only set once setUpView has run, so this check prevents unregistering
        // when setup never happened.
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    /**
     * لتحديث قائمة الرسائل
     */
    public void refreshMessageList() {
        messageListView.refresh();
    }

    @Override
    public void setPresenter(ContactContrack.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String message) {
        // Satisfies the contract's showToast by delegating to the inherited showToast_v1.
        showToast_v1(message);
    }

    public void onAccountChange() {
        // myId is refreshed first so the conversation and list rebuilt next use the new user's id;
        // the item listener is attached last so it sits on the list as reinitialised.
        myId = UserProfileManager.getInstance().getLoginUserInfo().getuId();
        initConversation();
        initMessageListView();
        setListItemClickListener();
    }
}
