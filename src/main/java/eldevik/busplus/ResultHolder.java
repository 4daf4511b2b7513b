/*
 * Holds a single Result object in a public final field set at construction.
 */
package eldevik.busplus;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** Holder for the result. */
public final class ResultHolder {
  public final Result result;

  public ResultHolder(Result result, Status status) {
    this.result = result;
  }
}
