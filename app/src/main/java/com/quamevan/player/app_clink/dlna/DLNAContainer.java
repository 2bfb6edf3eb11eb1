/*
 * Process-wide list of DLNA media renderers, plus the renderer the user has selected. Devices of
 * any other type are ignored on add and remove, and renderers are matched by UDN without regard to
 * case, so the same device never appears twice. A single ReentrantLock guards changes to the list
 * and to the selection, and the optional DeviceChangeListener is called while that lock is held.
 * Removing the selected renderer, or clearing the list, resets the selection to null. getCount and
 * getDevice give index-based access under the lock and return 0 or null instead of throwing.
 */
package com.quamevan.player.app_clink.dlna;

import com.quamevan.player.common.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.cybergarage.upnp.Device;

public class DLNAContainer {
    private static final String TAG = "DLNAContainer";
    private static final DLNAContainer mDLNAContainer = new DLNAContainer();

    /**
     * Cleared when its device is removed or the list is cleared.
     */
    private Device mSelectedDevice;
    /**
     * Guards mDevices and writes to mSelectedDevice.
     */
    private Lock lockDevice = new ReentrantLock();
    private List<Device> mDevices = new ArrayList<Device>();
    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    private DeviceChangeListener mDeviceChangeListener;

    public interface DeviceChangeListener {
        public abstract void onDeviceChange(Device dev);

    }

    private DLNAContainer() {}

    public static DLNAContainer getInstance() {
        return mDLNAContainer;
    }

    /**
     * Linear scan by UDN, ignoring case; it returns -1 when the device is not present. It takes no
     * lock of its own, and addDevice and removeDevice call it while holding lockDevice.
     */
    public int findDevice(Device d)
    {
        int nIndex = -1;
        int size = mDevices.size();
        for (int i = 0; i < size; i++) {
            Device device = mDevices.get(i);
            String udnString = device.getUDN();
            if (d.getUDN().equalsIgnoreCase(udnString)) {
                nIndex = i;
                break;
            }
        }
        return nIndex;
    }
    public void addDevice(Device d) {
        lockDevice.lock();
        try {

            // The type check comes first, so non-renderers never reach the list and never fire the
            // listener.
            if ("urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(d.getDeviceType())) {
                int nIndex = findDevice(d);
                // The listener fires only for a real addition, not for a duplicate UDN.
                if (nIndex < 0)
                {
                    mDevices.add(d);
                    if (mDeviceChangeListener != null) {
                        mDeviceChangeListener.onDeviceChange(d);
                    }
                    LogUtil.d(TAG,"Devices add a device "+d.getDeviceType());
                }
                else
                {
                    LogUtil.d(TAG,"Devices is exist "+d.getDeviceType());
                }
            }

        } finally {
            lockDevice.unlock();
        }
    }

    public void removeDevice(Device d) {
        lockDevice.lock();
        try {

            if ("urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(d.getDeviceType())) {
                int nIndex = findDevice(d);
                if (nIndex >= 0)
                {
                    Device device = mDevices.get(nIndex);
                    // The stored entry is taken before removal so that its UDN can be compared
                    // with the selection.
                    mDevices.remove(nIndex);

                    boolean ret = false;
                    if (mSelectedDevice != null)
                    {
                        // If the removed device is the selected one, the selection is dropped so
                        // it no longer points at a vanished renderer.
                        ret = mSelectedDevice.getUDN().equalsIgnoreCase(device.getUDN())?true:false;
                    }
                    if (ret) {
                        mSelectedDevice = null;
                    }
                    if (mDeviceChangeListener != null) {
                        // The listener receives the argument d, not the stored entry, though both
                        // share the same UDN.
                        mDeviceChangeListener.onDeviceChange(d);
                    }
                }
            }
        } finally {
            lockDevice.unlock();
        }
    }

    public void clear() {
        lockDevice.lock();
        try
        {
        // Clearing the list resets the selection too. The listener is not notified.
        if (mDevices != null) {
            mDevices.clear();
            mSelectedDevice = null;
        }
        }finally {
            lockDevice.unlock();
        }
    }

    public Device getSelectedDevice() {
        // Read without taking the lock.
        return mSelectedDevice;
    }

    public void setSelectedDevice(Device device) {
        lockDevice.lock();
        try {
            mSelectedDevice = device;
        }
        finally {
            lockDevice.unlock();
        }
    }

    public void setDeviceChangeListener(DeviceChangeListener deviceChangeListener) {
        // Pass null to stop notifications.
        mDeviceChangeListener = deviceChangeListener;
    }

    /**
     * Any failure while reading the size leaves the count at 0.
     */
    public int getCount() {
        lockDevice.lock();
        int nCount = 0;
        try {
            nCount = mDevices.size();
        }
        catch (Throwable e) {
            // any failure counts as no devices
        }
        finally {
            lockDevice.unlock();
        }
        return nCount;
    }

    /**
     * Returns null for a negative index or one at or past the current size, so a caller looping
     * over getCount() does not fail if the list shrinks.
     */
    public Device getDevice(int nIndex) {
        lockDevice.lock();
        Device dev = null;
        try {
            if ((nIndex >= 0) && (nIndex < mDevices.size())) {
                dev = mDevices.get(nIndex);
            }
        }
        catch (Throwable e) {
            // any failure yields no device
        }
        finally {
            lockDevice.unlock();
        }
        return dev;
    }
}
