/*
 * A MessageEvent with its own type, so bus subscribers can receive these requests separately.
 */
package app.player.core.common.event;

import app.player.core.util.download.MessageEvent;

/**
 * A request from a download screen to its activity, e.g. 1084 (play this path).
 */
public class RequestEvent extends MessageEvent {

    public RequestEvent(int code, Object data) {
        super(code, data);
    }
}
