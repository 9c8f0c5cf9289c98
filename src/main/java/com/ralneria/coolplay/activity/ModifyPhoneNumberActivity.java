/*
 * Lets a signed-in user rebind the account to a new phone number in two server round trips.
 * SendSMSCode validates the typed number and asks UserService.sendMobileCode to text a
 * verification code; ReplacePhoneNumber then validates the password, number and code and posts
 * them to modifyPhoneNumber. Both requests go through Retrofit's enqueue, show a spinner dialog
 * while pending, and on error codes tint the offending field red; the watchers from
 * initTextChangeListener turn it black again on the next edit. A successful send starts a Timer
 * whose ticks reach the UI thread through handler, counting down on the send button. A successful
 * save updates UserProfileManager, returns the number to the caller and finishes after a short
 * delay.
 */
package com.ralneria.coolplay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.easeui.widget.MyTitleBar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ModifyPhoneNumberActivity.class.getSimpleName();
	/**
	 * Message codes handled by handler; TIME_COUNTING and STOP_COUNT are posted from the timer
	 * task built in startCount.
	 */
	private static final int TIME_COUNTING =3;
	private static final int STOP_COUNT =4;
	private static final int PHONE_NUMBER_BEUSED = 5;
	Button btn_sendSMSCode;
	Button btn_save;
	EditText et_password;
	EditText et_phoneNumber;
	EditText et_SMSCode;
	RelativeLayout rl_SMSCode;
	TextView tv_forgetPassWord;
	TimerTask task;
	Timer timer;
	MyTitleBar titleBar;
	/**
	 * Seconds left on the resend countdown, decremented once per timer tick; startCount's task
	 * sets it to 60 when it reaches zero, so the first countdown starts at 120 and later ones at
	 * 60.
	 */
	int count = 120;
	public static final String PHONE_NUMBER = "phoneNumber";
	private String str_phoneNumber;
	private ImageView iv_hide;
	private ImageView iv_show;
	/**
	 * Number passed in by the caller under PHONE_NUMBER; both send and save refuse a new number
	 * equal to it. If the extra is absent this is null and equals never matches, so no number is
	 * refused on that ground.
	 */
	private String oldPhoneNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone_number);
		titleBar = (MyTitleBar) this.findViewById(R.id.title_bar);
		// Tapping the title bar's left area closes the screen without setting a result.
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ModifyPhoneNumberActivity.this.finish();
			}
		});
		initView();
	}

	private void initView() {
		btn_save = (Button) this.findViewById(R.id.btn_save);
		btn_sendSMSCode = (Button) this.findViewById(R.id.btn_send_mobile_code);
		et_password = (EditText) this.findViewById(R.id.et_password);
		et_phoneNumber = (EditText) this.findViewById(R.id.et_phone_number);
		et_SMSCode = (EditText) this.findViewById(R.id.et_mobile_code);
		rl_SMSCode = (RelativeLayout) this.findViewById(R.id.rl_sms_code);
		oldPhoneNumber = getIntent().getStringExtra(ModifyPhoneNumberActivity.PHONE_NUMBER);
		tv_forgetPassWord = (TextView) this.findViewById(R.id.tv_forget_pass_word);
		iv_hide = (ImageView) this.findViewById(R.id.iv_hide);
		iv_show = (ImageView) this.findViewById(R.id.iv_show);
		initTextChangeListener();
		// Each eye icon hides itself and shows the other; iv_hide switches the password to plain
		// text and iv_show masks it again.
		iv_hide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_hide.setVisibility(View.INVISIBLE);
				iv_show.setVisibility(View.VISIBLE);
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// Puts the cursor back at the end of the text after the transformation change, so
				// typing continues where it left off.
				CharSequence text = et_password.getText();
				if (text instanceof Spannable) {
					Selection.setSelection((Spannable) text, text.length());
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
					Selection.setSelection((Spannable) text, text.length());
				}
			}
		});

		rl_SMSCode.setVisibility(View.VISIBLE);
		this.btn_sendSMSCode.setOnClickListener(this);
		this.tv_forgetPassWord.setOnClickListener(this);
		this.btn_save.setOnClickListener(this);
	}

	/**
	 * All three fields get the same watcher: the first edit after an error path set the text to
	 * Color.RED restores the normal black color, so the red highlight lasts only until the user
	 * changes the field.
	 */
	private void initTextChangeListener() {
		et_password.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_password.getCurrentTextColor() == Color.RED) {
					et_password.setTextColor(getResources().getColor(R.color.text_black));
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
		//电话框
		et_phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_phoneNumber.getCurrentTextColor() == Color.RED) {
					et_phoneNumber.setTextColor(getResources().getColor(R.color.text_black));
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
		//验证码
		et_SMSCode.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (et_SMSCode.getCurrentTextColor() == Color.RED) {
					et_SMSCode.setTextColor(getResources().getColor(R.color.text_black));
				}
			}

			@Override public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Routes the three click targets registered in initView; the forgot-password link opens
	 * ReplacePassWordActivity and is made visible after an engaged-number or wrong-password
	 * response.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_send_mobile_code:
				SendSMSCode();
				break;
			case R.id.btn_save :
				ReplacePhoneNumber();
				break;
			case R.id.tv_forget_pass_word :
				startActivity(new Intent(this, ReplacePassWordActivity.class));
		}
	}

	/**
	 * The send button is disabled before validation, and each early return and failure path
	 * enables it again; on success it stays disabled until the countdown's STOP_COUNT message. The
	 * trimmed number is kept in the str_phoneNumber field.
	 */
	private void SendSMSCode() {
		if (ClickUtil.isFastClick()) return;
		if (!Helper.getInstance().isNetworkConnected()) {
			showToast_v1(getString(R.string.network_unavailable));
			return;
		}
		hideSoftKeyboard();
		btn_sendSMSCode.setEnabled(false);
		str_phoneNumber = et_phoneNumber.getText().toString().trim();
		if (TextUtils.isEmpty(str_phoneNumber)) {
			btn_sendSMSCode.setEnabled(true);
			et_phoneNumber.setHint("手机号码不能为空");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}
		if (Utils.checkMobileNum(str_phoneNumber)) {
			// Checked only after the format check passes, so a malformed number gets the format
			// message instead.
			if (str_phoneNumber.equals(oldPhoneNumber)) {
				btn_sendSMSCode.setEnabled(true);
				showToast(btn_sendSMSCode, "当前就是绑定的该号码,无须更换");
				Utils.editViewValueErrorAnimate(et_phoneNumber, this);
				et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
				return;
			}
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("正在查询手机号是否被使用...");
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.show();
			//请求
			Call<CommonResult> call =
					RetrofitManager.getInstance().createRequest(UserService.class).sendMobileCode(str_phoneNumber);
			// Retrofit on Android delivers these callbacks on the main thread, so views are
			// updated directly here.
			call.enqueue(new Callback<CommonResult> () {
				@Override
				public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
					pd.dismiss();
					CommonResult body = response.body();
					// A non-2xx status or an empty body is handled like a busy server; only a
					// parsed body is checked for its error flag.
					if (response.isSuccessful() && body != null) {
						if (body.isError()) {
							Log.e(TAG, "发送信息出错" + body.getErrMsg());
							// Every error code enables the send button again. Code 0 puts
							// the server's data value into the remaining-time message.
							switch (body.getCode()) {
								case Constant.SEND_MOBILE_CODE_FAIL_ENGAGED:
									showToast(btn_save, getString(R.string.phone_number_engaged));
									// Reveals the forgot-password link alongside the
									// engaged-number message.
									tv_forgetPassWord.setVisibility(View.VISIBLE);
									btn_sendSMSCode.setEnabled(true);
									et_phoneNumber.setTextColor(Color.RED);
									break;
								case Constant.PHONE_NUMBER_FORMAT_ERROR:
									showToast("手机号格式错误");
									btn_sendSMSCode.setEnabled(true);
									et_phoneNumber.setTextColor(Color.RED);
									break;
								case Constant.SEND_MOBILE_CODE_FAIL_HAVE_NO_COUNT:
									showToast(btn_save,
											String.format(getString(R.string.send_mobile_code_remain_time),
													body.getData().toString()));
									btn_sendSMSCode.setEnabled(true);
									break;
								default:
									showToast(btn_save, getString(R.string.system_busy));
									btn_sendSMSCode.setEnabled(true);
									break;
							}
						} else {
							// Starts the resend countdown; the send button, disabled since the
							// click, stays disabled until it ends.
							startCount();
							showToast(btn_save, getString(R.string.SMScode_sended));
						}
					} else {
						showToast(btn_save, getString(R.string.system_busy));
						btn_sendSMSCode.setEnabled(true);
					}
				}

				@Override
				public void onFailure(Call<CommonResult> call, Throwable t) {
					pd.dismiss();
					btn_sendSMSCode.setEnabled(true);
					showToast(btn_save, getString(R.string.system_busy));
					Log.e(TAG, "发送信息出错" + t.getMessage());
				}
			});
		} else {
			btn_sendSMSCode.setEnabled(true);
			et_phoneNumber.setTextColor(Color.RED);
			showToast(btn_sendSMSCode, "手机号格式有误，请重新输入");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure: empty password, password shorter
	 * than 6 characters, empty number, bad format, unchanged number, empty code. For example,
	 * password "abc12" has length 5, so it is tinted red with the too-short toast and the number
	 * is never checked. The number is read from the box again, not from the field set by
	 * SendSMSCode.
	 */
	private void ReplacePhoneNumber() {
		hideSoftKeyboard();
		// Disabled to block double submits; each validation return and both callbacks enable it
		// again.
		btn_save.setEnabled(false);
		final String password = et_password.getText().toString().trim();
		String smsCode = et_SMSCode.getText().toString().trim();
		final String str_phoneNumber = et_phoneNumber.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			btn_save.setEnabled(true);
			et_password.setHint("登录密码不能为空");
			Utils.editViewValueErrorAnimate(et_password, this);
			et_password.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		} else if (password.length() < 6) {
			et_password.setTextColor(Color.RED);
			btn_save.setEnabled(true);
			showToast(btn_save, "密码不足6位");
			Utils.editViewValueErrorAnimate(et_password, this);
			et_password.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		} else if (TextUtils.isEmpty(str_phoneNumber)) {
			btn_save.setEnabled(true);
			et_phoneNumber.setHint("手机号码不能为空");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		} else if (!Utils.checkMobileNum(str_phoneNumber)) {
			btn_save.setEnabled(true);
			et_phoneNumber.setTextColor(Color.RED);
			showToast(btn_save, "手机号格式有误，请重新输入");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		} else if (str_phoneNumber.equals(oldPhoneNumber)) {
			btn_save.setEnabled(true);
			showToast(btn_save, "当前就是绑定的该号码,无须更换");
			Utils.editViewValueErrorAnimate(et_phoneNumber, this);
			et_phoneNumber.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		} else if (TextUtils.isEmpty(smsCode)) {
			btn_save.setEnabled(true);
			et_SMSCode.setHint("验证码不能为空");
			Utils.editViewValueErrorAnimate(et_SMSCode, this);
			et_SMSCode.setPadding(Utils.dpToPx(90, this), 0, 0, 0);
			return;
		}
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在更新信息...");
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.show();
		//请求体形式为{userInfo:{phone, password}, mobileCode}
		User userInfo = new User();
		userInfo.setPhone(str_phoneNumber);
		userInfo.setPassword(password);
		Map<String, Object> map = new HashMap<>();
		map.put("userInfo", userInfo);
		map.put("mobileCode", smsCode);
		Call<CommonResult> call =
				RetrofitManager.getInstance().createRequest(UserService.class).modifyPhoneNumber(map);
		call.enqueue(new Callback<CommonResult> () {
			@Override
			public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
				// Re-enabled before the outcome is examined, so the button is live again even
				// while the success path waits to close.
				btn_save.setEnabled(true);
				pd.dismiss();
				CommonResult body = response.body();
				if (response.isSuccessful() && body != null) {
					if (body.isError()) {
						Log.e(TAG, "更新信息出错" + body.getErrMsg());
						// Error codes not listed here get only the log line, with no message to
						// the user.
						switch (body.getCode()) {
							case Constant.MOBILE_CODE_EXPIRE:
								//验证码过期
								showToast(btn_save, getString(R.string.mobile_code_expire));
								et_SMSCode.setTextColor(Color.RED);
								break;
							case Constant.PASS_WORD_WRONG:
								//密码错误
								showToast(btn_save, "登录密码错误");
								et_password.setTextColor(Color.RED);
								tv_forgetPassWord.setVisibility(View.VISIBLE);
								break;
							case Constant.MOBILE_CODE_USED:
								//验证码已被使用
								showToast(btn_save, getString(R.string.mobile_code_used));
								et_SMSCode.setTextColor(Color.RED);
								break;
							case Constant.FORBID_MODIFY_PHONE_NUMBER_24:
								//24小时内修改过登录密码不能更改
								new ConfirmDialog(ModifyPhoneNumberActivity.this, "禁止",
										"该账户24小时内修改过登录密码，为保护账户安全，禁止更换手机号").show();
								break;
							case Constant.MOBILE_CODE_ERROR:
								//验证码错误
								showToast(btn_save, getString(R.string.mobile_code_error));
								et_SMSCode.setTextColor(Color.RED);
								break;
						}
					} else {
						showToast(btn_save, "更换手机号完成");
						// Updates the locally cached profile number and hands the new number back
						// to the caller under the "value" extra before closing.
						UserProfileManager.getInstance().setUserPhoneNumber(str_phoneNumber);
						setResult(RESULT_OK, new Intent().putExtra("value", str_phoneNumber));
						// The 1500 ms delay lets the completion toast be seen before finish; the
						// Runnable runs on the main thread through handler.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								ModifyPhoneNumberActivity.this.finish();
							}
						}, 1500);
					}
				} else {
					showToast(btn_save, getString(R.string.system_busy));
				}
			}

			@Override
			public void onFailure(Call<CommonResult> call, Throwable t) {
				btn_save.setEnabled(true);
				pd.dismiss();
				showToast(btn_save, getString(R.string.system_busy));
			}
		});
	}

	/**
	 * Runs a Timer that fires immediately and then every 1000 ms. While count is above zero, each
	 * tick posts TIME_COUNTING and then decrements, so with count at 120 the button shows 120,
	 * then 119, down to 1. The tick that finds 0 cancels the timer, sets count to 60 and posts
	 * STOP_COUNT. Each call creates a new Timer and overwrites the timer and task fields.
	 */
	public void startCount() {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				if (count > 0) {
					handler.sendEmptyMessage(TIME_COUNTING);
					count--;
				} else {
					timer.cancel();
					count = 60;
					handler.sendEmptyMessage(STOP_COUNT);
				}
			}
		};

		timer.schedule(task, 0, 1000);

	}

	/**
	 * Created on the main thread together with the Activity, so messages sent from the Timer's
	 * background thread are handled on the UI thread, where the button can be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case TIME_COUNTING:
					// Shows the remaining seconds as the button label.
					btn_sendSMSCode.setText(count + "");
					break;
				case STOP_COUNT:
					// Ends the countdown by restoring a resend label and enabling the button.
					btn_sendSMSCode.setText("重新获取");
					btn_sendSMSCode.setEnabled(true);
					break;
				case PHONE_NUMBER_BEUSED:
					//发送验证码失败，提示用户可以找回密码或者换个号码
					tv_forgetPassWord.setVisibility(View.VISIBLE);
					break;
			}

			super.handleMessage(msg);
		}
	};
}
