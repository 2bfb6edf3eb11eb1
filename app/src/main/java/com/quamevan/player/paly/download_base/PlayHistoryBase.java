/*
 * Holds PlayHistory, a plain bean of title, url, duration and reached position, filled through
 * setters and read through getters. It does no checking, so any value set is kept as is, and unset
 * fields stay null or 0.
 */
package com.quamevan.player.paly.download_base;

/**
 * Play history records of the browser's player.
 */
public class PlayHistoryBase {

    /**
     * Where a played url was left (sent with message 1124 when the player closes).
     */
    public static class PlayHistory {
        private String title;
        private String url;
        private long duration;
        private long position;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
        }
    }
}
