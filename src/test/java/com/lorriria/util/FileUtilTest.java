/*
 * Robolectric tests for FileUtil's download, unzip and path resolution. A local HttpServer on a
 * free port serves a fixed body at /cdn/game/a.zip. It honours the start of a Range header,
 * records every Range it receives, and when cutShort is set it stops after 40 000 bytes.
 * download() hands FileUtil a dead host first and this server second, waits for the callback and
 * returns its Msg, which is null on success. The steps of the download test run in order, each
 * reusing the file and ranges the previous step left.
 */
package com.lorriria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetManager;

import com.lorriria.core.Callback;
import com.lorriria.core.Listener;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.other.ProgressInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * 100 000 bytes, so the 40 000-byte cut leaves a partial file well short of the whole.
     */
    private final byte[] body = new byte[100_000];
    private final List<String> ranges = new ArrayList<>();
    private boolean cutShort;

    @Before
    public void serve() throws Exception {
        // Byte i is (byte)(i * 31), e.g. byte 1 is 31 and byte 9 is 279 - 256 = 23, so bytes
        // written at the wrong offset change the content the array comparisons check.
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        // Port 0 takes any free port, read back in download() through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cdn/game/a.zip", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // A request without Range is recorded as the text null, which is what the assertions
            // compare against.
            ranges.add(String.valueOf(range));
            // Every non-digit is stripped, so bytes=40000- gives 40000; no header gives 0 and a
            // full 200 answer.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (from > 0) {
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            }
            // The declared length is the remaining size; with cutShort only 40 000 bytes follow,
            // so the client reads a body that ends before its announced length.
            ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            OutputStream out = ex.getResponseBody();
            out.write(body, from, cutShort ? 40_000 : body.length - from);
            out.flush();
            if (cutShort) {
                throw new RuntimeException("connection dropped"); // the server closes the socket
            }
            out.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Msg download(String savePath, FileUtil.DownloadOpt opt) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the callback hand back its Msg; it starts non-null so a
        // callback that never came could not read as success.
        Msg[] msg = {new Msg("no answer")};
        FileUtil.download(new String[]{"http://127.0.0.1:1/cdn", "http://127.0.0.1:" + server.getAddress().getPort() + "/cdn/"}, "/game/a.zip",
                savePath, 1, opt, new Callback<FileUtil.DownloadResult>() {
                    @Override
                    protected void onHandler(Msg m, FileUtil.DownloadResult data) {
                        msg[0] = m;
                        // On success (null Msg) the reported realPath must be the requested save
                        // path.
                        if (m == null) assertEquals(savePath, data.realPath);
                        done.countDown();
                    }
                });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return msg[0];
    }

    private static Listener<ProgressInfo> record(List<ProgressInfo> into) {
        return new Listener<ProgressInfo>() {
            @Override
            protected void onHandler(ProgressInfo data) {
                into.add(data);
            }
        };
    }

    @Test
    public void downloadFallsBackToNextCdnThenResumes() throws Exception {
        String save = tmp.getRoot() + "/zips/a.zip";
        List<ProgressInfo> progress = new ArrayList<>();
        FileUtil.DownloadOpt opt = new FileUtil.DownloadOpt();
        opt.onProgress = record(progress);

        // First host refuses, second serves but the body ends early: the download fails.
        cutShort = true;
        // The failed attempt leaves its 40 000 bytes on disk rather than deleting them.
        assertNotNull(download(save, opt));
        assertEquals(40_000, new File(save).length());

        // A check for an existing file does not take the partial file for a whole one.
        cutShort = false;
        opt.checkExists = true;
        opt.resumeMode = true;
        progress.clear();
        assertNull(download(save, opt));
        // Only the working host records ranges: the first request had no Range, the resumed one
        // asked from byte 40000 on.
        assertEquals(Arrays.asList("null", "bytes=40000-"), ranges);
        assertArrayEquals(body, Files.readAllBytes(new File(save).toPath()));
        ProgressInfo first = progress.get(0), last = progress.get(progress.size() - 1);
        assertEquals("download", first.type);
        // Progress counts from the bytes already on disk: the first report is past 40 000, with
        // max the full 100 000.
        assertTrue(first.cur > 40_000 && first.max == body.length && !first.complete);
        assertTrue(last.complete && last.cur == body.length);

        // Now whole: answered without a request.
        assertNull(download(save, opt));
        // Still two entries: the whole file was accepted without another request.
        assertEquals(2, ranges.size());

        // Without checkExists or resume the file is fetched again from the start.
        FileUtil.deleteFileDownloadSize(new File(save));
        // deleteFileDownloadSize runs first, and with a fresh DownloadOpt (no checkExists, no
        // resume) the third request carries no Range and rewrites the whole body.
        assertNull(download(save, new FileUtil.DownloadOpt()));
        assertEquals("null", ranges.get(2));
        assertArrayEquals(body, Files.readAllBytes(new File(save).toPath()));
    }

    private File zip(String... entries) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Arguments alternate entry name and UTF-8 text, so an odd count leaves the last name
            // without content and fails on entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    @Test
    public void brokenZipThrowsMsgExceptionAndIsKept() throws Exception {
        // GameZip catches a MsgException for a broken zip.
        File broken = tmp.newFile();
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        try {
            FileUtil.unzip(broken, tmp.newFolder().getPath(), false, record(new ArrayList<>()));
            // Reached only if unzip returns normally; otherwise the catch checks that the broken
            // file was left in place.
            throw new AssertionError("no MsgException");
        } catch (MsgException expected) {
            assertTrue(broken.exists());
        }
    }

    @Test
    public void resolvePathOfAssetDocAndPlainPaths() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getFilesDir() + "/entry/bg.png", FileUtil.resolvePath(context, "doc://entry/bg.png"));
        assertEquals("/sdcard/x.png", FileUtil.resolvePath(context, "/sdcard/x.png"));

        // An asset (as Entry.fetch names it, asset:///dir/path) becomes a readable file.
        File apk = zip("assets/entry/bg.txt", "from asset");
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(context.getAssets(), apk.getPath());
        String path = FileUtil.resolvePath(context, "asset:///entry/bg.txt");
        // The returned path must be a real file holding the asset's bytes.
        assertEquals("from asset", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }
}
