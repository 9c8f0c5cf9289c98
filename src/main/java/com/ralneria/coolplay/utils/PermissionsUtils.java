/*
 * Wraps Android runtime permission requests behind one shared instance. checkPermissions stores
 * the IPermissionsResult callback and reports onGranted at once below API 23 or when every
 * permission is already held; otherwise it asks the system under a fixed request code. The host
 * Activity or Fragment must forward its result callback to onRequestPermissionsResult, which then
 * calls onGranted or onDenied on the stored callback. Only one callback is kept, so a new request
 * replaces the previous one, and clear() drops it. permissionChecking is a separate static check
 * of a single permission.
 */
package com.ralneria.coolplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请工具类
 */
public class PermissionsUtils {

    private static PermissionsUtils permissionsUtils;
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    private final int mRequestCode = 100;
    /**
     * Shared by every caller of the singleton; the latest checkPermissions call wins.
     */
    private IPermissionsResult mPermissionsResult;
    public static boolean showSystemSetting = true;//是否提示用户开启权限
    AlertDialog mPermissionDialog;

    private PermissionsUtils() {
    }

    /**
     * Created lazily on first use and reused afterwards, so all screens share the callback field.
     */
    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * The target SDK picks the check. If the package lookup fails, the target stays 1, which
     * always takes the PermissionChecker branch.
     */
    public static boolean permissionChecking(Context context, String permission) {
        boolean granted = false;
        int targetSdkVersion = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // 保留默认的 targetSdkVersion
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            // PermissionChecker can also report denial through app ops; only PERMISSION_GRANTED
            // counts as granted.
            granted = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * 请求权限兼容低版本
     */
    public void checkPermissions(Activity activity, String[] permissions, IPermissionsResult mPermissionsResult) {
        this.mPermissionsResult = mPermissionsResult;
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before API 23, permissions are granted at install time, so nothing is requested.
            mPermissionsResult.onGranted();
            return;
        }
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPermissionList = new ArrayList<>();
        //逐个判断你要使用的权限是否已经授予
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                //添加到list
                mPermissionList.add(permissions[i]);
            }
        }
        //判断list的size
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // The whole array is requested, not just the missing entries; the list only decides
            // whether to ask at all.
            ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
        } else {
            //说明权限已经通过，可以做你想做的事情
            mPermissionsResult.onGranted();
            return;
        }
    }

    /**
     * 请求权限兼容低版本（Fragment）
     */
    public void checkPermissions(Fragment fragment, String[] permissions, IPermissionsResult mPermissionsResult) {
        this.mPermissionsResult = mPermissionsResult;
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mPermissionsResult.onGranted();
            return;
        }
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPermissionList = new ArrayList<>();
        // The fragment must be attached, since the permission checks use its host activity.
        FragmentActivity activity = fragment.getActivity();
        //逐个判断你要使用的权限是否已经授予
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                //添加到list
                mPermissionList.add(permissions[i]);
            }
        }
        //判断list的size
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // Requesting through the fragment sends the result to the fragment's own
            // onRequestPermissionsResult, which must forward it here.
            fragment.requestPermissions(permissions, mRequestCode);
        } else {
            //说明权限已经通过，可以做你想做的事情
            mPermissionsResult.onGranted();
            return;
        }
    }


    /**
     * Must be called from the Activity or Fragment callback. An empty grantResults array, as from
     * an interrupted or cancelled request, ends in onDenied().
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> deniedPermission = new ArrayList<>();
        // Example: for {A, B} with results {GRANTED, DENIED}, hasDenied becomes true and onDenied
        // receives [B]. An empty result array gives onDenied with an empty list.
        if (mRequestCode == requestCode) {
            boolean hasDenied = grantResults.length == 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    //部分授权失败
                    hasDenied = true;
                    deniedPermission.add(permissions[i]);
                }
            }
            // After clear() the callback is null, so the result is dropped silently.
            if (hasDenied) {
                if (mPermissionsResult != null)
                    mPermissionsResult.onDenied(deniedPermission);
            } else {
                if (mPermissionsResult != null)
                    mPermissionsResult.onGranted();
            }
        }
    }

    /**
     * 不再提示权限时的展示对话框
     */
    private void showSystemPermissionsSettingDialog(final Activity context) {
        final String packName = context.getPackageName();
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(context)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            Uri packageURI = Uri.parse("package:" + packName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            context.startActivity(intent);
                            context.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }


    //关闭对话框
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }

    /**
     * Call this when the requesting screen goes away so the shared instance stops holding its
     * callback; later results then reach no one.
     */
    public void clear() {
        this.mPermissionsResult = null;
    }

    public interface IPermissionsResult {
        void onGranted();

        void onDenied(List<String> deniedPermission);
    }
}
