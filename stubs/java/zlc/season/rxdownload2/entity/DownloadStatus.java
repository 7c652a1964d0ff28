// Stand-in for RxDownload2's DownloadStatus: bytes downloaded so far out of the total.
package zlc.season.rxdownload2.entity;

import java.util.Locale;

public class DownloadStatus {
    private final long downloadSize;
    /**
     * -1 while the server gives no length.
     */
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    /**
     * e.g. "42.50%"; "0.00%" while the total is unknown.
     */
    public String getPercent() {
        double percent = totalSize > 0 ? downloadSize * 100.0 / totalSize : 0;
        return String.format(Locale.ROOT, "%.2f%%", percent);
    }
}
