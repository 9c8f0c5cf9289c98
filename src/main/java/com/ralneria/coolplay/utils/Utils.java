/*
 * Static helpers for an Android app, grouped by concern. They show, hide and detect the soft
 * keyboard. They format counts and money amounts as display text and validate phone numbers and
 * URLs. They compute MD5 hex strings, convert dp and px, and play shake animations on input views.
 * They build image and video URLs for files, topics, live rooms and statements by putting
 * AliOssService base URLs before stored object names, with optional style suffixes. They also list
 * the menu actions for a topic and drop incomplete topics from a list.
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.res.ResourcesCompat;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.constant.TopicConstant;
import com.ralneria.coolplay.domain.LiveRoom;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.Statement;
import com.ralneria.coolplay.domain.Topic_1;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class Utils {

	private static final String TAG = "Utils";


	/**
	 * Uses the application context's InputMethodManager, so no Activity is needed. The view only
	 * supplies the window token of the window whose keyboard is closed.
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Any height left below the visible frame, after removing the navigation bar, is taken to be
	 * the keyboard. For example, decor 2000, rect.bottom 1200 and bar 0 leave 800, so this returns
	 * true.
	 */
	public static boolean isKeyBoardShowing(Activity activity) {
		//获取当前屏幕内容的高度
		int screenHeight = activity.getWindow().getDecorView().getHeight();
		//获取View可见区域的bottom
		Rect rect = new Rect();
		//DecorView即为activity的顶级view
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		//考虑到虚拟导航栏的情况（虚拟导航栏情况下：screenHeight = rect.bottom + 虚拟导航栏高度）
		return (screenHeight - rect.bottom - getSoftButtonsBarHeight(activity)) != 0;
	}

	/**
	 * 获取虚拟按键的高度
	 *
	 * @param activity 目标activity
	 * @return int 虚拟按键高度 0：当前显示不存在虚拟导航栏
	 */
	public static int getSoftButtonsBarHeight(Activity activity) {
		// One metrics object is filled twice, so usableHeight must be read before getRealMetrics
		// overwrites heightPixels.
		DisplayMetrics metrics = new DisplayMetrics();
		//这个方法获取可能不是真实屏幕的高度
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		//获取当前屏幕的真实高度
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		// The bar height is the difference between the real and usable heights, e.g. 2340 - 2214 =
		// 126. Equal heights mean no navigation bar, giving 0.
		if (realHeight > usableHeight) {
			return realHeight - usableHeight;
		} else {
			return 0;
		}
	}

	/**
	 * From 10000 up, the value is divided by 10000, shown with two decimals and given the 万
	 * suffix: 123456 gives "12.35万". Below that, the number's own toString is used, so 9999.5
	 * stays "9999.5". Null gives "0".
	 */
	public static String numberFormat(Number num) {
		if (num == null) return "0";
		if (num.doubleValue() >= 10000) {
			DecimalFormat df = new DecimalFormat("0.00");
			String format = df.format(num.doubleValue() / 10000);
			return format + "万";
		} else {
			return num + "";
		}
	}

	/**
	 * Same scheme with a 1000 threshold and a "k" suffix: 1500 gives "1.50k", while 999 gives
	 * "999".
	 */
	public static String numberFormat2(Number num) {
		if (num == null) return "0";
		if (num.doubleValue() >= 1000) {
			DecimalFormat df = new DecimalFormat("0.00");
			String format = df.format(num.doubleValue() / 1000);
			return format + "k";
		} else {
			return num + "";
		}
	}

	/**
	 * 验证手机格式
	 */
	public static boolean checkMobileNum(String mobiles) {
		// Accepts exactly 11 digits with a leading 1. The anchors and matches() reject any extra
		// characters.
		Pattern p = Pattern.compile("^1\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Deprecated
	public static boolean isPhoneNumber(String s) {

		//验证电话
		String str = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147,145))\\d{8}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 提交信息为空，提示动画
	 */
	public static void editViewValueErrorAnimate(final View view, final Context context) {
		// Switches to the error background first. The onStop listener restores tx_bg_et once the
		// one-second shake ends. The keyframes start and end at 0, so the view comes back to its
		// place.
		view.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tx_edit_text_bg_value_empty, null));
		ViewAnimator
				.animate(view)
				.translationX(0, 15, -15, 15, -15, 15, -10, 5, 0)
				.duration(1000)
				.onStop(new AnimationListener.Stop() {
					@Override
					public void onStop() {
						view.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tx_bg_et, null));
					}
				})
				.start();
	}

	/**
	 * The same shake as editViewValueErrorAnimate, without changing the background.
	 */
	public static void viewValueEmptyAnimate(View view) {
		ViewAnimator
				.animate(view)
				.translationX(0, 15, -15, 15, -15, 15, -10, 5, 0)
				.duration(1000)
				.start();
	}


	public static RequestBody toRequestBody(String value) {
		return RequestBody.create(MediaType.parse("text/plain"), value);
	}

	public static String md5(String info) {
		// Null or empty input returns "" before any hashing.
		if (TextUtils.isEmpty(info)) return "";
		try {
			//获取MD5摘要算法的 MessageDigest 对象
			MessageDigest instance = MessageDigest.getInstance("MD5");
			//使用指定的字节更新摘要
			instance.update(info.getBytes());
			//获得密文
			byte[] md = instance.digest();
			//把密文转换成十六进制的字符串形式
			String result = "";
			// b & 0xFF turns the signed byte into 0 to 255, and one-digit hex is left-padded. Byte
			// -1 gives "ff" and byte 5 gives "05", so the result is 32 lowercase hex characters.
			for (byte b : md) {
				String temp = Integer.toHexString(b & 0xFF);
				if (temp.length() == 1) temp = "0" + temp;
				result += temp;
			}
			return result;

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 过滤特殊字符
	 */
	public static String stringFilter(String str) throws PatternSyntaxException {
		// Full-width 【】！ become ASCII, 『』 are removed and the result is trimmed: "【新】『活动』！" gives
		// "[新]活动!". Null input gives "".
		if (str == null) return "";
		str = str.replaceAll("【", "[");
		str = str.replaceAll("】", "]");
		str = str.replaceAll("！", "!");
		//去掉『』
		String regEx = "[『』]";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}

	/**
	 * Adding 0.5 before the int cast rounds positive results to the nearest pixel: density 2.75
	 * and 10dp give 27.5 + 0.5, so 28.
	 */
	public static int dpToPx(int dp, Context context) {
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	public static int dpToPx(float dp, Context context){
		return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
	}

	/**
	 * Rounds the same way: 100px at density 3 gives 33.33 + 0.5, so 33.
	 */
	public static int pxToDp(int px,Context context){
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * In DecimalFormat, the pattern's last group "###0" sets grouping to four digits. FLOOR cuts
	 * extra decimals instead of rounding, so 12345.678 gives "1,2345.67". The .00 is dropped only
	 * for values of 1000 or more: 1500 gives "1500", while 999 keeps "999.00".
	 */
	public static String moneyFormat(Number num){
		if(num == null) return "0.00";
		DecimalFormat df ;
		df = new DecimalFormat("###,###0.00");
		//只舍不入
		df.setRoundingMode(RoundingMode.FLOOR);
		String format = df.format(num);
		//只有完整的xxx.00 才省略.00
		if(format.endsWith(".00") && num.intValue() >= 1000){
			int length = format.length();
			return format.substring(0,length - 3);
		}else
			return format;
	}

	/**
	 * Amounts of 10000 or more are shown in units of 10000, with no suffix. Exact multiples drop
	 * decimals, so 30000 gives "3", while 15000 gives "1.50". Smaller amounts use the number's
	 * toString.
	 */
	public static String moneyFormat_V1(Number num){
		if(num == null) return "0";
		DecimalFormat df ;
		if(num.doubleValue() >= 10000){
			if(num.doubleValue()%10000 == 0)
				df = new DecimalFormat("###,###0");
			else df = new DecimalFormat("###,###0.00");
			return df.format(num.doubleValue()/10000);
		}else return num + "";
	}

	/**
	 * 将金钱字符串转化为金钱使用统一格式化
	 */
	public static double moneyFormatStringToDouble(String money){
		// Parses text written in the moneyFormat style, so "1,2345.67" gives 12345.67. Text that
		// cannot be parsed is logged and gives 0.
		DecimalFormat df = new DecimalFormat("###,###0.00");
		df.setRoundingMode(RoundingMode.FLOOR);
		try {
			Number parse = df.parse(money);
			if(parse != null) return parse.doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取顶部状态栏高度
	 *
	 * @param context 上下文context
	 * @return 顶部状态栏高度
	 */
	public static int getStatusBarHeight(final Context context) {
		// getIdentifier returns 0 when the framework has no such dimension, and the method then
		// reports a height of 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		} else return 0;
	}

	public static boolean isHttpUrl(String s) {
		// The scheme is optional. Path segments may hold any non-space character except commas,
		// semicolons and CJK ideographs in the range U+4E00 to U+9FA5. Both the pattern and the
		// input are trimmed before a full-string match.
		String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
				+ "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式
		return Pattern.compile(regex.trim()).matcher(s.trim()).matches();//返回一个布尔值，用于判断整个字符串是否符合正则
	}

	//查看message是否是当前用户send
	public static boolean isSendMessage(Message message) {
		// TextUtils.equals treats two null ids as equal, so a message with no sender counts as
		// sent by a user whose uId is also null.
		return TextUtils.equals(message.getFromId(),UserProfileManager.getInstance().getLoginUserInfo().getuId());
	}

	/**
	 * 判断网络是否连接
	 *
	 * @param context context
	 * @return {@code true}: yes<br>{@code false}: no
	 */
	public static boolean isNetworkConnected(Context context) {
		// getActiveNetworkInfo returns null when no network is active, which is treated as not
		// connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return null != activeNetwork && activeNetwork.isConnected();
	}

	/**
	 * The answer comes only from the account type stored in PreferenceManager, checked against
	 * Constant.USER_TYPE_TEMP.
	 */
	public static boolean isTempUser(User user){
		return Constant.USER_TYPE_TEMP == PreferenceManager.getInstance().getType();
	}

	public static boolean isTempUser(){
		return Constant.USER_TYPE_TEMP == PreferenceManager.getInstance().getType();
	}

	public static String getIconUrl(MyFile file) {
		return getIconUrl(file,"");
	}
	public static String getIconUrlScale50(MyFile file) {
		return getIconUrl(file,"?x-oss-process=style/icon_50");
	}

	/**
	 * @param file 从服务器获取到的对象之一
	 * @param suffix suffix eg: "?x-oss-process=style/test1"
	 * @return 获得供外部io source
	 */
	private static String getIconUrl(MyFile file, String suffix) {
		// For videos, status 1 or 2 means the cover is a stored object name, so the base URL and
		// suffix are added. Any other status uses the cover value as it is. Pictures always get
		// the prefix and suffix. Other file types are logged and give "".
		if(file == null) return "";
		String iconUrl = "";
		if(file.getType() == Constant.MY_FILE_TYPE_VIDEO){//video
			String videoCover = file.getVideoCover();
			if(file.getStatus() == 2 || file.getStatus() == 1)
				iconUrl = AliOssService.TOPIC_IMAGE_PRE_URL + videoCover + suffix;
			else {
				iconUrl = videoCover;
			}
		}else if(file.getType() == Constant.MY_FILE_TYPE_PICTURE){
			iconUrl = AliOssService.TOPIC_IMAGE_PRE_URL + file.getUrl() + suffix;
		}else {
			Log.e(TAG, "getIconUrl: 文件类型未能识别" + file );
		}
		return iconUrl;
	}

	public static String getIconUrlScale20(Topic_1 topic) {
		return getCoverUrl(topic,"?x-oss-process=style/icon_20");
	}

	public static String getTopicListPreviewUrl(Topic_1 topic) {
		return getCoverUrl(topic,"?x-oss-process=style/icon_50");
	}

	/**
	 * @param topic        对Topic进行预览
	 * @param urlSuffixStr suffix eg: "?x-oss-process=style/test1"
	 * @return 获得cover  图 or video 第一帧预览图
	 */
	public static String getCoverUrl(Topic_1 topic, String urlSuffixStr) {
		// Lookup order: the video cover, then the first picture, then the video. A cover not
		// starting with "cover_" is returned unchanged with no suffix. Example: "cover_a.jpg" with
		// an icon_20 suffix gives the image base URL + "cover_a.jpg?x-oss-process=style/icon_20".
		// If none of the three is present, the result is "".
		if(topic == null) return "";
		String previewUrl = "";

		//	check  videoCover是否有预览封面
		String videoCover;
		if (!TextUtils.isEmpty((videoCover = topic.getVideoCover()))) {
			if(!videoCover.startsWith("cover_")){// meta
				return videoCover;
			} else previewUrl = AliOssService.TOPIC_IMAGE_PRE_URL + videoCover + urlSuffixStr;
		}else {
			List<String> pictures = topic.getPictures();

			if (pictures == null || pictures.size() == 0 || pictures.get(0).equals("")) {
				//视频Topic
				String video;
				if (!TextUtils.isEmpty(video = topic.getVideo())) {
					previewUrl = video;
					// Full http(s) URLs are kept. Bare names get the video base URL and never a
					// style suffix.
					if (previewUrl == null || !previewUrl.startsWith("http")) previewUrl = AliOssService.TOPIC_VIDEO_PRE_URL + video;
				}
			} else {
				String s = pictures.get(0);
				if (s == null || !s.startsWith("http")) previewUrl =  AliOssService.TOPIC_IMAGE_PRE_URL + s + urlSuffixStr;
				else previewUrl = s;
			}
		}
		return previewUrl;
	}

	/**
	 * The video takes priority over the cover here, and only the cover gets the icon_20 style.
	 */
	public static String getIconUrl(LiveRoom room) {
		String url = "";
		String s;
		if(!TextUtils.isEmpty(s = room.getVideo())){
			url = s.startsWith("http")?s:(AliOssService.TOPIC_VIDEO_PRE_URL + s);
		}else if(!TextUtils.isEmpty(s = room.getCover())){
			url = s.startsWith("http")?s:(AliOssService.TOPIC_IMAGE_PRE_URL + s + "?x-oss-process=style/icon_20");
		}
		return url;
	}

	/**
	 * The picture takes priority over the video, and only a picture name gets the icon_20 suffix.
	 * An http URL in either field is returned unchanged.
	 */
	public static String getIconUrl(Statement statement){
		if(statement ==null) return "";
		String s;
		if(!TextUtils.isEmpty(s = statement.getPicture())) s = s.startsWith("http")?s:(AliOssService.TOPIC_IMAGE_PRE_URL + s + "?x-oss-process=style/icon_20");
		else if(!TextUtils.isEmpty(s = statement.getVideo())) s = s.startsWith("http")?s:(AliOssService.TOPIC_VIDEO_PRE_URL + s);
		else s = "";
		return s;
	}

	/**
	 * The cover is preferred here, unlike getIconUrl(LiveRoom). With no cover, getVideo() must not
	 * be null, since startsWith is called on it.
	 */
	public static String getLiveRoomListAdapterUrl(LiveRoom room){
		//	live_room.cover 存在则取图片地址，否则取视频地址
		String s;
		if(!TextUtils.isEmpty(s = room.getCover())){
			s = s.startsWith("http")?s:(AliOssService.TOPIC_IMAGE_PRE_URL + s + "?x-oss-process=style/icon_50");
		}else {
			s = room.getVideo();
			s = s.startsWith("http")?s:(AliOssService.TOPIC_VIDEO_PRE_URL+s);
		}
		return s;
	}


	public static String getPictureUrlScale50(String item) {
		return getPictureUrl(item,"?x-oss-process=style/icon_50");
	}

	/**
	 * Names not starting with "http" get the image base URL and the suffix. Full URLs pass
	 * through, which lets local or already resolved addresses be used directly.
	 */
	public static String getPictureUrl(String item, String suffix) {
		//item : 图片名字
		//本地文件有可能传入url
		return item == null || !item.startsWith("http") ? AliOssService.TOPIC_IMAGE_PRE_URL + item + suffix : item;
	}

	/**
	 * For area, school and industry topics, a failed verification allows delete. Waiting for
	 * verification adds nothing extra, and any other status adds the three management actions;
	 * edit is then always added. Reward topics offer edit and withdraw while still open, and
	 * delete once cancelled or complete. Other types get edit and delete. A null status or type
	 * gives an empty list.
	 */
	public static List<String> generateTopicBottomDialogItems(Topic_1 topic){
		Integer status = topic.getStatus();
		Integer type = topic.getType();
		List<String> singleTopicMenuItems = new ArrayList<>();
		if (status != null && type != null) {
			if(type == TopicConstant.TOPIC_TYPE_AREA || type == TopicConstant.TOPIC_TYPE_SCHOOL || type == TopicConstant.TOPIC_TYPE_INDUSTRY){
				if(status == TopicConstant.TOPIC_STATUS_PUBLISH_VERIFY_FAIL){

					singleTopicMenuItems.add("删除");
				}else if(status != TopicConstant.TOPIC_STATUS_PUBLISH_WAIT_VERIFY){
					singleTopicMenuItems.add("管理捐赠");
					singleTopicMenuItems.add("放弃管理职务");
					singleTopicMenuItems.add("移交管理职务");
				}
				singleTopicMenuItems.add("编辑");
			}else if(type == TopicConstant.TOPIC_TYPE_REWARD){
				Integer rewardStatus = topic.getRewardStatus();
				if(rewardStatus != TopicConstant.REWARD_STATUS_CANCEL && rewardStatus != TopicConstant.REWARD_STATUS_COMPLETE){
					singleTopicMenuItems.add("编辑");
					singleTopicMenuItems.add("撤回悬赏");
				}
				if(rewardStatus == TopicConstant.REWARD_STATUS_CANCEL || rewardStatus == TopicConstant.REWARD_STATUS_COMPLETE)
					singleTopicMenuItems.add("删除");
			}else {
				singleTopicMenuItems.add("编辑");
				singleTopicMenuItems.add("删除");
			}
			// Applied after the type-specific items, so a publish failure adds delete for every
			// topic type.
			if (status == TopicConstant.TOPIC_STATUS_PUBLISH_FAIL) singleTopicMenuItems.add("删除");
		}

		return singleTopicMenuItems;
	}

	/**
	 * Removes items in place, so the list must be mutable. After a removal, i-- makes the next
	 * pass check the element that moved into index i: with [bad, good], removing index 0 sets i to
	 * -1, then the loop checks good at 0.
	 */
	public static void checkDateFull(List<Topic_1> topics){
		for (int i = 0; i < topics.size(); i++) {
			if(!checkDateFull(topics.get(i))){
				topics.remove(i);
				i--;
			}
		}
	}

	/**
	 * 确保topic data正常数据使用
	 * @param topic topic
	 * @return boolean  true ：正常
	 */
	public static boolean checkDateFull(Topic_1 topic){
		// A topic counts as usable only when both its type and its title are non-null.
		return topic.getType() != null && topic.getTitle() != null ;
	}
}
