/*
 * Stand-in for CyberLink for Java (org.cybergarage.upnp.ssdp.SSDPPacket), which no registry here
 * serves. One SSDP datagram (NOTIFY or M-SEARCH response): an HTTP-like start line and headers.
 */
package org.cybergarage.upnp.ssdp;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SSDPPacket {
    private final String firstLine;
    private final Map<String, String> headers = new HashMap<String, String>();
    private InetAddress remoteAddress;

    public SSDPPacket(byte[] buf, int length) {
        String text = new String(buf, 0, length, StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n");
        firstLine = lines.length > 0 ? lines[0].trim() : "";
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
    }

    public String getFirstLine() {
        return firstLine;
    }

    /** Header value by name (any case); "" when absent. */
    public String getHeader(String name) {
        String v = headers.get(name.toUpperCase(Locale.US));
        return v == null ? "" : v;
    }

    public String getLocation() {
        return getHeader("LOCATION");
    }

    public String getUSN() {
        return getHeader("USN");
    }

    public String getST() {
        return getHeader("ST");
    }

    public String getNT() {
        return getHeader("NT");
    }

    public String getNTS() {
        return getHeader("NTS");
    }

    public boolean isNotifyRequest() {
        return firstLine.toUpperCase(Locale.US).startsWith("NOTIFY");
    }

    public boolean isAlive() {
        return "ssdp:alive".equalsIgnoreCase(getNTS());
    }

    public boolean isByeBye() {
        return "ssdp:byebye".equalsIgnoreCase(getNTS());
    }

    /** The packet is about a root device: its NT (notify) or ST (search response) is upnp:rootdevice. */
    public boolean isRootDevice() {
        return "upnp:rootdevice".equalsIgnoreCase(getNT()) || "upnp:rootdevice".equalsIgnoreCase(getST())
                || getUSN().toLowerCase(Locale.US).endsWith("::upnp:rootdevice");
    }

    /** The device's UDN: the USN up to "::". */
    public String getUDN() {
        String usn = getUSN();
        int idx = usn.indexOf("::");
        return idx < 0 ? usn : usn.substring(0, idx);
    }

    public InetAddress getRemoteInetAddress() {
        return remoteAddress;
    }

    public void setRemoteInetAddress(InetAddress addr) {
        remoteAddress = addr;
    }
}
