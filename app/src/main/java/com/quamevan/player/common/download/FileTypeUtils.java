/*
 * Maps a file name to one of the TYPE_ constants by its extension. The extension is the text after
 * the last dot, lowercased with Locale.ROOT. The lists are checked in the order video, audio,
 * image, text, archive, then apk and torrent, and the first match wins.
 */
package com.quamevan.player.common.download;

import java.util.Locale;

/**
 * Sorts file names into broad types by extension, for list icons.
 */
public final class FileTypeUtils {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_TEXT = 4;
    public static final int TYPE_ARCHIVE = 5;
    public static final int TYPE_APK = 6;
    public static final int TYPE_TORRENT = 7;

    /**
     * Every entry is lowercase, because extension() lowercases before comparing.
     */
    private static final String[] VIDEO = {"mp4", "mkv", "avi", "rmvb", "rm", "flv", "wmv", "mov", "mpg",
            "mpeg", "m4v", "3gp", "ts", "webm", "vob", "f4v", "m3u8"};
    private static final String[] AUDIO = {"mp3", "aac", "flac", "ape", "wav", "wma", "ogg", "m4a", "amr"};
    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] TEXT = {"txt", "srt", "ass", "ssa", "sub", "nfo", "doc", "docx", "pdf",
            "htm", "html", "url"};
    private static final String[] ARCHIVE = {"zip", "rar", "7z", "tar", "gz", "bz2", "iso"};

    private FileTypeUtils() {
    }

    /** The type of {@code fileName} by its extension, case-insensitive; TYPE_OTHER if unknown. */
    public static int getFileType(String fileName) {
        // Examples: Movie.MKV gives mkv and TYPE_VIDEO; a.tar.gz gives gz and TYPE_ARCHIVE; README
        // and null give TYPE_OTHER.
        String ext = extension(fileName);
        if (ext.isEmpty()) {
            return TYPE_OTHER;
        }
        if (contains(VIDEO, ext)) {
            return TYPE_VIDEO;
        }
        if (contains(AUDIO, ext)) {
            return TYPE_AUDIO;
        }
        if (contains(IMAGE, ext)) {
            return TYPE_IMAGE;
        }
        if (contains(TEXT, ext)) {
            return TYPE_TEXT;
        }
        if (contains(ARCHIVE, ext)) {
            return TYPE_ARCHIVE;
        }
        if ("apk".equals(ext)) {
            return TYPE_APK;
        }
        if ("torrent".equals(ext)) {
            return TYPE_TORRENT;
        }
        return TYPE_OTHER;
    }

    private static String extension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // No dot or a trailing dot gives an empty extension, so file. yields "". A leading dot
        // counts, so .srt yields srt. Locale.ROOT keeps lowercasing independent of the device
        // language.
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static boolean contains(String[] list, String ext) {
        for (String s : list) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
