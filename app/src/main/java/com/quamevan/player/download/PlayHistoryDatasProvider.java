/*
 * Keeps an in-memory list of play history records, ordered by play time, behind a single reentrant
 * lock. Adds skip records whose film id (and stage id, when positive) is already present, and
 * every add or removal re-sorts the list. Row lookup and count take the lock and fall back to null
 * or zero. The find methods and isExist do not lock on their own.
 */
package com.quamevan.player.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlayHistoryDatasProvider {
    private List<PlayHistoryDB> mDatas = new ArrayList<PlayHistoryDB>();
    private Lock lockTask = new ReentrantLock();

    /**
     * A stage id of zero or below compares film id alone, so any stored record for that film
     * counts as a match whatever its stage.
     */
    protected boolean isExist(long nAutoId,long nStageId){
        boolean bExist = false;
        for (int i = 0;i < mDatas.size();i++){
            PlayHistoryDB data = mDatas.get(i);
            if (nStageId > 0){
                if (data.mHistoryBase.mFilmAutoId == nAutoId && data.mHistoryBase.mFilm_stage_id == nStageId){
                    bExist = true;
                    break;
                }
            }else {
                if (data.mHistoryBase.mFilmAutoId == nAutoId){
                    bExist = true;
                    break;
                }
            }
        }
        return  bExist;
    }
    public void addData(PlayHistoryDB data){
        lockTask.lock();
        try {
            // The existence check runs inside the lock, so two concurrent adds of the same film
            // and stage cannot both pass it.
            if (!isExist(data.mHistoryBase.mFilmAutoId,data.mHistoryBase.mFilm_stage_id)){
                mDatas.add(data);
                sortDatas();
            }
        }
        finally {
            lockTask.unlock();
        }
    }
    public void sortDatas(){
        Collections.sort(mDatas,new SortByPlayTime());
    }
    public void removeData(long nAutoId){
        lockTask.lock();
        try {
            int nPos = findDataByAutoId(nAutoId);
            if (nPos > -1){
                mDatas.remove(nPos);
                sortDatas();
            }

        }
        finally {
            lockTask.unlock();
        }
    }
    /**
     * Compares each record's own mAutoId, not the film id that isExist uses, and returns -1 when
     * nothing matches.
     */
    public int findDataByAutoId(long nAutoId){
        int nIndex = -1;
        for (int i = 0;i < mDatas.size();i++){
            PlayHistoryDB data = mDatas.get(i);
            if (data.mAutoId == nAutoId){
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }
    public int findDataByUrl(String strUrl){
        int nIndex = -1;
        for (int i = 0;i < mDatas.size();i++){
            PlayHistoryDB data = mDatas.get(i);
            if (data.mHistoryBase.mDownload_url.equals(strUrl)){
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }
    public PlayHistoryDB getRowData(int pos){
        PlayHistoryDB data = null;
        lockTask.lock();
        try {
            // An out-of-range position returns null instead of throwing.
            if (pos >= 0 && pos < mDatas.size()){
                data = mDatas.get(pos);
            }
        }
        catch (Throwable t){

        }
        finally {
            lockTask.unlock();
        }
        return data;
    }
    public void deleteData(ArrayList<Integer> DeleteIndexList){
        lockTask.lock();
        try {
            // Sorting ascending and then removing from the highest index down keeps the lower
            // indices valid. For [3, 1], index 3 goes first, so index 1 still names the intended
            // record.
            Collections.sort(DeleteIndexList);
            for (int i = DeleteIndexList.size() - 1; i >= 0; i--) {
                int nIndex = DeleteIndexList.get(i).intValue();
                mDatas.remove(nIndex);
            }
            sortDatas();
        }
        finally {
            lockTask.unlock();
        }
    }
    public int getCount(){
        int nCount = 0;
        lockTask.lock();
        try {
            nCount = mDatas.size();
        }
        catch (Throwable t){

        }
        finally {
            lockTask.unlock();
        }
        return nCount;
    }
    public void clearAll(){
        lockTask.lock();
        try {
            mDatas.clear();
        }
        finally {
            lockTask.unlock();
        }
    }
    // newest play time first
    class SortByPlayTime implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            PlayHistoryDB s1 = (PlayHistoryDB) o1;
            PlayHistoryDB s2 = (PlayHistoryDB) o2;
            // A larger play_time sorts earlier; for times 5 and 9, compare returns 1, placing 9
            // first. Equal times return 0, and Collections.sort is stable, so ties keep their
            // current order.
            return s1.play_time < s2.play_time ? 1:(s1.play_time > s2.play_time ? -1 : 0);
        }
    }
}
