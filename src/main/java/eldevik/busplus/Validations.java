/*
 * Precondition helpers that throw IllegalArgumentException for bad arguments,
 * IllegalStateException for bad state or null, and IndexOutOfBoundsException for indexes. The
 * message variants put String.valueOf(message) into the exception.
 */
package eldevik.busplus;

import android.text.TextUtils;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.EnsuresNonNull;
import org.checkerframework.dataflow.qual.Pure;

public final class Validations {

    @Pure
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    @Pure
    public static void checkArgumentWithMessage(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    @Pure
    public static int checkElementIndex(int index, int start, int size) {
        // The valid range is start up to but not including size; for example, with start 0 and
        // size 3 the index 3 throws.
        if (index < start || index >= size) {
            throw new IndexOutOfBoundsException();
        } else {
            return index;
        }
    }

    @EnsuresNonNull("#1")
    @Pure
    public static <T> T ensureNotNull(T data) {
        // Null throws IllegalStateException here, unlike checkNotNull, which throws
        // NullPointerException.
        if (data == null) {
            throw new IllegalStateException();
        }
        return data;
    }

    @EnsuresNonNull("#1")
    @Pure
    public static <T> T ensureNotNullWithMessage(T arg, Object message) {
        if (arg == null) {
            throw new IllegalStateException(String.valueOf(message));
        }
        return arg;
    }

    @EnsuresNonNull("#1")
    @Pure
    public static String checkNotEmpty(String data) {
        // Both null and "" fail.
        if (TextUtils.isEmpty(data)) {
            throw new IllegalArgumentException();
        }
        return data;
    }

    @EnsuresNonNull("#1")
    @Pure
    public static <T> T checkNotNull(T data) {
        return Objects.requireNonNull(data);
    }

    @Pure
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    @Pure
    public static void checkStateWithMessage(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(message));
        }
    }

}
