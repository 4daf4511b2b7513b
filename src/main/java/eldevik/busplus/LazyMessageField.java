/*
 * Holds a protobuf message either as unparsed bytes or as a parsed MessageLite, and parses it on
 * first access. delayedBytes with extensionRegistry are the input. value and cachedBytes are
 * volatile caches that ensureInitialized and getBytes fill using double-checked locking on this.
 * swapValue replaces the message and drops both byte forms, so sizes and bytes are then derived
 * from the new value.
 */
package eldevik.busplus;

import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

public class LazyMessageField {
    public static final ExtensionRegistryLite defaultRegistry = ExtensionRegistryLite.getEmptyRegistry();
    public ByteString delayedBytes;
    public ExtensionRegistryLite extensionRegistry;
    public volatile MessageLite value;
    public volatile ByteString cachedBytes;

    /**
     * The unlocked check skips locking once value is set. The second check, inside the lock, stops
     * two threads from parsing the same bytes.
     */
    public void ensureInitialized(MessageLite defaultInstance) {
        if (this.value != null) return;
        synchronized (this) {
            if (this.value != null) return;
            try {
                if (this.delayedBytes != null) {
                    this.value = (MessageLite) defaultInstance.getParserForType().parseFrom(this.delayedBytes, this.extensionRegistry);
                    // The parsed bytes are kept as the serialized form, so getBytes and
                    // getSerializedSize do not need to reserialize.
                    this.cachedBytes = this.delayedBytes;
                } else {
                    this.value = defaultInstance;
                    // With no bytes, the default instance is used and its serialized form is
                    // recorded as empty.
                    this.cachedBytes = ByteString.EMPTY;
                }
            } catch (InvalidProtocolBufferException e) {
                // Fall back to the default instance when parsing fails
                this.value = defaultInstance;
                this.cachedBytes = ByteString.EMPTY;
            }
        }
    }

    /**
     * Prefers cached bytes, then delayed bytes, so the size comes from stored bytes without
     * parsing. When none of the three is set, the size is 0.
     */
    public int getSerializedSize() {
        if (this.cachedBytes != null) return this.cachedBytes.size();
        if (this.delayedBytes != null) return this.delayedBytes.size();
        if (this.value != null) return this.value.getSerializedSize();
        return 0;
    }

    public MessageLite getValueOrInit(MessageLite defaultInstance) {
        this.ensureInitialized(defaultInstance);
        return this.value;
    }

    /**
     * Returns the previous value, which is null if nothing was ever parsed or set. After
     * swapValue(null), the next ensureInitialized uses the default instance, because delayedBytes
     * is cleared.
     */
    public MessageLite swapValue(MessageLite value) {
        MessageLite previous = this.value;
        this.delayedBytes = null;
        this.cachedBytes = null;
        this.value = value;
        return previous;
    }

    public ByteString getBytes() {
        if (this.cachedBytes != null) return this.cachedBytes;
        if (this.delayedBytes != null) return this.delayedBytes;
        synchronized (this) {
            if (this.cachedBytes != null) return this.cachedBytes;
            // With neither a value nor bytes, the field serializes as empty.
            if (this.value == null) {
                this.cachedBytes = ByteString.EMPTY;
            } else {
                this.cachedBytes = this.value.toByteString();
            }
            return this.cachedBytes;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LazyMessageField)) {
            return false;
        }
        LazyMessageField other = (LazyMessageField) obj;
        final MessageLite value = this.value;
        final MessageLite otherValue = other.value;

        // Two unparsed fields compare byte for byte, which avoids parsing. Two parsed fields use
        // message equality. In a mixed pair, the unparsed side is parsed using the parsed side's
        // default instance.
        if (value == null && otherValue == null) {
            return getBytes().equals(other.getBytes());
        }
        if (value != null && otherValue != null) {
            return value.equals(otherValue);
        }
        if (value != null) {
            return value.equals(other.getValueOrInit(value.getDefaultInstanceForType()));
        }

        return getValueOrInit(otherValue.getDefaultInstanceForType()).equals(otherValue);
    }

    // Equal fields may be held as bytes or as parsed values, so all share one hash
    @Override
    public int hashCode() {
        return 1;
    }
}
