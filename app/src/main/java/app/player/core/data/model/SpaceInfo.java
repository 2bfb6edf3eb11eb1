/*
 * Wraps the free-space byte count sent with a not-enough-space message.
 */
package app.player.core.data.model;

/**
 * Storage-space messages.
 */
public class SpaceInfo {

    /**
     * Payload of 1402 (MSG_APP_NOTENGOUGHSPACE): the download engine found too little room.
     * {@code size} is the free space left, in bytes, which the no-space dialog shows.
     */
    public static class ErrorEvent {

        public long size;

        /**
         * The no-arg constructor leaves size at 0.
         */
        public ErrorEvent() {
        }

        public ErrorEvent(long size) {
            this.size = size;
        }
    }
}
