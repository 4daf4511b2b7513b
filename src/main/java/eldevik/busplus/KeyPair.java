/*
 * Immutable pair of strings usable as a map key; two pairs are equal only when both parts are
 * equal.
 */
package eldevik.busplus;

public final class KeyPair {

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof KeyPair))
        {
            return false;
        }
        KeyPair other = (KeyPair)obj;
        return first.equals(other.first) && second.equals(other.second);
    }

    @Override
    public final int hashCode()
    {
        // Hashes the concatenation of both parts, so ("ab","c") and ("a","bc") share a hash; this
        // is allowed, because equals still tells them apart.
        String firstText = String.valueOf(first);
        String secondText = String.valueOf(second);
        return (secondText.length() != 0 ? firstText.concat(secondText) : new String(firstText)).hashCode();
    }

    public KeyPair(String s, String s1)
    {
        first = s;
        second = s1;
    }

    public final String first;
    public final String second;
}
