package com.quariria.show.util;

import java.io.File;

public class DataCleanManager {

	private DataCleanManager() {
	}

	/**
	 * Total size in bytes of the files under the folder (or of the file itself).
	 */
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		// listFiles gives null for an unreadable folder; it then counts as 0 bytes.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * Deletes everything under the path; the path itself is deleted too only when deleteThisPath.
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (StringUtil.isEmpty(filePath)) {
			return;
		}
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children go first and are always deleted themselves, since a folder is only
					// deletable once empty.
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			// The delete result is ignored, so a file that cannot be removed stays without notice.
			file.delete();
		}
	}
}
