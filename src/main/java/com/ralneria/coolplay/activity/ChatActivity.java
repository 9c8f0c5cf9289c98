/*
 * One-to-one chat screen that hosts a ChatFragment fed with the launching intent's extras. It
 * looks up the C2C conversation for the target user so it can flag whether the chat is in the
 * foreground on each resume and pause. Relaunching it with a different user finishes this instance
 * and starts a fresh one. On every start it checks camera permission, plus storage below Android
 * 10; a grant refreshes the fragment's message list, while a denial shows a dialog that leads to
 * the app's settings page or closes the chat. Back presses, the headset hook key and account
 * changes are passed on to the fragment.
 */
package com.ralneria.coolplay.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.fragment.ChatFragment;
import com.ralneria.coolplay.im.ConversationService;
import com.ralneria.coolplay.im.IMSClientBootstrap;
import com.ralneria.coolplay.im.conversation.Conversation;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.utils.EaseUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends BaseActivity implements PermissionsUtils.IPermissionsResult {
    /**
     * Static handle to the live instance; it is set in onCreate and cleared in onDestroy only if
     * it still points to that instance, so an older screen being destroyed cannot clear a newer
     * one.
     */
    public static ChatActivity activityInstance;
    private static final String TAG = "ChatActivity";
    private ChatFragment chatFragment;
    private String toChatUserId;
    private Conversation conversation;

    public static void startActivity(Context context, User userInfo) {
        context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatTargetInfo", userInfo));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance is finished rather than restored.
        if (savedInstanceState != null) {
            finish();
        }
        setContentView(R.layout.em_activity_chat);
        //new一个chatFragment
        activityInstance = this;
        chatFragment = new ChatFragment();
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container_layout, chatFragment).commit();

        Intent intent = getIntent();
        User userInfo = intent.getParcelableExtra("chatTargetInfo");
        // If there is no user or no conversation service, conversation stays null, and onResume
        // and onPause skip it.
        if (userInfo != null) {
            toChatUserId = userInfo.getuId();
            ConversationService mConversationService = IMSClientBootstrap.getInstance().getConversationService();
            if (mConversationService == null) {
                Log.e(TAG, "onCreate: conversationService is  null");
                return;
            }
            conversation = mConversationService.getC2cConversation(toChatUserId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityInstance == this) {
            activityInstance = null;
        }
        PermissionsUtils.getInstance().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            conversation.setActivityInBackstage(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (conversation != null) { //在这里检查conversation是否为空
            conversation.setActivityInBackstage(true);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal; if toChatUserId is null, any non-null id counts
     * as a different partner and triggers a restart.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        User userInfo = intent.getParcelableExtra("chatTargetInfo");
        if (userInfo == null) {
            return;
        }
        String userId = userInfo.getuId();
        if (TextUtils.equals(toChatUserId, userId)) {
            super.onNewIntent(intent);
        } else {
            // a different chat partner: restart with the new intent
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the fragment alone decides whether the screen
        // closes.
        chatFragment.onBackPressed();
        if (EaseUtils.isSingleActivity(this)) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    public String getToChatUserId() {
        return toChatUserId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //耳机中间按键按下时 keyCode=79
        if(keyCode == KeyEvent.KEYCODE_HEADSETHOOK){
            Log.d("耳机按键down：",keyCode+"   "+event.getEventTime());
            chatFragment.onMediaButtonKeyEvent(keyCode,event);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        String[] permissions;
        // From Android 10 on only CAMERA is requested; earlier versions also need
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.CAMERA
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }

        // Runs on every onStart, so the check repeats when the user comes back from the settings
        // page; this activity is passed as the callback for the result.
        PermissionsUtils.getInstance().checkPermissions(this, permissions, this);
    }

    //权限申请结果交给PermissionsUtils处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    public void onGranted() {
        chatFragment.refreshMessageList();
    }

    @Override
    public void onDenied(List<String> deniedPermission) {
        // Builds a space-separated label list from the denied permissions; for example, denying
        // storage and camera gives "[储存空间] [相机]", and any other permission adds no label.
        StringBuilder permissionName = new StringBuilder();
        List<String> msgList = new ArrayList<>();
        for (String permission : deniedPermission) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                msgList.add("[储存空间]");
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                msgList.add("[相机]");
            }
        }
        for (int i = 0; i < msgList.size(); i++) {
            if (i != msgList.size() - 1) {
                permissionName.append(msgList.get(i)).append(" ");
            } else {
                permissionName.append(msgList.get(i));
            }
        }
        ConfirmDialog dialog = new ConfirmDialog(this, "提醒", "使用 " + permissionName + "的权限被禁止，去设置？", "去设置", "取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // Opens this app's details page in system settings so the user can grant the
                // permissions there.
                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                startActivity(intent);
            }
        });

        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {
                // Declining leaves the chat without the permissions, so the activity is closed.
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back press is swallowed so the dialog can only be left through its
                // buttons; repeated key events (repeat count above 0) are not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        dialog.show();
    }

    @Override
    protected void onAccountChange() {
        chatFragment.onAccountChange();
    }
}
