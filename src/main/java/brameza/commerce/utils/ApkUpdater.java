/*
 * Checks the installed version code against a newer one supplied by the caller, downloads a
 * replacement APK into a package-named folder on external storage, and launches the system
 * installer once the download reaches 100 percent. One shared instance holds the context,
 * preferences, listener and target version, so init must run before any other call. checkUpdate
 * must store the target version before download, because both download paths skip the request
 * unless that version is above the installed one. Progress, completion and errors are posted as
 * messages 0, 1 and 2 to one Handler, which forwards them to the listener. The last APK path is
 * kept in the "apk_version_info" preferences so that an older file elsewhere can be deleted.
 */
package brameza.commerce.utils;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import timber.log.Timber;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * Singleton: the constructor is private and the only instance is created eagerly, so every caller
 * shares the listener, the target version and the progress state.
 */
public class ApkUpdater {
    /**
     * Created when the class loads, which also creates the Handler below on that thread's looper.
     */
    private static ApkUpdater instance = new ApkUpdater();
    /**
     * Delegates every check to the platform's default hostname verifier; the download thread sets
     * it on each HTTPS connection it opens.
     */
    static final HostnameVerifier defaultHostnameVerifier = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    /**
     * Receives the callbacks relayed by handler. cancel clears it, which also stops downloadApk
     * from installing at 100 percent.
     */
    private UpdateListener listener;
    /**
     * Opened only by the first init call; its "apk_path" entry holds the absolute path of the last
     * downloaded or removed APK.
     */
    private SharedPreferences versionPrefs;
    private NotificationManager notificationManager;
    private Context context;
    /**
     * Stopped by cancel through its keepRunning flag.
     */
    private ApkDownloadTask downloadTask;
    /**
     * Target version stored by checkUpdate. Both download paths do nothing unless it exceeds the
     * installed code, and cancel resets it to 0.
     */
    private int newVersionCode;
    /**
     * Highest percent already reported by downloadApk. It is reset to 0 for each download, so only
     * rising values get through.
     */
    int downloadProgress;

    /**
     * Runs on the looper of the thread that created the instance, so listener callbacks arrive on
     * that thread rather than on the download thread. what 0 carries an Integer percent, 1 carries
     * nothing and 2 carries a String message. Other codes are ignored, and a null listener drops
     * the message.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch(msg.what){
                case 0:
                    if(listener != null){
                        listener.onProgress((int) msg.obj);
                    }
                    break;
                case 1:
                    if(listener != null){
                        listener.onDownloadComplete();
                    }
                    break;
                case 2:
                    if(listener != null){
                        listener.onError((String) msg.obj);
                    }
                    break;
            }
        }
    };


    private ApkUpdater() {}

    /**
     * Must run before other calls. The context is replaced on every call, but the preferences are
     * opened only the first time.
     */
    public static void init(Context context) {
        instance.context = context;
        if (instance.versionPrefs == null) {
            instance.versionPrefs = context.getSharedPreferences("apk_version_info", Context.MODE_PRIVATE);
        }
        instance.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ApkUpdater getInstance() {
        return instance;
    }

    /**
     * Shows a toast and returns false when external storage is not mounted.
     */
    private boolean checkSdCard() {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(context, "sd\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Does the same storage check, then requires a connected network via isNetworkConnected. Each
     * failure shows its own toast and returns false.
     */
    private boolean checkSdAndNetwork() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Toast.makeText(context, "sd\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!ApkUpdater.isNetworkConnected(context)) {
            Toast.makeText(context, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    /**
     * Builds <external storage>/<package name>/apk. When storage is unmounted it returns an empty
     * string, and callers then build their File objects from that empty directory string.
     */
    public String getApkDir() {
        if (!checkSdCard()) {
            return "";
        }
        String package_name = context.getPackageName();
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + package_name + File.separator + "apk";
    }


    /**
     * When storage or network is missing, the error goes straight to the passed listener and
     * nothing is stored. Otherwise the listener and the target version are kept for download.
     * onUpdateAvailable fires synchronously only when the target is strictly greater: 42 against
     * an installed 41 fires, while equal or lower stays silent.
     */
    public void checkUpdate(int newVersionCode, UpdateListener listener) {
        if(!checkSdAndNetwork()) {
            listener.onError("network or storage is not ready");
            return;
        }
        try {
            this.newVersionCode = newVersionCode;
            this.listener = listener;
            int versionCode = getVersionCode(context);
            Timber.d("newVersionCode %s and versionCode %s", newVersionCode, versionCode);
            if (newVersionCode > versionCode) { // 找到新版本
                if (this.listener != null) {
                    this.listener.onUpdateAvailable();
                }
            }
        } catch (Exception e) {
            // A failed package lookup in getVersionCode ends here, and no callback is made.
            e.printStackTrace();
        }
    }

    /**
     * Resets the target version to 0 so that later download calls skip the request. It also drops
     * the listener, so pending messages and the 100 percent install are ignored. Finally it stops
     * the thread loop and cancels any OkHttp request tagged with this instance.
     */
    public void cancel() {
        newVersionCode = 0;
        listener       = null;
        if(downloadTask != null) {
            downloadTask.setKeepRunning(false);
            downloadTask = null;
        }
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Returns quietly when the check fails; the only feedback is the toast the check shows.
     */
    public void download(String downloadUrl) {
        if(!checkSdAndNetwork()) {
            return;
        }
        downloadApk(downloadUrl);
    }

    /**
     * Opens the package installer for file. FLAG_ACTIVITY_NEW_TASK lets the launch work from a
     * context that is not an Activity. From API 24 the content URI from getApkUri also needs the
     * read-grant flag. Any Exception or Error shows the same failure toast instead of propagating.
     */
    @SuppressLint("NewApi")
    //安装新版本应用
    private void installApk(File file) {
        Log.e("MainActivity", "MainActivity.class---install: " + file.getAbsolutePath() + Thread.currentThread().getName());
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否是7.0
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
            install.setDataAndType(getApkUri(context, file.getAbsolutePath()), "application/vnd.android.package-archive");
            context.startActivity(install);
            return;
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, "\u5b89\u88c5\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
        } catch (Error e){
            e.printStackTrace();
            Toast.makeText(context, "\u5b89\u88c5\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
        }
        return;
    }

    private static Uri getApkUri(Context context, String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileProvider",
                    new File(filePath));
        } else {
            return Uri.fromFile(new File(filePath));
        }
    }

    /**
     * Reads the installed versionCode of this package; a failed lookup propagates as
     * NameNotFoundException.
     */
    public int getVersionCode(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    /**
     * Returns true as soon as any network is CONNECTED and is Wi-Fi or mobile. Other connected
     * types, a null manager or a null array all give false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }
        NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
        if ((networkInfos != null)) {
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    if (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The result becomes the default factory for every later HttpsURLConnection in the process,
     * not only for this download.
     */
    private static void installDefaultSslContext() {
        // Install a TLS context that uses the platform's default certificate validation
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts message 2 with the exception's message, which can be null, so listener.onError may
     * receive null.
     */
    private void reportError(Exception e) {
        if(handler != null){
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }

    /**
     * Thread-based counterpart of downloadApk that uses HttpURLConnection. run reads owner and
     * url. keepRunning must be true before start, because a false flag ends the read loop after
     * the first read.
     */
    private class ApkDownloadTask extends Thread{
        ApkUpdater owner;
        private String url;
        private boolean keepRunning;
        public void setKeepRunning(boolean keepRunning) {
            this.keepRunning = keepRunning;
        }

        @Override
        public void run() {
            URL        url_to_download    = null;
            int    new_version_code    = this.owner.newVersionCode;
            String    apk_dir            = owner.getApkDir();

            File    download_dir    = new File(apk_dir);
            File    new_apk            = new File(apk_dir, "xuepay.apk");
            HttpURLConnection con        = null;
            InputStream is            = null;
            FileOutputStream fos    = null;
            BufferedInputStream bis    = null;
            try {
                if (!download_dir.exists()) {
                    boolean mkdirResult = download_dir.mkdirs();
                    Log.e("VersionTool", "mkdirResult = " + mkdirResult);
                }
                int currentVersionCode = owner.getVersionCode(owner.context);
                // If xuepay.apk is still present it is deleted and its path recorded. Otherwise a
                // recorded path that differs from it is deleted, so each run removes at most the
                // one recorded leftover.
                if (new_apk.exists()) {
                    new_apk.delete();
                    owner.versionPrefs.edit().putString("apk_path", new_apk.getAbsolutePath()).commit();
                }else {
                    String apkPath = owner.versionPrefs.getString("apk_path","");
                    if (!"".equals(apkPath)) {
                        if (!apkPath.equals(new_apk.getAbsolutePath())) {
                            File file = new File(apkPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }

                // Skips everything when the target is not newer, for example after cancel has set
                // it to 0; the thread then ends with no message.
                if (new_version_code > currentVersionCode) { // 找到新版本
                    if (new_apk.exists()) {
                        new_apk.delete();
                    }

                    url_to_download    = new URL(this.url);
                    // Installed before each connection, so the HTTPS request below uses a factory
                    // built with the default managers.
                    installDefaultSslContext();
                    if(url_to_download.getProtocol().toLowerCase().equals("https")) {
                        HttpsURLConnection https = (HttpsURLConnection) url_to_download.openConnection();
                        https.setHostnameVerifier(defaultHostnameVerifier);
                        con = https;
                    } else {
                        con = (HttpURLConnection) url_to_download.openConnection();
                    }
                    con.setConnectTimeout(60 * 1000);
                    con.setRequestMethod("GET");
                    con.setDoInput(true);
                    final    int totalLen    = con.getContentLength();
                    int    conCode            = con.getResponseCode();
                    // Any code other than 200 skips the body and ends in finally without notifying
                    // the listener.
                    if (conCode == HttpURLConnection.HTTP_OK) {
                        is            = con.getInputStream();
                        bis            = new BufferedInputStream(is);

                        fos            = new FileOutputStream(new_apk);
                        // Reads up to 500 KB per call.
                        byte[] buffer= new byte[500*1024];
                        int len        = 0;
                        int pSum    = 0;
                        int oldP    = 0;
                        while (true) {

                            // Checked before every read. A lost network posts error message 2 and
                            // leaves the partly written file in place.
                            if(!NetworkUtils.isNetworkAvailable(owner.context)){
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = "\u7f51\u7edc\u5f02\u5e38";
                                owner.handler.sendMessage(msg);
                                break;
                            }

                            len = bis.read(buffer);
                            // Also stops without any message once cancel has cleared keepRunning.
                            if (len == -1 || !keepRunning) {
                                break;
                            }

                            fos.write(buffer, 0, len);
                            pSum += len;
                            // Each step truncates. With totalLen 2,000,000 and pSum 500,000 this
                            // gives 500 * 100 / 2000 = 25. Dividing both values by 1000 first
                            // keeps the product within int range for large files.
                            int percent= pSum/1000*100/(totalLen/1000);
                            if(percent != 100){
                                // Only a rise within 1..99 is posted, so repeats and 0 are
                                // skipped.
                                if(percent > oldP&&percent <100&&percent>0){
                                    oldP    = percent;
                                    Log.i("apk>>", "percent " + percent);
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = percent;
                                    owner.handler.sendMessage(msg);
                                }
                            }else {
                                // At exactly 100 the completion message goes out first. Then the
                                // previously recorded file is deleted if its path differs, the new
                                // path is saved, and the installer is launched from this thread.
                                Log.i("apk>>", "percent 100");
                                Message msg = new Message();
                                msg.what = 1;
                                owner.handler.sendMessage(msg);
                                if (new_apk.exists()) {
                                    String apkPath = owner.versionPrefs.getString("apk_path","");
                                    if (!"".equals(apkPath)) {
                                        if (!apkPath.equals(new_apk.getAbsolutePath())) {
                                            File file = new File(apkPath);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                    }
                                    owner.versionPrefs.edit().putString("apk_path", new_apk.getAbsolutePath()).commit();
                                    Log.e("VersionTools", "APK_PATH====== " + new_apk.getAbsolutePath());
                                    owner.installApk(new_apk);
                                }

                            }

                        }

                        // Normal exit; the finally block closes the streams again.
                        is.close();
                        bis.close();
                        fos.close();
                        return;
                    }
                }

            } catch (SocketTimeoutException e) {
                // This catch comes before the IOException one, so a timeout reports the error but
                // keeps the partial file.
                owner.reportError(e);
            } catch (IOException e) {
                owner.reportError(e);
                Log.e("Download Apk", e.toString());
                // Other I/O failures delete the partial APK.
                if(new_apk.exists()) {
                    new_apk.delete();
                }
            } catch (Exception e) {
                owner.reportError(e);
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    owner.reportError(e);
                }
            }
        }
    }


    /**
     * Works like isNetworkConnected, except that only a connected Wi-Fi network counts.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (manager == null) {
            return false;
        }
        NetworkInfo[] info = manager.getAllNetworkInfo();
        if ((info != null)) {
            for (int i=0; i<info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED &&
                        info[i].getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 下载Apk
     */
    public void downloadApk(final String downloadUrl) {

        // Reset so that inProgress reports each percent from 1 upward for this download.
        downloadProgress    = 0;
        int new_version_code = this.newVersionCode;
        String apk_dir = getApkDir();
        File download_dir = new File(apk_dir);
        final File new_apk = new File(apk_dir, "xuepay.apk");
        try {
            if (!download_dir.exists()) {
                boolean mkdirResult = download_dir.mkdirs();
                Log.e("VersionTool", "mkdirResult = " + mkdirResult);
            }

            int currentVersionCode = getVersionCode(context);
            // Same leftover cleanup as the thread version: a present xuepay.apk is deleted and its
            // path saved, otherwise a different recorded file is removed.
            if (new_apk.exists()) {
                new_apk.delete();
                versionPrefs.edit().putString("apk_path", new_apk.getAbsolutePath()).commit();
            }else {
                String apkPath = versionPrefs.getString("apk_path","");
                if (!"".equals(apkPath)) {
                    if (!apkPath.equals(new_apk.getAbsolutePath())) {
                        File file = new File(apkPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }

            // No request is made unless the target from checkUpdate is newer; after cancel the
            // target is 0.
            if (new_version_code > currentVersionCode) { // 找到新版本
                if (new_apk.exists()) {
                    new_apk.delete();
                }

                // The request is tagged with this instance so that cancel can stop it, and
                // FileCallBack saves the body as apk_dir/xuepay.apk.
                OkHttpUtils
                        .get()
                        .url(downloadUrl)
                        .tag(this)
                        .build()
                        .execute(new FileCallBack(apk_dir, "xuepay.apk")
                        {
                            @Override
                            public void inProgress(float progress, long total, int id) {

                                // progress is a fraction, so 0.347 becomes 34. Comparing against
                                // downloadProgress handles each percent at most once.
                                int percent = (int) (progress * 100);
                                if(percent > downloadProgress){
                                    downloadProgress = percent;
                                    if (percent == 100) {
                                        Log.i("apk>>", "percent 100");
                                        Message msg = new Message();
                                        msg.what = 1;
                                        handler.sendMessage(msg);

                                        // Installs only if the file exists and cancel has not
                                        // cleared the listener. The older recorded file is deleted
                                        // when its path differs, and the new path replaces it.
                                        if (new_apk.exists() && listener != null) {
                                            String apkPath = versionPrefs.getString("apk_path","");
                                            if (!"".equals(apkPath)) {
                                                if (!apkPath.equals(new_apk.getAbsolutePath())) {
                                                    File file = new File(apkPath);
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                }
                                            }
                                            versionPrefs.edit().putString("apk_path", new_apk.getAbsolutePath()).commit();
                                            Log.e("VersionTools", "APK_PATH====== " + new_apk.getAbsolutePath());
                                            installApk(new_apk);
                                        }
                                    }else {
                                        if (percent < 100&&percent>0) {
                                            Log.i("apk>>", "percent " + percent);
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = percent;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(okhttp3.Call call, Exception e, int id) {
                                // Every request failure is reported with the same fixed message
                                // string, not with e.
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = "\u7f51\u7edc\u5f02\u5e38";
                                handler.sendMessage(msg);
                            }

                            // Empty, because the install is triggered from inProgress at 100
                            // percent.
                            @Override
                            public void onResponse(File response, int id) {
                            }

                            @Override
                            public void onBefore(okhttp3.Request request, int id) {
                                super.onBefore(request, id);
                            }
                        });
            }

        } catch (SocketTimeoutException e) {
            // These catches cover only the synchronous setup; failures of the request itself
            // arrive through onError.
            reportError(e);
        } catch (IOException e) {
            reportError(e);
            Log.e("Download Apk", e.toString());
            if(new_apk.exists()) {
                new_apk.delete();
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * onUpdateAvailable is called directly from checkUpdate, as is onError when storage or network
     * is missing. All other calls arrive through handler messages 0, 2 and 1.
     */
    public interface UpdateListener {
        void onUpdateAvailable();
        void onProgress(int percent);
        void onError(String message);
        void onDownloadComplete();
    }
}
