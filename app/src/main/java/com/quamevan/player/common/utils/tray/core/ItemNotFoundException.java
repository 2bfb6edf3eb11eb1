/*
 * Checked TrayException subtype for an absent item; each constructor passes its arguments straight
 * to TrayException, so its varargs message is built the same way.
 */
package com.quamevan.player.common.utils.tray.core;

public class ItemNotFoundException extends TrayException {

    public ItemNotFoundException() {
    }

    public ItemNotFoundException(String message) {
        super(message);
    }

    public ItemNotFoundException(String message, Object... format) {
        super(message, format);
    }

    public ItemNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public ItemNotFoundException(Throwable cause) {
        super(cause);
    }

}
