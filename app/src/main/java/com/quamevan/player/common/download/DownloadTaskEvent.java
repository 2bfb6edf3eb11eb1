/*
 * Wraps a message type and any payload as one event object; its PostDLEvent callback starts null
 * and is only set through setPostDLEvent.
 */
package com.quamevan.player.common.download;

public class DownloadTaskEvent extends TaskEventBase{
	
	public int mMsgType = 0;
	public Object mMsgData = null;
	
	public PostDLEvent postDLEvent;
	
	public DownloadTaskEvent(int nMsgType, Object oData) {
		mMsgType = nMsgType;
		mMsgData = oData;
		postDLEvent = null;
	}
	
	public interface PostDLEvent{
		public void post(DownloadTaskEvent success);
	}
	
	public void setPostDLEvent(PostDLEvent postDLEvent) {
		this.postDLEvent = postDLEvent;
	}
	
	
	
}
