// Stand-in for ExoPlayer's audio.Sonic, which the served exoplayer-core keeps package-private: each call
// is handed on to that class by reflection, so SpeedPitchAudioProcessor runs ExoPlayer's own Sonic.
package eldevik.busplus;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ShortBuffer;

public final class Sonic {
    public static final Class<?> SONIC = findSonic();
    public final Object sonic;

    public Sonic(int inputSampleRateHz, int channelCount, float speed, float pitch, int outputSampleRateHz) {
        try {
            Constructor<?> constructor = SONIC.getDeclaredConstructor(int.class, int.class, float.class, float.class, int.class);
            constructor.setAccessible(true);
            sonic = constructor.newInstance(inputSampleRateHz, channelCount, speed, pitch, outputSampleRateHz);
        } catch (ReflectiveOperationException e) {
            // Any exception thrown by Sonic's own constructor, even a runtime one, arrives here
            // wrapped in IllegalStateException, unlike a direct construction.
            throw new IllegalStateException(e);
        }
    }

    public static Class<?> findSonic() {
        try {
            return Class.forName("com.google.android.exoplayer2.audio.Sonic");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public final Object call(String name, Object... args) {
        for (Method method : SONIC.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(sonic, args);
                } catch (InvocationTargetException e) {
                    // Runtime exceptions from Sonic are rethrown unchanged, as a direct call would
                    // throw them. Any other cause is wrapped in IllegalStateException.
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("Sonic has no " + name);
    }

    public final void queueInput(ShortBuffer buffer) {
        call("queueInput", buffer);
    }

    public final void getOutput(ShortBuffer buffer) {
        call("getOutput", buffer);
    }

    public final void queueEndOfStream() {
        call("queueEndOfStream");
    }

    public final void flush() {
        call("flush");
    }

    public final int getOutputSize() {
        return (Integer) call("getOutputSize");
    }

    public final int getPendingInputBytes() {
        return (Integer) call("getPendingInputBytes");
    }
}
