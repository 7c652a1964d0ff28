package com.lorriria.nt.ability.plugin.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;

import com.google.gson.JsonObject;
import com.jaldetix.newflow.NewFlowActivity;
import com.lorriria.nt.ability.plugin.basic.HallTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EntryPluginTest extends HallTestBase {

    /**
     * type is pasted raw into lenient JSON, so a bare word such as font is read as a string; the
     * answer's data.url is returned.
     */
    private String fetch(String type, String config) {
        JsonObject args = json("{type:" + type + "}");
        args.add("config", json(config));
        return hall.call("entry", "default", "fetch", args).getAsJsonObject("data").get("url").getAsString();
    }

    /**
     * Builds an in-memory zip with one UTF-8 entry; closing the stream in try-with-resources
     * writes the zip's directory before the bytes are taken.
     */
    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    @Test
    public void fetchBundledAssetAndCachedFile() throws Exception {
        // an apk part holding assets/fonts/logo.ttf stands for a file packed in the app
        File apk = new File(activity.getCacheDir(), "part.apk");
        Files.write(apk.toPath(), zip("assets/fonts/logo.ttf", "font"));
        // addAssetPath is not public, so it is invoked by reflection to expose the zip's assets/
        // entries through the activity's AssetManager.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getAssets(), apk.getPath());
        // dir and path join to fonts/logo.ttf, which is found among the assets, so no download
        // happens.
        assertEquals("asset:///fonts/logo.ttf", fetch("font", "{dir:fonts,path:'logo.ttf'}"));

        File cached = new File(activity.getFilesDir(), "game/main.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        assertEquals("doc://game/main.js", fetch("game", "{dir:game,path:'main.js'}"));
    }

    @Test
    public void fetchDownloadsAndUnzipsWithProgress() throws Exception {
        byte[] zip = zip("index.html", "<html>hall</html>");
        // Port 0 lets the system pick a free port, which is read back to build the CDN url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cdn/hall.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip);
            }
        });
        server.start();
        try {
            String cdn = "http://127.0.0.1:" + server.getAddress().getPort() + "/cdn/";
            // The zip is requested from the CDN base plus zipPath, here /cdn/hall.zip, with a
            // single attempt allowed.
            String url = fetch("hall", "{dir:'web/hall',path:'index.html',zipPath:'hall.zip',tryCount:1,cdnList:['" + cdn + "']}");
            assertEquals("doc://web/hall/index.html", url);
        } finally {
            // Stopping in finally keeps a failed fetch from leaving the port bound.
            server.stop(0);
        }
        File page = new File(activity.getFilesDir(), "web/hall/index.html");
        assertEquals("<html>hall</html>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        // The downloaded zip is deleted once it has been unzipped into dir.
        assertFalse(new File(activity.getFilesDir(), "entry/hall/hall.zip").exists());

        assertEquals("hall", hall.events("fetchBeforeUpdate").get(0).getAsJsonObject("data").get("data").getAsString());
        List<JsonObject> progress = hall.events("fetchProgress");
        // The last progress event must be the completed unzip, while the first belongs to the
        // download stage.
        JsonObject last = progress.get(progress.size() - 1).getAsJsonObject("data").getAsJsonObject("data");
        assertEquals("unzip", last.get("type").getAsString());
        assertTrue(last.get("complete").getAsBoolean());
        assertTrue(progress.get(0).toString().contains("\"download\""));
    }

    @Test
    public void reBootRestartsTheMainActivity() {
        JsonObject args = json("{key:egret,mainActClz:'" + NewFlowActivity.class.getName() + "',rebootDt:true}");
        assertEquals(1, hall.call("entry", "default", "reBoot", args).getAsJsonObject("data").get("result").getAsInt());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewFlowActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        args = json("{key:egret,mainActClz:'com.jaldetix.Missing',rebootDt:true}");
        assertEquals(0, hall.call("entry", "default", "reBoot", args).getAsJsonObject("data").get("result").getAsInt());
        args = json("{key:egret,rebootDt:false}");
        assertEquals(1, hall.call("entry", "default", "reBoot", args).getAsJsonObject("data").get("result").getAsInt());
        // The first start was already taken off the queue, so an empty queue shows that neither
        // the missing-class call nor the rebootDt false call started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
