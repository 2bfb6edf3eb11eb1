/*
 * Stand-in for CyberLink for Java (org.cybergarage.upnp), which no registry here serves.
 * Gets every SSDP NOTIFY the control point receives.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface NotifyListener {
    void deviceNotifyReceived(SSDPPacket ssdpPacket);
}
