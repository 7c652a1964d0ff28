/*
 * Downloads, unzips and resolves files for the SDK. download runs on a pool thread and tries every
 * CDN URL in rounds. Each attempt goes through fetch, which may resume a partial file with a Range
 * request. A ".size" file beside the target records the expected total. isWhole and recordedSize
 * read that record to tell a finished file from a cut-off one, and deleteFileDownloadSize drops
 * it. unzip and resolvePath work on the calling thread and share copy.
 */
package com.lorriria.util;

import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.msg.Msg_http;
import com.lorriria.other.ExecutorMgr;
import com.lorriria.other.ProgressInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileUtil {
    /**
     * Scheme prefixes that resolvePath recognises.
     */
    private static final String ASSET = "asset://";
    private static final String DOC = "doc://";

    /**
     * One shared client. A custom timeout derives a client from it with newBuilder, which shares
     * its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static class DownloadOpt {
        /** Connect timeout in ms; 0 keeps OkHttp's default. */
        public int connectTimeout;
        /** Answer at once when savePath already holds the whole file. */
        public boolean checkExists;
        /** Continue a partial savePath with a Range request. */
        public boolean resumeMode;
        /**
         * Runs on the download thread; null means no reports.
         */
        public Listener<ProgressInfo> onProgress;
    }

    public static class DownloadResult {
        /**
         * Always set to savePath here.
         */
        public String realPath;
    }

    /**
     * Downloads path (relative to each CDN in cdnList, or a full URL) to savePath on a pool thread:
     * the CDNs are tried in turn, tryCount rounds over the list at most. The file's total size is
     * kept beside it (see deleteFileDownloadSize) so a partial file is told from a whole one.
     * The callback runs on the download thread.
     */
    public static void download(String[] cdnList, String path, String savePath, int tryCount, DownloadOpt opt, Callback<DownloadResult> callback) {
        ExecutorMgr.getInstance().runWithPool(() -> {
            File file = new File(savePath);
            DownloadResult result = new DownloadResult();
            result.realPath = savePath;
            // A file without a size record counts as whole whenever it exists.
            if (opt.checkExists && isWhole(file)) {
                callback.success(result);
                return;
            }
            List<String> urls = new ArrayList<>();
            // A full URL, or no CDN list, gives a single candidate and ignores the CDNs.
            if (isUrl(path) || cdnList == null || cdnList.length == 0) {
                urls.add(path);
            } else {
                for (String cdn : cdnList) {
                    // Trailing slashes on the CDN and leading slashes on the path are stripped, so
                    // "cdn/" and "/x.zip" join as "cdn/x.zip".
                    urls.add(cdn.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", ""));
                }
            }
            String error = "no url";
            // A tryCount of 0 or less still gives one round. With tryCount 2 and CDNs A, B and C,
            // the order is A B C A B C, at most six attempts.
            for (int round = 0; round < Math.max(tryCount, 1); round++) {
                for (String url : urls) {
                    try {
                        fetch(url, file, opt);
                        callback.success(result);
                        return;
                    } catch (IOException e) {
                        // Only the last failure is kept, and it becomes the reported message.
                        error = url + ": " + e.getMessage();
                    }
                }
            }
            callback.fail(new Msg_http(Msg_http.CODE_downloadFailed, path, error));
        });
    }

    private static boolean isUrl(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    /**
     * Example: "a/b.zip" records its total, as decimal text, in "a/b.zip.size".
     */
    private static File sizeFile(File file) {
        return new File(file.getPath() + ".size");
    }

    private static long recordedSize(File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(sizeFile(file)))) {
            // A missing or unreadable record, an empty file (readLine gives null) or non-numeric
            // text all end in -1.
            return Long.parseLong(in.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static boolean isWhole(File file) {
        long size = recordedSize(file);
        // Example: a record of 1000 with 600 bytes on disk is partial; with no record, any
        // existing file passes.
        return file.isFile() && (size < 0 || file.length() >= size);
    }

    private static void fetch(String url, File file, DownloadOpt opt) throws IOException {
        long have = 0;
        // Resuming needs a positive record; without one the file is fetched again from byte 0.
        if (opt.resumeMode && file.isFile() && recordedSize(file) > 0) {
            if (isWhole(file)) {
                // A file that is already whole reports completion without any network request.
                progress(opt, file.length(), file.length(), true);
                return;
            }
            have = file.length();
        }
        OkHttpClient http = opt.connectTimeout > 0
                ? client.newBuilder().connectTimeout(opt.connectTimeout, TimeUnit.MILLISECONDS).build() : client;
        Request.Builder request = new Request.Builder().url(url);
        if (have > 0) {
            // Example: 600 bytes on disk sends "bytes=600-".
            request.header("Range", "bytes=" + have + "-");
        }
        try (Response response = http.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // Appending happens only on a 206 reply. A 200 carries the whole body, so the file is
            // rewritten from 0.
            boolean append = have > 0 && response.code() == 206;
            long start = append ? have : 0;
            long length = response.body().contentLength();
            // Example: have 600 and a 206 body of 400 give max 1000, the full size. An unknown
            // length (-1) gives max -1.
            long max = length < 0 ? -1 : start + length;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // The record is written before the body, so an interrupted transfer leaves a file
            // shorter than its record, which isWhole reads as partial. An unknown length deletes
            // the record, after which any existing file counts as whole.
            if (max >= 0) {
                try (FileWriter out = new FileWriter(sizeFile(file))) {
                    out.write(String.valueOf(max));
                }
            } else {
                sizeFile(file).delete();
            }
            long cur = start;
            int percent = -1;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    cur += n;
                    // Progress is reported only when the whole percent changes; example: 500 of
                    // 1000 gives 50. With an unknown size, every chunk is reported.
                    int p = max > 0 ? (int) (cur * 100 / max) : -1;
                    if (p != percent || max <= 0) {
                        percent = p;
                        progress(opt, cur, max, false);
                    }
                }
            }
            if (max >= 0 && cur < max) {
                // A short body becomes an IOException, so download moves to the next URL; with
                // resumeMode that attempt continues from the bytes already written.
                throw new IOException("incomplete: " + cur + "/" + max);
            }
            progress(opt, cur, cur, true);
        }
    }

    /**
     * Safe to call with no listener set.
     */
    private static void progress(DownloadOpt opt, long cur, long max, boolean complete) {
        if (opt.onProgress != null) {
            opt.onProgress.run(info("download", cur, max, complete));
        }
    }

    private static ProgressInfo info(String type, long cur, long max, boolean complete) {
        ProgressInfo info = new ProgressInfo();
        info.type = type;
        info.cur = cur;
        info.max = max;
        info.complete = complete;
        return info;
    }

    /**
     * Unzips file into dir on the calling thread, reporting "unzip" progress per entry and a last
     * report with complete set; deleteZip removes the zip afterwards. Throws MsgException on failure.
     */
    public static void unzip(File file, String dir, boolean deleteZip, Listener<ProgressInfo> listener) {
        try (ZipFile zip = new ZipFile(file)) {
            // zip.size() is the entry count, so unzip progress counts entries, not bytes.
            long max = zip.size();
            long cur = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parents are made for every file, since a file entry can come before its
                    // directory entry.
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry)) {
                        copy(in, out);
                    }
                }
                cur++;
                // listener is called without a null check, so it must be given.
                listener.run(info("unzip", cur, max, false));
            }
            listener.run(info("unzip", max, max, true));
        } catch (IOException e) {
            // Any I/O failure is rethrown as MsgException with code "unzip_failed"; the zip is
            // then left in place.
            throw new MsgException(new Msg("unzip_failed", file + ": " + e.getMessage()));
        }
        // Reached only after a full extraction.
        if (deleteZip) {
            file.delete();
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        // An existing target is overwritten.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    /**
     * Forgets the total size recorded for a downloaded file.
     */
    public static void deleteFileDownloadSize(File file) {
        // Without the record, isWhole counts any existing file as whole and resuming starts over.
        sizeFile(file).delete();
    }

    /**
     * A file path for "asset://x" (the asset copied once into the cache dir), "doc://x" (in the
     * files dir) or a plain path (unchanged).
     */
    public static String resolvePath(Context context, String path) {
        if (path.startsWith(DOC)) {
            return new File(context.getFilesDir(), path.substring(DOC.length())).getPath();
        }
        if (path.startsWith(ASSET)) {
            String name = path.substring(ASSET.length()).replaceAll("^/+", "");
            File out = new File(context.getCacheDir(), "asset/" + name);
            // An existing cached copy is reused as it is.
            if (!out.isFile()) {
                out.getParentFile().mkdirs();
                try (InputStream in = context.getAssets().open(name)) {
                    copy(in, out);
                } catch (IOException e) {
                    // A missing asset gives a path to no file, as a missing file would.
                    out.delete();
                }
            }
            return out.getPath();
        }
        return path;
    }

    /**
     * Adds the path of every file under dir to out.
     */
    public static void loopDir(List<String> out, File dir) {
        File[] files = dir.listFiles();
        // A path that is not a readable directory adds nothing; folders themselves are never
        // added.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                loopDir(out, f);
            } else {
                out.add(f.getPath());
            }
        }
    }
}
