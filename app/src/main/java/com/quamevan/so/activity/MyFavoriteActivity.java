/*
 * Shows the user's favourites and lets them play one or delete a selection. Loading and deleting
 * go through EventBus: onResume clears the list and posts 1501, each 1502 adds one row, and 1503
 * sorts the rows and redraws them. Deleting posts 1508 with the selected ids, and only the 1509
 * reply removes the rows and leaves select mode. The adapter owns the selection and select-mode
 * flag, and this activity keeps the action bar, list layout and button labels in step with it. The
 * activity registers for events in onCreate and unregisters in onDestroy, so answers that arrive
 * while it is paused are still handled.
 */
package com.quamevan.so.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.download.DownloadDatasProvider;
import com.quamevan.player.download.MyFavoriteAdapter;
import com.quamevan.player.download.MyFavoriteDB;
import com.quamevan.player.download.MyFavoriteDatasProvider;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.so.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Favourites list. The rows come from the favourites manager (1501 → 1502 per row, 1503 at the
 * end); a tap plays the film, select mode deletes rows (1508 → 1509).
 */
public class MyFavoriteActivity extends BaseActivity {
    private RelativeLayout mLayoutAction;
    private ListView mLstFavorite;
    private TextView mTxtSelectAll;
    private TextView mTxtShowSelect;
    /**
     * The list's data; the adapter reads its rows, and the event handler fills it row by row.
     */
    private MyFavoriteDatasProvider mProvider = new MyFavoriteDatasProvider();
    private MyFavoriteAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);

        mLayoutAction = (RelativeLayout) findViewById(R.id.layout_action);
        mLstFavorite = (ListView) findViewById(R.id.lst_myfavorite);
        mTxtSelectAll = (TextView) findViewById(R.id.txt_selectedall);
        mTxtShowSelect = (TextView) findViewById(R.id.img_showselect);
        ((ImageButton) findViewById(R.id.img_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTxtShowSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles: its action is the opposite of the adapter's current mode.
                boolean bShow = !mAdapter.isShowSelected();
                // Select mode needs at least one row; leaving it is always allowed.
                if (bShow && mProvider.getCount() <= 0) {
                    ToastUtils.show(new int[]{R.string.myfavorite_showselected_failed});
                } else {
                    setShowSelect(bShow);
                }
            }
        });
        mTxtSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: when every row is selected, the tap clears the selection; otherwise it
                // selects all.
                selectAll(!mAdapter.isAllSelected());
            }
        });
        findViewById(R.id.txt_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllSelected();
            }
        });

        mAdapter = new MyFavoriteAdapter(this, mProvider);
        mLstFavorite.setAdapter(mAdapter);
        mLstFavorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press only enters select mode and never leaves it; returning true keeps a
                // normal click from firing as well.
                if (!mAdapter.isShowSelected()) {
                    setShowSelect(true);
                }
                return true;
            }
        });
        mLstFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.isShowSelected()) {
                    // In select mode a tap toggles the row's selection instead of playing it.
                    if (mAdapter.isSelectedIndex(position)) {
                        mAdapter.removeSelectedIndex(position);
                    } else {
                        mAdapter.addSelectedIndex(position);
                    }
                    mAdapter.notifyDataSetChanged();
                    onSelectedChange();
                    return;
                }
                MyFavoriteDB item = mProvider.getRowData(position);
                if (item == null) {
                    ToastUtils.show(new int[]{R.string.playitem_data_error});
                    return;
                }
                // The play screen receives the film auto id, the stage to resume and the group
                // flag through a sticky event, which it reads when it starts.
                PlayVideoEvent playEvent = new PlayVideoEvent(false, null, item.mFavoriteBase.mFilmAutoId, null,
                        item.mFavoriteBase.mPlayStageId, null);
                playEvent.setGroupFlag(item.mFavoriteBase.mFilmGroupFlag);
                UtilBase.startActivityWithStickyEvent(MyFavoriteActivity.this, playEvent, UtilBase.getPlayActivityClass(), null, true);
            }
        });
        // Registered here, before onResume posts 1501, so the 1502 and 1503 replies are received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded each time: a favourite may have been added or removed in the player.
        mProvider.clearAll();
        // The redraw comes right after clearing, so the list does not show stale rows while the
        // new ones load.
        mAdapter.notifyDataSetChanged();
        EventBus.getDefault().post(new DownloadTaskEvent(1501, null));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case 1502:
                // Rows are only added here without a redraw; the display is updated once, on 1503.
                mProvider.addData((MyFavoriteDB) event.mMsgData);
                break;
            case 1503:
                mAdapter.sortDatas();
                mAdapter.notifyDataSetChanged();
                break;
            case 1509:
                // Rows leave the list only when 1509 arrives.
                onDeleteSelectedUI();
                break;
            case 1511:
                // 1511 only refreshes the select-all label.
                onSelectedChange();
                break;
            default:
                break;
        }
    }

    private void setShowSelect(boolean bShow) {
        mAdapter.setShowSelected(bShow);
        // Leaving select mode drops the selection, so entering it again starts with nothing
        // selected.
        if (!bShow) {
            mAdapter.clearSelectedIndex();
        }
        mAdapter.notifyDataSetChanged();
        mLayoutAction.setVisibility(bShow ? View.VISIBLE : View.GONE);
        // In select mode the list ends above the action bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLstFavorite.getLayoutParams();
        // addRule and removeRule change the list's existing params; setLayoutParams below applies
        // them and requests a new layout.
        if (bShow) {
            params.addRule(RelativeLayout.ABOVE, R.id.layout_action);
        } else {
            params.removeRule(RelativeLayout.ABOVE);
        }
        mLstFavorite.setLayoutParams(params);
        mTxtShowSelect.setText(bShow ? R.string.downloadhistory_cancelselect : R.string.downloadhistory_select);
        // The label resets to select all, which matches a selection that is empty or newly
        // cleared.
        mTxtSelectAll.setText(R.string.downloadhistory_selectedall);
    }

    private void selectAll(boolean bSelected) {
        if (bSelected) {
            mAdapter.selectAllSelectedIndex();
        } else {
            mAdapter.clearSelectedIndex();
        }
        mAdapter.notifyDataSetChanged();
        onSelectedChange();
    }

    private void onSelectedChange() {
        // The label offers the opposite of the current state: deselect all when every row is
        // selected, select all otherwise.
        mTxtSelectAll.setText(mAdapter.isAllSelected() ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);
    }

    private void deleteAllSelected() {
        // The adapter builds delete requests for the selected rows; an empty list means nothing is
        // selected.
        ArrayList<DownloadDatasProvider.TaskRequestDelete> arDelete = mAdapter.getSelectedAutoIdList();
        if (arDelete.size() > 0) {
            // The rows leave the list when 1509 comes back.
            EventBus.getDefault().post(new DownloadTaskEvent(1508, arDelete));
        } else {
            ToastUtils.show(new int[]{R.string.myfavorite_no_selected});
        }
    }

    private void onDeleteSelectedUI() {
        // Select mode ends only if the adapter actually removed rows; when nothing was removed,
        // select mode and the selection stay as they are.
        if (mAdapter.deleteAllSelected() > 0) {
            setShowSelect(false);
        }
    }
}
