/*
 * An immutable pair of an int code and an untyped payload; subclasses change only the class that
 * bus subscribers receive.
 */
package app.player.core.util.download;

/**
 * A bus message: a code and its payload. The codes used with it (1083-1090, 1402) sit next to the
 * DownloadTaskEvent codes in com.quamevan.player.common.download.AppMessage. Read the payload with
 * EventBusHelper.parse.
 */
public class MessageEvent {

    public final int code;

    public final Object data;

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * A code without a payload carries null data.
     */
    public MessageEvent(int code) {
        this(code, null);
    }
}
