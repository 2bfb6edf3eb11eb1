package lib.player.core.common;

import com.quamevan.player.common.FileUtils;

import java.io.File;

/**
 * Path helpers of the download screens (DownloadHistoryBaseFragment).
 */
public final class StringUtils {

    private static final String FILE_SCHEME = "file://";

    private StringUtils() {
    }

    /** A local item's url is its path, possibly written as a file:// URI. */
    public static String toFilePath(String url) {
        if (url != null && url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        return url;
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static String getParentPath(String path) {
        return FileUtils.getParentPath(path);
    }
}
