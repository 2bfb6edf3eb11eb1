/*
 * Repeats a callback on a Looper's thread. Sleep posts a message carrying the callback after a
 * delay. handleMessage runs the callback and, while the running flag is set, reposts it with the
 * same delay. Calling setRunning(false) stops the repeat after the current run.
 */
package com.quamevan.player.common.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimerHandler extends Handler{
	protected long mSleepMills;
	protected Boolean  mRunning = true;
	public interface HandlerCallBack{
		void dosomthing();
	}
	
	public void setRunning(boolean bRunning)
	{
		synchronized(this) {
			mRunning = bRunning;
		}
	}

	public boolean isRunning() {
		synchronized(this) {
			return mRunning;
		}
	}
	public TimerHandler(Looper looper) {
		super(looper);
	}
	
	public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must be a HandlerCallBack: any other object throws ClassCastException, and a
        // null throws NullPointerException.
        HandlerCallBack callBack = (HandlerCallBack)msg.obj;
        callBack.dosomthing();
        
        if(isRunning())
        {
        	Message _msg = new Message();
        	_msg.obj = msg.obj;
        	sendMessageDelayed(_msg, mSleepMills);
        }
    }
	
	public void Sleep(HandlerCallBack handlerCallBack, long nMills)
	{
		// The delay is stored in a shared field, so a later Sleep call changes the period for
		// every callback already repeating on this handler.
		mSleepMills = nMills;
		Message msg = new Message();
		msg.obj = handlerCallBack;
		sendMessageDelayed(msg, nMills);
	}
}
