/*
 * Resets the pay password after the user proves they know their login password. commit() checks
 * the typed login password locally, and checkPassword() sends it to UserService.checkPassWord.
 * When the server accepts it, showKeyBoardDialog() opens a PayPasswordDialog, and its onCommit
 * hands a User carrying the new pay password to retrievePayPassword(), which closes the activity
 * after a confirm dialog. Server rejections open explanatory dialogs and reveal the customer
 * service link; that link fetches a service user, stores it locally and opens a chat with it. Each
 * of the three requests first checks connectivity, then shows the shared progress bar and hides it
 * again in both callbacks.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.dao.DBManager;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.PayPasswordDialog;
import com.ralneria.coolplay.widget.RPTitleBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrievePayPasswordActivity extends BaseActivity {
    private static final String TAG = "RetrievePayPasswordActi";
    private RPTitleBar mTitleBar;
    /**
     * Shared by all three network calls; it is shown before each enqueue and hidden in both
     * onResponse and onFailure.
     */
    private ProgressBar progressBar;

    private EditText et_password;
    private ImageView iv_hide, iv_show;
    private Button btn_commit;
    private TextView tv_customer_service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_pay_password);

        initViewsAndEvents();
    }

    protected void initViewsAndEvents() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        et_password = (EditText) findViewById(R.id.et_password);
        iv_hide = (ImageView) findViewById(R.id.iv_hide);
        iv_show = (ImageView) findViewById(R.id.iv_show);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        tv_customer_service = (TextView) findViewById(R.id.tv_customer_service);

        // The two eye icons swap places, so after each click one is INVISIBLE and the other
        // VISIBLE, and each click sets the matching transformation method.
        iv_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_hide.setVisibility(View.INVISIBLE);
                iv_show.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                CharSequence text = et_password.getText();
                // The caret is placed after the last character once the transformation changes, so
                // typing continues at the end; the instanceof check guards the cast.
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        iv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_show.setVisibility(View.INVISIBLE);
                iv_hide.setVisibility(View.VISIBLE);
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                CharSequence text = et_password.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        });

        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Red text marks a rejected password, set both by commit() for input that is too
                // short and by checkPassword() on PASS_WORD_WRONG. The first edit after that
                // restores the normal colour.
                if (et_password.getCurrentTextColor() == Color.RED)
                    et_password.setTextColor(getResources().getColor(R.color.text_black));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        tv_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCustomerServiceUserInfo();
            }
        });
    }

    /**
     * Opens a chat with customer service. It is reached only through tv_customer_service, which
     * checkPassword() makes visible on several server error codes.
     */
    void getCustomerServiceUserInfo() {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .customerService()
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        CommonResult result = response.body();
                        // The body is null on a non-2xx response, and toJavaObject needs a
                        // non-null payload, so all four checks must pass before the data is used;
                        // every other case only logs and shows the busy toast.
                        if (response.isSuccessful() && result != null && !result.isError() && result.getData() != null) {
                            JSONObject jsonObject = (JSONObject) result.getData();
                            User user = jsonObject.toJavaObject(User.class);
                            // The type is forced to -1 before saving, so the stored record carries
                            // that value instead of the server's. insertOrReplace overwrites any
                            // existing row with the same key, so repeated taps do not fail on
                            // duplicates.
                            user.setType(-1);
                            DBManager.getInstance().getDaoSession().getUserDao().insertOrReplace(user);
                            startActivity(new Intent(RetrievePayPasswordActivity.this, ChatActivity.class).putExtra("chatTargetInfo", user));
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(tv_customer_service, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Log.e(TAG, "onFailure: " + t.getMessage());
                        showToast(tv_customer_service, getString(R.string.system_busy));
                    }
                });
    }

    /**
     * Holds the last trimmed input from commit(); only commit() writes it.
     */
    private String password;

    private void commit() {
        hideSoftKeyboard();
        // Trimming first means input made only of spaces counts as empty, and the length check
        // counts only the trimmed characters: "  12345 " becomes "12345", length 5, which is
        // rejected.
        password = et_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            // For empty input the message goes into the hint instead of a toast, and the text
            // colour is left unchanged.
            et_password.setHint("密码不能为空");
            // Both failure branches shake the field and then set a 90dp left padding with zero on
            // every other side.
            Utils.editViewValueErrorAnimate(et_password, RetrievePayPasswordActivity.this);
            et_password.setPadding(Utils.dpToPx(90, RetrievePayPasswordActivity.this), 0, 0, 0);
            return;
        }
        if (password.length() < 6) {
            et_password.setTextColor(Color.RED);
            showToast(btn_commit, "密码不足6位");
            Utils.editViewValueErrorAnimate(et_password, RetrievePayPasswordActivity.this);
            et_password.setPadding(Utils.dpToPx(90, RetrievePayPasswordActivity.this), 0, 0, 0);
            return;
        }
        // Only the password is filled in; this User is just the request body for checkPassWord.
        User user = new User();
        user.setPassword(password);
        checkPassword(user);
    }

    /**
     * Network failures and non-2xx responses show the busy toast. An error result is handled by
     * code, and a successful result opens the pay password dialog.
     */
    private void checkPassword(User user) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .checkPassWord(user)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                // Here the data is the number of attempts still allowed. A residue
                                // of 0 warns that the next mistake locks the account; a residue of
                                // 2 shows "you can still try 2 times". If the data is null, only
                                // the red text marks the failure.
                                if (result.getCode() == Constant.PASS_WORD_WRONG) {
                                    et_password.setTextColor(Color.RED);
                                    if (result.getData() != null) {
                                        int residue = (Integer) result.getData();
                                        if (residue == 0) {
                                            if (!tv_customer_service.isShown())
                                                tv_customer_service.setVisibility(View.VISIBLE);
                                            new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "登录密码连续错误超过限制，再次错误将锁定账户").show();
                                        } else {
                                            if (!tv_customer_service.isShown())
                                                tv_customer_service.setVisibility(View.VISIBLE);
                                            new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "登录密码错误，还可以尝试" + residue + "次").show();
                                        }
                                    }
                                } else if (result.getCode() == Constant.FORBID_MODIFY_PAY_PASSWORD_24) {
                                    if (!tv_customer_service.isShown())
                                        tv_customer_service.setVisibility(View.VISIBLE);
                                    new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "该账户在24小时内修改过登录密码，为保护账户安全，禁止通过登录密码重置支付密码").show();
                                } else if (result.getCode() == Constant.RETRIEVE_PAY_PASSWORD_ERROR_LIMIT) {
                                    if (!tv_customer_service.isShown())
                                        tv_customer_service.setVisibility(View.VISIBLE);
                                    Integer expire = (Integer) result.getData();
                                    String content = expire(expire);
                                    new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", content).show();
                                }
                            } else {
                                Log.d(TAG, "onResponse: 密码校验通过");
                                // The login password was accepted; only now is the new pay
                                // password collected.
                                showKeyBoardDialog();
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(btn_commit, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        showToast(btn_commit, getString(R.string.system_busy));
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Sends the new pay password, plus a pay limit only when the user changed it. On a server
     * error the server's errMsg is shown, falling back to system_busy when that message is empty.
     */
    private void retrievePayPassword(User updateUser) {
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        RetrofitManager.getInstance()
                .createRequest(UserService.class)
                .replacePayPassword(updateUser)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                showToast(btn_commit, TextUtils.isEmpty(result.getErrMsg()) ? getString(R.string.system_busy) : result.getErrMsg());
                            } else {
                                Log.d(TAG, "onResponse: 支付密码重置完成");
                                // The local profile's pay limit is updated only when a limit was
                                // sent, so it stays in step with what the server just accepted.
                                if (updateUser.getPayLimit() != null)
                                    UserProfileManager.getInstance().setPayLimit(updateUser.getPayLimit());
                                ConfirmDialog dialog = new ConfirmDialog(RetrievePayPasswordActivity.this, "提示", "支付密码重置完成");
                                // Confirming the success dialog closes the activity, returning to
                                // the previous screen.
                                dialog.setConfirmListener(() -> finish());
                                dialog.show();
                            }
                        } else {
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(btn_commit, getString(R.string.system_busy));
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        showToast(btn_commit, getString(R.string.system_busy));
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    /**
     * Reads the logged-in user's current pay limit so the dialog can show it and onCommit can tell
     * whether it changed.
     */
    void showKeyBoardDialog() {
        Integer originalPayLimit = UserProfileManager.getInstance().getLoginUserInfo().getPayLimit();
        PayPasswordDialog dialog = new PayPasswordDialog(RetrievePayPasswordActivity.this, 2, originalPayLimit);
        dialog.setOnSetPasswordListener(new PayPasswordDialog.OnSetPassWordListener() {
            @Override
            public void onCommit(String password, int payLimit) {
                User user = new User();
                user.setPayPassword(password);
                // The pay limit is sent only when it differs from the original. With an original
                // of 500 and a chosen 500, no payLimit is set, and retrievePayPassword leaves the
                // local limit untouched.
                if (payLimit != originalPayLimit)
                    user.setPayLimit(payLimit);
                retrievePayPassword(user);
            }
        });
        dialog.show();
    }

    /**
     * Splits a minute count into whole hours and leftover minutes: 125 gives 2 hours 5 minutes,
     * and 59 gives 0 hours 59 minutes.
     */
    private String expire(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        return String.format("输入的登录密码错误次数超过限制，为保护账户安全，还有%d 小时%d分钟后才能重试", hours, minutes);
    }
}
