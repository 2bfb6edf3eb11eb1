/*
 * Asks the system for an app that views the folder and reports a failure with a toast.
 */
package lib.player.core.common.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quamevan.player.common.R;
import com.quamevan.player.common.ToastUtils;

import java.io.File;

/**
 * File actions of the download screens.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Opens the folder in a file manager app. Without one that takes folders, a toast says the
     * folder could not be opened.
     */
    public static void openFolder(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is wrapped in a file URI as given and is not checked to exist.
        intent.setDataAndType(Uri.fromFile(new File(path)), "resource/folder");
        // NEW_TASK lets a context that is not an Activity start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught; other exceptions reach the caller.
            ToastUtils.show(R.string.download_openfolder_failed);
        }
    }
}
