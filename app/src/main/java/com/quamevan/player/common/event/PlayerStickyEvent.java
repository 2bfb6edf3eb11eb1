/*
 * A sticky event that, on the main thread, shows a long Snackbar when its action is 1052. The text
 * is the play_percent_due_to_dl string formatted with the event's object. Any other action does
 * nothing.
 */
package com.quamevan.player.common.event;

import android.view.View;

import com.quamevan.player.common.R;
import com.quamevan.player.common.SnackbarUtil;
import com.quamevan.player.common.TextUtil;

public class PlayerStickyEvent extends StickEvent {
	public PlayerStickyEvent(int action, int arg1) {
		setAction(action);
		setArg1(arg1);
	}
	
	public PlayerStickyEvent(int action, Object obj) {
		setAction(action);
		setObj(obj);
	}
	
	@Override
	public void handleEventInMainThread(StickEvent stickEvent, Object extra) {
		switch (stickEvent.getAction()) {
		case 1052:
			// A Snackbar needs a View to attach to, so nothing is shown when extra is not a View,
			// including when it is null.
			if(extra instanceof View) {
				SnackbarUtil.LongSnackBar((View)extra, TextUtil.getString(R.string.play_percent_due_to_dl, String.valueOf(stickEvent.getObj())), 1).show();
			}
			break;
		default:
			break;
		}
	}
}
