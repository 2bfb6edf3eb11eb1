/*
 * Turns each battery broadcast into a BatterStateEvent on the default EventBus, so subscribers get
 * the plug state and the charge as a percent without reading the intent themselves. The event is
 * immutable once built.
 */
package com.quamevan.player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered for ACTION_BATTERY_CHANGED; posts the plug state and charge percent on the bus.
 */
public class BatteryChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored, so no event is posted for them.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Level is scaled to a percent: level 45 of scale 50 gives 90. A scale of 0 or less passes
        // the level through unchanged. A plugged value of 0 means running on battery; any other
        // value is BatteryManager's plug type.
        EventBus.getDefault().post(new BatterStateEvent(plugged, scale > 0 ? level * 100 / scale : level));
    }

    public static class BatterStateEvent {
        private final int plugged;
        private final int percent;

        public BatterStateEvent(int plugged, int percent) {
            this.plugged = plugged;
            this.percent = percent;
        }

        public int getPlugged() {
            return plugged;
        }

        public int getPercent() {
            return percent;
        }
    }
}
