/*
 * Stand-in for CyberLink for Java std (org.cybergarage.upnp.std.av.server.object.item.UrlItemNode),
 * which no registry here serves. An item whose content is a URL.
 */
package org.cybergarage.upnp.std.av.server.object.item;

public class UrlItemNode extends ItemNode {
    private String url = "";

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
