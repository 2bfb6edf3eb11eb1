/*
 * Turns a local .torrent file into the download engine's TorrentInfo file list: the whole file is
 * read into memory and decoded with a small bencode reader. Separately, it lists a save folder's
 * files from disk. parseTorrentInfo checks the path, reads the bytes, decodes the root dictionary
 * and then lists the info dictionary's files, and each stage maps its failure to one result code.
 * Bencode keeps a single cursor over the byte array, and every nested read advances it. Both
 * listing paths fill TorrentFileInfo with name, size and index only.
 */
package app.player.core.util.download;

import android.content.Context;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads .torrent files and the files a torrent task has written to disk.
 *
 * parseTorrentInfo returns the engine's result codes: {@link #RESULT_OK} (9000, the Xunlei
 * engine's success code that DownloadHistoryActivity checks for) on success. The failure codes are
 * this class's own.
 */
public final class TorrentParser {

    public static final int RESULT_OK = 9000;
    /** Null or empty path, or a link (magnet:, http:) that is not a local .torrent file. */
    public static final int RESULT_BAD_PATH = -1;
    /** The file is missing or unreadable. */
    public static final int RESULT_IO_ERROR = -2;
    /** The file is not a valid torrent (bad bencoding, no info dictionary). */
    public static final int RESULT_BAD_TORRENT = -3;

    /** Larger files are not torrents worth listing; it also bounds memory use. */
    private static final long MAX_TORRENT_BYTES = 16L * 1024 * 1024;

    private TorrentParser() {
    }

    /**
     * Parses the .torrent file at {@code path} and fills {@code info.mSubFileInfo} with one entry
     * per file, in torrent order (mFileIndex = position, mFileName = last path element, mFileSize
     * = length in bytes). A single-file torrent gives one entry. {@code info} is left untouched on
     * failure.
     */
    public static int parseTorrentInfo(Context context, String path, TorrentInfo info) {
        if (path == null || path.isEmpty() || info == null || path.contains("://") || path.startsWith("magnet:")) {
            return RESULT_BAD_PATH;
        }
        // A bare "file:" prefix is cut off; for example, file:/sdcard/a.torrent becomes
        // /sdcard/a.torrent.
        File file = new File(path.startsWith("file:") ? path.substring(5) : path);
        // A folder or a missing path fails isFile. The 16 MiB cap (16 × 1024 × 1024 = 16,777,216
        // bytes) also keeps the int cast in readAll exact.
        if (!file.isFile() || file.length() > MAX_TORRENT_BYTES) {
            return RESULT_IO_ERROR;
        }
        byte[] bytes;
        try {
            // The file is read in full first, so the decoder works on an array, and a read error
            // is reported apart from a decode error.
            bytes = readAll(file);
        } catch (IOException e) {
            return RESULT_IO_ERROR;
        }
        try {
            Object root = new Bencode(bytes).read();
            // A valid torrent's root is a dictionary; a file that starts with a list or a number
            // ends here as RESULT_BAD_TORRENT.
            if (!(root instanceof Map)) {
                return RESULT_BAD_TORRENT;
            }
            Object infoDict = ((Map<?, ?>) root).get("info");
            if (!(infoDict instanceof Map)) {
                return RESULT_BAD_TORRENT;
            }
            // The field is assigned only after listing has finished, so an exception inside
            // listTorrentFiles still leaves info unchanged.
            info.mSubFileInfo = listTorrentFiles((Map<?, ?>) infoDict);
            return RESULT_OK;
        } catch (RuntimeException e) {
            return RESULT_BAD_TORRENT;
        }
    }

    /**
     * Lists the files under a task's save folder {@code localPath} (recursively), as the files of
     * the torrent that are being downloaded. Only name and size are known from disk, so mFileIndex
     * is -1; match these against a torrent's entries by mFileName. A missing folder gives an empty
     * list; a plain file gives itself.
     */
    public static List<TorrentFileInfo> listFiles(String localPath) {
        // The list is fresh and never null, so callers can iterate even on empty input.
        List<TorrentFileInfo> out = new ArrayList<>();
        if (localPath == null || localPath.isEmpty()) {
            return out;
        }
        // For example, a folder /dl/Show holding a.mkv and sub/b.srt gives two entries, a.mkv and
        // b.srt, with no folder part in either name.
        collect(new File(localPath), out);
        return out;
    }

    private static void collect(File file, List<TorrentFileInfo> out) {
        if (file.isFile()) {
            TorrentFileInfo item = new TorrentFileInfo();
            item.mFileName = file.getName();
            item.mFileSize = file.length();
            item.mFileIndex = -1;
            out.add(item);
            return;
        }
        // listFiles returns null for a non-folder, a missing path or an I/O error, so such a path
        // adds nothing. The order of the children is the one File.listFiles returns, which it does
        // not guarantee.
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            collect(child, out);
        }
    }

    private static TorrentFileInfo[] listTorrentFiles(Map<?, ?> info) {
        List<TorrentFileInfo> files = new ArrayList<>();
        // A "files" list marks a multi-file torrent; without one, the info dictionary itself
        // describes the single file.
        Object list = info.get("files");
        if (list instanceof List) {
            // The index counts only dictionary entries, so a skipped non-dictionary entry leaves
            // no gap; for entries [map, x, map] the indexes are 0 and 1.
            int index = 0;
            for (Object entry : (List<?>) list) {
                if (!(entry instanceof Map)) {
                    continue;
                }
                Map<?, ?> fileDict = (Map<?, ?>) entry;
                String name = null;
                // The UTF-8 variant is preferred whenever that key is present.
                Object pathList = fileDict.containsKey("path.utf-8") ? fileDict.get("path.utf-8") : fileDict.get("path");
                // A missing or empty path list leaves the name null, and the entry is still added
                // with its size.
                if (pathList instanceof List && !((List<?>) pathList).isEmpty()) {
                    List<?> parts = (List<?>) pathList;
                    // Only the last element is kept; for example, ["Season 1", "e01.mkv"] gives
                    // e01.mkv.
                    name = text(parts.get(parts.size() - 1));
                }
                TorrentFileInfo item = new TorrentFileInfo();
                item.mFileIndex = index++;
                item.mFileName = name;
                // A missing or non-integer length gives 0.
                item.mFileSize = number(fileDict.get("length"));
                files.add(item);
            }
        } else {
            // A single-file torrent gives one entry at index 0, named by name.utf-8 or name.
            TorrentFileInfo item = new TorrentFileInfo();
            item.mFileIndex = 0;
            item.mFileName = text(info.containsKey("name.utf-8") ? info.get("name.utf-8") : info.get("name"));
            item.mFileSize = number(info.get("length"));
            files.add(item);
        }
        return files.toArray(new TorrentFileInfo[0]);
    }

    /**
     * Only bencoded byte strings become text, decoded as UTF-8; any other value gives null.
     */
    private static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : null;
    }

    /**
     * Only bencoded integers, which the reader returns as Long, count; anything else gives 0.
     */
    private static long number(Object value) {
        return value instanceof Long ? (Long) value : 0L;
    }

    private static byte[] readAll(File file) throws IOException {
        // The caller has already capped the length at 16 MiB, so the cast cannot overflow.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            // A single read may return fewer bytes than asked, so the loop continues until the
            // array is full.
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                // End of stream before the array is full means the file shrank after its length
                // was taken.
                if (n < 0) {
                    throw new IOException("short read: " + file);
                }
                off += n;
            }
        }
        return bytes;
    }

    /**
     * Bencode reader: integers become Long, strings byte[], lists List, dictionaries Map with
     * String keys. Malformed input throws IllegalArgumentException (or an index exception).
     */
    private static final class Bencode {
        private final byte[] b;
        /**
         * A single cursor shared by all recursive calls; each read leaves it just past the value
         * it decoded.
         */
        private int pos;

        Bencode(byte[] b) {
            this.b = b;
        }

        /**
         * Dispatches on the first byte; for example, d3:fooi7ee decodes to a map {foo=7}, with pos
         * ending at the array's length.
         */
        Object read() {
            byte c = b[pos];
            if (c == 'i') {
                pos++;
                return Long.parseLong(until('e'));
            }
            if (c == 'l') {
                pos++;
                List<Object> list = new ArrayList<>();
                // The loop runs until a closing 'e'; input without one runs past the array's end
                // and throws an index exception.
                while (b[pos] != 'e') {
                    list.add(read());
                }
                pos++;
                return list;
            }
            if (c == 'd') {
                pos++;
                Map<String, Object> map = new LinkedHashMap<>();
                while (b[pos] != 'e') {
                    // Keys are decoded as UTF-8 strings into a LinkedHashMap, so the file's key
                    // order is kept and a repeated key keeps its last value.
                    String key = new String(readBytes(), StandardCharsets.UTF_8);
                    map.put(key, read());
                }
                pos++;
                return map;
            }
            // A leading digit starts a length-prefixed byte string.
            if (c >= '0' && c <= '9') {
                return readBytes();
            }
            throw new IllegalArgumentException("bad bencode at " + pos);
        }

        private byte[] readBytes() {
            // For example, 4:spam reads "4" up to the colon, copies the next 4 bytes and moves pos
            // past them.
            int len = Integer.parseInt(until(':'));
            // A negative length, or one that runs past the end of the data, is rejected before any
            // copy is made.
            if (len < 0 || pos + len > b.length) {
                throw new IllegalArgumentException("bad string length at " + pos);
            }
            byte[] out = new byte[len];
            System.arraycopy(b, pos, out, 0, len);
            pos += len;
            return out;
        }

        private String until(char end) {
            int start = pos;
            // Scans up to the terminator without a bounds check; a missing terminator ends in an
            // index exception.
            while (b[pos] != end) {
                pos++;
            }
            // The digits are ASCII; for example, with pos at 42e this returns "42" and leaves pos
            // after the 'e'.
            String s = new String(b, start, pos - start, StandardCharsets.US_ASCII);
            pos++;
            return s;
        }
    }
}
