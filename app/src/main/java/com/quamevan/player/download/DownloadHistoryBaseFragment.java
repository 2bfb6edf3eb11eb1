/*
 * Shared base for download-history screens. It turns a downloaded file or a history entry into
 * cast input data and opens a device-picker fragment with that data. When a 1603 event comes back
 * carrying that same data object, it launches the remote-control activity. It also copies a string
 * to the clipboard and opens the folder of a path, showing a toast when either fails. The event
 * subscription starts when the picker opens and is dropped in onDestroyView.
 */
package com.quamevan.player.download;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import lib.player.core.common.StringUtils;
import lib.player.core.common.ToastUtil;
import lib.player.core.common.support.FileUtils;
import lib.player.core.downloads.FileItem;
import app.player.core.data.model.DownloadHistory;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.app_clink.fragment.DevicesFragment;
import com.quamevan.player.app_clink.dlna.ControlInputData;
import com.quamevan.player.common.download.AppConstant;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.welnolio.browser.act.CLinkControlActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadHistoryBaseFragment extends BaseFragment {
	/** What this screen's device list was opened with; only its pick starts the remote. */
	private ControlInputData mCastData;

	/**
	 * Only the URL is known for a plain file, so the local path is derived from it and playback
	 * starts at position 0.
	 */
	public ControlInputData FileItem2InputData(FileItem item){
		ControlInputData data = new ControlInputData();
		data.url = item.url;
		data.path = StringUtils.toFilePath(item.url);
		data.position = 0;
		return data;
	}
	/**
	 * Unlike the file variant, this carries the saved resume position, title and referer from the
	 * history item.
	 */
	public ControlInputData ShowInfo2InputData(DownloadHistory.DownloadItem ext){
		ControlInputData data = new ControlInputData();
		data.title = ext.title;
		data.path = ext.localPath;
		data.position = ext.position;
		data.url = ext.url;
		data.referer = ext.referer;
		return data;
	}


	/**
	 * A toast is shown in every case; success is reported only when the text is non-empty, the
	 * clipboard service exists and the clip was set.
	 */
	public void copyString2Clip(String data){
		boolean bcomplete = false;

		if ((data != null) && (data.length() > 0)){
			ClipboardManager cm = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (cm != null){
				ClipData clipData = ClipData.newPlainText("text", data);
				if (clipData != null){
					cm.setPrimaryClip(clipData);
					bcomplete = true;
				}
			}
		}
		ToastUtil.show(new int[]{bcomplete?R.string.copy_path_successed:R.string.copy_path_failed});
	}

	public void onShowClinkDevices(FileItem item){
		ControlInputData data = FileItem2InputData(item);
		DevicesFragment fragment = new DevicesFragment();
		fragment.setPostMsgType(1603);
		fragment.setInputData(data);
		showClinkDevices(fragment, data);
	}

	/**
	 * Null entries and entries that are not DownloadItem are ignored without any feedback.
	 */
	public void onShowClinkDevices(DownloadHistory.DownloadEntry info){
		if (info != null && info instanceof DownloadHistory.DownloadItem){
			DownloadHistory.DownloadItem dlinfo = (DownloadHistory.DownloadItem)info;
			ControlInputData data = ShowInfo2InputData(dlinfo);
			DevicesFragment fragment = new DevicesFragment();
			fragment.setPostMsgType(1603);
			fragment.setInputData(data);
			showClinkDevices(fragment, data);
		}
	}

	private void showClinkDevices(DevicesFragment fragment, ControlInputData data) {
		// Stored before the picker is shown so the reference check in onEventMainThread can match
		// the event that comes back.
		mCastData = data;
		registerEventBus();
		fragment.show(getActivity().getFragmentManager(), "CLink_Devices");
	}

	// 1603: a renderer was picked in the device list this screen opened; the remote takes over
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DownloadTaskEvent event) {
		// Reference equality, not equals: only the exact object handed to this screen's picker
		// triggers the remote, so 1603 events from other screens are ignored.
		if (event.mMsgType == 1603 && event.mMsgData == mCastData) {
			startActivity(new Intent(getActivity(), CLinkControlActivity.class)
					.putExtra(AppConstant.INTENT_PARAM_CONTROL_INPUT_DATA, mCastData));
		}
	}

	@Override
	public void onDestroyView() {
		unregisterEventBus();
		super.onDestroyView();
	}


	/**
	 * A path that is not a directory is replaced by its parent path, so a file path opens its
	 * containing folder; the toast appears only on failure.
	 */
	public void openDirectory(String path){
		boolean bcomplete = false;
		if (path != null && path.length() > 0){
			if (!StringUtils.isDirectory(path)){
				path = StringUtils.getParentPath(path);
			}
			if (path != null && path.length() > 0){
				FileUtils.openFolder(getContext(), path);
				bcomplete = true;
			}
		}

		if (!bcomplete){
			ToastUtil.show(new int[]{R.string.download_openfolder_failed});
		}
	}
}
