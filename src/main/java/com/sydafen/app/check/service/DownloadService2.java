/*
 * A started service that downloads an update APK and offers it for install. When it is created, it
 * removes the download id saved by an earlier run, reads the URL stored under "download_url" and
 * queues a new download into the public Downloads folder. It then saves the new id and registers a
 * receiver for download-complete broadcasts. When the broadcast's id matches, the receiver
 * rebuilds the file path, checks that the APK's signatures match the running app and opens the
 * system installer. Either way the service then stops itself, and onDestroy unregisters the
 * receiver.
 */
package com.sydafen.app.check.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.sydafen.app.check.util.SpUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 下载服务
 */
public class DownloadService2 extends Service {

    /**
     * 下载器
     */
    private DownloadManager downloadManager;
    /**
     * 刚开始下载时的 downloadId
     */
    private long downloadId;
    /**
     * 下载完成广播接收器
     */
    private DownloadCompleteReceiver receiver;
    /**
     * 下载地址
     */
    private String downloadUrl = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, for example through startService
        // from VersionUtils.checkForUpdate.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("TAG", "onCreate() 启动服务");
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The 0L default makes SpUtils return a Long; 0 means no earlier download id was saved.
        long id = (long) SpUtils.get(this, "download_ID", 0L);
        if (id != 0) {
            // 之前下载一次后，保持的数据要在重新下载前移除
            downloadManager.remove(id);
        }
        downloadUrl = (String) SpUtils.get(this, "download_url", "");
        // startDownload sets downloadId, which the receiver later compares against each completion
        // broadcast.
        startDownload();
        // 注册广播接收，下载完成自动安装
        receiver = new DownloadCompleteReceiver();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        Log.e("TAG", "initData() 执行了~");
        File PublicDirectory = new File("AppUpdate");
        if (!PublicDirectory.exists() || !PublicDirectory.isDirectory()) {
            //创建目录
            PublicDirectory.mkdirs();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // This relative path must match the one rebuilt in DownloadCompleteReceiver, or the
        // install step looks for a file that isn't there.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AppUpdate/123456Update.apk");
        // 设置下载的标题以及描述，若不设置，则默认使用文件名
        request.setTitle("下载标题XX");
        request.setDescription("自定义随便填");
        // Missing preference defaults to false, which takes the else branch.
        boolean wifiDownload = (boolean) SpUtils.get(this, "wifi_download_switch", false);
        if (wifiDownload) {
            Log.e("TAG", "下载完才显示");
            // 下载完毕时显示在通知栏
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        } else {
            Log.e("TAG", "正在下载时显示");
            // 中间下载的时候显示在通知栏
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // 不显示下载界面
        request.setVisibleInDownloadsUi(false);
        request.setMimeType("application/vnd.android.package-archive");
        // 加入下载队列，立即返回下载任务的唯一 ID
        downloadId = downloadManager.enqueue(request);
        // Saved so the next onCreate can remove this download before queuing another.
        SpUtils.put(this, "download_ID", downloadId);
    }

    /**
     * 安装app
     */
    private void installApk(Context context, String localPath) {
        Log.e("TAG", "install() 安装");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(localPath);
        // Every check must pass, including the signature match; otherwise no installer is
        // launched.
        if (apkFile != null && apkFile.length() > 0 && apkFile.exists() && apkFile.isFile()
                && hasSameSignatures(context, localPath)) {
            intent.setDataAndType(Uri.parse("file://" + localPath), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Runs whether or not the installer opened, which leads to onDestroy and unregistering the
        // receiver.
        stopSelf();
    }

    /**
     * 校验安装包签名与当前应用一致
     */
    private boolean hasSameSignatures(Context context, String apkPath) {
        // The signatures are compared as sets, so order and duplicates don't matter: archive [A,
        // B] equals installed [B, A]. A missing archive, no signatures on either side, or an
        // unknown package name all give false.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        Log.e("TAG", "onDestroy()");
        super.onDestroy();
        // Null only if onCreate failed before the receiver was created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * A non-static inner class, so it reads the service's current downloadId and calls its
     * installApk.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("TAG", "DownloadFinish 广播接受完毕");
            // The broadcast arrives for downloads of other apps too, so only the id queued by
            // startDownload is handled; -1 comes back when the extra is absent.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == completeDownloadId) {
                Log.e("TAG", "DownloadFinish downloadId == completeDownloadId");
                // This resolves to something like
                // "/storage/emulated/0/Download/AppUpdate/123456Update.apk", the same place as the
                // request destination.
                String localPath = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                        .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS).append(File.separator).append("AppUpdate")
                        .append(File.separator).append("123456Update.apk").toString();
                installApk(context, localPath);
            }
        }
    }
}
