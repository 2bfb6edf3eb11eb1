/*
 * A plain carrier posted on the EventBus: type selects the update step and data holds that step's
 * value, which each receiver casts according to the type.
 */
package com.quamevan.player.updateApk;

/**
 * App-update bus message: 1807 update found (UpdateInfo), 1808 start download, 1809 percent
 * (Integer), 1810 downloaded (apk path), 1812 already newest, 1814 update info unreadable,
 * 1816 download failed (HttpException), 1817 ignored/cancelled.
 */
public class AutoUpdateEvent {
    public int type;
    public Object data;

    public AutoUpdateEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
