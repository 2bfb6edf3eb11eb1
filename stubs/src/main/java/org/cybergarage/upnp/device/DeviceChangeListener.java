/*
 * Stand-in for CyberLink for Java (org.cybergarage.upnp, cybergarage-upnp core), which no registry
 * here serves. Called when a root device is found (search response or ssdp:alive) or leaves
 * (ssdp:byebye).
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
