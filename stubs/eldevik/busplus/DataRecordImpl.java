// Stand-in for the generated value class behind DataRecord (made by a code generator in the outside
// library it belongs to, not served): holds what its Builder was given.
package eldevik.busplus;

import java.util.List;

public final class DataRecordImpl extends DataRecord {
    public final RecordKind kind;
    public final List<RecordItem> items;
    public final Integer count;
    public final String label;
    public final RecordStatus status;
    public final long start;
    public final long end;

    public DataRecordImpl(Builder b) {
        this.kind = b.kind;
        this.items = b.items;
        this.count = b.count;
        this.label = b.label;
        this.status = b.status;
        this.start = b.start;
        this.end = b.end;
    }

    @Override
    public RecordKind getKind() {
        return kind;
    }

    @Override
    public List<RecordItem> getItems() {
        return items;
    }

    @Override
    public Integer getCount() {
        return count;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public RecordStatus getStatus() {
        return status;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getEnd() {
        return end;
    }

    public static final class Builder extends DataRecord.Builder {
        public RecordKind kind;
        public List<RecordItem> items;
        public Integer count;
        public String label;
        public RecordStatus status;
        public long start;
        public long end;

        @Override
        public DataRecord.Builder setKind(RecordKind kind) {
            this.kind = kind;
            return this;
        }

        @Override
        public DataRecord.Builder setItems(List<RecordItem> items) {
            this.items = items;
            return this;
        }

        @Override
        public DataRecord.Builder setCount(Integer count) {
            this.count = count;
            return this;
        }

        @Override
        public DataRecord.Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        @Override
        public DataRecord.Builder setStatus(RecordStatus status) {
            this.status = status;
            return this;
        }

        @Override
        public DataRecord.Builder setStart(long start) {
            this.start = start;
            return this;
        }

        @Override
        public DataRecord.Builder setEnd(long end) {
            this.end = end;
            return this;
        }

        @Override
        public DataRecord build() {
            return new DataRecordImpl(this);
        }
    }
}
