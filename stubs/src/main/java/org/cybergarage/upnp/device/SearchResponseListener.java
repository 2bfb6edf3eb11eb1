/*
 * Stand-in for CyberLink for Java (org.cybergarage.upnp), which no registry here serves.
 * Gets every answer to the control point's M-SEARCH.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
