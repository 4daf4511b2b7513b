// Stand-in for the Vpon ad SDK's internal  (not served here).
package pelvarix;

import java.io.File;
import java.io.InputStream;

public interface DownloadCallback {
    boolean store(String name, InputStream stream);

    File getCacheDir();
}
