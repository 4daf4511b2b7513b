/*
 * Maps one string to another through a single transform call.
 */
package eldevik.busplus;

public interface StringTransformer {
    String transform(String name);
}
