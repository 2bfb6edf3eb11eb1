/*
 * Stand-in for CyberLink for Java (org.cybergarage.upnp), which no registry here serves.
 * GENA event callback (uuid, seq, variable name, value). The stand-in ControlPoint makes no
 * subscriptions (nothing in the app subscribes), so it is kept but never called.
 */
package org.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
