/*
 * Keeps an ordered list of UPnP devices in which no two share a UDN, found by a linear search in
 * indexOf. New devices go at the end, so positions follow the order in which devices were first
 * seen, shifting down when one is removed.
 */
package com.quamevan.player.app_clink.fragment;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Devices shown by DevicesFragment, unique by UDN (ignoring case). add/remove tell whether the
 * list changed, so the adapter is refreshed only then.
 */
public class DeviceDataProvider {
    private final List<Device> mDevices = new ArrayList<Device>();

    public void clear() {
        mDevices.clear();
    }

    private int indexOf(Device dev) {
        for (int i = 0; i < mDevices.size(); i++) {
            // Case is ignored, so uuid:ABC and uuid:abc count as the same device.
            if (mDevices.get(i).getUDN().equalsIgnoreCase(dev.getUDN())) {
                return i;
            }
        }
        return -1;
    }

    public boolean addDevice(Device dev) {
        if (indexOf(dev) >= 0) {
            return false;
        }
        mDevices.add(dev);
        return true;
    }

    public boolean removeDevice(Device dev) {
        int index = indexOf(dev);
        if (index < 0) {
            return false;
        }
        mDevices.remove(index);
        return true;
    }

    public int getCount() {
        return mDevices.size();
    }

    public Device getData(int position) {
        // A position outside the list gives null instead of throwing.
        return (position >= 0 && position < mDevices.size()) ? mDevices.get(position) : null;
    }
}
