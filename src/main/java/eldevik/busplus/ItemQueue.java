/*
 * Contract for an item queue: emptiness check, varargs bulk add and a string tag.
 */
package eldevik.busplus;

public interface ItemQueue {

  boolean isEmpty();

  void addAll(Item... items);

  void setTag(String str);
}
