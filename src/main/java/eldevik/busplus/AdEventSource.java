/*
 * Adds no members to BaseListener and only gives it a distinct type.
 */
package eldevik.busplus;

public interface AdEventSource extends BaseListener {}
