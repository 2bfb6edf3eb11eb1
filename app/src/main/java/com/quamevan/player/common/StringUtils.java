/*
 * Pulls a lower-case file extension from a name or path, treating both '/' and '\\' as separators.
 */
package com.quamevan.player.common;

import java.util.Locale;

/**
 * String helpers for file names.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The extension of a file name or path, lower case, without the dot: "a/b/Film.MKV" gives
     * "mkv". Empty when there is none (no dot in the last path element, or a trailing dot).
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        // dot <= slash catches a dot inside a folder name ("a.b/c" gives "") and a name with no
        // dot, where both are -1.
        if (dot <= slash || dot == name.length() - 1) {
            return "";
        }
        // Locale.ROOT keeps the result independent of the device language, so "AVI" gives "avi"
        // under a Turkish locale too.
        return name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
