/*
 * Supplies a service configuration and an ad configuration to callers.
 */
package eldevik.busplus;

public interface ServiceProvider {

    ServiceConfig2 getServiceConfig();

    AdConfig getAdConfig();


}
