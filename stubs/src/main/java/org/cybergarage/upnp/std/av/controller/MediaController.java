/*
 * Stand-in for CyberLink for Java std (org.cybergarage.upnp.std.av.controller.MediaController),
 * which no registry here serves, with the renderer calls of the fork the app was built on:
 * AVTransport:1 SetAVTransportURI / Play / Pause / Stop / Seek(REL_TIME) / GetPositionInfo
 * (RelTime) / GetMediaInfo (MediaDuration), RenderingControl:1 GetVolume / SetVolume /
 * GetVolumeDBRange. Each is a SOAP POST to the service's controlURL taken from the device
 * description; calls block, so callers run them off the main thread.
 */
package org.cybergarage.upnp.std.av.controller;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.std.av.server.object.item.ItemNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class MediaController extends ControlPoint {
    private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:";
    private static final String RENDERINGCONTROL = "urn:schemas-upnp-org:service:RenderingControl:";

    /** Out value of GetMediaInfo that the app reads. */
    public class MediaInfo {
        public String mediaDuration;
    }

    public MediaController() {
    }

    public boolean setAVTransportURI(Device dev, ItemNode item) {
        return action(dev, AVTRANSPORT, "SetAVTransportURI",
                new String[]{"InstanceID", "0", "CurrentURI", item.getResource(), "CurrentURIMetaData", item.toDIDL()}) != null;
    }

    public boolean play(Device dev) {
        return action(dev, AVTRANSPORT, "Play", new String[]{"InstanceID", "0", "Speed", "1"}) != null;
    }

    /** Sets the item and plays it. */
    public boolean play(Device dev, ItemNode item) {
        return setAVTransportURI(dev, item) && play(dev);
    }

    public boolean pause(Device dev) {
        return action(dev, AVTRANSPORT, "Pause", new String[]{"InstanceID", "0"}) != null;
    }

    public boolean stop(Device dev) {
        return action(dev, AVTRANSPORT, "Stop", new String[]{"InstanceID", "0"}) != null;
    }

    /** target is "HH:MM:SS". */
    public boolean seek(Device dev, String target) {
        return action(dev, AVTRANSPORT, "Seek", new String[]{"InstanceID", "0", "Unit", "REL_TIME", "Target", target}) != null;
    }

    /** RelTime ("HH:MM:SS" or NOT_IMPLEMENTED), null on failure. */
    public String getPositionInfo(Device dev) {
        Map<String, String> out = action(dev, AVTRANSPORT, "GetPositionInfo", new String[]{"InstanceID", "0"});
        return out == null ? null : out.get("RelTime");
    }

    public boolean getMediaInfo(Device dev, MediaInfo info) {
        Map<String, String> out = action(dev, AVTRANSPORT, "GetMediaInfo", new String[]{"InstanceID", "0"});
        if (out == null) {
            return false;
        }
        info.mediaDuration = out.get("MediaDuration");
        return true;
    }

    /** CurrentVolume of the Master channel, null on failure. */
    public String getVolume(Device dev) {
        Map<String, String> out = action(dev, RENDERINGCONTROL, "GetVolume", new String[]{"InstanceID", "0", "Channel", "Master"});
        return out == null ? null : out.get("CurrentVolume");
    }

    public boolean setVolume(Device dev, int volume) {
        return action(dev, RENDERINGCONTROL, "SetVolume",
                new String[]{"InstanceID", "0", "Channel", "Master", "DesiredVolume", String.valueOf(volume)}) != null;
    }

    /** "MinValue MaxValue", null on failure. */
    public String getVolumeDbRange(Device dev) {
        Map<String, String> out = action(dev, RENDERINGCONTROL, "GetVolumeDBRange", new String[]{"InstanceID", "0", "Channel", "Master"});
        return out == null ? null : out.get("MinValue") + " " + out.get("MaxValue");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Posts one action; args are name/value pairs in order. Returns the out arguments of a 200
     * answer (element name -> text), or null when the device lacks the service or the call fails.
     */
    protected Map<String, String> action(Device dev, String servicePrefix, String name, String[] args) {
        if (dev == null) {
            return null;
        }
        String[] service = dev.getService(servicePrefix);
        if (service == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>")
                .append("<u:").append(name).append(" xmlns:u=\"").append(service[0]).append("\">");
        for (int i = 0; i + 1 < args.length; i += 2) {
            body.append('<').append(args[i]).append('>').append(esc(args[i + 1])).append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(name).append("></s:Body></s:Envelope>");

        HttpURLConnection con = null;
        try {
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            con = (HttpURLConnection) new URL(service[1]).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            con.setRequestProperty("SOAPACTION", "\"" + service[0] + "#" + name + "\"");
            con.setFixedLengthStreamingMode(data.length);
            OutputStream os = con.getOutputStream();
            os.write(data);
            os.close();
            if (con.getResponseCode() != 200) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            return readOutArgs(bos.toByteArray(), name + "Response");
        } catch (Exception e) {
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String localName(Node n) {
        String s = n.getNodeName();
        int colon = s.indexOf(':');
        return colon < 0 ? s : s.substring(colon + 1);
    }

    private static Map<String, String> readOutArgs(byte[] xml, String responseName) throws Exception {
        Map<String, String> out = new HashMap<String, String>();
        if (xml.length == 0) {
            return out;
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Node n = all.item(i);
            if (responseName.equals(localName(n))) {
                NodeList kids = n.getChildNodes();
                for (int k = 0; k < kids.getLength(); k++) {
                    Node c = kids.item(k);
                    if (c.getNodeType() == Node.ELEMENT_NODE) {
                        out.put(localName(c), c.getTextContent().trim());
                    }
                }
            }
        }
        return out;
    }
}
