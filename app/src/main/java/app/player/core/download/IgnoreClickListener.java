/*
 * Only closes the dialog; the fragment argument is not kept.
 */
package app.player.core.download;

import android.view.View;

import com.quamevan.player.common.widget.CustomDialogFragment;
import com.quamevan.player.download.TorrentFilesFragment;

/** The delete dialog's cancel: only closes it. */
public class IgnoreClickListener implements CustomDialogFragment.OnBtnClickListener {

    private final CustomDialogFragment dialog;

    public IgnoreClickListener(TorrentFilesFragment fragment, CustomDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Dismissing with state loss allowed avoids the exception a plain dismiss throws once the
        // host has saved its state.
        dialog.dismissAllowingStateLoss();
    }
}
