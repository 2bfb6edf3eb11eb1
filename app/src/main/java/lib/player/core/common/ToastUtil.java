/*
 * A static pass-through to the common ToastUtils.show with an array of string resource ids.
 */
package lib.player.core.common;

import com.quamevan.player.common.ToastUtils;

/**
 * Toasts of the download screens: the strings given are joined into one toast.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(int[] stringIds) {
        ToastUtils.show(stringIds);
    }
}
