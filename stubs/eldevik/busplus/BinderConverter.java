// Stand-in for a Google Mobile Ads internal (play-services-ads isn't served): turns a service's IBinder into its interface.
package eldevik.busplus;

public interface BinderConverter {
    Object convert(Object binder);
}
