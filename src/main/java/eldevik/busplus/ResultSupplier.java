/*
 * Gives a ResultValue each time get is called.
 */
package eldevik.busplus;

public interface ResultSupplier {
	ResultValue get();
}
