/*
 * Concrete ComponentBase subclass that adds no fields or methods of its own.
 */
package eldevik.busplus;

public class DefaultComponent extends ComponentBase {}
