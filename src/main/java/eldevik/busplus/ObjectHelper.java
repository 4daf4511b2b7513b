/*
 * Provides equality, hashing and toString helpers for value-style classes, including an
 * entry-by-entry comparison of two Bundles. ToStringHelper collects name=value strings through
 * chained addValue calls and joins them in insertion order when toString is called.
 */
package eldevik.busplus;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public final class ObjectHelper {

    /**
     * Two null bundles are equal, and one null bundle against a non-null one is not. Otherwise the
     * sizes must match, every key of bundle2 must be among bundle's keys (with equal sizes this
     * makes the key sets identical), and each pair of values must pass equalObjects. Arrays stored
     * as values are compared by reference, because arrays do not override equals.
     */
    public static boolean bundlesEqual(Bundle bundle, Bundle bundle2) {
        boolean equal = false;
        if (bundle == null || bundle2 == null) {
            if (bundle == bundle2) {
                equal = true;
            }
            return equal;
        } else if (bundle.size() != bundle2.size()) {
            return false;
        }
        Set<String> keys = bundle.keySet();
        if (!keys.containsAll(bundle2.keySet())) {
            return false;
        }
        for (String key : keys) {
            if (!equalObjects(bundle.get(key), bundle2.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true for the same reference, including when both are null. Otherwise obj.equals
     * decides, and a null obj against a non-null obj2 is false.
     */
    public static boolean equalObjects(Object obj, Object obj2) {
        if (obj != obj2) {
            if (obj == null || !obj.equals(obj2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the arguments element by element, so the result depends on their order.
     */
    public static int hashObjects(Object... objArr) {
        return Arrays.hashCode(objArr);
    }

    public static ToStringHelper toStringHelper(Object obj) {
        return new ToStringHelper(obj, null);
    }

    public static final class ToStringHelper {
        public final Object instance;
        public final List<String> values;

        public ToStringHelper(Object obj, EmptyPlaceholder unused) {
            Preconditions.checkNotNull(obj);
            this.instance = obj;
            this.values = new ArrayList<>();
        }

        @Override
        public final String toString() {
            // For example, adding name=a and then id=3 on an instance of Foo gives Foo{name=a,
            // id=3}; with no values added the result is Foo{}.
            StringBuilder stringBuilder = new StringBuilder(100);
            stringBuilder.append(this.instance.getClass().getSimpleName());
            stringBuilder.append('{');
            int size = this.values.size();
            for (int i = 0; i < size; i++) {
                stringBuilder.append((String) this.values.get(i));
                if (i < size - 1) {
                    stringBuilder.append(", ");
                }
            }
            return stringBuilder.append('}').toString();
        }

        public final ToStringHelper addValue(String str, Object obj) {
            List<String> list = this.values;
            Preconditions.checkNotNull(str);
            String valueOf = String.valueOf(obj);
            // The capacity is the exact length of the name, the '=' and the value, so the builder
            // never grows.
            StringBuilder stringBuilder = new StringBuilder((str.length() + 1) + valueOf.length());
            stringBuilder.append(str);
            stringBuilder.append("=");
            stringBuilder.append(valueOf);
            list.add(stringBuilder.toString());
            return this;
        }
    }
}
