/*
 * Checked base exception for the tray storage code, with the usual Exception constructors plus one
 * that formats its message.
 */
package com.quamevan.player.common.utils.tray.core;

public class TrayException extends Exception {

    public TrayException() {
    }

    public TrayException(String message) {
        super(message);
    }

    /**
     * Builds the message with String.format, e.g. ("Missing %s", "key") gives "Missing key"; a
     * Throwable second argument binds to the cause constructor instead.
     */
    public TrayException(String message, Object... format) {
        super(String.format(message, format));
    }

    public TrayException(String message, Throwable cause) {
        super(message, cause);
    }

    public TrayException(Throwable cause) {
        super(cause);
    }

}
