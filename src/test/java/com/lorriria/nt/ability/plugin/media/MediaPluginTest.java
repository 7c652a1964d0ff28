/*
 * Exercises the media and permission plugins end to end through the Hall bridge: each test issues
 * js.call(plugin, adapter, api, args) and reads back a JSON answer holding either "data" or "err".
 * Listing tests page through FakeMediaStore, an SQLite-backed provider registered under the
 * "media" authority, so MediaStore queries land in rows the test inserted. Picker, crop and camera
 * tests use later() to queue work on the main looper, and that work plays the part of the user or
 * the system: it pulls the next started activity off hall's shadow and feeds a result back. All
 * state flows through hall, the shared SelectorConfig, and FakeMediaStore's static latches.
 */
package com.lorriria.nt.ability.plugin.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.Launcher;
import com.jaldetix.newflow.NewFlowActivity;
import com.jaldetix.util.PickerEngineUtil;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.testutil.Hall;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.basic.PictureSelectorTransparentActivity;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPluginTest {
    /**
     * Receives every activity result and permission answer the tests inject, so the plugin's
     * listeners see them as if the system had sent them.
     */
    private NewFlowActivity hall;
    private Hall js;
    private File dir;

    @Before
    public void setUp() {
        // Attached, not created: only its result forwarding to Core is used.
        hall = Robolectric.buildActivity(NewFlowActivity.class).get();
        // Every call in this class goes through this bridge; its sent() log is checked where a
        // reply comes back asynchronously.
        js = Hall.open(hall);
        dir = hall.getCacheDir();
    }

    @Test
    public void openGetDataClosePagesThroughMediaStore() {
        // Must run before open so that open's query sees the five inserted rows.
        FakeMediaStore.rows();
        assertEquals(1, data(js.call("media", "default", "open", null)).get("result").getAsInt());
        // Rows arrive newest date_modified first (a=5, b=4, ...), which is why a.jpg and b.mp4
        // fill the first page of two.
        JsonArray page = page(2);
        JsonObject a = page.get(0).getAsJsonObject();
        // orientation 90 swaps the stored 4000x3000
        assertEquals("a.jpg 3000x4000 file:///sd/a.jpg", a.get("fileName").getAsString() + " " + a.get("width")
                + "x" + a.get("height") + " " + a.get("realPath").getAsString());
        // path is the content URI built from the row id, while realPath above comes from the _data
        // column.
        assertTrue(a.get("path").getAsString().startsWith("content://media/external/images/media/"));
        assertEquals("b.mp4", page.get(1).getAsJsonObject().get("fileName").getAsString());
        // The stored 2500 ms comes back as 2, so duration is whole seconds with the remainder
        // dropped.
        assertEquals(2, page.get(1).getAsJsonObject().get("duration").getAsLong());
        // too small rows and zero-length videos are not listed
        page = page(2);
        assertEquals(1, page.size());
        // c.png's 1536 bytes are reported as 1, because size is in whole kilobytes, rounded down
        // (1536 / 1024).
        assertEquals(1, page.get(0).getAsJsonObject().get("size").getAsLong());
        // Once the cursor is used up, getData keeps answering success with an empty list rather
        // than an error.
        assertEquals(0, page(2).size());
        assertEquals(1, data(js.call("media", "default", "close", null)).get("result").getAsInt());
    }

    @Test
    public void getDataWhilePagingIsRefused() throws Exception {
        FakeMediaStore.rows();
        js.call("media", "default", "open", null);
        // Arming both latches makes the next cursor step pause inside FakeMediaStore until release
        // is counted down.
        FakeMediaStore.reached = new CountDownLatch(1);
        FakeMediaStore.release = new CountDownLatch(1);
        // Sent as a raw bridge event with id "held" instead of js.call, so its reply can be found
        // in js.sent() later; the test relies on that query running off the test thread, because
        // otherwise reached.await would not return while the query is still paused.
        BridgeModule.send("J2N", "{event:'run',id:'held',data:{plugin:'media',adapter:'default',api:'getData',args:{number:5}}}");
        assertTrue(FakeMediaStore.reached.await(5, TimeUnit.SECONDS));
        // While the held getData is mid-page, a second one is answered with this code at once
        // rather than queued.
        assertEquals("error_is_getting_data", err(js.call("media", "default", "getData", json("{number:1}"))));
        FakeMediaStore.release.countDown();
        // After release, the held call finishes and its reply carries b.mp4, which shows the
        // paused page was still delivered.
        assertTrue(Launcher.runUntil(() -> js.sent().stream().anyMatch(m -> m.contains("\"held\"") && m.contains("b.mp4")), 5000));
    }

    @Test
    public void chooseImageAnswersPathOrBase64() throws Exception {
        // Without an image engine set, the picker config would have none; this mirrors the
        // launcher's own setup.
        PluginMgr.getInstance().pickerImageEngine = PickerEngineUtil.createGlideEngine(); // as NewFlowActivity does
        File png = png("pick.png", 40, 20);
        later(() -> pickImage(png));
        JsonObject f = file(js.call("media", "default", "choose", json("{}")));
        // The engine the plugin put into the shared picker config is the very object
        // createGlideEngine hands back.
        assertSame(PickerEngineUtil.createGlideEngine(), SelectorProviders.getInstance().getSelectorConfig().imageEngine);
        assertEquals("image 40x20 file://" + png, desc(f));
        // later() is queued again because each choose call starts its own picker and waits for its
        // own result.
        later(() -> pickImage(png));
        f = file(js.call("media", "default", "choose", json("{resType:'base64'}")));
        // With resType base64 the answer replaces tempFilePath instead of carrying both.
        assertFalse(f.has("tempFilePath"));
        // The data URI wraps the file's exact bytes with no line breaks, so the PNG is not
        // re-encoded.
        assertEquals("data:image/png;base64," + Base64.encodeToString(Files.readAllBytes(png.toPath()), Base64.NO_WRAP),
                f.get("base64").getAsString());
    }

    @Test
    public void chooseCropAnswersCroppedFileAndSize() throws Exception {
        File png = png("wide.png", 400, 200);
        later(() -> {
            pickImage(png);
            // pickImage has already consumed the picker launch, so the next queued launch is the
            // crop started from hall.
            ShadowActivity.IntentForResult crop = shadowOf(hall).getNextStartedActivityForResult();
            assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
            // setup() runs the real UCrop activity on the intent the plugin built, and the
            // activity sets its own result.
            Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
            shadowOf(hall).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        });
        // fixedRatio with width and height 100 makes the 400x200 source come out square at exactly
        // 100x100.
        JsonObject f = file(js.call("media", "default", "choose", json("{cropType:'fixedRatio',width:100,height:100}")));
        File out = new File(dir, "CROP_1.png");
        assertEquals("image 100x100 file://" + out, desc(f));
        Bitmap cropped = BitmapFactory.decodeFile(out.getPath());
        // Decoding the written file checks the pixels on disk, not just the size the answer
        // reports.
        assertEquals("100x100", cropped.getWidth() + "x" + cropped.getHeight());
    }

    @Test
    public void chooseVideoComesBackAsActivityResult() throws Exception {
        File mp4 = new File(dir, "clip.mp4");
        // 3000 zero bytes are enough because width, height and duration come from the LocalMedia
        // below, not from the file.
        Files.write(mp4.toPath(), new byte[3000]);
        later(() -> {
            ShadowActivity.IntentForResult picker = shadowOf(hall).getNextStartedActivityForResult();
            // Video picking opens the full picker activity, whose result on hall carries the
            // selection.
            assertEquals(PictureSelectorSupporterActivity.class.getName(), picker.intent.getComponent().getClassName());
            shadowOf(hall).receiveResult(picker.intent, Activity.RESULT_OK,
                    PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(mp4, "video/mp4", 640, 360, 2500)))));
        });
        JsonObject f = file(js.call("media", "default", "choose", json("{mediaType:['video']}")));
        assertEquals("video 640x360 file://" + mp4, desc(f));
        // 2500 ms becomes 2 s and 3000 bytes becomes 2 KB: both are whole units rounded down.
        assertEquals("2s 2KB", f.get("duration") + "s " + f.get("size") + "KB");
    }

    @Test
    public void chooseCancelledAnswersCancel() {
        // The picker's launch is answered with RESULT_CANCELED and no data intent.
        later(() -> shadowOf(hall).receiveResult(shadowOf(hall).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null));
        assertEquals("media_on_cancel", err(js.call("media", "default", "choose", json("{}"))));
        // Counts replies so that a cancel is answered exactly once, never also as a success.
        assertEquals(1, js.sent().stream().filter(m -> m.contains("\"response\"")).count());
    }

    @Test
    public void openCameraAsksPermissionThenShoots() throws Exception {
        File png = png("shot.png", 30, 60);
        later(() -> {
            // The camera is launched only after the permission answer, so the permission screen
            // must be cleared first.
            answerPermissions(PackageManager.PERMISSION_GRANTED);
            ShadowActivity.IntentForResult camera = shadowOf(hall).getNextStartedActivityForResult();
            // The camera goes through the transparent picker activity rather than the full picker
            // used by choose.
            assertEquals(PictureSelectorTransparentActivity.class.getName(), camera.intent.getComponent().getClassName());
            shadowOf(hall).receiveResult(camera.intent, Activity.RESULT_OK,
                    PictureSelector.putIntentResult(new ArrayList<>(Arrays.asList(media(png, "image/png", 30, 60, 0)))));
        });
        JsonObject f = file(js.call("media", "default", "openCamera", json("{mediaType:'image'}")));
        assertEquals("image 30x60 file://" + png, desc(f));
    }

    @Test
    public void openCameraDeniedAnswersDeny() {
        later(() -> answerPermissions(PackageManager.PERMISSION_DENIED));
        assertEquals("media_on_permission_deny", err(js.call("media", "default", "openCamera", json("{}"))));
        // answerPermissions already consumed the permission screen, so null here means no camera
        // was started after the denial.
        assertNull(shadowOf(hall).getNextStartedActivityForResult());
    }

    @Test
    public void permissionRequestAnswersGrantResults() {
        later(() -> {
            ShadowActivity.PermissionsRequest asked = shadowOf(hall).getLastRequestedPermission();
            // Grants are mixed per permission to show the plugin echoes each result in order
            // instead of merging them.
            hall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        });
        JsonObject d = data(js.call("permission", "default", "request",
                json("{permissions:['android.permission.CAMERA','android.permission.RECORD_AUDIO']}")));
        // grantResults carries the platform values, PERMISSION_GRANTED (0) and PERMISSION_DENIED
        // (-1), in request order.
        assertEquals(json("{result:1,permissions:['android.permission.CAMERA','android.permission.RECORD_AUDIO'],grantResults:[0,-1]}"), d);
    }

    /** What the picker does on a confirmed image: its fragment hands it to the crop engine. */
    private void pickImage(File file) {
        // The plugin fills this shared config when it launches the picker; the selection is added
        // to it as the picker would add it.
        SelectorConfig config = SelectorProviders.getInstance().getSelectorConfig();
        config.addSelectResult(media(file, "image/png", 0, 0, 0));
        // Taken before cropping so the picker launch is off the queue and the crop launch, if any,
        // is next.
        ShadowActivity.IntentForResult picker = shadowOf(hall).getNextStartedActivityForResult();
        // A separate host gives onStartCrop a live fragment without touching hall's own activity
        // stack.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "picker").commitNow();
        // The crop engine decides what happens: with no crop type the host is simply answered, and
        // with one a UCrop launch is started from hall.
        config.cropFileEngine.onStartCrop(fragment, Uri.fromFile(file), Uri.fromFile(new File(dir, "CROP_1.jpg")),
                new ArrayList<>(Arrays.asList(file.getPath())), UCrop.REQUEST_CROP);
        // The host is expected to end with result code -2, and the same code is then passed as the
        // picker's result to hall.
        assertEquals(-2, shadowOf(host).getResultCode());
        shadowOf(hall).receiveResult(picker.intent, -2, null);
    }

    private void answerPermissions(int grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(hall).getLastRequestedPermission();
        // This pops the permission screen from the started-activity queue, so the camera launch
        // becomes the next entry.
        assertNotNull(shadowOf(hall).getNextStartedActivityForResult()); // the system's permission screen
        // Every requested permission gets the same answer, however many the plugin asked for.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, grant);
        hall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /**
     * Width, height and duration are set by hand because nothing here reads them back from the
     * file.
     */
    private static LocalMedia media(File file, String mime, int width, int height, long duration) {
        LocalMedia m = new LocalMedia();
        m.setPath(file.getPath());
        m.setRealPath(file.getPath());
        m.setMimeType(mime);
        m.setWidth(width);
        m.setHeight(height);
        m.setDuration(duration);
        return m;
    }

    /**
     * A blank ARGB bitmap at quality 100 yields a real PNG whose decoded size matches width and
     * height.
     */
    private File png(String name, int width, int height) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Runs r once the next call has started; PictureSelector drops a launch 600 ms after the last. */
    private static void later(Runnable r) {
        // Moving the last-launch time far into the past keeps the 600 ms guard from dropping the
        // picker launch when choose is called twice in one test.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -1_000_000L);
        // The post runs only when the main looper is next drained, which happens while the bridge
        // call is waiting for its answer.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private JsonArray page(int number) {
        // Each call continues from where the previous page stopped; number caps how many listed
        // items are returned.
        return data(js.call("media", "default", "getData", json("{number:" + number + "}"))).getAsJsonArray("list");
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static JsonObject data(JsonObject answer) {
        // Fails on a missing answer and on any error, so callers may read data straight away.
        assertNotNull(answer);
        assertNull(answer.get("err"));
        return answer.getAsJsonObject("data");
    }

    private static JsonObject file(JsonObject answer) {
        JsonObject d = data(answer);
        // A choose or camera answer must report success and exactly one file before its first
        // entry is returned.
        assertEquals(1, d.get("result").getAsInt());
        assertEquals(1, d.getAsJsonArray("files").size());
        return d.getAsJsonArray("files").get(0).getAsJsonObject();
    }

    private static String desc(JsonObject f) {
        // Puts type, size and temp path on one line so a single assertion covers all three.
        return f.get("mediaType").getAsString() + " " + f.get("width") + "x" + f.get("height") + " " + f.get("tempFilePath").getAsString();
    }

    private static String err(JsonObject answer) {
        assertNotNull(answer);
        return answer.getAsJsonObject("err").get("code").getAsString();
    }

    /** MediaStore's files table in SQLite; a getData can be held while it pages. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Counted down on the first paused cursor step so the test knows paging is under way.
         */
        static CountDownLatch reached;
        /**
         * While non-null, the next cursor step waits on it (up to 5 s); it is cleared afterwards,
         * so only one step ever pauses.
         */
        static CountDownLatch release;
        private SQLiteDatabase db;

        /**
         * Registers the provider first so that the inserts below reach its fresh database rather
         * than Robolectric's default resolver.
         */
        static void rows() {
            // MediaStore.Files.getContentUri("external") uses the "media" authority, so inserts
            // and the plugin's queries both reach this provider.
            Robolectric.setupContentProvider(FakeMediaStore.class, "media");
            String[] cols = {"_display_name", "mime_type", "media_type", "_size", "width", "height", "orientation", "duration", "date_modified"};
            String[][] rows = {
                    {"a.jpg", "image/jpeg", "1", "2048", "4000", "3000", "90", "0", "5"},
                    {"b.mp4", "video/mp4", "3", "4096", "640", "360", "0", "2500", "4"},
                    {"tiny.jpg", "image/jpeg", "1", "100", "10", "10", "0", "0", "3"},
                    {"empty.mp4", "video/mp4", "3", "4096", "10", "10", "0", "0", "2"},
                    {"c.png", "image/png", "1", "1536", "20", "20", "0", "0", "1"}};
            for (String[] r : rows) {
                ContentValues v = new ContentValues();
                for (int i = 0; i < cols.length; i++) v.put(cols[i], r[i]);
                // _data and bucket_display_name are the same for every row; the paths give the
                // realPath values checked above.
                v.put("_data", "/sd/" + r[0]);
                v.put("bucket_display_name", "Camera");
                RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), v);
            }
        }

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every provider instance starts empty.
            db = SQLiteDatabase.create(null);
            // bucket_id and date_added get fixed defaults because the rows never set them.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, media_type INTEGER, width INTEGER,"
                    + " height INTEGER, duration INTEGER, _size INTEGER, bucket_display_name TEXT, _display_name TEXT,"
                    + " bucket_id INTEGER DEFAULT 7, date_added INTEGER DEFAULT 1, date_modified INTEGER, orientation INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The URI is ignored: every query reads the single files table with the caller's
            // projection, selection and sort.
            return new CursorWrapper(db.query("files", projection, selection, args, null, null, sort)) {
                @Override
                public boolean moveToNext() {
                    // Only this step checks the latches; once paging is released, later steps run
                    // straight through.
                    if (release != null) {
                        reached.countDown();
                        try {
                            release.await(5, TimeUnit.SECONDS);
                        } catch (InterruptedException ignored) {
                        }
                        // Cleared so the next moveToNext in this or any later cursor does not wait
                        // again.
                        release = null;
                    }
                    return super.moveToNext();
                }
            };
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The answer URI ends with the new row id, which the plugin's content paths are built
            // from.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            // Deletes, updates and MIME lookups are not needed by the plugin here, so they answer
            // null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
