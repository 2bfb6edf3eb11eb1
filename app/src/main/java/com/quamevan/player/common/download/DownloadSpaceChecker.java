/*
 * Reports how many bytes are free on the volume that downloads are saved to, and the minimum free
 * space the downloader wants, with that threshold picked once in the constructor from
 * UtilBase.isDebug(). getFreeSpaceSize takes the save path from the stored setting, or from the
 * external storage root, and asks StatFs for available blocks times block size.
 */
package com.quamevan.player.common.download;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quamevan.player.common.UtilBase;

import java.io.File;

public class DownloadSpaceChecker {

	/**
	 * Set by the constructor: 4294967296 (2^32) when UtilBase.isDebug() is true, else 2147483648
	 * (2^31).
	 */
	protected long MIN_FREE_SPACE = 0;
	protected Context mContext;

	public DownloadSpaceChecker(Context context) {
		mContext = context;

		if (UtilBase.isDebug()) {
			MIN_FREE_SPACE = 4294967296L;
		}
		else {
			MIN_FREE_SPACE = 2147483648L;
		}
	}

	public Context getContext() {
		return mContext;
	}

	public long getMinSpaceSize() {
		return MIN_FREE_SPACE;
	}

	/**
	 * Any exception gives 0, the same value as a full volume.
	 */
	public long getFreeSpaceSize() {
		long nFreeSize = 0;
		try {
			String strPath = getSavePath();
			nFreeSize = getFreeExternalSize(strPath);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return nFreeSize;
	}

	private String getSavePath() {
		CacheSettingUtil.SettingPath path = CacheSettingUtil.getStoragePathInSP2(getContext());
		String strPath;
		// An empty stored path means none was chosen, so the external storage root is used.
		if (path.mFullPath.length() > 0) {
			strPath = path.mFullPath;
		}
		else {
			File tFile = Environment.getExternalStorageDirectory();
			strPath = tFile.getAbsolutePath();
		}
		return strPath;
	}
	
	public static long getFreeExternalSize(String strPath) {
		long nFreeSize = 0;
		try {
			String strDiskPath = CacheSettingUtil.convertFull2DiskPath(strPath);
			StatFs stat = new StatFs(strDiskPath);
			long blockSize;
			long availableBlocks;
			// API 18 added the long getters; below that the int values are widened before
			// multiplying, so 1000000 blocks of 4096 bytes still gives 4096000000.
			if (Build.VERSION.SDK_INT >= 18) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
			}
			else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}
			nFreeSize = availableBlocks * blockSize;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return nFreeSize;
	}
}
