/*
 * Lists the downloaded files of one group, filled into a HistoryProvider that the list adapter
 * reads. The group comes from setInputGroup or a sticky 1080 event. It is reloaded on every resume
 * and when a 1082 event names the same title. Long-press or the select button enters selection
 * mode. Delete posts a 1003 MessageEvent with the selected records, after a confirmation when any
 * of them is downloaded, then removes the rows and posts 1039, which returns here to leave
 * selection mode. Other UiEvent types trigger play, open folder, copy path and cast.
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

import lib.player.core.common.EventBusHelper;
import lib.player.core.common.support.UiEvent;
import lib.player.core.common.support.MessageEvent;
import lib.player.core.common.SnackbarUtils;
import lib.player.core.common.ToastUtil;
import lib.player.core.common.StringUtils;
import lib.player.core.downloads.ItemClickListener;
import lib.player.core.downloads.ConfirmDialogListener;
import lib.player.core.downloads.BackClickListener;
import lib.player.core.downloads.SelectAllClickListener;
import lib.player.core.downloads.DeleteClickListener;
import lib.player.core.downloads.ShowSelectClickListener;
import lib.player.core.downloads.ImageClickListener;
import lib.player.core.downloads.AddMovieClickListener;
import lib.player.core.downloads.AddTextClickListener;
import lib.player.core.downloads.ItemLongClickListener;
import lib.player.core.downloads.IgnoreDialogListener;
import lib.player.core.downloads.ScrollListener;
import lib.player.core.downloads.HistoryAdapter;
import lib.player.core.data.history.DownloadHistory;
import lib.player.core.data.history.HistoryProvider;
import lib.player.core.data.history.FileChecker;

import com.quamevan.player.common.widget.CustomDialogFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedFilmSeriesFragment extends DownloadHistoryBaseFragment{
	public ListView mlstDownloaded;
	public HistoryAdapter mDownloadedHistoryAdapter;
	/**
	 * Shared with the adapter built in steupHistoryListView; list positions from events are looked
	 * up here.
	 */
	public HistoryProvider mDownloadedHistoryProvider = new HistoryProvider();
	public TextView mImgShowSelect;
	public TextView mTxtdelete;
	public RelativeLayout mLayoutAction;
	public ImageView mImgBack;
	public TextView mTxtselectall;
	public RelativeLayout mLayoutImage;
	public ImageView mImgAddMovie;
	public TextView mTxtAddMovie;
	public TextView mTxtMovieName;
	public boolean mSelectedAll = false;
	public DownloadHistory.DownloadGroup mUIGroup;
	/**
	 * Stays null until a group is set; onResume loads nothing while it is null.
	 */
	public DownloadHistory.DownloadGroup mInputGroup = null;

	public void setInputGroup(DownloadHistory.DownloadGroup group) {
		mInputGroup = group;
	}

	public DownloadHistory.DownloadGroup getInputGroup() {
		return mInputGroup;
	}

	/**
	 * Must run before initEvents, which attaches listeners to these views.
	 */
	public void init(View layout) {
		mTxtselectall = layout.findViewById(R.id.txt_selectedall);
		mTxtMovieName = layout.findViewById(R.id.txt_moviename);
		mImgBack = layout.findViewById(R.id.img_back);
		mImgShowSelect = layout.findViewById(R.id.img_showselect);
		mLayoutAction = layout.findViewById(R.id.layout_action);
		mTxtdelete = layout.findViewById(R.id.txt_delete);
		mLayoutImage = layout.findViewById(R.id.layout_image);
		mImgAddMovie = layout.findViewById(R.id.img_add_movie);
		mTxtAddMovie = layout.findViewById(R.id.txt_add_movie);

	}

	public void initEvents() {
		mImgBack.setOnClickListener(new BackClickListener(this));
		mTxtselectall.setOnClickListener(new SelectAllClickListener(this));
		mTxtdelete.setOnClickListener(new DeleteClickListener(this));
		mImgShowSelect.setOnClickListener(new ShowSelectClickListener(this));
		mLayoutImage.setOnClickListener(new ImageClickListener(this));
		mImgAddMovie.setOnClickListener(new AddMovieClickListener(this));
		mTxtAddMovie.setOnClickListener(new AddTextClickListener(this));
	}

	/**
	 * This fragment subscribes to UiEvent itself, so events posted here, such as 1039, also come
	 * back to onEventMainThread.
	 */
	public void postEvent(int type, Object data) {
		UiEvent event = new UiEvent(type, data);
		EventBusHelper.post(event);
	}

	/**
	 * The delete request is posted before the rows are removed locally, while the records still
	 * come from the current selection.
	 */
	public void postDeleteEvent(ArrayList<DownloadHistory.DownloadRecord> records) {
		MessageEvent event = new MessageEvent(1003, records);
		EventBusHelper.post(event);
		onDeleteSelectedUI();
	}

	/**
	 * The confirm listener receives the records so it can finish the delete; the ignore listener
	 * only gets the dialog.
	 */
	public void showDeleteConfirmDialog(ArrayList<DownloadHistory.DownloadRecord> records) {
        CustomDialogFragment dlg = new CustomDialogFragment();
        dlg.setContent(getResources().getString(R.string.DOWNLOAD_HISTORY_DELETE_CONFIRM));
        dlg.setConfirmText(getString(R.string.confirm));
        dlg.setConfirmBtColor(getResources().getColor(R.color.color_statusbar));
        dlg.setCancelText(getString(R.string.cancel));
        dlg.setIgnoreBtnOnBtnClickListener(new IgnoreDialogListener(this, dlg));
        dlg.setConfirmBtnOnBtnClickListener(new ConfirmDialogListener(this, dlg, records));
        dlg.show(getChildFragmentManager(), "app_downloa_cancel_by_backpress");
    }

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
	 * Confirmation is asked only when at least one selected record counts as downloaded; otherwise
	 * deletion is immediate; an empty selection shows a toast instead.
	 */
	public void DeleteAllSelected() {
		ArrayList<DownloadHistory.DownloadRecord> records = mDownloadedHistoryAdapter.getSelectedRecords();
		if (records.size() > 0) {
			if (mDownloadedHistoryAdapter.getSelectedDownloadedCount() > 0) {
				showDeleteConfirmDialog(records);
			} else {
				postDeleteEvent(records);
			}
		} else {
			ToastUtil.show(new int[]{R.string.playhistory_no_selected});
		}
	}

	public void setImageShowSelectState(boolean showdelete) {
		if (showdelete == false) {
			mImgShowSelect.setText(R.string.downloadhistory_select);
		} else {
			mImgShowSelect.setText(R.string.downloadhistory_cancelselect);
		}
		mImgShowSelect.invalidate();
	}

	/**
	 * Leaving selection mode also clears any selection. While the action bar is visible, the list
	 * is anchored above it so rows are not hidden behind it.
	 */
	public void setShowSelected(boolean showdelete) {
		mDownloadedHistoryAdapter.setShowSelected(showdelete);
		if (!showdelete) {
			mDownloadedHistoryAdapter.clearSelection();
		}
		mDownloadedHistoryAdapter.notifyDataSetChanged();

		mLayoutAction.setVisibility(showdelete ? View.VISIBLE : View.GONE);
		if (showdelete) {
			RelativeLayout.LayoutParams param_lv = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
			param_lv.addRule(RelativeLayout.ABOVE, R.id.layout_action);
			mlstDownloaded.setLayoutParams(param_lv);
		} else {
			RelativeLayout.LayoutParams param_lv = (RelativeLayout.LayoutParams) mlstDownloaded.getLayoutParams();
			param_lv.addRule(0);
			mlstDownloaded.setLayoutParams(param_lv);
		}

	}

	/**
	 * Only the all-selected case calls SelectAll(true), which sets mSelectedAll and refreshes. The
	 * label then shows the "not selected all" text; otherwise it shows "select all".
	 */
	public void onSelectedChange() {
		boolean isAll = mDownloadedHistoryAdapter.isAllSelected();
		if (isAll) {
			SelectAll(isAll);
		}
		mTxtselectall.setText(isAll ? R.string.downloadhistory_notselectedall : R.string.downloadhistory_selectedall);
	}

	/**
	 * The item is marked played before the file check. The do-while(false) lets each failure break
	 * out after its snackbar. A missing file and a failed open show different messages, and only
	 * success refreshes the list. Entries that are not DownloadItem do nothing.
	 */
	public void onReqPlayDownload(int position) {
		boolean bcomplete = false;

		DownloadHistory.DownloadEntry entry = this.mDownloadedHistoryProvider.getItem(position);
		do {
			if (entry != null && entry instanceof DownloadHistory.DownloadItem) {
				DownloadHistory.DownloadItem item = (DownloadHistory.DownloadItem) entry;
				item.played = true;

				String orignalurl = item.url;

				if (!StringUtils.fileExists(orignalurl)) {
					SnackbarUtils.show(getView(), R.string.download_filelost_playfailed);
					break;
				}
				bcomplete = FileChecker.openVideo(getContext(), item.title, orignalurl, true);
				if (!bcomplete) {
					SnackbarUtils.show(getView(), R.string.download_video_offline);
					break;
				}
				else{
					notifyChanged();
				}
			}
		} while (false);
	}

	/**
	 * Before the view exists the adapter is null, so this reports false.
	 */
	public boolean isShowSelected() {
		if (mDownloadedHistoryAdapter != null) {
			return mDownloadedHistoryAdapter.isShowSelected();
		}
		return false;
	}

	public void onDeleteSelectedUI() {
		// 1039 is posted only when rows were actually removed; its handler ends selection mode and
		// resets the button label.
		if (mDownloadedHistoryAdapter.removeSelected() > 0) {
			postEvent(1039, 0);
			mDownloadedHistoryAdapter.notifyDataSetChanged();
		}
	}

	public void steupHistoryListView(View v) {
		mlstDownloaded = (ListView) v.findViewById(R.id.lst_downloaded);
		// Built on the shared provider so provider updates appear after notifyDataSetChanged.
		mDownloadedHistoryAdapter = new HistoryAdapter(getContext(), mDownloadedHistoryProvider, null, false, getChildFragmentManager());
		mlstDownloaded.setAdapter(mDownloadedHistoryAdapter);
		mlstDownloaded.setOnScrollListener(new ScrollListener(this));
		mlstDownloaded.setOnItemLongClickListener(new ItemLongClickListener(this));
		mlstDownloaded.setOnItemClickListener(new ItemClickListener(this));
	}

	/**
	 * Null files are skipped. update() runs once after all adds, then the list is refreshed and
	 * the group's display name is shown as the title.
	 */
	public void initData(DownloadHistory.DownloadGroup film) {
		if (film != null) {
			for(int i = 0; i < film.getCount(); ++i){
				DownloadHistory.DownloadFile file = film.getFile(i);
				if (file != null){
					mDownloadedHistoryProvider.addFile(file);
				}
			}
			mDownloadedHistoryProvider.update();
			notifyChanged();
			mTxtMovieName.setText(film.displayName);

		}
	}

	public void notifyChanged() {
		if (mDownloadedHistoryAdapter != null) {
			mDownloadedHistoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are bound before the list and listeners, and the bus is registered last. Because
		// the subscription is sticky, a 1080 group posted before this view existed is delivered
		// right after registration.
		View result = inflater.inflate(R.layout.fragment_downloaded_film_series, container, false);
		init(result);
		steupHistoryListView(result);
		initEvents();
		registerEventBus();

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads on every resume, not only the first, so returning to the screen reloads the group.
		if (mInputGroup != null) {
			initData(mInputGroup);
		}
	}

	/**
	 * Leaves selection mode and resets the select button label.
	 */
	public void onHideSelect(int index){
		setShowSelected(false);
		setImageShowSelectState(false);
	}

	public boolean onListViewItemLongClick(final AdapterView<?> arg0,final View arg1,
                                           final int arg2, final long arg3) {
		// Enters selection mode only if not already in it. The posted 1018 true comes back to
		// switch the button label; returning false reports the long press as not consumed.
		if (mDownloadedHistoryAdapter != null && !mDownloadedHistoryAdapter.isShowSelected()) {
			setShowSelected(true);
			UiEvent delete_event = new UiEvent(1018, true);
			EventBusHelper.post(delete_event);
		}
		return false;
	}


	public void onShowDownload(){
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterEventBus();
	}

	/**
	 * Sticky delivery means the last posted UiEvent is received as soon as this fragment
	 * registers.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UiEvent message) {
		switch (message.type) {
			case 1082:
				// The payload is converted to DownloadItem; the list is reloaded only when its
				// title equals the current group's title.
				DownloadHistory.DownloadEntry entry = (DownloadHistory.DownloadEntry) EventBusHelper.convert(message.data, DownloadHistory.DownloadItem.class);

				if (entry != null && mInputGroup != null && entry.title.equals(mInputGroup.title)){
					initData(getInputGroup());
				}
				break;
			case 1080:
				// A new group replaces the current one and is loaded at once.
				DownloadHistory.DownloadGroup group = (DownloadHistory.DownloadGroup) EventBusHelper.convert(message.data, DownloadHistory.DownloadGroup.class);
				if (group != null){
					setInputGroup(group);
					initData(group);
				}
				break;

			case 1039:
				int offset = (int) EventBusHelper.convert(message.data, int.class);
				this.onHideSelect(offset);
				break;
			case 1018:
				boolean show = (boolean) EventBusHelper.convert(message.data, boolean.class);
				this.setImageShowSelectState(show);
				break;
			case 1054:
				String file_path = (String) EventBusHelper.convert(message.data, String.class);
				this.copyString2Clip(file_path);
				break;
			case 1042:
				int offset_play = (int) EventBusHelper.convert(message.data, int.class);
				this.onReqPlayDownload(offset_play);
				break;
			case 1043:
				String path = (String) EventBusHelper.convert(message.data, String.class);
				this.openDirectory(path);
				break;
			case 1057:
				// The position is looked up in the provider; entries that are not DownloadItem are
				// then ignored by onShowClinkDevices.
				int clnkoffset = (int) EventBusHelper.convert(message.data, int.class);
				this.onShowClinkDevices(mDownloadedHistoryProvider.getItem(clnkoffset));
				break;
			default:
				break;
		}
	}
}
