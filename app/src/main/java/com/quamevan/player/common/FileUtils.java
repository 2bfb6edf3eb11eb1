/*
 * Path-string helpers. They write a stream to a file after creating its folders, copy a raw
 * resource out once, delete files or whole folders, and split paths into parent, name and
 * extension. Stream work reuses FileFunction's copyStream and closeQuietly, and copyRawTo goes
 * through writeStreamTo. The methods ending in 2 cut the string at the last separator instead of
 * going through java.io.File, so a trailing separator is kept rather than normalised away.
 */
package com.quamevan.player.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Path and file helpers working on path strings.
 */
public class FileUtils {

    /**
     * Writes the whole stream to path, creating parent folders, and closes the stream.
     */
    public static void writeStreamTo(String path, InputStream in) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the folders are still missing, FileOutputStream
        // throws and the IOException reaches the caller.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            FileFunction.copyStream(in, out);
            out.flush();
        } finally {
            FileFunction.closeQuietly(out);
            // in is closed here even when the copy fails, so a caller hands the stream over and
            // must not use it afterwards.
            FileFunction.closeQuietly(in);
        }
    }

    public static boolean fileIsExists(String path) {
        return FileFunction.fileIsExists(path);
    }

    /**
     * Deletes a single file; false when it was missing or could not be deleted.
     */
    public static boolean deleteFile(String path) {
        return FileFunction.deleteFile(path);
    }

    /**
     * Deletes a folder and everything under it.
     */
    public static boolean deleteFolder(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // A missing file counts as deleted, so deleteFolder on a path that does not exist returns
        // true, unlike FileFunction.deleteDir, which returns false.
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child results are ignored; if anything inside a folder remains, the folder's
                    // own delete fails, and that false is what the caller sees.
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies a raw resource to dest. An existing dest is kept unless overwrite is true.
     */
    public static boolean copyRawTo(Context context, int rawId, String dest, boolean overwrite) {
        File file = new File(dest);
        // An existing dest is kept even if its content differs from the resource; only overwrite
        // true rewrites it.
        if (file.exists() && !overwrite) {
            return true;
        }
        try {
            writeStreamTo(dest, context.getResources().openRawResource(rawId));
            return true;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    /**
     * "/a/b/c.mp4" gives "/a/b".
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        // File.getParent gives null when there is no separator, e.g. "c.mp4". A trailing separator
        // is dropped first, so "/a/b/" gives "/a".
        return new File(path).getParent();
    }

    /**
     * Like getParentPath but keeps the trailing separator: "/a/b/c.mp4" gives "/a/b/".
     */
    public static String getParentPath2(String path) {
        if (path == null) {
            return null;
        }
        int pos = path.lastIndexOf(File.separatorChar);
        // With no separator the result is "" rather than null, and "/a/b/" comes back unchanged.
        return pos < 0 ? "" : path.substring(0, pos + 1);
    }

    /**
     * "/a/b/c.mp4" gives "c.mp4".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // File drops a trailing separator, so "/a/b/" gives "b" here, while getFileName2 gives "".
        return new File(path).getName();
    }

    /**
     * The text after the last separator; "/a/b/" gives "".
     */
    public static String getFileName2(String path) {
        if (path == null) {
            return null;
        }
        int pos = path.lastIndexOf(File.separatorChar);
        return pos < 0 ? path : path.substring(pos + 1);
    }

    /**
     * The extension of the path's name without the dot, worked out from the string alone:
     * "/a/b.c/d.mp4" gives "mp4", "/a/b" gives "".
     */
    public static String getExtNameNoFile(String path) {
        if (path == null) {
            return "";
        }
        // Taking the name first means dots in folder names are never used. ".mp4" gives "mp4",
        // "a." gives "", and case is kept.
        String name = getFileName2(path);
        int pos = name.lastIndexOf('.');
        return pos < 0 ? "" : name.substring(pos + 1);
    }

    public static boolean isDirecotry(String path) {
        return path != null && path.length() > 0 && new File(path).isDirectory();
    }

    public static boolean makeDirs(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        // An existing path counts as success even when it is a regular file rather than a folder.
        return dir.exists() || dir.mkdirs();
    }
}
