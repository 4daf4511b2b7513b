/*
 * An abstract value type with a kind, items, a count, a label, a status and start and end longs.
 * Instances come from the Builder that builder() returns, which is a DataRecordImpl.Builder.
 * setCountInt and setLabelText only forward to the abstract setters and return what they return.
 */
package eldevik.busplus;

import java.util.List;

public abstract class DataRecord {
    public DataRecord() {
    }

    public abstract RecordKind getKind();

    public abstract List<RecordItem> getItems();

    public abstract Integer getCount();

    public abstract String getLabel();

    public abstract RecordStatus getStatus();

    public abstract long getStart();

    public abstract long getEnd();

    public static Builder builder() {
        return new DataRecordImpl.Builder();
    }

    public abstract static class Builder {
        public Builder() {
        }

        public abstract Builder setKind(RecordKind kind);

        public abstract Builder setItems(List<RecordItem> items);

        public Builder setCountInt(int count) {
            // The int count is autoboxed to Integer on its way to setCount.
            return this.setCount(count);
        }

        public abstract Builder setCount(Integer count);

        public Builder setLabelText(String label) {
            return this.setLabel(label);
        }

        public abstract Builder setLabel(String label);

        public abstract Builder setStatus(RecordStatus status);

        public abstract Builder setStart(long start);

        public abstract Builder setEnd(long end);

        public abstract DataRecord build();
    }
}
