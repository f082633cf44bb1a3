/*
 * Downloads an update package over HTTP into the app's files directory, shows its progress in a
 * custom notification, then starts installation. download stores the context and target path in
 * static fields and starts UpgradeTask. onPreExecute builds the notification, doInBackground
 * streams the bytes and publishes progress, and onProgressUpdate redraws the notification and
 * informs the listener. onPostExecute then either finishes the notification and calls the
 * installer, or shows an error toast. All state is static and shared, so the notification objects
 * created in sendNotify are reused by every later step.
 */
package com.lorletro.steel.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.blankj.utilcode.utils.ToastUtils;
import com.yyhl1.yxhlwhw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class DownloadUtils{
    /**
     * Context captured by download and used by the task and the notification helpers; it is
     * static, so each download call replaces the one from the previous call.
     */
    private static Context mContext;
    private static Notification mNotifi;
    private static NotificationManager mNotifiMgr;
    private static RemoteViews mNotifiviews;
    /**
     * Absolute path of the package file, rebuilt from the context's files directory on each
     * download call and read by the task, by finishNotify and by the installer call.
     */
    public static String APK_UPGRADE;//应用自己的目录，其他应用无法替换
    /**
     * Byte total reported by the server, written on the worker thread and read by updateNotify to
     * scale both the percent text and the bar.
     */
    private static int contentLength;
    /**
     * Outcome flag shared between the worker thread and onPostExecute; any failing step sets it
     * false, and download resets it to true before each run.
     */
    private static boolean isSuccess = true;

    /**
     * Stores the context and target path before starting the task, because onPreExecute and
     * doInBackground read those static fields; the URL is passed as the task's only parameter.
     */
    public static void download(Context context, String url) {
        mContext=context;
        APK_UPGRADE = context.getFilesDir() + "/upgrade.apk";
        isSuccess = true;
        new UpgradeTask().execute(url);
    }
    /**
     * Runs one download: notification and toast before, streaming on a worker thread, progress
     * into the notification, and install or error toast afterwards.
     */
    static class UpgradeTask extends AsyncTask<String,Integer,Void> {
        @Override
        protected void onPreExecute() {
            // Creates the notification views and manager that updateNotify and finishNotify later
            // reuse, so it has to run before any progress is published.
            sendNotify();
            Toast.makeText(mContext, "更新包正在下载", Toast.LENGTH_SHORT).show();
        }
        @Override
        protected Void doInBackground(String... params) {
            InputStream is = null;
            FileOutputStream fileOutputStream = null;
            try {
                String urlStr = params[0];
                URL url = null;
                url = new URL(urlStr);
                HttpURLConnection  conn = (HttpURLConnection) url.openConnection();
                contentLength = conn.getContentLength();
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(25000);
                // Only status 200 counts as success; any other code marks failure and returns
                // early, and the finally block still runs with both streams null.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                }else {
                    isSuccess = false;
                    return null;
                }
                File file = new File(APK_UPGRADE);
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }
                // Deleting any old package and creating a fresh empty file keeps the new bytes
                // from mixing with a previous download.
                if(file.exists()){
                    file.delete();
                }
                file.createNewFile();
                file.setReadable(true, false);//7.0以下安装器按文件路径读取
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = 0;
                int loadedLen = 0;
                // Splits the total into 13 steps so progress is published about 13 times instead
                // of once per 1 KB chunk; for 13000 bytes updateSize is 1000, and updates fire
                // after the first read and then once loadedLen passes 1000, 2000 and so on up to
                // 12000.
                int updateSize = contentLength/13;
                int num = 0;
                while(-1 != (len = is.read(buffer))){
                    loadedLen = loadedLen + len;
                    fileOutputStream.write(buffer, 0, len);
                    // num rises by at most one per read, so a single read that jumps past several
                    // thresholds still yields only one update.
                    if(loadedLen > updateSize*num){
                       num = num+1;
                        publishProgress(loadedLen);
                    }
                }

                fileOutputStream.flush();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                isSuccess = false;
            }catch (SocketTimeoutException e){
                // Timeouts are caught separately and not printed, but they still count as failure.
                isSuccess = false;
            } catch (IOException e) {
                e.printStackTrace();
                isSuccess = false;
            }finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed; a failed close also marks the download as failed.
                try {
                    if(is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
                try {
                    if(fileOutputStream != null)
                        fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    isSuccess = false;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateNotify(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread; on success it switches the notification to its finished
            // state before handing the file to InstallUtils.
            if(isSuccess){
                Toast.makeText(mContext, "下载完成", Toast.LENGTH_LONG).show();
                finishNotify();
                InstallUtils.install(mContext, APK_UPGRADE);
            }else {
                ToastUtils.showShortToast("下载异常，文件丢失");
            }
        }
    }

    private static void sendNotify(){
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        mNotifiviews= new RemoteViews(mContext.getPackageName(),R.layout.custom_notify);
        mNotifiviews.setViewVisibility(R.id.tv_subtitle, View.VISIBLE);
        mNotifiviews.setViewVisibility(R.id.progressBar1, View.VISIBLE);

        mNotifi = new NotificationCompat.Builder(mContext)
                .setContent(mNotifiviews)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.launcher)
                .setTicker("更新包正在下载中...")
                .setWhen(System.currentTimeMillis())
                .setSound(Uri.parse(""))
                .setVibrate(new long[]{})
                .setContentIntent(contentIntent)
                .build();
        mNotifiMgr = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        mNotifiMgr.notify(12345, mNotifi);
    }

    private static void updateNotify(int length){
        // Integer percent of bytes received; for 6500 of 13000 bytes it is 650000 / 13000 = 50.
        int percent = length*100/contentLength;
        mNotifiviews.setTextViewText(R.id.tv_subtitle, percent + "%");
        // The bar's maximum is the raw byte total and its progress the raw byte count, so the bar
        // matches the percent text without extra scaling.
        mNotifiviews.setProgressBar(R.id.progressBar1, contentLength, length, false);
        // Reposting with the same id 12345 replaces the shown notification instead of adding
        // another one.
        mNotifiMgr.notify(12345, mNotifi);
        // Forwards the same percent to the listener registered through setDownLoadListener.
        listener.Down_Progress(percent);
    }

    private static void finishNotify(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7.0 the file is shared through a FileProvider content URI with a read
        // grant; older versions get a plain file URI plus a new-task flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, "com.yyhl1.yxhlwhw.fileProvider", new File(APK_UPGRADE));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(APK_UPGRADE)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // Tapping the finished notification now opens the installer for the downloaded file
        // instead of the empty intent set in sendNotify.
        mNotifi.contentIntent = contentItent;
        mNotifiviews.setTextViewText(R.id.tv_title,"下载完成，请点击完成升级");
        Toast.makeText(mContext, "更新包已经下载完成", Toast.LENGTH_SHORT).show();
        mNotifiviews.setViewVisibility(R.id.tv_subtitle, View.INVISIBLE);
        mNotifiviews.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
        mNotifiMgr.notify(12345, mNotifi);
    }

    /**
     * Single static receiver of progress percentages; the instance setter below writes this static
     * field, so the last listener set applies to every download.
     */
    private static DownLoad_Listener listener;

    public void setDownLoadListener(DownLoad_Listener downLoad_listener) {
        this.listener = downLoad_listener;
    }
    public interface DownLoad_Listener {
        public void Down_Progress(int pro);
    }
}
