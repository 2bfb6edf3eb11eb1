/*
 * Unchecked TrayRuntimeException subtype; every constructor delegates unchanged, so its varargs
 * messages are also formatted with String.format.
 */
package com.quamevan.player.common.utils.tray.core;

public class WrongTypeException extends TrayRuntimeException {

    public WrongTypeException() {
    }

    public WrongTypeException(String message) {
        super(message);
    }

    public WrongTypeException(String message, Object... format) {
        super(message, format);
    }

    public WrongTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrongTypeException(Throwable cause) {
        super(cause);
    }

}
