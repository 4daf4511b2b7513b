/*
 * Mutable holder for a single expiry time stored as a long.
 */
package eldevik.busplus;

public final class ExpiryHolder {
    public long expiryTime;
}
