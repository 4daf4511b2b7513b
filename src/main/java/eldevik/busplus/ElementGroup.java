/*
 * An Element that holds an ordered, mutable list of child elements, can be iterated directly, and
 * is compared by its contents.
 */
package eldevik.busplus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ElementGroup extends Element implements Iterable<Element> {

  public final List<Element> elements = new ArrayList<>();

  @Override
  public boolean equals(Object object) {
    boolean result = true;
    if (object == this) {
      return true;
    }

    // Two groups are equal only when their lists hold equal elements in the same order; hashCode
    // uses the same list, so the two stay consistent.
    if (!(object instanceof ElementGroup) || !((ElementGroup) object).elements.equals(elements)) {
      result = false;
    }
    return result;
  }

  @Override
  public int hashCode() {
    return this.elements.hashCode();
  }

  @Override
  public Iterator<Element> iterator() {
    return this.elements.iterator();
  }

  public void addElement(Element element) {
    // addElement never stores null; it stores EmptyValue.INSTANCE instead.
    if (element == null) {
      element = EmptyValue.INSTANCE;
    }

    this.elements.add(element);
  }
}
