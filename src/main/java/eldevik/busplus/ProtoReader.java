package eldevik.busplus;

import java.io.IOException;
import java.util.List;

/**
 * Declares reads of protobuf-encoded data. The scalar reads each return one value. The list reads
 * take a caller-supplied list, and the message and group reads take a schema and an extension
 * registry for nested messages. Apart from zzc, every method declares IOException.
 */
public interface ProtoReader {
    int zzb() throws IOException;

    /**
     * The one method here that declares no IOException.
     */
    int zzc();

    boolean zzd() throws IOException;

    double zze() throws IOException;

    float zzf() throws IOException;

    long zzg() throws IOException;

    long zzh() throws IOException;

    int zzi() throws IOException;

    long zzj() throws IOException;

    int zzk() throws IOException;

    boolean zzl() throws IOException;

    String zzm() throws IOException;

    String zzn() throws IOException;

    ByteString2 zzq() throws IOException;

    int zzr() throws IOException;

    int zzs() throws IOException;

    int zzt() throws IOException;

    long zzu() throws IOException;

    int zzv() throws IOException;

    long zzw() throws IOException;

    void readDoubleList(List<Double> values) throws IOException;

    void readFloatList(List<Float> values) throws IOException;

    void readInt64List(List<Long> values) throws IOException;

    void readUInt64List(List<Long> values) throws IOException;

    void readInt32List(List<Integer> values) throws IOException;

    void readFixed64List(List<Long> values) throws IOException;

    void readFixed32List(List<Integer> values) throws IOException;

    void readBoolList(List<Boolean> values) throws IOException;

    void readBytesList(List<ByteString2> values) throws IOException;

    void readUInt32List(List<Integer> values) throws IOException;

    void readEnumList(List<Integer> values) throws IOException;

    <T> void readMessageList(List<T> values, ProtoSchema<T> schema, ProtoExtensionRegistry extensionRegistry) throws IOException;

    /**
     * readGroupList and readGroup are deprecated. readMessageList and readMessage take the same
     * schema and registry arguments.
     */
    @Deprecated
    <T> void readGroupList(List<T> values, ProtoSchema<T> schema, ProtoExtensionRegistry extensionRegistry) throws IOException;

    @Deprecated
    <T> T readGroup(ProtoSchema<T> schema, ProtoExtensionRegistry extensionRegistry) throws IOException;

    <T> T readMessage(ProtoSchema<T> schema, ProtoExtensionRegistry extensionRegistry) throws IOException;

    void readSInt32List(List<Integer> values) throws IOException;

    void readSFixed32List(List<Integer> values) throws IOException;

    void readSInt64List(List<Long> values) throws IOException;

    void readSFixed64List(List<Long> values) throws IOException;
}
