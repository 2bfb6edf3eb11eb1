/*
 * Decides support by adding the dot and asking FileTypeUtils for the type; only video and audio
 * pass.
 */
package com.quamevan.player.base;

import com.quamevan.player.common.download.FileTypeUtils;

/**
 * Which file formats the app's player can open: the video and audio types of FileTypeUtils.
 */
public final class FileTypeFilter {

    private FileTypeFilter() {
    }

    /** {@code extension} without the dot, any case (see StringUtils.getExtension). */
    public static boolean isSupported(String extension) {
        // A null or empty extension never reaches FileTypeUtils and counts as unsupported.
        if (extension == null || extension.isEmpty()) {
            return false;
        }
        // mkv, for example, is looked up as .mkv.
        int type = FileTypeUtils.getFileType("." + extension);
        return type == FileTypeUtils.TYPE_VIDEO || type == FileTypeUtils.TYPE_AUDIO;
    }
}
