/*
 * Holds one eagerly created ProvidedInstance and shares it through getInstance.
 */
package eldevik.busplus;

public final class InstanceProvider {
    public static final ProvidedInstance instance = new ProvidedInstance();

    public static ProvidedInstance getInstance() { return instance; }
}
