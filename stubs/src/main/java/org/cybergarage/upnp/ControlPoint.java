/*
 * Stand-in for CyberLink for Java (org.cybergarage.upnp.ControlPoint), which no registry here
 * serves. SSDP discovery of root devices: start() opens the search-response socket (UDP 8008,
 * next free port upward) and the NOTIFY listener (multicast 239.255.255.250:1900), search() sends
 * an M-SEARCH for upnp:rootdevice; each new root device is fetched from its LOCATION and handed to
 * the DeviceChangeListeners, ssdp:byebye removes it. No GENA subscriptions, no expiry thread.
 * searchResponseReceived/notifyReceived are public as in CyberLink, so a packet can be fed directly.
 */
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    public static final String SSDP_ADDRESS = "239.255.255.250";
    public static final int SSDP_PORT = 1900;
    public static final int DEFAULT_SSDP_PORT = 8008;
    public static final int DEFAULT_EVENTSUB_PORT = 8058;
    public static final int DEFAULT_MX = 3;

    private final List<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();
    private final List<SearchResponseListener> searchResponseListeners = new CopyOnWriteArrayList<SearchResponseListener>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();
    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();

    private int ssdpPort = DEFAULT_SSDP_PORT;
    private DatagramSocket searchSocket;
    private MulticastSocket notifySocket;

    public ControlPoint() {
    }

    /**
     * The eventPort argument is ignored in this stub, unlike CyberLink, where it sets the port of
     * the HTTP server that receives GENA event notifications.
     */
    public ControlPoint(int ssdpPort, int eventPort) {
        this.ssdpPort = ssdpPort;
    }

    public void addDeviceChangeListener(DeviceChangeListener l) {
        deviceChangeListeners.add(l);
    }

    public void removeDeviceChangeListener(DeviceChangeListener l) {
        deviceChangeListeners.remove(l);
    }

    public void addNotifyListener(NotifyListener l) {
        notifyListeners.add(l);
    }

    public void addSearchResponseListener(SearchResponseListener l) {
        searchResponseListeners.add(l);
    }

    public void addEventListener(EventListener l) {
        eventListeners.add(l);
    }

    /** Restarts the sockets (stop() first). False when no search socket could be opened. */
    public synchronized boolean start() {
        // Unlike CyberLink, whose start() ends with an initial search for root devices, this stub
        // only opens the sockets, so nothing is found until search() is called.
        stop();
        DatagramSocket search = null;
        for (int port = ssdpPort; port < ssdpPort + 100 && search == null; port++) {
            try {
                search = new DatagramSocket(port);
            } catch (Exception e) {
                search = null;
            }
        }
        if (search == null) {
            return false;
        }
        searchSocket = search;
        startReceiver(search, false);
        try {
            MulticastSocket ms = new MulticastSocket(null);
            ms.setReuseAddress(true);
            ms.bind(new java.net.InetSocketAddress(SSDP_PORT));
            ms.joinGroup(InetAddress.getByName(SSDP_ADDRESS));
            notifySocket = ms;
            startReceiver(ms, true);
        } catch (Exception e) {
            // No multicast here: searching still works through the search responses.
            notifySocket = null;
        }
        return true;
    }

    public synchronized boolean stop() {
        if (searchSocket != null) {
            searchSocket.close();
            searchSocket = null;
        }
        if (notifySocket != null) {
            notifySocket.close();
            notifySocket = null;
        }
        return true;
    }

    /** Sends an M-SEARCH for root devices; the answers come back on the search socket. */
    public boolean search() {
        return search("upnp:rootdevice", DEFAULT_MX);
    }

    public boolean search(String target, int mx) {
        DatagramSocket socket = searchSocket;
        if (socket == null) {
            return false;
        }
        String msg = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + SSDP_ADDRESS + ":" + SSDP_PORT + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + mx + "\r\n"
                + "ST: " + target + "\r\n\r\n";
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP_ADDRESS), SSDP_PORT));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void startReceiver(final DatagramSocket socket, final boolean notify) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket dp = new DatagramPacket(buf, buf.length);
                        socket.receive(dp);
                        SSDPPacket packet = new SSDPPacket(dp.getData(), dp.getLength());
                        packet.setRemoteInetAddress(dp.getAddress());
                        if (notify) {
                            if (packet.isNotifyRequest()) {
                                notifyReceived(packet);
                            }
                        } else {
                            searchResponseReceived(packet);
                        }
                    } catch (Exception e) {
                        // closed by stop(), or a bad packet: the loop checks isClosed()
                    }
                }
            }
        }, notify ? "SSDPNotify" : "SSDPSearch");
        t.setDaemon(true);
        t.start();
    }

    public void searchResponseReceived(SSDPPacket packet) {
        for (SearchResponseListener l : searchResponseListeners) {
            l.deviceSearchResponseReceived(packet);
        }
        if (packet.isRootDevice()) {
            addDevice(packet);
        }
    }

    public void notifyReceived(SSDPPacket packet) {
        for (NotifyListener l : notifyListeners) {
            l.deviceNotifyReceived(packet);
        }
        if (packet.isByeBye()) {
            Device dev = devices.remove(packet.getUDN());
            if (dev != null) {
                for (DeviceChangeListener l : deviceChangeListeners) {
                    l.deviceRemoved(dev);
                }
            }
        } else if (packet.isAlive() && packet.isRootDevice()) {
            addDevice(packet);
        }
    }

    /** A device already known (by UDN) is not fetched again. */
    private void addDevice(SSDPPacket packet) {
        String udn = packet.getUDN();
        if (udn.length() == 0 || devices.containsKey(udn) || packet.getLocation().length() == 0) {
            return;
        }
        Device dev = Device.load(packet.getLocation());
        if (dev == null) {
            return;
        }
        if (devices.putIfAbsent(udn, dev) != null) {
            return;
        }
        for (DeviceChangeListener l : deviceChangeListeners) {
            l.deviceAdded(dev);
        }
    }

    public Device getDevice(String udn) {
        return devices.get(udn);
    }
}
