// Stand-in for RxDownload2: downloads a url over HTTP into a file, one connection, emitting the
// progress and retrying a failed attempt up to maxRetryCount times.
package zlc.season.rxdownload2;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import zlc.season.rxdownload2.entity.DownloadStatus;

public class RxDownload {
    private final Context context;
    private int maxRetryCount;

    private RxDownload(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call here builds a new instance, so a setting such as maxRetryCount lasts only for the
     * chain it is set on, unlike RxDownload2, which returns one shared instance.
     */
    public static RxDownload getInstance(Context context) {
        return new RxDownload(context);
    }

    /**
     * This stand-in downloads over a single connection, whatever the thread count.
     */
    public RxDownload maxThread(int max) {
        return this;
    }

    public RxDownload maxRetryCount(int count) {
        this.maxRetryCount = count;
        return this;
    }

    /**
     * saveName defaults to the url's last path segment, savePath to the app's external Download
     * folder.
     */
    public Observable<DownloadStatus> download(String url, String saveName, String savePath) {
        return Observable.create(emitter -> {
            String name = saveName != null ? saveName : Uri.parse(url).getLastPathSegment();
            File dir = savePath != null ? new File(savePath) : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(dir, name);
            for (int attempt = 0; ; attempt++) {
                try {
                    fetch(url, file, emitter);
                    emitter.onComplete();
                    return;
                } catch (IOException e) {
                    if (attempt >= maxRetryCount) {
                        file.delete();
                        emitter.tryOnError(e);
                        return;
                    }
                }
            }
        });
    }

    private static void fetch(String url, File file, ObservableEmitter<DownloadStatus> emitter) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            long total = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                emitter.onNext(new DownloadStatus(0, total));
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    emitter.onNext(new DownloadStatus(done, total));
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
