/*
 * Lists the contents of one downloaded-torrent folder and lets the user play, select and delete
 * the entries. The folder to show is held as a TorrentFolder in mInputFolder. It can be set by an
 * event with code 1085, rebuilt from saved state, or already present when the view is created.
 * initData reads the directory into the DownloadedHistoryProvider, and the adapter built in
 * steupHistoryListView renders that same provider. Because the views must exist before anything is
 * loaded, mIsInited gates event-driven reloads, while onCreateView and onResume reload whatever
 * folder is stored. Selection mode, select-all and deletion all act on the adapter's selection
 * state, and the listener objects attached to the views each receive this fragment.
 */
package com.quamevan.player.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.core.util.EventBusHelper;
import app.player.core.util.download.MessageEvent;
import app.player.core.util.download.TorrentFilesEvent;
import app.player.core.common.event.RequestEvent;
import app.player.core.common.event.SelectModeEvent;
import app.player.core.download.BackClickListener;
import app.player.core.download.ConfirmClickListener;
import app.player.core.download.DeleteClickListener;
import app.player.core.download.DownloadedHistoryAdapter;
import app.player.core.download.DownloadedHistoryProvider;
import app.player.core.download.DownloadedScrollListener;
import app.player.core.download.HistoryItem;
import app.player.core.download.IgnoreClickListener;
import app.player.core.download.ItemClickListener;
import app.player.core.download.ItemLongClickListener;
import app.player.core.download.SelectAllClickListener;
import app.player.core.download.ShowSelectClickListener;
import app.player.core.download.TorrentFolder;
import app.player.core.data.model.DownloadHistory;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.widget.CustomDialogFragment;

import java.io.File;
import java.util.ArrayList;

public class TorrentFilesFragment extends DownloadHistoryBaseFragment {
    public ImageView mImgAddMovie;
    public TextView mImgShowSelect;
    public TextView mTxtAddMovie;
    public TextView mTxtdelete;
    public TextView mTxtselectall;
    public ImageView mImgBack;
    public ListView mlstDownloaded;
    /**
     * Created with the fragment and later handed to the adapter, so a list index coming from the
     * adapter and the index looked up in onReqPlayDownload or for event 1057 refer to the same
     * item.
     */
    public DownloadedHistoryProvider mDownloadedHistoryProvider = new DownloadedHistoryProvider();
    public DownloadedHistoryAdapter mDownloadedHistoryAdapter;
    public DownloadHistory.DownloadGroup mUIGroup;
    /**
     * Holds the last value passed to SelectAll.
     */
    public boolean mSelectedAll = false;
    public RelativeLayout mLayoutAction;
    public RelativeLayout mLayoutImage;
    public TextView mTxtMovieName;
    /**
     * The folder currently shown. It stays null until event 1085 or restored state supplies one,
     * and every reload reads its path and name.
     */
    public TorrentFolder mInputFolder = null;
    /**
     * Becomes true once the views and adapter exist. Event 1085 reloads only after that; before
     * it, onCreateView loads the stored folder itself.
     */
    public boolean mIsInited = false;

    /**
     * Bundle keys written by onSaveStateWhenPaused and read back by onRestoreSaveStateWhenResume.
     */
    public final static String SAVESTATE_TAG_FILEPATH = "TORRENT_FILE_PATH";
    public final static String SAVESTATE_TAG_NAME = "TORRENT_FILE_NAME";

    public void onShowDownload() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_torrent_files, container, false);
        // Order matters here. init looks up the header views, steupHistoryListView builds the list
        // and adapter, and initEvents attaches listeners to views that init found, so calling it
        // earlier would dereference null fields.
        init(view);
        steupHistoryListView(view);
        initEvents();
        // Set before the first load so that a later event 1085 can reload directly.
        mIsInited = true;
        if (mInputFolder != null) {
            initData(mInputFolder.path, mInputFolder.name);
        }
        return view;
    }

    /**
     * Looks up the header and action-bar views only; the list view is looked up in
     * steupHistoryListView.
     */
    public void init(View view) {
        mTxtselectall = (TextView) view.findViewById(R.id.txt_selectedall);
        mTxtMovieName = (TextView) view.findViewById(R.id.txt_moviename);
        mImgBack = (ImageView) view.findViewById(R.id.img_back);
        mImgShowSelect = (TextView) view.findViewById(R.id.img_showselect);
        mLayoutAction = (RelativeLayout) view.findViewById(R.id.layout_action);
        mTxtdelete = (TextView) view.findViewById(R.id.txt_delete);
    }

    /**
     * Loads only when the path is an existing directory. For a regular file or a missing path
     * nothing happens, and the previous list and title stay on screen.
     */
    public void initData(String path, String name) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            initData(files, name);
        }
    }

    /**
     * The provider is cleared first and then rebuilt. A null array leaves it empty without
     * notifying the adapter or changing the title.
     */
    public void initData(File[] list, String name) {
        mDownloadedHistoryProvider.clear();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                File tfile = list[i];
                // The test is on the full path string, so "movie.torrent" is skipped and so is any
                // path ending in "torrent" without a dot. Subfolders are not filtered and become
                // items too.
                if (tfile == null || tfile.getAbsolutePath().endsWith("torrent")) {
                    continue;
                }
                HistoryItem his = HistoryItem.fromFile(tfile);
                mDownloadedHistoryProvider.add(his);
            }
            // Notifies once after all adds, so the list redraws a single time.
            notifyChanged();
            mTxtMovieName.setText(name);
        }
    }

    public void initEvents() {
        mImgBack.setOnClickListener(new BackClickListener(this));

        mTxtselectall.setOnClickListener(new SelectAllClickListener(this));

        mTxtdelete.setOnClickListener(new DeleteClickListener(this));
        mImgShowSelect.setOnClickListener(new ShowSelectClickListener(this));
    }

    /**
     * Reports false while the adapter has not been built yet.
     */
    public boolean isShowSelected() {
        if (mDownloadedHistoryAdapter != null) {
            return mDownloadedHistoryAdapter.isShowSelect();
        }
        return false;
    }

    /**
     * Switches the button label between the select and cancel-select strings.
     */
    public void setImageShowSelectState(boolean isShowSelect) {
        if (!isShowSelect) {
            mImgShowSelect.setText(R.string.downloadhistory_select);
        } else {
            mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
        }
        mImgShowSelect.invalidate();
    }

    /**
     * Requires the adapter, so it may only run after onCreateView. The notify call redraws the
     * checkboxes.
     */
    public void SelectAll(boolean selected) {
        mSelectedAll = selected;
        if (mSelectedAll) {
            mDownloadedHistoryAdapter.selectAll();
        } else {
            mDownloadedHistoryAdapter.clearSelection();
        }
        mDownloadedHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * The records are passed to ConfirmClickListener together with the dialog, and the dialog is
     * shown on the child fragment manager under a fixed tag.
     */
    public void showDeleteConfirmDialog(final ArrayList<DownloadHistory.DownloadRecord> list) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.setContent(getResources().getString(R.string.DOWNLOAD_HISTORY_DELETE_CONFIRM));
        fragment.setConfirmText(getString(R.string.confirm));
        fragment.setConfirmBtColor(getResources().getColor(R.color.color_statusbar));
        fragment.setCancelText(getString(R.string.cancel));

        fragment.setIgnoreBtnOnBtnClickListener(new IgnoreClickListener(this, fragment));
        fragment.setConfirmBtnOnBtnClickListener(new ConfirmClickListener(this, fragment, list));
        fragment.show(getChildFragmentManager(), "app_downloa_cancel_by_backpress");
    }

    public void postDeleteEvent(ArrayList<DownloadHistory.DownloadRecord> list) {
        // Posts request code 1003 carrying the records, then resets the selection UI.
        EventBusHelper.post(new RequestEvent(1003, list));
        onDeleteSelectedUI();
    }

    /**
     * Does nothing when no item is selected. Otherwise it posts code 1039, which onEvent maps to
     * onHideSelect.
     */
    public void onDeleteSelectedUI() {
        if (mDownloadedHistoryAdapter.getSelectedCount() > 0) {
            postEvent(1039, 0);
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }

    public void onSelectedChange() {
        // When the adapter reports every item selected, the select-all state is applied; either
        // way the label flips between the deselect-all and select-all strings.
        boolean isAll = mDownloadedHistoryAdapter.isAllSelected();
        if (isAll) {
            SelectAll(isAll);

        }
        mTxtselectall.setText((isAll ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall));

    }

    /**
     * Deletes the selected items' files from disk and lists the folder again; an empty selection
     * only shows a toast.
     */
    public void DeleteAllSelected() {
        ArrayList<HistoryItem> list = mDownloadedHistoryAdapter.getSelectedItems();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                HistoryItem history = list.get(i);
                // Each selected item is deleted by its path through FileUtils.
                FileUtils.deleteFile(history.path);
            }

            // Runs before the reload because onDeleteSelectedUI checks the selected count, which
            // still reflects the old selection at this point.
            onDeleteSelectedUI();
            if (mInputFolder != null) {
                // Re-reads the folder from disk so the deleted entries disappear from the list.
                initData(mInputFolder.path, mInputFolder.name);
            }
        } else {
            ToastUtils.show(new int[]{R.string.playhistory_no_selected});
        }
    }

    /**
     * Turns the adapter's checkbox mode on or off. Leaving the mode clears the selection, so
     * re-entering it starts empty.
     */
    public void setShowSelected(boolean isShow) {
        mDownloadedHistoryAdapter.setShowSelect(isShow);
        if (!isShow) {
            mDownloadedHistoryAdapter.clearSelection();
        }

        mDownloadedHistoryAdapter.notifyDataSetChanged();
        // The action bar carrying delete and select-all appears only while selection mode is on.
        mLayoutAction.setVisibility((isShow ? View.VISIBLE : View.GONE));

        if (isShow) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
            // Anchors the list above the action bar so the bar does not cover the last rows.
            params.addRule(RelativeLayout.ABOVE, R.id.layout_action);
            mlstDownloaded.setLayoutParams(params);

        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
            params.addRule(0);
            mlstDownloaded.setLayoutParams(params);
        }
    }

    public void onReqPlayDownload(int index) {
        // A null item posts nothing. Otherwise code 1084 is posted with that file's path.
        HistoryItem tt = mDownloadedHistoryProvider.getItem(index);
        if (tt != null) {
            RequestEvent req = new RequestEvent(1084, tt.path);
            EventBusHelper.post(req);
        }
    }

    /**
     * The index argument is not used; the method leaves selection mode and resets the button
     * label.
     */
    public void onHideSelect(int index) {
        setShowSelected(false);
        setImageShowSelectState(false);
    }

    public boolean onListViewItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Enters selection mode only once; a long press while it is already on changes nothing.
        // SelectModeEvent 1018 carries true.
        if (mDownloadedHistoryAdapter != null && !mDownloadedHistoryAdapter.isShowSelect()) {

            setShowSelected(true);
            EventBusHelper.post(new SelectModeEvent(1018, true));
        }
        // Reports the long click as unhandled.
        return false;
    }

    public void postEvent(int what, Object data) {
        // Wraps the code and payload in a TorrentFilesEvent before posting it.
        MessageEvent eb = new TorrentFilesEvent(what, data);
        EventBusHelper.post(eb);
    }

    public void notifyChanged() {
        if (mDownloadedHistoryAdapter != null) {
            mDownloadedHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the event code, and each case reads the payload with EventBusHelper.parse as
     * the type that case expects.
     */
    public void onEvent(MessageEvent eb) {

        switch (eb.code) {
            case 1018:
                boolean isSelect = EventBusHelper.parse(eb.data, boolean.class);
                setImageShowSelectState(isSelect);
                break;
            case 1057:
                int index = EventBusHelper.parse(eb.data, int.class);
                // The index is resolved against the same provider the adapter shows.
                onShowClinkDevices(mDownloadedHistoryProvider.getItem(index));
                break;
            case 1039:
                onHideSelect(EventBusHelper.parse(eb.data, int.class));
                break;
            case 1054:
                String link = EventBusHelper.parse(eb.data, String.class);
                copyString2Clip(link);
                break;
            case 1042:
                int rindex = EventBusHelper.parse(eb.data, int.class);
                onReqPlayDownload(rindex);
                break;
            case 1043:
                String dirPath = EventBusHelper.parse(eb.data, String.class);
                openDirectory(dirPath);
                break;
            case 1085:
                // The folder is stored even when the view is not ready, so onCreateView or
                // onResume loads it later.
                mInputFolder = EventBusHelper.parse(eb.data, TorrentFolder.class);
                if (mInputFolder != null && mIsInited) {
                    initData(mInputFolder.path, mInputFolder.name);
                }
                break;
            default:
                break;
        }
    }

    public void steupHistoryListView(View view) {
        mlstDownloaded = (ListView) view.findViewById(R.id.lst_downloaded);
        // The adapter reads the shared provider directly, which is why initData only needs to
        // notify it after changing the provider.
        mDownloadedHistoryAdapter = new DownloadedHistoryAdapter(getContext(), mDownloadedHistoryProvider, null, getChildFragmentManager());
        mlstDownloaded.setAdapter(mDownloadedHistoryAdapter);
        // Each list listener receives this fragment.
        mlstDownloaded.setOnScrollListener(new DownloadedScrollListener(this));
        mlstDownloaded.setOnItemLongClickListener(new ItemLongClickListener(this));
        mlstDownloaded.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle state) {
        super.onRestoreSaveStateWhenResume(state);
        // Rebuilds the folder from the keys written in onSaveStateWhenPaused; onResume then
        // reloads it.
        if (state != null) {
            mInputFolder = new TorrentFolder();
            mInputFolder.path = state.getString(SAVESTATE_TAG_FILEPATH);
            mInputFolder.name = state.getString(SAVESTATE_TAG_NAME);
        }
    }

    @Override
    public void onSaveStateWhenPaused(Bundle state) {
        super.onSaveStateWhenPaused(state);
        // Writes the keys only when a folder is set, so nothing is saved before the first folder
        // arrives.
        if (state != null && mInputFolder != null) {
            state.putString(SAVESTATE_TAG_FILEPATH, mInputFolder.path);
            state.putString(SAVESTATE_TAG_NAME, mInputFolder.name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up files that were added or removed while the fragment
        // was paused.
        if (mInputFolder != null) {
            initData(mInputFolder.path, mInputFolder.name);
        }
    }
}
