/*
 * Wraps the default EventBus with register and unregister calls that tolerate repeats. It also
 * turns untyped event payloads into typed objects through one shared Gson instance.
 */
package app.player.core.util;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin front for the default EventBus, shared by the activities that route MessageEvents
 * (DownloadHistoryActivity, PlayHistoryActivity, TorrentFilesActivity) and the torrent dialog.
 */
public final class EventBusHelper {

    /**
     * Gson instances keep no per-call state, so one instance serves every parse call, from any
     * thread.
     */
    private static final Gson GSON = new Gson();

    private EventBusHelper() {
    }

    /**
     * Registers once. Activities call this from onStart and may reach it again without a matching
     * unregister, which EventBus itself would reject.
     */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    /** Safe to call twice: DownloadHistoryActivity unregisters in both onStop and onDestroy. */
    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    /**
     * Posts on the default bus. By default, greenrobot EventBus also delivers an event to
     * subscribers of its superclasses, so MessageEvent subscribers receive TorrentFilesEvent and
     * RequestEvent too.
     */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Reads an event payload as {@code type}. A payload already of that type is returned as is. A
     * String is read as JSON, and any other object is converted through its JSON form, so a payload
     * sent from another process or module as a look-alike class still arrives. Returns null for a
     * null payload or one that cannot be converted.
     */
    public static <T> T parse(Object data, Class<T> type) {
        if (data == null) {
            return null;
        }
        // This check comes first, so a String payload requested as String is returned unchanged
        // instead of being parsed as JSON.
        if (type.isInstance(data)) {
            return type.cast(data);
        }
        try {
            if (data instanceof String) {
                // For any other target type the String must be JSON; for example, {"size":1024}
                // read as SpaceInfo.ErrorEvent gives size 1024.
                return GSON.fromJson((String) data, type);
            }
            // The object is turned into a JSON tree and read back, which copies fields with
            // matching names into a new instance of type.
            return GSON.fromJson(GSON.toJsonTree(data), type);
        } catch (RuntimeException e) {
            // Gson's syntax and type errors are RuntimeExceptions, so a bad payload ends here as
            // null instead of reaching the subscriber.
            return null;
        }
    }
}
