/*
 * Wraps a numeric string and parses it only when a primitive value is asked for. toString, equals
 * and hashCode all work on the text itself. Java serialization writes a BigDecimal in its place,
 * and reading a LazyNumber directly from a stream is refused.
 */
package eldevik.busplus;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.math.BigDecimal;

/**
 * <p>A class containing a lazily parsed Number.
 */
@SuppressWarnings("serial")
// uses writeReplace/readObject instead
public final class LazyNumber extends Number
{

  public final String value;

  /**
   * Creates a lazily parsed number from the provided representation.
   *
   * @param value the string to lazily parse as a number.
   */
  public LazyNumber(String value)
  {
    this.value = value;
  }

  @Override
  public int intValue()
  {
    // Tries int, then long, then BigDecimal. Example: "3000000000" fails as an int, parses as a
    // long and narrows to -1294967296. "1.5" fails both and gives 1 through BigDecimal.
    try
    {
      return Integer.parseInt(value);
    } catch (@SuppressWarnings("unused") NumberFormatException e)
    {
      try
      {
        return (int) Long.parseLong(value);
      } catch (@SuppressWarnings("unused") NumberFormatException nfe)
      {
        return new BigDecimal(value).intValue();
      }
    }
  }

  @Override
  public long longValue()
  {
    try
    {
      // Decimal or exponent forms fall back to BigDecimal and truncate, so "2.7" gives 2.
      return Long.parseLong(value);
    } catch (@SuppressWarnings("unused") NumberFormatException e)
    {
      return new BigDecimal(value).longValue();
    }
  }

  @Override
  public float floatValue()
  {
    return Float.parseFloat(value);
  }

  @Override
  public double doubleValue()
  {
    return Double.parseDouble(value);
  }

  @Override
  public String toString()
  {
    return value;
  }

  private Object writeReplace() throws ObjectStreamException
  {
    // Always store values as a BigDecimal.
    return new BigDecimal(value);
  }

  private void readObject(ObjectInputStream in) throws IOException
  {
    throw new InvalidObjectException("Deserialization is unsupported");
  }

  @Override public int hashCode()
  {
    return value.hashCode();
  }


  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    } else if (obj instanceof LazyNumber)
    {
      LazyNumber other = (LazyNumber) obj;
      // Equality is textual, so "1" and "1.0" are not equal even though they hold the same value.
      return (value == other.value) || value.equals(other.value);
    } else
    {
      return false;
    }
  }

}
