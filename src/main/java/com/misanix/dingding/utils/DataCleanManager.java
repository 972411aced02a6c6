package com.misanix.dingding.utils;

import java.io.File;

/**
 * Size of a cache folder.
 */
public class DataCleanManager {

	/**
	 * The total size of the files under dir, e.g. "1.2MB".
	 */
	public static String getCacheSize(File dir) throws Exception {
		long size = getFolderSize(dir);
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return StringUtil.floatStr(size / 1024f) + "KB";
		}
		if (size < 1024 * 1024 * 1024) {
			return StringUtil.floatStr(size / (1024f * 1024f)) + "MB";
		}
		return StringUtil.floatStr(size / (1024f * 1024f * 1024f)) + "GB";
	}

	private static long getFolderSize(File file) {
		File[] list = file.listFiles();
		if (list == null) {
			return file.length();
		}
		long size = 0;
		for (File f : list) {
			size += getFolderSize(f);
		}
		return size;
	}
}
