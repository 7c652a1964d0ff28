/*
 * Covers the config, photo picker, download, APK update, code scan and date picker APIs of the
 * basic plugin through HallTestBase helpers. post starts a call and returns an id, and answer
 * reads that call's reply after the test has completed the flow it opened: an activity result, a
 * dialog click or a scanner result. Downloads go to a loopback HttpServer started per test by
 * serve and stopped in stopServer. picture builds QR PNG files with ZXing and ImageIO and is
 * shared with the scanner tests.
 */
package com.lorriria.nt.ability.plugin.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorriria.codescan.R;
import com.lorriria.codescan.activity.ScanCodeActivity;
import com.lorriria.nt.ability.plugin.datepickerview.DateFormatUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BasicFilesTest extends HallTestBase {
    /**
     * These are the bytes every /files/ request answers; download tests compare saved files
     * against them.
     */
    private static final byte[] PAYLOAD = "page and apk bytes".getBytes();
    private HttpServer server;

    @After
    public void stopServer() {
        // Only tests that called serve have a server to stop.
        if (server != null) server.stop(0);
    }

    /**
     * Loopback: /files/* answers PAYLOAD, the rest 404.
     */
    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back from getAddress
        // to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().startsWith("/files/");
            // A length of -1 means no response body for the 404 case, while 200 sends exactly
            // PAYLOAD.length bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PAYLOAD.length : -1);
            if (found) exchange.getResponseBody().write(PAYLOAD);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A PNG with a QR code of text (or none); the grain keeps it over the picker's 1 KB floor.
     */
    public static File picture(File file, String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // A null text gives an empty 300x300 matrix, so the picture holds no code; otherwise ZXing
        // encodes the text across 300x300 pixels.
        BitMatrix matrix = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // The fixed seed 1 makes the grain, and so the PNG bytes, the same on every run.
        Random grain = new Random(1);
        for (int x = 0; x < 300; x++) {
            // Dark modules are black, and light pixels get a grey from 0xE0E0E0 up to 0xE0E0E0 +
            // 31 * 0x010101 = 0xFFFFFF, random noise that PNG compression cannot squeeze out.
            for (int y = 0; y < 300; y++) image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xE0E0E0 + grain.nextInt(32) * 0x010101);
        }
        ImageIO.write(image, "png", file);
        return file;
    }

    @Test
    public void configIsSavedReadBackAndRefreshed() {
        // Saves theme under type ui; the type then appears in getAllCfgTypes, survives refreshCfg,
        // and reads back as cfg.theme.dark.
        assertEquals(1, result("saveCfg", "{type:'ui',key:'theme',data:{dark:true}}"));
        assertTrue(call("getAllCfgTypes", "{}").getAsJsonArray("types").contains(new JsonPrimitive("ui")));
        assertEquals(1, result("refreshCfg", "{type:'ui'}"));
        JsonObject cfg = call("getCfg", "{type:'ui'}").getAsJsonObject("cfg");
        assertTrue(cfg.getAsJsonObject("theme").get("dark").getAsBoolean());
        // A save with neither key nor data is refused with saveCfg_err.
        assertEquals("saveCfg_err", error("saveCfg", "{type:'ui'}"));
    }

    @Test
    public void openPhotosAnswersThePickedPicturesPath() throws Exception {
        String id = post("openPhotos", "{}");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A file URI is answered with its plain path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg")));
        assertEquals("/sdcard/DCIM/a.jpg", answer(id).getAsJsonObject("file").get("path").getAsString());

        id = post("openPhotos", "{}"); // the user cancels
        // A cancelled pick still answers, with result 0 and no file.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, answer(id).get("result").getAsInt());

        // recent Android names a picture in Downloads by a "raw:" document id
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // Registers a documents provider under the downloads authority, so the picked URI is
        // recognised as a document URI; its "raw:" id carries the absolute path, which is answered
        // without the prefix.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        id = post("openPhotos", "{}");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads, "raw:/storage/emulated/0/Download/b.jpg")));
        assertEquals("/storage/emulated/0/Download/b.jpg", answer(id).getAsJsonObject("file").get("path").getAsString());
    }

    @Test
    public void loadingPageDownloadsIntoTheGivenFile() throws Exception {
        String base = serve();
        File dir = new File(activity.getCacheDir(), "pages");
        String args = "{url:'" + base + "/files/page.zip',saveName:'page.zip',saveDir:'" + dir + "'}";
        // The pages directory does not exist beforehand, so the call must create saveDir before
        // writing saveName into it.
        assertEquals(1, result("loadingPage", args));
        assertArrayEquals(PAYLOAD, Files.readAllBytes(new File(dir, "page.zip").toPath()));
        // The same request pointed at a path the server answers with 404 gives result 0.
        assertEquals(0, result("loadingPage", args.replace("/files/", "/gone/")));
    }

    @Test
    public void updateAppDownloadsTheApkOnConfirmAndHandsItToTheInstaller() throws Exception {
        // updateApp first shows a confirm dialog with versionInfo as its message, and nothing is
        // downloaded until the positive button is clicked.
        String id = post("updateApp", "{apkUrl:'" + serve() + "/files/app.apk',versionNum:'2',versionInfo:'Bug fixes'}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bug fixes", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the download, the call answers 1 and starts the package-installer intent on the
        // application, with its data pointing at the saved APK.
        assertEquals(1, answer(id).get("result").getAsInt());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(PAYLOAD, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /**
     * Clicks the gallery button, which starts a picker for result, and answers it with a generated
     * picture; a null code gives a picture with no QR code.
     */
    private static void pick(Activity scanner, String code) throws Exception {
        scanner.findViewById(R.id.iv_gallery).performClick();
        File file = picture(new File(scanner.getCacheDir(), "pick.png"), code);
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void scanCodeAnswersTheCodeOfAPickedPicture() throws Exception {
        // The scanner is started for result from the main activity, and the test builds that
        // ScanCodeActivity itself from the captured intent.
        String id = post("scanCode", "{onlyFromCamera:false,types:['qrCode']}");
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // Granted before setup, so the scanner starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, scan.intent).setup().get();

        pick(scanner, null); // a picture without a code only says so
        assertEquals(scanner.getString(R.string.scan_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        pick(scanner, "https://example.com/ticket/42");
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent back to the calling activity, which resolves
        // the pending scanCode call.
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        JsonObject code = answer(id);
        assertEquals("https://example.com/ticket/42", code.get("value").getAsString());
        assertEquals("QR_CODE", code.get("type").getAsString());
        // The base64 field carries the same text, encoded.
        assertEquals("https://example.com/ticket/42", new String(Base64.decode(code.get("base64").getAsString(), Base64.DEFAULT)));
    }

    @Test
    public void datePickerAnswersThePickedDayOrACancel() throws Exception {
        // defaultDate 2001-05-20 lies after maxDate 2000-12-31.
        String id = post("showMoDatePickerView", "{minDate:'2000-01-01',maxDate:'2000-12-31',defaultDate:'2001-05-20'}");
        Dialog picker = ShadowDialog.getLatestDialog();
        // the default lies past maxDate, so the wheels start at maxDate
        assertEquals(12, ((NumberPicker) picker.findViewById(R.id.npMonth)).getValue());
        ((NumberPicker) picker.findViewById(R.id.npDay)).setValue(24);
        // Confirming day 24 in month 12 of 2000 answers the timestamp that str2Long gives for
        // 2000-12-24.
        picker.findViewById(R.id.btnDateConfirm).performClick();
        JsonObject picked = answer(id);
        assertEquals(1, picked.get("result").getAsInt());
        assertEquals(DateFormatUtils.str2Long("2000-12-24", false), picked.get("timestamp").getAsLong());

        // With no bounds and cancelable true, the cancel button answers result 0.
        id = post("showMoDatePickerView", "{cancelable:true}");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDateCancel).performClick();
        assertEquals(0, answer(id).get("result").getAsInt());
    }
}
