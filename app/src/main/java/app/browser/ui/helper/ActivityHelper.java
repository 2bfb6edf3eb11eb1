/*
 * Fills in the shared application context at most once; later calls and calls with a null context
 * change nothing.
 */
package app.browser.ui.helper;

import android.content.Context;

import com.quamevan.player.common.UtilBase;

/**
 * Screen-level helpers for the browser activities.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * Called from onCreate and onResume: makes sure the shared application context that the
     * common utilities read (UtilBase.getAppContext, used by toasts and resource lookups) is set,
     * since a screen can be the first one created after the process is restored.
     */
    public static void refresh(Context context) {
        // A null context is ignored, not stored, so the shared context stays unset until a real
        // screen calls in.
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        // Only an unset value is filled, so the first screen wins and later calls never replace
        // it; the passed context itself is stored only when getApplicationContext returns null.
        if (UtilBase.getAppContext() == null) {
            UtilBase.setAppContext(app != null ? app : context);
        }
    }
}
