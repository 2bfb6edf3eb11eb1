/*
 * Unchecked counterpart of TrayException with matching constructors, for failures that callers
 * need not declare or catch.
 */
package com.quamevan.player.common.utils.tray.core;

public class TrayRuntimeException extends RuntimeException {

    public TrayRuntimeException() {
    }

    public TrayRuntimeException(String message) {
        super(message);
    }

    /**
     * A call with only a message string binds to the one-argument constructor, so a literal % in
     * that message is never read as a format pattern.
     */
    public TrayRuntimeException(String message, Object... format) {
        super(String.format(message, format));
    }

    public TrayRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public TrayRuntimeException(Throwable cause) {
        super(cause);
    }

}
