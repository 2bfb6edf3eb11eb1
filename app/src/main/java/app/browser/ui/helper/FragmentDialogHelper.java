/*
 * Turns a not-enough-space message into the cleanup dialog, guarded by the user's opt-out setting
 * and a shared dialog-showing flag.
 */
package app.browser.ui.helper;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.player.core.data.model.SpaceInfo;

import com.quamevan.player.common.States;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.download.DownloadDBManager;
import com.quamevan.player.download.view.NoSpaceDialog;

/**
 * Dialogs shown by the browser activities in answer to bus messages.
 */
public final class FragmentDialogHelper {

    private FragmentDialogHelper() {
    }

    /**
     * Answers 1402 (not enough space) with the no-space dialog, unless the user ticked "don't
     * prompt again" or the dialog is already up. {@code anchor} is the activity's content view;
     * it is not needed by the dialog. Returns whether a dialog was shown.
     */
    public static boolean showErrorDialog(FragmentManager manager, Activity activity, View anchor,
                                          SpaceInfo.ErrorEvent event) {
        // A finishing activity gets no dialog, so a message that arrives while the screen is
        // closing is dropped.
        if (manager == null || activity == null || activity.isFinishing() || event == null) {
            return false;
        }
        if (CacheSettingUtil.getIsNotPromptAnymore(activity) || States.getIsCleanDilogShowing()) {
            return false;
        }
        // Only the free size comes from the event; the other CacheFileSize fields keep their
        // default values.
        DownloadDBManager.CacheFileSize size = new DownloadDBManager.CacheFileSize();
        size.mFreeSize = event.size;
        // The flag is set before the dialog is shown, so a second 1402 handled while the dialog is
        // up fails the check above and returns false.
        States.setIsCleanDilogShowing(true);
        new NoSpaceDialog().showCleanDialog(activity, size, manager, null, null);
        return true;
    }
}
