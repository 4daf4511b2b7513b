/*
 * Abstract operations on unknown-field sets of type T built through type B: add a varint, read or
 * store a message's set, merge two sets, freeze a message and write a set to a MessageWriter.
 */
package eldevik.busplus;

import java.io.IOException;

public abstract class UnknownFieldSchema<T, B> {
  public abstract void addVarint(B fields, int fieldNumber, long value);
  
  public abstract int a(T unknowns);
  
  public abstract int b(T unknowns);
  
  public abstract T getFromMessage(Object message);
  
  public abstract T merge(T message, T other);
  
  public abstract B e();
  
  public abstract void makeImmutable(Object message);
  
  public abstract void setToMessage(Object message, T fields);
  
  public abstract void writeTo(T unknowns, MessageWriter writer) throws IOException;
}
