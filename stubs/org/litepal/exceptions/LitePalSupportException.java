/*
 * Stand-in for LitePal's LitePalSupportException (org.litepal.exceptions): a failed database
 * operation.
 */
package org.litepal.exceptions;

public class LitePalSupportException extends RuntimeException {

    public LitePalSupportException(String message) {
        super(message);
    }

    public LitePalSupportException(String message, Throwable cause) {
        super(message, cause);
    }
}
