/*
 * Holds the dialog, the fragment and the records chosen when the dialog was built; on confirm it
 * hands that same list to the fragment.
 */
package app.player.core.download;

import android.view.View;

import app.player.core.data.model.DownloadHistory;

import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.download.TorrentFilesFragment;

import java.util.ArrayList;

/** The delete dialog's confirm: closes it and asks for the records' deletion (1003). */
public class ConfirmClickListener implements CustomDialogFragment.OnBtnClickListener {

    private final TorrentFilesFragment fragment;
    private final CustomDialogFragment dialog;
    private final ArrayList<DownloadHistory.DownloadRecord> list;

    public ConfirmClickListener(TorrentFilesFragment fragment, CustomDialogFragment dialog,
                                ArrayList<DownloadHistory.DownloadRecord> list) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        // Dismissing with state loss allowed avoids the exception a plain dismiss throws after the
        // host has saved its state. The dialog closes before the delete request is posted.
        dialog.dismissAllowingStateLoss();
        fragment.postDeleteEvent(list);
    }
}
