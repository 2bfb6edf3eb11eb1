/*
 * Shows the finished-downloads list, built by the shared setup in DownloadFragmentBase. The view
 * adds two bottom actions: a select-all toggle and delete. A long press on a row turns on
 * selection mode and tells the rest of the app with event 1018.
 */
package com.quamevan.player.download;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.player.common.download.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment showing the finished downloads (tab 1): play, open folder, copy path and delete, the
 * shared parts of which live in DownloadFragmentBase.
 */
public class DownloadedHistoryFragment extends DownloadFragmentBase {

    private View mView = null;
    TextView mTxtdelete;

    public DownloadedHistoryFragment() {
    }

    /**
     * The handler is set on the field and not in the Bundle, as for the downloading tab.
     */
    public static DownloadedHistoryFragment newInstance(Handler hHandler) {
        DownloadedHistoryFragment fragment = new DownloadedHistoryFragment();
        // The arguments Bundle is empty; the handler is only set on the instance.
        fragment.setArguments(new Bundle());
        // A fragment the system recreates through the empty constructor does not get the handler
        // from here.
        fragment.mMsgRecevier = hHandler;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_downloaded_history, container, false);

        mLayoutAction = (RelativeLayout) mView.findViewById(R.id.layout_action);
        final TextView txtSelectAll = (TextView) mView.findViewById(R.id.txt_selectedall);

        steupDownloadingListView(mView, R.id.lst_downloaded, false, txtSelectAll);

        txtSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everything counts as selected when the selected count equals the row count, so
                // the click flips it. With 3 of 3 selected, everything is cleared and the label
                // returns to the select-all text. An empty list counts as fully selected, so a
                // click on it clears.
                boolean bSelAll = mDownloadedHistoryAdapter.getSelectedCount() == mDownloadedHistoryAdapter.getCount();
                SelectAll(!bSelAll);
                txtSelectAll.setText((!bSelAll) ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);
            }
        });

        mTxtdelete = (TextView) mView.findViewById(R.id.txt_delete);
        mTxtdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DeleteAllSelected, in DownloadFragmentBase, does the deletion.
                DeleteAllSelected();
            }
        });
        return mView;
    }

    /**
     * A long press enters selection mode, like on the downloading tab.
     */
    @Override
    public boolean onListViewItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first long press changes the mode; later long presses while selecting post
        // nothing.
        if (!mDownloadedHistoryAdapter.isShowSelected()) {
            setShowSelected(true);
            EventBus.getDefault().post(new DownloadTaskEvent(1018, true));
        }
        return false;
    }
}
