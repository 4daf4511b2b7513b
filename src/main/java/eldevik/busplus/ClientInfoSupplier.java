/*
 * Supplies a ClientInfo built from the result of Tracing's read(2), passed to Closer.verify before
 * it is returned; getInstance comes from ClientInfoSupplierHolder.
 */
package eldevik.busplus;

public final class ClientInfoSupplier implements Supplier {
    @Override
    public final Object get() {
        ClientInfo clientInfo = ClientInfoFactory.from(Tracing.getInstance().read(2));
        Closer.verify(clientInfo);
        return clientInfo;
    }

    public static ClientInfoSupplier getInstance() {
        return ClientInfoSupplierHolder.getInstance();
    }
}
