/*
 * Small stateless helpers for network and storage checks, byte-size formatting, message direction
 * and path tests.
 */
package com.ralneria.easeui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.ralneria.coolplay.domain.Message;

import java.text.DecimalFormat;

public class EaseCommonUtils {
	private static final String TAG = "CommonUtils";
	
	
	/**
	 * check the net work
	 * @param context 
	 * @return
	 */
	public static boolean isNetWorkConnected(Context context) {
		// Stays false when context is null or there is no active network. It turns true only when
		// the active network is both available and connected.
		boolean flag = false;
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable()&& info.isConnected()) {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * check is have sd card
	 * @return
	 */
	public static boolean isSdcardExist(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else 
			return false;
	}
	
	static String getString(Context context, int resId){
		return context.getResources().getString(resId);
	}
	
	

    /**
     * get first letter value
     *
     * @param str
     * @return
     */
	public static String getInitialLette(String str) {
        if (TextUtils.isEmpty(str)) {
            return "#";
        }

        char c = str.toLowerCase().charAt(0);
        if (Character.isDigit(c)) {
            return "#";
        }

        return "#";
    }


    /**
     * calculate the file size
     * @return
     */
    public static String getDataSize(long size) {
        // Picks the unit from thresholds of 1024, 1048576 and 1073741824 bytes and prints two
        // decimals. For example, 1536 is not below 1024 but is below 1048576, so 1536/1024 = 1.5
        // is formatted as "1.50KB". A size of 500 gives "500bytes", and a negative size gives
        // "error".
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        if (size < 0) {
            return "error";
        } else if (size < 1024) {
            return size + "bytes";
        } else if (size < 1048576) {
            return decimalFormat.format((float)size/1024) + "KB";
        } else if (size < 1073741824) {
            return decimalFormat.format((float)size/1024/1024) + "MB";
        } else {
            return decimalFormat.format((float)size/1024/1024/1024) + "GB";
        }
    }

    public static boolean isSendMessage(Message message, String toId){
        // True when the message's sender id equals toId. TextUtils.equals also treats two null ids
        // as equal, while a null message throws NullPointerException.
        return TextUtils.equals(message.getFromId(), toId);
    }

    /**
     * @param filePath: 文件路径判断，
     * @return
     */
    public static boolean isLocalFilePath(String filePath){
        // Only a prefix test against the external storage root path; a null filePath throws
        // NullPointerException.
        return filePath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }


}
