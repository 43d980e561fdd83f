/*
 * Sets the shared CacheConfig.cacheDir to a umeng_cache folder, creates that folder, then cleans
 * it. initCacheDir uses external storage when its path is non-empty and otherwise the data
 * directory. trimCache sums the file sizes and, if any file has content or free external space is
 * under 40 MB, sorts the files oldest first and deletes each one.
 */
package com.umeng.socialize.cache;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.umeng.socialize.utils.SocialLog;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class CacheDirManager {

    /**
     * 初始化缓存目录，优先SDcard，如果没有再存放到系统数据目录下
     * 最后，清理缓存
     */
	public static void initCacheDir(){
		// A null directory and an empty path both count as no external storage.
		boolean hasExternalStorage = Environment.getExternalStorageDirectory() != null && !TextUtils.isEmpty(Environment.getExternalStorageDirectory().getPath());
        if (hasExternalStorage) {
            CacheConfig.cacheDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "umeng_cache" + File.separator;
        } else {
            CacheConfig.cacheDir = Environment.getDataDirectory().getPath() + File.separator + "umeng_cache" + File.separator;
        }

        File cacheDir = new File(CacheConfig.cacheDir);
        if (!cacheDir.exists()) {
            // mkdir creates only the last folder level; if the folder is still missing, listFiles
            // returns null and trimCache finds nothing to clean.
            cacheDir.mkdir();
        }
        try {
            // Trimming errors are logged, so initCacheDir still returns normally with cacheDir
            // already set.
            trimCache(CacheConfig.cacheDir);
        } catch (Exception e) {
            SocialLog.logException(e);
        }
	}
	
    /**
     * 清理缓存，如果目录中的缓存文件有内容或者剩余空间不到40MB，按修改时间从旧到新删除全部文件
     * 
     * @param path 缓存目录路径
     */
    private static void trimCache(String path) {
        File dir = new File(path);

        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            dirSize = (int) (dirSize + files[i].length());
        }
        // Either condition deletes every listed file, not just enough to free space: one 1-byte
        // file gives dirSize 1 and clears the folder, while a folder of empty files is cleared
        // only when free space is below 40 MB.
        if (dirSize > 0 || 40 > getAvailableSpaceMb()) {
            int count = files.length;
            Arrays.sort(files, new ModifiedTimeComparator());
            for (int i = 0; i < count; i++) {
                files[i].delete();
            }
        }
    }

    private static int getAvailableSpaceMb() {
        // Free space is always measured on external storage, even when cacheDir was placed under
        // the data directory.
        final StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Available blocks times block size gives bytes, and dividing by 1048576 gives whole
        // megabytes: 10000 blocks of 4096 bytes are 40960000 bytes, about 39 MB, which is under
        // 40.
        return (int) ((double) stats.getAvailableBlocks() * stats.getBlockSize() / 1048576.0);
    }

    /**
     * Sorts by lastModified in ascending order, so the oldest file comes first.
     */
    private static class ModifiedTimeComparator implements Comparator {
        public int compare(Object obj1, Object obj2) {
            return compareModified((File) obj1, (File) obj2);
        }

        public int compareModified(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
