/*
 * Message posted on the EventBus: a numeric type code plus a payload of any kind.
 */
package com.quamevan.player.app_clink.comm;

public class DeviceEvent {
    public int mMsgType = 0;
    public Object mMsgData = null;
    public DeviceEvent(int nMsg,Object obj)
    {
        mMsgType = nMsg;
        mMsgData = obj;
    }
}
