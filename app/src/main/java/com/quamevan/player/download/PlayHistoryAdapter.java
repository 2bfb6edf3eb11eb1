/*
 * Builds the rows of the play-history list from a PlayHistoryDatasProvider. Selection is a list of
 * row positions, and every read or write of it locks on the list itself. The delete flow builds
 * delete requests from the selected positions with getSelectedAutoIdList, then drops those rows
 * from the provider with deleteAllSelected. The positions must still match the provider's rows
 * when they are read, since they are resolved at call time. Each row view binds through a recycled
 * ViewHolder, and a checkbox change posts 1110.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.StringEncodeFunction;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Adapter for the play-history list, as MyFavoriteAdapter is for favourites. Selection is kept as
 * row positions.
 */
public class PlayHistoryAdapter extends BaseAdapter {
    private Context context;
    private PlayHistoryDatasProvider mDatas;
    private boolean mShowSelected = false;
    /**
     * Holds row positions, not row ids. Sorting or deleting data without clearing it makes the
     * positions point at other rows.
     */
    private final ArrayList<Integer> mSelectedIndexList = new ArrayList<>();

    public PlayHistoryAdapter(Context context, PlayHistoryDatasProvider datas) {
        this.context = context;
        mDatas = datas;
    }

    public boolean isShowSelected() {
        return mShowSelected;
    }

    public void setShowSelected(boolean bSelected) {
        mShowSelected = bSelected;
    }

    public void addSelectedIndex(int nIndex) {
        synchronized (mSelectedIndexList) {
            // No position is stored twice, so the size equals the number of selected rows.
            if (!mSelectedIndexList.contains(nIndex)) {
                mSelectedIndexList.add(nIndex);
            }
        }
    }

    public void removeSelectedIndex(int nIndex) {
        synchronized (mSelectedIndexList) {
            // Boxing picks remove(Object). A plain int would call remove(int index) and drop
            // whatever sits at that slot instead.
            mSelectedIndexList.remove(Integer.valueOf(nIndex));
        }
    }

    public boolean isSelectedIndex(int nIndex) {
        synchronized (mSelectedIndexList) {
            return mSelectedIndexList.contains(nIndex);
        }
    }

    public void clearSelectedIndex() {
        synchronized (mSelectedIndexList) {
            mSelectedIndexList.clear();
        }
    }

    public void selectAllSelectedIndex() {
        synchronized (mSelectedIndexList) {
            mSelectedIndexList.clear();
            // Selects positions 0 to count-1 of the current data, replacing any earlier selection.
            for (int i = 0; i < mDatas.getCount(); i++) {
                mSelectedIndexList.add(i);
            }
        }
    }

    public int getSelectedCount() {
        synchronized (mSelectedIndexList) {
            return mSelectedIndexList.size();
        }
    }

    public boolean isAllSelected() {
        // An empty list reports all selected, since 0 equals 0.
        return getCount() == getSelectedCount();
    }

    /**
     * One delete request per selected row; the history rows are deleted by row id.
     */
    public ArrayList<DownloadDatasProvider.TaskRequestDelete> getSelectedAutoIdList() {
        ArrayList<DownloadDatasProvider.TaskRequestDelete> arDelList = new ArrayList<>();
        synchronized (mSelectedIndexList) {
            for (int nIndex : mSelectedIndexList) {
                // A position with no row is skipped, so the result can be shorter than the
                // selection.
                PlayHistoryDB his = mDatas.getRowData(nIndex);
                if (his != null) {
                    // The second value is always 0 here; the row id, download url and film id come
                    // from the stored history.
                    arDelList.add(new DownloadDatasProvider.TaskRequestDelete(his.mAutoId, 0L,
                            his.mHistoryBase.mDownload_url, his.mHistoryBase.mFilmAutoId));
                }
            }
        }
        return arDelList;
    }

    /**
     * Removes the selected rows from the list and returns how many were removed.
     */
    public int deleteAllSelected() {
        synchronized (mSelectedIndexList) {
            int nCount = mSelectedIndexList.size();
            // The provider gets a copy, so clearing the selection next does not empty the list it
            // was given.
            mDatas.deleteData(new ArrayList<>(mSelectedIndexList));
            mSelectedIndexList.clear();
            return nCount;
        }
    }

    public void sortDatas() {
        mDatas.sortDatas();
    }

    @Override
    public int getCount() {
        return mDatas.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.getRowData(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across changes to the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when there is no recycled one; recycled views reuse the
        // holder kept in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playhistory, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(position, mDatas.getRowData(position));
        return convertView;
    }

    class ViewHolder {
        private CheckBox mBox;
        private ImageView mMovieImg;
        private TextView mTxtMovieName;
        private TextView mTxtStage;
        private TextView mTxtProgress;
        private LinearLayout mLayoutShowDate;
        private TextView mTxtShowDate;
        /**
         * Updated on every bind. The checkbox listener, set once in the constructor, then acts on
         * the row the view shows now and not the one it was built for.
         */
        private int mPosIndex;

        ViewHolder(View view) {
            mBox = (CheckBox) view.findViewById(R.id.chk_radio_selected);
            mMovieImg = (ImageView) view.findViewById(R.id.img_movie);
            mTxtMovieName = (TextView) view.findViewById(R.id.txt_moviename);
            mTxtStage = (TextView) view.findViewById(R.id.txt_stage);
            mTxtProgress = (TextView) view.findViewById(R.id.txt_progress);
            mLayoutShowDate = (LinearLayout) view.findViewById(R.id.layout_showdate);
            mTxtShowDate = (TextView) view.findViewById(R.id.txt_showDate);
            mBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When onClick runs the box already shows its new state, so isChecked is the
                    // user's choice.
                    if (mBox.isChecked()) {
                        addSelectedIndex(mPosIndex);
                    } else {
                        removeSelectedIndex(mPosIndex);
                    }
                    // selection-changed message
                    EventBus.getDefault().post(new DownloadTaskEvent(1110, null));
                }
            });
        }

        void bind(int pos, PlayHistoryDB his) {
            mPosIndex = pos;
            // Every field is set again on each bind, because a recycled view still carries the
            // last row's state.
            mBox.setVisibility(isShowSelected() ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mMovieImg.getLayoutParams();
            if (isShowSelected()) {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.chk_radio_selected);
            } else {
                // The rule is removed as well as added, so a recycled view leaves selection mode
                // with its image back in place.
                params.removeRule(RelativeLayout.RIGHT_OF);
            }
            mMovieImg.setLayoutParams(params);
            // The check state is set before the null-row return, so an empty row never keeps a
            // stale tick. setChecked does not fire the click listener.
            mBox.setChecked(isSelectedIndex(pos));
            if (his == null) {
                return;
            }
            PlayHistoryBase base = his.mHistoryBase;
            GlideUtils.load(context, base.mImage_url, mMovieImg, R.mipmap.ic_video_place_holder);
            mTxtMovieName.setText(base.mName == null ? "" : base.mName);
            mTxtStage.setText(base.mFilm_stage_name == null ? "" : base.mFilm_stage_name);
            if (base.mFilm_seconds > 0) {
                // Integer percent, truncated and capped at 100. 30 of 120 seconds gives 25, and 90
                // of 60 gives 150, shown as 100. A duration of 0 or less shows no text, which also
                // avoids a divide by zero.
                long nPercent = Math.min(100, base.mPlay_seconds * 100 / base.mFilm_seconds);
                mTxtProgress.setText(TextUtil.getString(R.string.playhistory_progress, nPercent));
            } else {
                mTxtProgress.setText("");
            }
            // Day header on the first row of each day.
            PlayHistoryDB prev = pos > 0 ? mDatas.getRowData(pos - 1) : null;
            // The first row always shows a header. Later rows show one only when their day differs
            // from the row above, so headers mark day changes in list order.
            boolean bShowDate = prev == null
                    || StringEncodeFunction.DateTime2Day(prev.play_time) != StringEncodeFunction.DateTime2Day(his.play_time);
            mLayoutShowDate.setVisibility(bShowDate ? View.VISIBLE : View.GONE);
            // The date text is set even when its layout is hidden, so a recycled row never shows
            // an old date.
            mTxtShowDate.setText(StringEncodeFunction.DateTime2DayString(his.play_time));
        }
    }
}
