/*
 * Single UPnP control point that discovers DLNA devices and reports media renderers to the app.
 * Each device the control point sees added or removed is passed to DLNAContainer, which keeps only
 * MediaRenderer devices. Renderers also produce a DeviceEvent on the default EventBus, type 1601
 * when added and 1602 when removed. readContainerData replays the devices already stored as 1601
 * events, so a subscriber that registers late still learns about them. Callers start the control
 * point before searching and stop it when done.
 */
package com.quamevan.player.app_clink.dlna;

import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.common.LogUtil;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.greenrobot.eventbus.EventBus;

public class ControlPointWrap {
    private static final String TAG = "ControlPointWrap";

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final ControlPointWrap mControlPointWrap = new ControlPointWrap();
    private ControlPoint mControlPoint = null;

    public static ControlPointWrap getInstance()
    {
        return mControlPointWrap;
    }
    private ControlPointWrap() {
        mControlPoint = new ControlPoint();

        mControlPoint.addDeviceChangeListener(new DeviceChangeListener() {
            @Override
            public void deviceAdded(Device dev) {
                LogUtil.d(TAG, "deviceAdded " + dev.getDeviceType() + " " +dev.getFriendlyName());
                DLNAContainer.getInstance().addDevice(dev);
                // Devices of other types are still passed to addDevice, which ignores them, but
                // they post no event.
                if ("urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType()))
                {
                    postEvent(1601,dev);
                }
            }
            @Override
            public void deviceRemoved(Device dev) {
                LogUtil.d(TAG, "deviceRemoved " + dev.getDeviceType() + " " +dev.getFriendlyName());
                DLNAContainer.getInstance().removeDevice(dev);
                if ("urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType()))
                {
                    postEvent(1602,dev);
                }
            }
        });

        // The notify, event and search-response listeners are registered with empty bodies, so
        // these callbacks have no effect.
        mControlPoint.addNotifyListener(new NotifyListener() {
            @Override
            public void deviceNotifyReceived(SSDPPacket ssdpPacket) {
            }
        });

        mControlPoint.addEventListener(new EventListener() {
            @Override
            public void eventNotifyReceived(String s, long l, String s1, String s2) {
            }
        });

        mControlPoint.addSearchResponseListener(new SearchResponseListener() {
            @Override
            public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
            }
        });

    }

    /**
     * Runs on a new thread so the caller is not blocked. The count is re-read on every pass and
     * getDevice returns null for an index that has gone out of range, so a device removed during
     * the loop is skipped rather than failing.
     */
    public void readContainerData()
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DLNAContainer container = DLNAContainer.getInstance();
                for (int i = 0;i < container.getCount();i++) {
                    Device dev = container.getDevice(i);
                    if (dev != null) {
                        postEvent(1601,dev);
                    }
                }
            }
        });
        thread.start();
    }

    public boolean start() {
        // Returns the control point's own result for starting.
        return mControlPoint.start();
    }

    public void search()
    {
        // Sends a search for devices; replies come back through the device-change listener above.
        mControlPoint.search();
    }

    public boolean stop() {
        return mControlPoint.stop();
    }

    /**
     * Wraps the type code and device in a DeviceEvent and posts it to all EventBus subscribers.
     */
    private void postEvent(int nMsgType,Object obj)
    {
        DeviceEvent event = new DeviceEvent(nMsgType,obj);
        EventBus.getDefault().post(event);
    }
}
