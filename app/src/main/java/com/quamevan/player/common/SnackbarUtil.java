/*
 * Builds Material snackbars whose background colour follows a message kind, and keeps the most
 * recent one in a static field. LongSnackBar and ShortSnackbar both go through make, which creates
 * the snackbar, stores it as current and colours it. setSnackBarColor, SnackBarAddView and show
 * then act on current, so they must come after the make call for the snackbar they are meant to
 * change, and before any other make.
 */
package com.quamevan.player.common;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

/**
 * Snackbars coloured by kind: 1 info (blue), 2 confirm (green), 3 warning (orange), 4 alert (red).
 * LongSnackBar returns a new snackbar; ShortSnackbar/setSnackBarColor/SnackBarAddView/show build
 * one step by step on the last one made.
 */
public class SnackbarUtil {
    public static final int Info = 1;
    public static final int Confirm = 2;
    public static final int Warning = 3;
    public static final int Alert = 4;

    public static final int blue = 0xff2195f3;
    public static final int green = 0xff4caf50;
    public static final int orange = 0xffffc107;
    public static final int red = 0xfff44336;

    /**
     * Only the most recent snackbar is reachable through these methods, and each make replaces it.
     */
    private static Snackbar current;

    public static Snackbar LongSnackBar(View view, String message, int type) {
        return make(view, message, Snackbar.LENGTH_LONG, type);
    }

    public static Snackbar ShortSnackbar(View view, String message, int type) {
        return make(view, message, Snackbar.LENGTH_SHORT, type);
    }

    private static Snackbar make(View view, String message, int duration, int type) {
        current = Snackbar.make(view, message, duration);
        setSnackBarColor(colorOf(type));
        return current;
    }

    /**
     * Any kind that is not Confirm, Warning or Alert, such as Info, 0 or an unknown value, falls
     * back to blue.
     */
    private static int colorOf(int type) {
        switch (type) {
            case Confirm:
                return green;
            case Warning:
                return orange;
            case Alert:
                return red;
            default:
                return blue;
        }
    }

    /** Background of the last snackbar made; its text stays white. */
    public static void setSnackBarColor(int backgroundColor) {
        // Before the first make, every method working on current does nothing.
        if (current == null) return;
        View view = current.getView();
        view.setBackgroundColor(backgroundColor);
        // If the layout has no snackbar_text view, only the background changes.
        TextView text = view.findViewById(com.google.android.material.R.id.snackbar_text);
        if (text != null) text.setTextColor(Color.WHITE);
    }

    /** Adds a layout into the last snackbar's row at the given index. */
    public static void SnackBarAddView(int layoutId, int index) {
        if (current == null) return;
        View view = current.getView();
        // When the snackbar view's first child is a ViewGroup, the new view goes into it and sits
        // beside the message; otherwise it is added to the snackbar view itself.
        ViewGroup row = view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                && ((ViewGroup) view).getChildAt(0) instanceof ViewGroup
                ? (ViewGroup) ((ViewGroup) view).getChildAt(0) : (ViewGroup) view;
        // Inflating with a null parent drops the layout root's own LayoutParams; the wrap_content
        // params below take their place.
        View add = LayoutInflater.from(view.getContext()).inflate(layoutId, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // index is capped at the child count, so a large index appends. -1 also appends, and 0
        // puts the view before the message.
        row.addView(add, Math.min(index, row.getChildCount()), p);
    }

    public static void show() {
        if (current != null) current.show();
    }
}
