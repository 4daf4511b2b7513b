/*
 * Wraps a Play services Status in an ApiException, choosing the resolvable subclass when the
 * status carries a resolution.
 */
package eldevik.busplus;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

public class ApiExceptionMapper {
    public static ApiException fromStatus(Status status) {
        if (status.hasResolution()) {
            return new ResolvableApiException(status);
        }
        return new ApiException(status);
    }
}
