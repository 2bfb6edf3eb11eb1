/*
 * Static file helpers over java.io paths: hashing a file's bytes to hex MD5 and comparing the
 * result with an expected digest, copying and writing streams, deleting files or whole trees, and
 * setting permission bits. fileIsExpire builds on fileIsExists and MD5. copyFile, WriteFile and
 * FileUtils share copyStream for the byte loop and closeQuietly for cleanup. Failures are logged
 * through LogUtil and come back as null, false or -1 rather than as exceptions.
 */
package com.quamevan.player.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers: MD5 checks, copy, delete, write and permissions.
 */
public class FileFunction {

    /**
     * Fixed read size for hashing and copying, so memory use does not grow with file size.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Lowercase hex MD5 of the UTF-8 string.
     */
    public static String MD5String(String strValue) {
        return StringEncodeFunction.MD5String(strValue);
    }

    /**
     * Lowercase hex MD5 of the file's content, or null when it cannot be read.
     */
    public static String MD5(String path) {
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            // A missing algorithm and any read failure, including a missing file, both end in the
            // catch below, so callers only ever get a digest or null.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // Only the len bytes actually read are hashed, because the last read usually fills the
            // buffer only partly.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] md5 = digest.digest();
            StringBuilder sb = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                // b & 0xFF stops sign extension, so byte -1 becomes "ff" and not "ffffffff".
                // toHexString drops leading zeros, so 0x0A gets a '0' first and becomes "0a",
                // which keeps every byte at two digits and the whole digest at 32 characters.
                if ((b & 0xFF) < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtil.e(e);
            return null;
        } finally {
            // Runs on success and on failure, so the stream is closed even when hashing throws.
            closeQuietly(in);
        }
    }

    /**
     * False only when the file exists and its MD5 equals md5, ignoring case. A missing file or md5
     * counts as expired.
     */
    public static boolean fileIsExpire(String path, String md5) {
        // Returns before any hashing, so nothing is read when md5 is null or the file is missing.
        if (md5 == null || !fileIsExists(path)) {
            return true;
        }
        String fileMd5 = MD5(path);
        // Only md5 is trimmed, and the comparison ignores case, so an expected "ABC…" with a
        // trailing newline still matches the lowercase digest.
        return fileMd5 == null || !fileMd5.equalsIgnoreCase(md5.trim());
    }

    public static boolean fileIsExists(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Deletes a folder and everything under it; a plain file is deleted too.
     */
    public static boolean deleteDir(File dir) {
        // Children go first because File.delete fails on a non-empty folder. Their results are not
        // checked, so the return value only says whether dir itself is gone.
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (dir.isDirectory()) {
            // listFiles gives null on an I/O error; the loop is then skipped and the final delete
            // decides the result.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteDir(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        return dir.delete();
    }

    public static boolean deleteDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return deleteDir(new File(path));
    }

    /**
     * Copies src to dest, creating dest's parent folders. True on success.
     */
    public static Boolean copyFile(String src, String dest) {
        // src must be an existing regular file; a folder or a missing src returns false before
        // dest is touched.
        if (src == null || dest == null || !new File(src).isFile()) {
            return false;
        }
        File destFile = new File(dest);
        File parent = destFile.getParentFile();
        // If mkdirs fails, opening the output stream throws, and the catch returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing dest, so the copy replaces it.
            out = new FileOutputStream(destFile);
            copyStream(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            return false;
        } finally {
            // Both streams are closed on every path, output first.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Applies the owner and others read/write/execute bits of an octal mode such as 06755.
     * Group bits and setuid/setgid cannot be set through java.io.File and are ignored.
     */
    public static boolean SetFilePermissions(String path, int mode) {
        // A missing path returns false before any bit is changed.
        if (!fileIsExists(path)) {
            return false;
        }
        File file = new File(path);
        boolean ret = true;
        // Others bits apply to everybody, owner bits to the owner only.
        ret &= file.setReadable((mode & 0004) != 0, false);
        ret &= file.setWritable((mode & 0002) != 0, false);
        ret &= file.setExecutable((mode & 0001) != 0, false);
        // Each owner bit is ORed with the matching others bit, because the everybody call above
        // already gave the owner that access and a false here would take it away again. Traced for
        // 0755: 0004 and 0001 grant read and execute to all, write is cleared for all, then 0400,
        // 0200 and 0100 give the owner read, write and execute.
        ret &= file.setReadable((mode & 0400) != 0 || (mode & 0004) != 0, true);
        ret &= file.setWritable((mode & 0200) != 0 || (mode & 0002) != 0, true);
        ret &= file.setExecutable((mode & 0100) != 0 || (mode & 0001) != 0, true);
        // ret is true only if all six calls succeeded. &= evaluates both sides, so one failing
        // call does not skip the calls after it.
        return ret;
    }

    /**
     * Writes the stream to path. Returns 0 on success, -1 on failure. The stream is left open,
     * so the caller closes it.
     */
    public static int WriteFile(String path, InputStream in) {
        // Unlike copyFile, no parent folders are created; a missing parent makes FileOutputStream
        // throw, and -1 comes back.
        if (path == null || in == null) {
            return -1;
        }
        OutputStream out = null;
        try {
            // An existing file at path is truncated and overwritten.
            out = new FileOutputStream(path);
            copyStream(in, out);
            out.flush();
            return 0;
        } catch (IOException e) {
            LogUtil.e(e);
            return -1;
        } finally {
            closeQuietly(out);
        }
    }

    public static InputStream getInputStream4Raw(Context context, int rawId) {
        // openRawResource throws Resources.NotFoundException for an unknown id, and the caller
        // must close the stream it returns.
        return context.getResources().openRawResource(rawId);
    }

    /**
     * Package-private byte pump shared with FileUtils. It neither flushes nor closes; both are
     * left to the caller.
     */
    static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Close errors are dropped, so cleanup in a finally block cannot replace the method's own
     * result or exception.
     */
    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
