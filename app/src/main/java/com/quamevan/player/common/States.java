/*
 * Holds app-wide static constants and mutable flags. The clean-dialog flag has a setter and
 * getter, but it and the other flags are public and can also be written directly.
 */
package com.quamevan.player.common;

public class States {
    public static final String strSearchMatchSeparator = "###";

	public static boolean is_simple_version = false;
	public static boolean isNotShowDialogFragmentAnyMore = false;
    public static final Integer ACTION_TYPE_SLIDE = 1;
    public static final Integer ACTION_TYPE_FILTER = 2;
    public static boolean isCleanDilogShowing = false;
    public static void setIsCleanDilogShowing(boolean isShowing) {
        isCleanDilogShowing = isShowing;
    }
    public static boolean getIsCleanDilogShowing() {
        return isCleanDilogShowing;
    }
}
