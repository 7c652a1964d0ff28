/*
 * Drives the scanner activities under Robolectric. A denied camera permission must close
 * ScanCodeActivity with a toast, and ScanActivity must finish with RESULT_OK and the decoded text
 * in the "code" extra. The second test grants the camera permission before setup, builds a QR
 * picture with BasicFilesTest.picture, and passes its path straight to the ZXingView's decoder.
 */
package com.lorriria.codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.jaldetix.newflow.ScanActivity;
import com.lorriria.codescan.activity.ScanCodeActivity;
import com.lorriria.nt.ability.plugin.basic.BasicFilesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest {

    @Test
    public void scannerClosesWhenCameraPermissionIsDenied() {
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // Delivers the permission result directly, with no dialog shown. A DENIED answer for
        // CAMERA alone must finish the activity and show the permission_denied toast.
        scanner.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
        assertEquals(scanner.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanActivityReturnsTheScannedCode() throws Exception {
        // Granted before setup, so the activity starts with the camera permission already in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        File qr = BasicFilesTest.picture(new File(scan.getCacheDir(), "address.png"), "http://127.0.0.1:8080/hall");
        // the camera stand-in gives no frames: the code comes from a picture
        ZXingView view = scan.findViewById(com.jaldetix.R.id.zxingview);
        // The asserts follow with no looper idling, so decoding the file has to finish the
        // activity and set its result within this call.
        view.decodeQRCode(qr.getPath());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("http://127.0.0.1:8080/hall", shadowOf(scan).getResultIntent().getStringExtra("code"));
    }
}
