/*
 * Lets the logged-in user change their nickname. The field starts with the nickname held by
 * UserProfileManager, with the caret at its end. Save trims the text, rejects an empty result, and
 * sends the user id and new nickname to the server. On a reply without error, the new nickname
 * goes into the local profile, a UserInfoChangeEvent is posted so other screens can refresh, and
 * the screen closes. A loading dialog covers the request, and every reply path hides it.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.event.UserInfoChangeEvent;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyUserNickActivity extends BaseActivity {
    private static final String TAG = ModifyUserNickActivity.class.getSimpleName();

    public static final String PHONE_NUMBER = "phoneNumber";
    Button btn_save;
    EditText et_userNick;
    MyTitleBar titleBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_nick_modify);
        titleBar = (MyTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        btn_save = findViewById(R.id.btn_save);
        et_userNick = findViewById(R.id.et_phone_number);
        btn_save.setOnClickListener(view -> {
            modifyUserNick();
        });
        // The field is filled only once, in onCreate, from the profile cached by
        // UserProfileManager, so later edits to that cache do not reach an open screen.
        et_userNick.setText(UserProfileManager.getInstance().getLoginUserInfo().getNickname());
        CharSequence text = et_userNick.getText();
        // Selection.setSelection needs a Spannable. EditText text is normally Editable, so the
        // check passes and the caret is placed after the last character rather than at the start.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    private void modifyUserNick() {
        // The keyboard is hidden before validation, so it closes even when the input is rejected
        // and no request is sent.
        hideSoftKeyboard();
        // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and is
        // rejected; otherwise the trimmed value is both sent and stored.
        final String newUserNick = et_userNick.getText().toString().trim();
        if (TextUtils.isEmpty(newUserNick)) {
            et_userNick.setHint("昵称不能为空");
            return;
        }
        // The dialog appears only after validation passes; onResponse and onFailure both dismiss
        // it before doing anything else.
        showLoadingDialog();
        Map<String, Object> map = new HashMap<>();
        map.put("uid", UserProfileManager.getInstance().getUserID());
        map.put("nickname", newUserNick);
        RetrofitManager.getInstance().createRequest(UserService.class).updateUserInfo(map)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        hideLoadingDialog();
                        CommonResult result = response.body();
                        // A non-2xx status or an empty body falls to the generic busy message.
                        // Only a parsed body is checked for an application-level error.
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "更新信息出错" + result.getErrMsg());
                                showToast_v1(result.getErrMsg());
                            } else {
                                showToast_v1("更新昵称完成");
                                // The local profile is updated before the event is posted, so
                                // subscribers that read UserProfileManager on the event already
                                // see the new nickname.
                                UserProfileManager.getInstance().setUserNick(newUserNick);
                                EventBus.getDefault().post(new UserInfoChangeEvent());
                                finish();
                            }
                        } else {
                            showToast(btn_save,getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        hideLoadingDialog();
                        showToast(btn_save,getString(R.string.system_busy));
                    }
                });
    }
}
