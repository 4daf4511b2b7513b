/*
 * A growable list of primitive doubles that boxes values only at the List interface. It keeps them
 * in a backing array whose first size slots are live. Each mutator checks ensureIsMutable first
 * and bumps modCount. Capacity grows by about half when full. equals and hashCode compare by raw
 * bit patterns.
 */
package eldevik.busplus;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class DoubleArrayList extends ProtobufAbstractList implements RandomAccess, MutableProtoList, ProtoListMarker {
    /**
     * Slots from size up to array.length are spare capacity and may still hold values that were
     * removed.
     */
    public double[] array;
    public int size;
    /**
     * This field is initialised before the static block at the end of the class runs. That block
     * then marks the shared list immutable.
     */
    public static final DoubleArrayList EMPTY_LIST = new DoubleArrayList(new double[0], 0);

    public DoubleArrayList() {
        // Default capacity is 10.
        this(new double[10], 0);
    }

    public DoubleArrayList(double[] array, int size) {
        this.array = array;
        this.size = size;
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        this.ensureIsMutable();
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        } else {
            // Moves the tail left over the removed span. Example: with size 5, removeRange(1,3)
            // copies elements 3 and 4 into slots 1 and 2, and size becomes 3. Other bounds are
            // enforced only by arraycopy.
            System.arraycopy(this.array, toIndex, this.array, fromIndex, this.size - toIndex);
            this.size -= toIndex - fromIndex;
            this.modCount++;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof DoubleArrayList)) {
            return super.equals(o);
        } else {
            DoubleArrayList other = (DoubleArrayList)o;
            if (this.size != other.size) {
                return false;
            } else {
                double[] arr = other.array;

                for(int i = 0; i < this.size; ++i) {
                    // Comparing bits treats NaN as equal to NaN and 0.0 as different from -0.0.
                    // This matches hashCode, which hashes the same bits.
                    if (Double.doubleToLongBits(this.array[i]) != Double.doubleToLongBits(arr[i])) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = 1;

        for(int i = 0; i < this.size; ++i) {
            long bits = Double.doubleToLongBits(this.array[i]);
            result = 31 * result + ProtoUtil.hashLong(bits);
        }

        return result;
    }

    
    @Override
    public final boolean contains(Object o) {
        return this.indexOf(o) != -1;
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof Double)) {
            return -1;
        } else {
            double elem = (Double)o;
            int n = this.size;

            for(int i = 0; i < n; ++i) {
                // This uses primitive ==, so unlike equals a NaN is never found and -0.0 matches
                // 0.0.
                if (this.array[i] == elem) {
                    return i;
                }
            }

            return -1;
        }
    }

    @Override
    public final int size() {
        return this.size;
    }

    public final void addDouble(double element) {
        this.ensureIsMutable();
        if (this.size == this.array.length) {
            // Growth example: a full list of 10 gets 10*3/2+1 = 16 slots. An empty zero-length
            // array becomes 1 slot.
            int length = this.size * 3 / 2 + 1;
            double[] newArray = new double[length];
            System.arraycopy(this.array, 0, newArray, 0, this.size);
            this.array = newArray;
        }

        this.array[this.size++] = element;
    }

    @Override
    public final boolean addAll(Collection c) {
        this.ensureIsMutable();
        ProtoUtil.checkNotNull(c);
        if (!(c instanceof DoubleArrayList)) {
            return super.addAll(c);
        } else {
            DoubleArrayList list = (DoubleArrayList)c;
            int otherSize = list.size;
            if (otherSize == 0) {
                return false;
            } else {
                int currentSize = this.size;
                // Guards against currentSize + otherSize overflowing int before the new size is
                // computed.
                if (2147483647 - currentSize < otherSize) {
                    throw new OutOfMemoryError();
                } else {
                    int newSize = currentSize + otherSize;
                    if (newSize > this.array.length) {
                        // Grows to exactly the needed size, not by the 3/2 factor.
                        this.array = Arrays.copyOf(this.array, newSize);
                    }

                    System.arraycopy(list.array, 0, this.array, this.size, list.size);
                    this.size = newSize;
                    this.modCount++;
                    return true;
                }
            }
        }
    }

    
    @Override
    public final Object get(int index) {
        this.ensureIndexInRange(index);
        return this.array[index];
    }

    @Override
    public final Object set(int index, Object obj) {
        // Casting first means a non-Double argument throws ClassCastException and null throws
        // NullPointerException, both before any change is made.
        double element = (Double)obj;
        this.ensureIsMutable();
        this.ensureIndexInRange(index);
        double previousValue = this.array[index];
        this.array[index] = element;
        return previousValue;
    }

    @Override
    public final void add(int index, Object obj) {
        double element = (Double)obj;
        this.ensureIsMutable();
        // index == size is allowed and appends.
        if (index >= 0 && index <= this.size) {
            if (this.size < this.array.length) {
                System.arraycopy(this.array, index, this.array, index + 1, this.size - index);
            } else {
                // A full array is copied into a larger one in two pieces, leaving slot index free,
                // so the elements are copied only once.
                int length = this.size * 3 / 2 + 1;
                double[] newArray = new double[length];
                System.arraycopy(this.array, 0, newArray, 0, index);
                System.arraycopy(this.array, index, newArray, index + 1, this.size - index);
                this.array = newArray;
            }

            this.array[index] = element;
            ++this.size;
            ++this.modCount;
        } else {
            throw new IndexOutOfBoundsException(this.makeOutOfBoundsExceptionMessage(index));
        }
    }

    @Override
    public final Object remove(int index) {
        this.ensureIsMutable();
        this.ensureIndexInRange(index);
        double value = this.array[index];
        // Removing the last element needs no shift.
        if (index < this.size - 1) {
            System.arraycopy(this.array, index + 1, this.array, index, this.size - index - 1);
        }

        --this.size;
        ++this.modCount;
        return value;
    }

    @Override
    public final MutableProtoList mutableCopyWithCapacity(int newCapacity) {
        // The copy keeps the same live elements. Its extra capacity is zero-filled by
        // Arrays.copyOf.
        if (newCapacity < this.size) {
            throw new IllegalArgumentException();
        } else {
            return new DoubleArrayList(Arrays.copyOf(this.array, newCapacity), this.size);
        }
    }

    @Override
    public final boolean add(Object obj) {
        double element = (Double) obj;
        this.addDouble(element);
        return true;
    }

    public final String makeOutOfBoundsExceptionMessage(int index) {
        int currentSize = this.size;
        return "Index:" + index + ", Size:" + currentSize;
    }

    public final void ensureIndexInRange(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(this.makeOutOfBoundsExceptionMessage(index));
        }
    }

    
    static {
        EMPTY_LIST.makeImmutable();
    }
}
