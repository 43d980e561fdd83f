/*
 * Small replacement for okhttputils 2.6 (com.zhy.http.okhttp, not served): saves the response body
 * as destFileDir/destFileName and reports progress (0..1) on the main thread while writing.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class FileCallBack {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void onBefore(Request request, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    public File saveFile(Response response, final int id) throws IOException {
        File dir = new File(destFileDir);
        // Failing to create the folder throws here, and onError follows. The library's
        // FileCallBack only calls mkdirs and goes on.
        if (!dir.exists() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File file = new File(dir, destFileName);
        final long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = total > 0 ? sum * 1.0f / total : 0f;
                OkHttpUtils.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
            out.flush();
        }
        // With no content length, this stub reports 0 while writing and then 1 at the end. The
        // library divides by the length in every case.
        if (total <= 0) {
            OkHttpUtils.getInstance().runOnMain(new Runnable() {
                @Override
                public void run() {
                    inProgress(1f, file.length(), id);
                }
            });
        }
        return file;
    }
}
