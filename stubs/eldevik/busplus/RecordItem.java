// Stand-in for a value type of the outside library that DataRecord belongs to (not served); no
// member of it is called here.
package eldevik.busplus;

public interface RecordItem {
}
