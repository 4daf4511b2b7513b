/*
 * Turns throwables into log text and offers level-named logging entry points. A throwable whose
 * cause chain holds an UnknownHostException is summed up as a no-network note. Otherwise the
 * static stackTraceEnabled switch picks between the bare message and a trimmed stack trace. Each
 * error variant formats the message together with its throwable and passes the result to the
 * matching plain method.
 */
package eldevik.busplus;

import android.text.TextUtils;
import android.util.Log;

import java.net.UnknownHostException;

import org.checkerframework.dataflow.qual.Pure;

public final class ErrorLogger {

    public static int logLevel;
    public static boolean stackTraceEnabled = true;

    @Pure
    public static boolean hasUnknownHostCause(Throwable th) {
        // Walks the cause chain from the given throwable outward, so a wrapped
        // UnknownHostException at any depth counts.
        while (th != null) {
            if (th instanceof UnknownHostException) {
                return true;
            }

            th = th.getCause();
        }
        return false;
    }

    @Pure
    public static String formatMessage(String message, Throwable th) {
        // With no throwable, or empty throwable text, the message is returned unchanged.
        String throwableText = getThrowableText(th);
        if (!TextUtils.isEmpty(throwableText)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            // The message variable is reused to hold the indent, so every line of the throwable
            // text lands indented under the message; for example, "msg" with "A\nB" gives "msg\n
            // A\n  B\n".
            message = "\n  ";
            stringBuilder.append(message);
            stringBuilder.append(throwableText.replace("\n", message));
            stringBuilder.append('\n');
            return stringBuilder.toString();
        }
        return message;
    }

    @Pure
    public static String getThrowableText(Throwable th) {
        if (th == null) {
            return null;
        }
        // Network-failure traces are reduced to one line instead of a full stack trace.
        if (hasUnknownHostCause(th)) {
            return "UnknownHostException (no network)";
        }
        if (!stackTraceEnabled) {
            // With stack traces switched off, only the throwable's own message is used, and it may
            // be null.
            return th.getMessage();
        }

        // Trailing whitespace is trimmed and each tab becomes four spaces so the indentation in
        // formatMessage stays even.
        return Log.getStackTraceString(th).trim().replace("\t", "    ");
    }

    // Output is disabled; the level is only read.
    @Pure
    public static void logVerbose(String tag, String message) {
        int level = logLevel;
    }

    @Pure
    public static void logVerboseError(String tag, String message, Throwable th) {
        // The message is still formatted here, so the cause-chain walk and stack trace work happen
        // on every call.
        logVerbose(tag, formatMessage(message, th));
    }

    // Output is disabled; the level is only read.
    @Pure
    public static void logDebug(String tag, String message) {
        int level = logLevel;
    }

    @Pure
    public static void logDebugError(String tag, String message, Throwable th) {
        logDebug(tag, formatMessage(message, th));
    }

    // Output is disabled; the level is only read.
    @Pure
    public static void logInfo(String tag, String message) {
        int level = logLevel;
    }

    @Pure
    public static void logInfoError(String tag, String message, Throwable th) {
        logInfo(tag, formatMessage(message, th));
    }

    // Output is disabled; the level is only read.
    @Pure
    public static void logWarning(String tag, String message) {
        int level = logLevel;
    }

    @Pure
    public static void logWarningError(String tag, String message, Throwable th) {
        logWarning(tag, formatMessage(message, th));
    }
}
