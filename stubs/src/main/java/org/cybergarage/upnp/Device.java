/*
 * Stand-in for CyberLink for Java (org.cybergarage.upnp.Device), which no registry here serves.
 * A UPnP device read from its description XML (LOCATION of the SSDP packet): type, friendly name,
 * UDN and the control URLs of its services (embedded devices' services included).
 */
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Device {
    private String deviceType = "";
    private String friendlyName = "";
    private String udn = "";
    private String location = "";
    /** serviceType -> absolute control URL */
    private final Map<String, String> controlUrls = new LinkedHashMap<String, String>();

    public Device() {
    }

    /** Fetches and parses the description at location (HTTP GET); null when that fails. */
    public static Device load(String location) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(location).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            InputStream in = con.getInputStream();
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                Document doc = f.newDocumentBuilder().parse(in);
                return parse(doc, location);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    static Device parse(Document doc, String location) throws Exception {
        Element root = doc.getDocumentElement();
        String base = childText(root, "URLBase");
        URL baseUrl = new URL(base.length() > 0 ? base : location);
        Element devNode = child(root, "device");
        if (devNode == null) {
            return null;
        }
        Device dev = new Device();
        dev.location = location;
        dev.deviceType = childText(devNode, "deviceType");
        dev.friendlyName = childText(devNode, "friendlyName");
        dev.udn = childText(devNode, "UDN");
        dev.readServices(devNode, baseUrl);
        return dev;
    }

    private void readServices(Element devNode, URL baseUrl) throws Exception {
        Element serviceList = child(devNode, "serviceList");
        if (serviceList != null) {
            for (Element service : children(serviceList, "service")) {
                String type = childText(service, "serviceType");
                String control = childText(service, "controlURL");
                if (type.length() > 0 && control.length() > 0 && !controlUrls.containsKey(type)) {
                    controlUrls.put(type, new URL(baseUrl, control).toString());
                }
            }
        }
        Element deviceList = child(devNode, "deviceList");
        if (deviceList != null) {
            for (Element sub : children(deviceList, "device")) {
                readServices(sub, baseUrl);
            }
        }
    }

    private static String localName(Node n) {
        String name = n.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static java.util.List<Element> children(Element parent, String name) {
        java.util.List<Element> list = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        java.util.List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String childText(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    public String getLocation() {
        return location;
    }

    public boolean isDeviceType(String type) {
        return deviceType.equalsIgnoreCase(type);
    }

    /**
     * The full service type and control URL of the first service whose type starts with
     * typePrefix (e.g. "urn:schemas-upnp-org:service:AVTransport:"), or null.
     */
    public String[] getService(String typePrefix) {
        // This stub returns the service type and control URL as a pair of strings, unlike
        // CyberLink, whose getService returns a Service object.
        for (Map.Entry<String, String> e : controlUrls.entrySet()) {
            if (e.getKey().startsWith(typePrefix)) {
                return new String[]{e.getKey(), e.getValue()};
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}
