/*
 * Interface with one accessor that returns an array of Request objects.
 */
package eldevik.busplus;

public interface MetadataArrayHolder {
  Request[] getRequests();
}
