// Stand-in for the Vpon ad SDK's internal download callback: where a downloaded file is cached and
// who stores it (not served here).
package pelvarix;

import java.io.File;
import java.io.InputStream;

public interface DownloadCallback {
    boolean store(String name, InputStream stream);

    File getCacheDir();
}
