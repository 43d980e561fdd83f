/*
 * Stores bitmaps as JPEGs in a xuepay folder on external storage. It also copies the server avatar
 * from that folder into the system gallery, requesting a download first when the file is absent.
 */
package brameza.commerce.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import brameza.commerce.login.UserController;

public class AvatarImageUtils {
    /**
     * Writes name + ".jpg" at full JPEG quality. mkdir creates only that one folder level, and any
     * failure is printed and swallowed.
     */
    public static void saveBitmap(Bitmap bitmap, String name) {
        File path = new File(Environment.getExternalStorageDirectory(), "xuepay");
        if (!path.exists()) {
            path.mkdir();
        }
        name = name + ".jpg";
        File file = new File(path, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存头像到相册
     */
    public static void saveAvatarToAlbum(Context context) {
        String mFilePath = Environment.getExternalStorageDirectory() + "/xuepay/ServerAvatarImage.jpg";
        if (!fileExists(mFilePath)) {
            String userid = UserController.getInstance().getUserMe().getUserSno();
            // 头像下载是异步的, 下载完成后再次保存即可
            UserController.getInstance().loadAvatar(userid);
        } else {
            File file = new File(mFilePath);
            String absolutePath = file.getAbsolutePath();
            try {
                // Copies the file into MediaStore under the title serverAvatarImage.jpg. A missing
                // file shows the failure toast and returns before the scan broadcast.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), absolutePath, "serverAvatarImage.jpg", null);
                Toast.makeText(context, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
                return;
            }
            // 最后通知图库更新
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本大于等于7.0
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                uri = FileProvider.getUriForFile(context, "com.brameza.xuepay.sdny", file);
            } else {
                uri = Uri.parse("file://" + file.getAbsolutePath());
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }

    /**
     * Returns false both for a missing file and for any exception thrown while checking.
     */
    private static boolean fileExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
