package eldevik.busplus;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioProcessor.AudioFormat;
import com.google.android.exoplayer2.audio.AudioProcessor.UnhandledAudioFormatException;
import com.google.android.exoplayer2.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Objects;

/**
 * An ExoPlayer AudioProcessor that changes speed, pitch and optionally sample rate through a Sonic
 * instance. configure records the pending formats and flags a rebuild. flush makes those formats
 * active and either builds a new Sonic or flushes the current one. queueInput feeds samples, and
 * getOutput drains what Sonic has produced into a reused direct buffer. queueEndOfStream and
 * isEnded mark completion. Input and output byte counters let scaleDuration map media durations to
 * output time.
 */
public final class SpeedPitchAudioProcessor implements AudioProcessor
{
  /**
   * Multipliers where 1 means unchanged. New values set through the setters take effect only at
   * the next flush.
   */
  public float speed = 1;
  public float pitch = 1;

  /**
   * The first two formats are pending from configure; the active ones are those in use since the
   * last active flush.
   */
  public AudioFormat inputFormat = AudioFormat.NOT_SET;
  public AudioFormat outputFormat = AudioFormat.NOT_SET;
  public AudioFormat activeInputFormat = AudioFormat.NOT_SET;
  public AudioFormat activeOutputFormat = AudioFormat.NOT_SET;

  public Sonic sonic;
  public ByteBuffer outputBuffer = AudioProcessor.EMPTY_BUFFER;
  public ShortBuffer shortOutputBuffer = outputBuffer.asShortBuffer();
  public ByteBuffer pendingOutput = AudioProcessor.EMPTY_BUFFER;

  public int requestedSampleRate = SAMPLE_RATE_NO_CHANGE;
  public boolean needsReconfigure;
  public long inputBytes;
  public long outputBytes;
  public boolean inputEnded;

  @Override
  public final AudioFormat configure(AudioFormat format) throws UnhandledAudioFormatException {
    // Any encoding other than 2 is rejected. The output keeps encoding 2 and the channel count,
    // and changes only the sample rate when one was requested.
    if (format.encoding != 2) {
      throw new UnhandledAudioFormatException(format);
    } else {
      int sampleRate = requestedSampleRate == SAMPLE_RATE_NO_CHANGE
          ? format.sampleRate
          : requestedSampleRate;
      inputFormat = format;
      outputFormat = new AudioFormat(sampleRate, format.channelCount, 2);
      // Flagged so the next flush builds a fresh Sonic for the new formats.
      needsReconfigure = true;
      return outputFormat;
    }
  }

  @Override
  public final boolean isEnded() {
    // Ended only after end of stream was queued and Sonic, if any, has no output left.
    return inputEnded && (sonic == null || sonic.getOutputSize() == 0);
  }

  @Override
  public final boolean isActive() {
    // Active only when the output rate is set and speed or pitch differs from 1 by at least 1e-4,
    // or the rate changes. Speed 1.00005 therefore counts as 1.
    return outputFormat.sampleRate != SAMPLE_RATE_NO_CHANGE
        && (Math.abs(speed - 1f) >= 1e-4f
        || Math.abs(pitch - 1f) >= 1e-4f
        || outputFormat.sampleRate != inputFormat.sampleRate);
  }

  @SuppressWarnings("ReferenceEquality")
  @Override
  public final void flush() {
    if (this.isActive()) {
      activeInputFormat = inputFormat;
      activeOutputFormat = outputFormat;

      // A pending speed, pitch or format change needs a new Sonic. Otherwise the existing one is
      // flushed to drop buffered audio.
      if (needsReconfigure) {
        sonic =
            new Sonic(
                activeInputFormat.sampleRate,
                activeInputFormat.channelCount,
                speed,
                pitch,
                activeOutputFormat.sampleRate);
      } else if (sonic != null) {
        sonic.flush();
      }
    }
    // The counters are reset on every flush, active or not, so scaleDuration falls back to its
    // speed-only estimate.
    pendingOutput = AudioProcessor.EMPTY_BUFFER;
    inputBytes = 0;
    outputBytes = 0;
    inputEnded = false;
  }

  @Override
  public final void queueEndOfStream() {
    if (sonic != null) {
      sonic.queueEndOfStream();
    }
    inputEnded = true;
  }

  @SuppressWarnings("ReferenceEquality")
  @Override
  public final ByteBuffer getOutput() {
    ByteBuffer ret = pendingOutput;

    if (sonic != null) {
      int outputSize = sonic.getOutputSize();
      if (outputSize > 0) {
        // The buffer grows when Sonic has more output than it can hold, and is otherwise cleared
        // and reused. The short view must be rebuilt with it because it shares the byte buffer's
        // storage.
        if (outputBuffer.capacity() < outputSize) {
          outputBuffer =
              ByteBuffer.allocateDirect(outputSize).order(ByteOrder.nativeOrder());
          shortOutputBuffer = outputBuffer.asShortBuffer();
        } else {
          outputBuffer.clear();
          shortOutputBuffer.clear();
        }
        sonic.getOutput(shortOutputBuffer);
        outputBytes += outputSize;
        // Writes through the short view do not move the byte buffer's position, so the limit alone
        // marks the outputSize readable bytes.
        outputBuffer.limit(outputSize);
        ret = outputBuffer;
      }
    }

    // The returned buffer is cleared and reused by the next call, so the caller must consume it
    // first.
    pendingOutput = AudioProcessor.EMPTY_BUFFER;
    return ret;
  }

  @Override
  public final void reset() {
    // Restores every field to its construction default and drops Sonic, so configure and flush
    // must run again before use.
    speed = 1f;
    pitch = 1f;
    inputFormat = AudioFormat.NOT_SET;
    outputFormat = AudioFormat.NOT_SET;
    activeInputFormat = AudioFormat.NOT_SET;
    activeOutputFormat = AudioFormat.NOT_SET;
    outputBuffer = AudioProcessor.EMPTY_BUFFER;
    shortOutputBuffer = outputBuffer.asShortBuffer();
    pendingOutput = AudioProcessor.EMPTY_BUFFER;
    requestedSampleRate = SAMPLE_RATE_NO_CHANGE;
    needsReconfigure = false;
    sonic = null;
    inputBytes = 0;
    outputBytes = 0;
    inputEnded = false;
  }

  public final void setSpeed(float speed) {
    // Setting the same value again does not flag a rebuild.
    if (this.speed != speed) {
      this.speed = speed;
      needsReconfigure = true;
    }
  }

  public final void setPitch(float pitch) {
    if (this.pitch != pitch) {
      this.pitch = pitch;
      needsReconfigure = true;
    }
  }

  @Override
  public final void queueInput(ByteBuffer inputBuffer) {
    // Empty buffers are ignored. Otherwise a Sonic must exist, meaning an active flush has run, or
    // requireNonNull throws.
    if (inputBuffer.hasRemaining()) {
      ShortBuffer buffer = inputBuffer.asShortBuffer();
      Sonic sonic = this.sonic;
      Objects.requireNonNull(sonic);
      // All remaining bytes are consumed. They are counted into inputBytes, and the position is
      // advanced by hand because the short view leaves the byte buffer's position untouched.
      int inputSize = inputBuffer.remaining();
      inputBytes += inputSize;
      sonic.queueInput(buffer);
      ((Buffer) inputBuffer).position(inputBuffer.position() + inputSize);
    }
  }

  public final long scaleDuration(long duration) {
    // Below 1024 output bytes, the estimate is duration times speed: 1000 at speed 2 gives 2000.
    if (outputBytes >= 1024) {
      long inputProcessed = inputBytes;
      Sonic sonic = this.sonic;
      Objects.requireNonNull(sonic);
      // Only the bytes Sonic has actually consumed count. Example at equal rates: 4096 consumed
      // and 2048 produced scales 1000 to 2000. At different rates, the output rate multiplies the
      // consumed bytes and the input rate multiplies the output bytes.
      long bytesPending = inputProcessed - sonic.getPendingInputBytes();
      int inputSampleRateLength = activeInputFormat.sampleRate;
      int outputSampleRateLength = activeOutputFormat.sampleRate;
      return outputSampleRateLength == inputSampleRateLength
          ? Util.scaleLargeTimestamp(duration, bytesPending, outputBytes)
          : Util.scaleLargeTimestamp(duration, bytesPending * (long) outputSampleRateLength,
              outputBytes * (long) inputSampleRateLength);
    } else {
      return (long) ((double) duration * (double) speed);
    }
  }

  /**
   * Sentinel meaning the output keeps the input sample rate.
   */
  private static final int SAMPLE_RATE_NO_CHANGE = -1;
}
