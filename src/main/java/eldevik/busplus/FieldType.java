/*
 * Lists value kinds, each paired with a boxed default value. ENUM and MESSAGE carry a null
 * default, so readers of defaultValue must allow for null.
 */
package eldevik.busplus;

import com.google.protobuf.ByteString;

public enum FieldType {
    INT(Integer.valueOf(0)),
    LONG(Long.valueOf(0L)),
    FLOAT(Float.valueOf(0.0f)),
    DOUBLE(Double.valueOf(0.0d)),
    BOOLEAN(Boolean.FALSE),
    STRING(""),
    BYTE_STRING(ByteString.EMPTY),
    ENUM(null),
    MESSAGE(null);

    public final Object defaultValue;

    FieldType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
