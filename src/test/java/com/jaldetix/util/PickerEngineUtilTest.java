/*
 * Checks, under Robolectric with native graphics, that the picker image engine from
 * PickerEngineUtil decodes real PNG files and that PictureSmallAdapter draws a background only on
 * its current item. Both tests write bitmaps with png, hand the file paths to the engine, and then
 * call waitForBitmap. That helper keeps draining the main looper until a BitmapDrawable reaches
 * the view, because the load finishes asynchronously and one idle pass is not enough.
 */
package com.jaldetix.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.adapter.PictureSmallAdapter;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerEngineUtilTest {

    @Test
    public void gridImageLoadsCroppedToCell() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageView view = new ImageView(activity);
        // The source image is 400x200. Waiting for width 180 and then asserting height 180 shows
        // that the grid load scales and crops to a square cell instead of keeping the 2:1 aspect.
        PickerEngineUtil.createGlideEngine().loadGridImage(activity, png(activity, 400, 200).getPath(), view);
        // the placeholder shows first
        Bitmap bitmap = waitForBitmap(view, 180);
        assertEquals(180, bitmap.getHeight());
    }

    @Test
    public void smallAdapterFramesCurrentItem() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectorConfig config = new SelectorConfig();
        config.imageEngine = PickerEngineUtil.createGlideEngine();
        // The engine reaches the adapter only through this queued config, because the adapter
        // itself is never given an engine.
        SelectorProviders.getInstance().addSelectorConfigQueue(config);
        ArrayList<LocalMedia> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The widths 50, 51 and 52 give each item its own file, since png names files by size
            // and equal sizes would overwrite one file.
            list.add(LocalMedia.generateLocalMedia(png(activity, 50 + i, 50).getPath(), "image/png"));
        }
        PictureSmallAdapter adapter = new PictureSmallAdapter();
        adapter.setData(list);
        adapter.setCurIndex(1);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recycler.setAdapter(adapter);
        activity.setContentView(recycler);
        // Idling lets the RecyclerView run layout, so all three children exist before assertFramed
        // counts them.
        ShadowLooper.idleMainLooper();
        assertFramed(recycler, 1);
        // Waits for any bitmap (-1 skips the width check) on the current item, so the first image
        // load has settled before the index moves.
        waitForBitmap((ImageView) recycler.getChildAt(1), -1);

        // Moving the index must move the frame: child 1 loses its background and child 2 gains
        // one.
        adapter.setCurIndex(2);
        ShadowLooper.idleMainLooper();
        assertFramed(recycler, 2);
    }

    /**
     * Passes only with exactly three children, where the child at index has a non-null background
     * and every other child has none.
     */
    private static void assertFramed(RecyclerView recycler, int index) {
        assertEquals(3, recycler.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == index, recycler.getChildAt(i).getBackground() != null);
        }
    }

    /**
     * The view's bitmap once one (of that width, unless -1) is shown.
     */
    private static Bitmap waitForBitmap(ImageView view, int width) throws InterruptedException {
        // Gives up after five seconds of wall-clock time and polls every 10 ms; each pass idles
        // the main looper so that posted load results are delivered.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // A drawable of another width, such as the placeholder, is skipped and polling
                // continues.
                if (width == -1 || bitmap.getWidth() == width) return bitmap;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not loaded: " + view.getDrawable());
    }

    private static File png(FragmentActivity activity, int width, int height) throws Exception {
        // The file name comes from the dimensions in the cache dir, so two calls with the same
        // size reuse and overwrite one file.
        File f = new File(activity.getCacheDir(), "p" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A new ARGB_8888 bitmap is fully transparent, so only its dimensions matter to these
            // tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
