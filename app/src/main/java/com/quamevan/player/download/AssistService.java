/*
 * A bound service whose binder returns the running service instance itself, so a client in the
 * same process can call it directly after binding.
 */
package com.quamevan.player.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class AssistService extends Service {
	public class AssistBinder extends Binder {
		public AssistService getService() {
			return AssistService.this;
		}
	}

	public AssistService() {
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new AssistBinder();
	}
}
