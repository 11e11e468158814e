/*
 * Resolves cache file paths under a ushow folder, using external storage when it is mounted with
 * at least 1 MiB free and internal files storage otherwise. getCacheDir joins that root with a
 * type folder, creates the folder if needed, and returns the file inside it, or null when the
 * folder cannot be made.
 */
package com.quariria.show.util;

import android.os.Environment;
import android.os.StatFs;

import com.quariria.show.MainApp;

import java.io.File;

public class SDCardUtil {
    public static final String FILE_DIR = "ushow";

    // 1M的大小
    private static final long SIZE_1M = 1048576;

    public static File getCacheDir(String fileName, String fileType) {
        String path = getRootPath() + fileType;
        File fDir = new File(path);
        // Create the storage directory if it does not exist
        if (!fDir.exists()) {
            if (!makeDir(fDir)) {
                return null;
            }
        }

        // The file itself is not created; only its path object is returned.
        return new File(path + "/" + fileName);
    }

    /**
     * 用mkdir替换mkdirs方法
     */
    public static boolean makeDir(File dir) {
        // Recurses up to the first existing ancestor, then creates each level with mkdir on the
        // way back, so the folders end up as with mkdirs, but only the last level's mkdir result
        // is returned.
        if (!dir.getParentFile().exists()) {
            makeDir(dir.getParentFile());
        }
        return dir.mkdir();
    }

    /**
     * 获取应用根目录，此根目录不一定是系统缓存根目录
     */
    public static String getRootPath() {
        boolean sdcardAvialable = true;
        if (!SDCardUtil.checkSdCard()) {
            sdcardAvialable = false;
        } else {
            // Less than 1,048,576 bytes free on external storage also sends files to internal
            // storage.
            if (SIZE_1M > getAvailableStore()) {
                sdcardAvialable = false;
            }
        }

        return sdcardAvialable ? (getSDCardDir() + "/" + FILE_DIR + "/") : (getInternalDir() + "/" + FILE_DIR + "/");
    }

    /**
     * 获取手机存储目录
     */
    public static File getInternalDir() {
        String path = MainApp.getContext().getFilesDir().getPath();
        return new File(path);
    }

    /**
     * 获取sdcard目录
     */
    public static File getSDCardDir() {
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * 检查SD卡是否存在
     */
    public static boolean checkSdCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 得到可用空间大小。
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableStore() {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (path == null) {
            return 0;
        }
        StatFs statfs = new StatFs(path);
        // Block size and count go into long variables before multiplying, so the product does not
        // overflow int on large volumes.
        long blocSize = statfs.getBlockSize();
        long availaBlock = statfs.getAvailableBlocks();
        return availaBlock * blocSize;
    }

}
