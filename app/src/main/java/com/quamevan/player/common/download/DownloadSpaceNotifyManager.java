/*
 * Keeps a list of initial URLs with no duplicates, in insertion order; each check, add and remove
 * runs a linear search while holding the instance lock.
 */
package com.quamevan.player.common.download;

import java.util.ArrayList;

public class DownloadSpaceNotifyManager {

	/**
	 * The no-duplicate rule holds only for entries added through addNotify.
	 */
	public ArrayList<String> mDatas = new ArrayList<String>();

	/**
	 * Returns the first matching index or -1; every caller holds the lock.
	 */
	private int findNotify(String strInitUrl) {
		int nIndex = -1;
		for (int i = 0; i < mDatas.size(); i++) {
			if (mDatas.get(i).equals(strInitUrl)) {
				nIndex = i;
				break;
			}
		}
		return nIndex;
	}

	public boolean isExist(String strInitUrl) {
		synchronized (this)
		{
			return findNotify(strInitUrl) >= 0;
		}
	}

	public boolean addNotify(String strInitUrl) {
		synchronized (this)
		{
			boolean bRet = false;
			// A duplicate returns false and leaves the list unchanged.
			if (findNotify(strInitUrl) < 0) {
				mDatas.add(strInitUrl);
				bRet = true;
			}
			return bRet;
		}
	}

	public boolean removeNotify(String strInitUrl) {
		synchronized (this)
		{
			boolean bRet = false;
			int nIndex = findNotify(strInitUrl);
			if (nIndex >= 0) {
				mDatas.remove(nIndex);
				bRet = true;
			}
			return bRet;
		}
	}
}
