package eldevik.busplus;

import com.google.protobuf.ByteString;

import java.util.List;

/**
 * A raw List, so elements come back as untyped Objects.
 */
public interface MutableAdList extends List {
    /**
     * Returns the element at the specified position.
     */
    Object getAt(int index);

    /**
     * Adds an encoded item to the list.
     */
    void addItem(ByteString rvalue);

    MutableAdList copyOf();

    List<?> getSnapshot();
}
