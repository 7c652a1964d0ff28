// Stand-in for the game's server (loopback only): answers /pack/queryPackageConfig with the
// package config in stubs/server/queryPackageConfig.json ("${base}" becomes this server's
// address), serves the hall bundle zip (built at start from stubs/server/hall/) at
// /hall/<name>.zip and any other file under stubs/server/, and records every request, so the
// log posts (any other POST, answered {"code":0}) can be read back.
package com.jaldetix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {
    public static final String CONFIG_PATH = "/pack/queryPackageConfig";

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    /** The package config answered, "${base}" already replaced; a test may change it. */
    public volatile String packageConfig;
    /** When not 0, the package config is answered with this HTTP status instead. */
    public volatile int failStatus;

    private final HttpServer server;
    private final File dir;
    private final byte[] hallZip;
    private final String base;

    /**
     * Starts on 127.0.0.1 at the port of the system property sdk.url, serving stubs/server
     * (or the folder in the property stub.server.dir).
     */
    public static GameServer start() throws IOException {
        int port = URI.create(System.getProperty("sdk.url", "http://127.0.0.1:18480")).getPort();
        return new GameServer(port, new File(System.getProperty("stub.server.dir", "stubs/server")));
    }

    public GameServer(int port, File dir) throws IOException {
        this.dir = dir;
        this.base = "http://127.0.0.1:" + port;
        this.packageConfig = new String(Files.readAllBytes(new File(dir, "queryPackageConfig.json").toPath()),
                StandardCharsets.UTF_8).replace("${base}", base);
        this.hallZip = zip(new File(dir, "hall"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** Paths requested, in order. */
    public List<String> paths() {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) out.add(r.path);
        }
        return out;
    }

    /** Bodies POSTed to path, in order. */
    public List<String> posts(String path) {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if ("POST".equals(r.method) && r.path.equals(path)) out.add(r.body);
            }
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        requests.add(new Request(ex.getRequestMethod(), path, body));
        if (path.endsWith(CONFIG_PATH)) {
            if (failStatus != 0) {
                send(ex, failStatus, "text/plain", "stub failure".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json", packageConfig.getBytes(StandardCharsets.UTF_8));
            }
        } else if ("POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "application/json", "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/hall/") && path.endsWith(".zip")) {
            send(ex, 200, "application/zip", hallZip);
        } else {
            File file = new File(dir, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(dir.getCanonicalPath())) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addAll(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addAll(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addAll(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
