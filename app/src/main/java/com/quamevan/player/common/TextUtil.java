/*
 * Formats values for display: string resources read through UtilBase's application context, byte
 * sizes and speeds, play durations, large counts in Chinese units, multi-coloured text, and date
 * strings in a new pattern. The getString methods need UtilBase.setAppContext to have run first.
 * forMatSpeed is formatSize with a per-second suffix. Most methods clamp bad input or return a
 * fallback instead of throwing.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.StringRes;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers: resources through the app context, sizes, speeds, play times and dates.
 */
public class TextUtil {

    /**
     * Reads a string resource from UtilBase's app context, formatted with fmtArgs when given.
     */
    public static String getString(@StringRes int resId, Object... fmtArgs) {
        // Without arguments the plain getString is used, so a resource containing a literal %
        // comes back as it is instead of going through the formatter.
        if (fmtArgs == null || fmtArgs.length == 0) {
            return UtilBase.getAppContext().getString(resId);
        }
        return UtilBase.getAppContext().getString(resId, fmtArgs);
    }

    /**
     * Reads the string resource with this entry name; returns the name itself when there is none.
     */
    public static String getString(String resName) {
        if (isEmpty(resName)) {
            return resName;
        }
        Context context = UtilBase.getAppContext();
        // getIdentifier returns 0 for an unknown name, so a missing key shows up as its own name
        // in the UI.
        int resId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        return resId == 0 ? resName : context.getString(resId);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Bytes as a short size, e.g. 1536 gives "1.5KB".
     */
    public static String formatSize(long size) {
        // Negative sizes print as "0B".
        if (size < 0) {
            size = 0;
        }
        // Each unit starts at 1024 of the one below. DecimalFormat rounds half-even, so 1280 bytes
        // (1.25KB) gives "1.2KB", while 1536 gives "1.5KB".
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * Bytes per second as a speed, e.g. 2048 gives "2.0KB/s".
     */
    public static String forMatSpeed(long speed) {
        return formatSize(speed) + "/s";
    }

    /**
     * Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatPlayTime(long timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        // Sub-second parts are truncated: 59999 ms is 59 s and prints "00:59"; 3723000 ms is 1 h 2
        // min 3 s and prints "01:02:03".
        long totalSeconds = timeMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    /**
     * A count in Chinese units, e.g. 12345 gives "1.2万" and 230000000 gives "2.3亿".
     */
    public static String getChineseNumber(Long number) {
        if (number == null) {
            return "0";
        }
        long n = number;
        DecimalFormat df = new DecimalFormat("0.#");
        // abs keeps negatives in the same bands, so -20000 gives "-2万". Below 10000 the number
        // prints in full. "0.#" keeps at most one decimal and drops a trailing .0, so 100000 gives
        // "10万".
        if (Math.abs(n) < 10000L) {
            return String.valueOf(n);
        } else if (Math.abs(n) < 100000000L) {
            return df.format(n / 10000.0) + "万";
        } else {
            return df.format(n / 100000000.0) + "亿";
        }
    }

    /**
     * Joins texts, each part coloured with the colour at the same index.
     */
    public static SpannableStringBuilder getMultiColorText(String[] texts, int[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Null texts gives an empty builder. A null entry adds nothing, and entries past the end
        // of colors are appended without colour.
        if (texts == null) {
            return builder;
        }
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i] == null ? "" : texts[i];
            int start = builder.length();
            builder.append(text);
            // Empty parts are skipped, because a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span throws.
            if (colors != null && i < colors.length && text.length() > 0) {
                // EXCLUSIVE_EXCLUSIVE stops text appended later from taking on this part's colour.
                builder.setSpan(new ForegroundColorSpan(colors[i]), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Re-formats a date string, e.g. ("yyyyMMdd", "MM-dd", "20170102", x) gives "01-02". Returns
     * fallback when value does not parse.
     */
    public static String convertDateFormat(String fromFmt, String toFmt, String value, String fallback) {
        if (isEmpty(value) || isEmpty(fromFmt) || isEmpty(toFmt)) {
            return fallback;
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromFmt, Locale.getDefault());
            // Strict parsing rejects impossible dates, so "20170231" gives the fallback instead of
            // rolling over into March.
            from.setLenient(false);
            Date date = from.parse(value);
            if (date == null) {
                return fallback;
            }
            return new SimpleDateFormat(toFmt, Locale.getDefault()).format(date);
        } catch (ParseException | IllegalArgumentException e) {
            return fallback;
        }
    }
}
