/*
 * Compares a version code supplied by the server with the installed app's version code and, when
 * the server's is higher, offers an update through a confirm dialog. On confirmation it posts a
 * custom progress notification and downloads the APK on a background thread into the external
 * cache directory. That thread writes the shared progress field and sends DOWNLOADING or
 * DOWNLOAD_FINISH messages to mHandler, which redraws the progress bar and notification and then
 * starts installation on the handler's thread. Installation goes ahead only if the downloaded
 * archive reports the same package name and signature array as the installed app. Callers
 * construct the object with code, URL and notes, optionally set an InteractionInterface, then call
 * checkUpdate.
 */
package com.ralneria.coolplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.utils.ToastUtil;
import com.ralneria.coolplay.widget.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class UpdateManager {
    /* 下载中 */
    private static final int DOWNLOADING = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * isUpdate compares this with the installed versionCode, and only a strictly greater value
     * counts as an update.
     */
    private int serviceVersionCode;    // 服务器版本号
    /**
     * Parsed by URL inside the download thread; a malformed value is caught there and the thread
     * ends without sending any message.
     */
    private String urlapk; // target url of apk
    private String notes; // 更新信息
    /**
     * Assigned only in showDownloadDialog, and the DOWNLOADING branch of mHandler dereferences it,
     * so progress messages need that method to have run first.
     */
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    /* 下载保存路径 */
    private String mSavePath;
    /* 记录进度条数量 */
    private int progress;
    /* 是否取消更新 */
    private boolean cancelUpdate = false;

    private Context mContext;
    /**
     * manager and notif are filled in showDownloadDialog; downloadNotif and nomaleNotif also read
     * manager, so they need that call first. All of them post under id 1, so each replaces the
     * notification already shown.
     */
    private NotificationManager manager;
    private Notification notif;
    private static String TAG = UpdateManager.class.getSimpleName();

    /* 保存文件信息 */
    private static String apkName = "cool_play.apk";


    /**
     * Only stores the values; no version lookup, dialog or network work happens until checkUpdate
     * is called.
     */
    public UpdateManager(int code, String url, String notes, Context context) {
        this.mContext = context;
        this.serviceVersionCode = code;
        this.urlapk = url;
        this.notes = notes;
    }

    /**
     * A Handler built without a Looper argument binds to the Looper of the constructing thread, so
     * this object must be created on a thread with a Looper (such as the main thread), and
     * handleMessage runs there rather than on the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOADING:
                    // 设置进度条位置
                    mProgress.setProgress(progress);
                    // Writes the percentage into the RemoteViews held by notif and reposts it
                    // under id 1, so the same notification is redrawn instead of a new one being
                    // added.
                    notif.contentView.setTextViewText(R.id.content_view_text1, progress + "%");
                    notif.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
                    manager.notify(1, notif);
                    break;
                case DOWNLOAD_FINISH:
                    // 取消通知
                    manager.cancel(1);
                    tag = "2";
                    installApk();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Static, so it is shared by every instance: "1" at start, "3" once the user confirms the
     * update, "2" once the download has finished.
     */
    public static String tag = "1";

    /**
     * With no InteractionInterface set, the up-to-date case gives the user no feedback at all.
     */
    public void checkUpdate() {
        if (isUpdate()) {
            showNoticeDialog();
        } else {     // 当前已经是最新版本
            if (interactionInterface != null) {
                interactionInterface.showToast("当前版本已经是最新版本");
            }
        }
    }

    /**
     * Example: a server code of 12 against an installed 12 returns false; 13 against 12 returns
     * true.
     */
    private boolean isUpdate() {
        int versionCode = getVersionCode(mContext);
        if (serviceVersionCode > versionCode) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 if the package lookup fails, so in that case any positive server code counts as
     * newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private void showNoticeDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(mContext, "版本更新", notes, "更新", "取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // The dialog is closed first; the message goes through the interface when one is
                // set and otherwise through ToastUtil, and then the notification is set up and the
                // download begins.
                dialog.dismiss();
                if (interactionInterface != null) {
                    interactionInterface.showToast("后台更新中,请稍后...");
                } else {
                    ToastUtil.show("后台更新中,请稍后...");
                }
                tag = "3";
                showDownloadDialog();
            }
        });
        dialog.show();
    }

    /**
     * 显示下载对话框
     */
    private void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("下载中");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with a null parent; the ProgressBar found in this view is the one mHandler
        // updates.
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The download loop checks this flag after writing each chunk, so cancelling stops
                // the transfer at the next chunk boundary.
                dialog.dismiss();
                // 设置取消状态
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // The custom view starts with its bar at 0 of 100; mHandler later updates this same
        // RemoteViews through notif.
        RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.softupdate_notify_layout);
        mRemoteViews.setProgressBar(R.id.content_view_progress, 100, 0, false);

        // From Android 8.0, a notification must name an existing channel, so "update" is created
        // before posting; creating a channel that already exists is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("update", "版本更新", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            notif = new Notification.Builder(mContext, "update")
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setCustomContentView(mRemoteViews)
                    .setAutoCancel(false)
                    .build();
            manager.notify(1, notif);
        } else {
            // Below Android 8.0 there are no channels, so the channel id given here has no effect.
            notif = new NotificationCompat.Builder(mContext, "update")
                    .setChannelId("update")
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setCustomContentView(mRemoteViews)
                    .setAutoCancel(false)
                    .build();
            manager.notify(1, notif);
        }
        // 下载文件
        downloadApk();
    }

    /**
     * Builds a standard ongoing progress notification from the current progress value and posts it
     * under id 1, replacing the custom one.
     */
    public void downloadNotif() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "mytx_update");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
        builder.setAutoCancel(false);
        builder.setShowWhen(false);
        builder.setOngoing(true);
        builder.setProgress(100, progress, false);
        Notification notification = builder.build();
        manager.notify(1, notification);
    }

    /**
     * Posts an auto-cancelling notification with default sound and vibration whose tap opens
     * MainActivity, also under id 1.
     */
    public void nomaleNotif(){
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "mytx_update");

        builder.setTicker("提示");
        /** 标题 */
        builder.setContentTitle("标题");
        /** 摘要 */
        builder.setSubText("摘要");
        /** 内容  */
        builder.setContentText("内容");
        /** 显示于通知时间的下面 ContentInfo*/
        builder.setContentInfo("显示于通知时间的下面");

        /** 锁屏可见性：VISIBILITY_PRIVATE */
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        /** 设置角标计数 */
        builder.setNumber(1);

        builder.setAutoCancel(true);

        builder.setSmallIcon(R.mipmap.ic_launcher);//必须设置，否则报错
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));

        Intent intent = new Intent(mContext, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 1, intent, 0);

        builder.setDefaults(Notification.DEFAULT_ALL); //全部默认的 声音震动
        builder.setContentIntent(contentIntent);  // 点击

        Notification notification = builder.build();
        manager.notify(1,notification);
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Each call starts a new thread; it writes mSavePath and progress, which mHandler reads
        // later.
        new downloadApkThread().start();
    }

    /**
     * 下载文件线程
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // Both exceptions are only printed; no message reaches mHandler, so no install is
            // attempted.
            try {
                // 判断是否挂载了SD卡
                String storageState = Environment.getExternalStorageState();
                // When external storage is not mounted, the thread ends with nothing downloaded
                // and no message sent.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    // The path ends with a separator; installApk adds another, which java.io.File
                    // collapses, so both refer to the same file.
                    mSavePath = mContext.getExternalCacheDir().getAbsolutePath() + java.io.File.separator;
                    URL url = new URL(urlapk);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    // mkdir creates only the last directory level.
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, apkName);
                    // Opening the stream this way overwrites any cool_play.apk left by an earlier
                    // download.
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // Progress is computed from the running byte total against the reported
                        // length; for a 2048-byte file, the first 1024-byte read gives count 1024
                        // and progress 50.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // downloadCount counts the messages sent so far: the first read always
                        // sends one, and after that a message goes out only when progress exceeds
                        // downloadCount + 1. With progress at 50 and downloadCount at 10, each
                        // read sends a message until the counter catches up.
                        if (downloadCount == 0 || (progress - 1 > downloadCount) ) {
                            downloadCount++;
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOADING);
                        }
                        // At end of stream the read returns no bytes, so DOWNLOAD_FINISH is sent
                        // and the loop ends before anything is written.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            Log.i(TAG, "下载完成");
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    // Reached both after a finished download and after cancelUpdate stops the
                    // loop.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * snakbar 提示信息
     *
     * @param context
     * @param text
     */
    protected void showToast(Context context, String text) {
        // The context must be an Activity, because it is cast in order to reach the window's decor
        // view for the Snackbar.
        Snackbar.make(((Activity) context).getWindow().getDecorView(), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * 通知安装
     */
    private void installApk() {
        Log.d(TAG, "准备安装apk");
        // Rebuilds the path the download thread wrote to, so mSavePath must already have been set
        // by that thread.
        File apkFile = new File(mSavePath + File.separator + apkName);
        if (!apkFile.exists()) {
            return;
        }
        // An archive that fails the package and signature check is deleted instead of being
        // offered to the installer.
        if (!isSignedLikeInstalledApp(apkFile)) {
            Log.e(TAG, "apk包名或签名与当前应用不一致");
            apkFile.delete();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.ralneria.coolplay.fileProvider", apkFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

        }
        mContext.startActivity(intent);
    }

    /**
     * Returns false if the archive cannot be parsed, names another package, or carries no
     * signatures. Otherwise Arrays.equals compares the two signature arrays element by element in
     * order, so both the count and the order must match.
     */
    private boolean isSignedLikeInstalledApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !mContext.getPackageName().equals(archiveInfo.packageName)
                || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isShowToast = true;
    /**
     * Package-private counter that only the download thread increments; the throttle at the read
     * loop depends on it.
     */
    int downloadCount = 0;


    /**
     * Optional; when null, checkUpdate says nothing in the up-to-date case and the confirm path
     * uses ToastUtil instead.
     */
    public void setInteractionInterface(InteractionInterface interactionInterface) {
        this.interactionInterface = interactionInterface;
    }

    private InteractionInterface interactionInterface;

    public interface InteractionInterface {
        void showToast(String s);
    }
}
