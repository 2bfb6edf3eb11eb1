/*
 * Maps a Toast-style length to Snackbar's and lets Snackbar.make find a parent starting from the
 * view.
 */
package common.lib.base.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows a short message at the bottom of the screen a view belongs to.
 */
public class SnackbarUtils {

    /**
     * Shows text in a Snackbar found from view. length works like Toast's: 1 shows it long,
     * any other value short. A null view shows nothing.
     */
    public static void show(View view, CharSequence text, int length) {
        if (view == null) {
            return;
        }
        // Example: a length of 0 or 2 gives LENGTH_SHORT; only 1 gives LENGTH_LONG.
        Snackbar.make(view, text, length == 1 ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }
}
