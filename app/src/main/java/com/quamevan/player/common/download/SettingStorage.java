/*
 * Pairs an int message type with an untyped payload object in two public fields.
 */
package com.quamevan.player.common.download;

public class SettingStorage {
	public int     mMsgType;
	public Object  mMsgData;
	
	public SettingStorage(int nMsgType, Object nMsgData)
	{
		mMsgType = nMsgType;
		mMsgData = nMsgData;
	}
}
