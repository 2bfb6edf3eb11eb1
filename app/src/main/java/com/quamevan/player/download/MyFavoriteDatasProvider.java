/*
 * Holds an in-memory list of MyFavoriteDB objects kept newest first by create time, with one
 * ReentrantLock guarding add, remove, row reads, batch delete, count and clear. Adding skips any
 * film auto id already present, and each change re-sorts the list, so the positions used by
 * getRowData and deleteData follow that order. The find methods and isExist take no lock
 * themselves.
 */
package com.quamevan.player.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyFavoriteDatasProvider {
    private List<MyFavoriteDB> mDatas;
    private Lock lockTask = new ReentrantLock();

    public MyFavoriteDatasProvider() {
        mDatas = new ArrayList<>();
    }

    /**
     * Linear scan that matches on film auto id, not row id; addData calls it while holding the
     * lock.
     */
    protected boolean isExist(long nAutoId)
    {
        boolean bExist = false;
        for (int i = 0; i < mDatas.size(); i++) {
            MyFavoriteDB data = mDatas.get(i);
            if (data.mFavoriteBase.mFilmAutoId.longValue() == nAutoId) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    public void addData(MyFavoriteDB data)
    {
        lockTask.lock();
        try {
            if(!isExist(data.mFavoriteBase.mFilmAutoId))
            {
                mDatas.add(data);
                sortDatas();
            }
        } finally {
            lockTask.unlock();
        }
    }
    /**
     * Re-sorts with SortByCreateTime; the mutating methods call it while they hold the lock.
     */
    public void sortDatas()
    {
        Collections.sort(mDatas, new SortByCreateTime());
    }

    public void removeData(long nAutoId)
    {
        lockTask.lock();
        try {
            int nPos = findDataByAutoId(nAutoId);
            if(nPos>-1)
            {
                mDatas.remove(nPos);
                sortDatas();
            }
        } finally {
            lockTask.unlock();
        }
    }
    /**
     * Index of the first entry whose row id mAutoId matches, or -1; unlike isExist this compares
     * row ids.
     */
    public int findDataByAutoId(long nAutoId)
    {
        int nIndex = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            MyFavoriteDB data = mDatas.get(i);
            if (data.mAutoId == nAutoId) {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }

    /**
     * Index of the first entry whose init URL equals strUrl, or -1 when none does.
     */
    public int findDataByUrl(String strUrl)
    {
        int nIndex = -1;
        for(int i = 0;i< mDatas.size();i++)
        {
            MyFavoriteDB data = mDatas.get(i);
            if(data.mFavoriteBase.mInitUrl.equals(strUrl))
            {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }

    /**
     * Returns null for a negative or out-of-range position instead of throwing.
     */
    public MyFavoriteDB getRowData(int pos)
    {
        lockTask.lock();
        MyFavoriteDB data = null;
        if(pos>=0)
        {
            try {
                if(pos < mDatas.size())
                {
                    data = mDatas.get(pos);
                }
            } catch (Throwable e) {
                lockTask.unlock();
                return data;
            }
        }
        lockTask.unlock();
        return data;
    }

    /**
     * Indices refer to the current order. The list is sorted ascending in place, and removal runs
     * from the largest index down so lower indices stay valid; e.g. for [1, 3], removing 3 first
     * leaves index 1 on the same item.
     */
    public void deleteData(ArrayList<Integer> DeleteIndexList)
    {
        lockTask.lock();
        try {
            Collections.sort(DeleteIndexList);

            for(int i=DeleteIndexList.size()-1;i>=0;i--)
            {
                int nIndex = DeleteIndexList.get(i);
                mDatas.remove(nIndex);
            }
            sortDatas();
        } finally {
            lockTask.unlock();
        }
    }
    public int getCount()
    {
        lockTask.lock();
        int nCount = 0;
        try {
            nCount = mDatas.size();
        } catch (Throwable e) {
            lockTask.unlock();
            return nCount;
        }
        lockTask.unlock();
        return nCount;
    }
    public void clearAll() {
        lockTask.lock();
        try {
            mDatas.clear();
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Compares s2 against s1, so larger create times sort first (descending order).
     */
    class SortByCreateTime implements Comparator {

        public int compare(Object o1, Object o2) {

            MyFavoriteDB s1 = (MyFavoriteDB) o1;
            MyFavoriteDB s2 = (MyFavoriteDB) o2;
            return Long.compare(s2.mFavoriteBase.mCreateTime, s1.mFavoriteBase.mCreateTime);
        }
    }
}
