package com.quariria.show.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具类
 *
 */
public class FileUtil {

	private FileUtil() {
	}

	public static final String FILE_EXTENSION_SEPARATOR = ".";

	static final class FileType {
		public static final String APK = "apk";
		public static final String COS_SHOW = "show";
		public static final String AVATAR = "avatar";
		public static final String OTHER = "other";

	}

	/**
	 * 获取apk文件全路径名
	 */
	public static File getApkFile(String fileName) {
		return SDCardUtil.getCacheDir(fileName, FileType.APK);
	}

	/**
	 * 获取作品文件全路径名
	 */
	public static File getMyCosFile(String fileName) {
		return SDCardUtil.getCacheDir(fileName, FileType.COS_SHOW);
	}

	/**
	 * 获取头像文件全路径名
	 */
	public static File getMyAvatarFile(String fileName) {
		return SDCardUtil.getCacheDir(fileName, FileType.AVATAR);
	}

	/**
	 * 获取网络图片文件全路径名
	 */
	public static File getDiskCacheDir(String fileName) {
		return SDCardUtil.getCacheDir(fileName, FileType.OTHER);
	}

	/**
	 * 返回不带后缀名的文件名
	 *
	 * @return 例如:StringUtils.getFileNameWithoutExtension("yuilibrary.jar")
	 * =>yuilibrary
	 */
	public static String getFileNameWithoutExtension(String filePath) {
		// Null or empty input is returned unchanged.
		if (!TextUtils.isEmpty(filePath)) {
			int extenPosi = filePath.lastIndexOf(FILE_EXTENSION_SEPARATOR);
			int filePosi = filePath.lastIndexOf(File.separator);
			// With no separator, everything before the last dot is kept: "a.b.c" gives "a.b".
			if (filePosi == -1) {
				return (extenPosi == -1 ? filePath : filePath.substring(0,
						extenPosi));
			}
			if (extenPosi == -1) {
				return filePath.substring(filePosi + 1);
			}
			// A dot before the last separator belongs to a directory: "dir.x/file" gives "file".
			return (filePosi < extenPosi ? filePath.substring(filePosi + 1,
					extenPosi) : filePath.substring(filePosi + 1));
		}
		return filePath;
	}

	/**
	 * Gets file extension
	 *
	 * @return "" if the file name has no extension, if path
	 * is <b>context.properties.bak</b> will return "bak"
	 */
	public static String getFileExtension(String filePath) {
		// Blank input is returned as is, so null stays null and "  " stays "  ".
		if (isBlank(filePath)) {
			return filePath;
		}
		int extenPosi = filePath.lastIndexOf(FILE_EXTENSION_SEPARATOR);
		int filePosi = filePath.lastIndexOf(File.separator);
		if (extenPosi == -1) {
			return "";
		}
		// A dot inside a directory name is not an extension: "a.d/file" gives "".
		return (filePosi >= extenPosi) ? "" : filePath.substring(extenPosi + 1);
	}

	/**
	 * Checks if string is null, empty or only whitespace
	 */
	public static boolean isBlank(String str) {
		return (str == null || str.trim().length() == 0);
	}

	/**
	 * @return return file name , return "" if path is /pah/ or return file name
	 * if path is /pah , return null if path is null
	 */
	public static String getFileName(String filePath) {
		// Null or empty input is returned unchanged; a trailing separator gives "".
		if (!TextUtils.isEmpty(filePath)) {
			int filePosi = filePath.lastIndexOf(File.separator);
			return (filePosi == -1) ? filePath : filePath.substring(filePosi + 1);
		}
		return filePath;
	}
}
