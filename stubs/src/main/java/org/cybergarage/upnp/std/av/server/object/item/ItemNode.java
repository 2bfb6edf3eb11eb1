/*
 * Stand-in for CyberLink for Java std (org.cybergarage.upnp.std.av.server.object.item.ItemNode),
 * which no registry here serves. A ContentDirectory item: id, title, creator, upnp:class and one
 * resource, written as DIDL-Lite for SetAVTransportURI's CurrentURIMetaData.
 */
package org.cybergarage.upnp.std.av.server.object.item;

public class ItemNode {
    private int id;
    private String title = "";
    private String creator = "";
    private String upnpClass = "object.item";
    private String resourceUrl = "";
    private String protocolInfo = "";

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setUPnPClass(String upnpClass) {
        this.upnpClass = upnpClass;
    }

    public void setResource(String url, String protocolInfo) {
        this.resourceUrl = url;
        this.protocolInfo = protocolInfo;
    }

    public String getResource() {
        return resourceUrl;
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** DIDL-Lite of this item; an empty protocolInfo is sent as http-get:*:*:* (any). */
    public String toDIDL() {
        String proto = (protocolInfo == null || protocolInfo.length() == 0) ? "http-get:*:*:*" : protocolInfo;
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"" + id + "\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + esc(title) + "</dc:title>"
                + "<dc:creator>" + esc(creator) + "</dc:creator>"
                + "<upnp:class>" + esc(upnpClass) + "</upnp:class>"
                + "<res protocolInfo=\"" + esc(proto) + "\">" + esc(resourceUrl) + "</res>"
                + "</item></DIDL-Lite>";
    }
}
