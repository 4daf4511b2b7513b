/*
 * Immutable pair of an int count and a float ratio, compared by value.
 */
package eldevik.busplus;

public final class CountRatio {
    public final int count;
    public final float ratio;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || CountRatio.class != obj.getClass()) {
            return false;
        }

        CountRatio countRatio = (CountRatio) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, which matches the
        // bit-based floatToIntBits used in hashCode, so equal objects hash alike.
        return count == countRatio.count && Float.compare(ratio, countRatio.ratio) == 0;
    }

    @Override
    public final int hashCode() {
        return 31 * count +
                Float.floatToIntBits(ratio) + 16337;
    }

    public CountRatio(int count, float ratio) {
        this.count = count;
        this.ratio = ratio;
    }
}
