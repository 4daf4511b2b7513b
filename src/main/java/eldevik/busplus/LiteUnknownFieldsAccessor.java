/*
 * Adapts the generic unknown-fields accessor to UnknownFields values kept in a FieldsMessage's
 * unknownFields field. Each Object argument is cast to one of those two types.
 */
package eldevik.busplus;

import java.io.IOException;

public final class LiteUnknownFieldsAccessor extends UnknownFieldsAccessor {

    @Override
    public final int getSerializedSizeAsMessageSet(Object message) {
        return ((UnknownFields) message).serializedSizeAsMessageSet();
    }

    @Override
    public final Object getFieldsFromMessage(Object message) {
        return ((FieldsMessage) message).unknownFields;
    }

    @Override
    public final Object newBuilder() {
        return UnknownFields.create();
    }

    @Override
    public final Object mergeFields(Object target, Object source) {

        UnknownFields empty = UnknownFields.empty();
        UnknownFields sourceFields = (UnknownFields) source;
        // An empty source returns target itself; otherwise UnknownFields.merge combines the two
        // and its result is returned.
        return sourceFields.equals(empty) ? target : UnknownFields.merge((UnknownFields) target, sourceFields);
    }

    /**
     * The value is stored under the number shifted left three bits, so field 5 is keyed as 40, and
     * the low three bits stay zero.
     */
    @Override
    public final void addVarint(Object fields, int number, long value) {
        ((UnknownFields) fields).storeField(number << 3, value);
    }

    @Override
    public final void makeImmutable(Object message) {
        ((FieldsMessage) message).unknownFields.makeImmutable();
    }

    /**
     * Replaces the message's whole unknown-field set with the given one; the cast fails if the
     * value is not an UnknownFields.
     */
    @Override
    public final void setFieldsToMessage(Object message, Object fields) {
        ((FieldsMessage) message).unknownFields = (UnknownFields) fields;
    }

    @Override
    public final void writeTo(Object fields, FieldWriter writer) throws IOException {
        ((UnknownFields) fields).writeTo(writer);
    }

    @Override
    public final int getSerializedSize(Object unknowns) {
        return ((UnknownFields) unknowns).serializedSize();
    }
}
