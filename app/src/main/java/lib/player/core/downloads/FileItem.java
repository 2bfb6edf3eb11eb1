/*
 * A plain holder whose three public fields stay null until the screen sets them.
 */
package lib.player.core.downloads;

/**
 * A downloaded file as the download screens show it; url is its local path or file:// URI, the
 * form a cast device is handed.
 */
public class FileItem {

    public String url;

    public String path;

    public String name;
}
