/*
 * Full-screen QR scanner. It asks for camera permission if needed, then starts recognition on a
 * ZXingView. On a successful scan it vibrates, returns the text as the code extra with RESULT_OK,
 * and finishes. The camera preview starts in onStart and stops in onStop. NewFlowActivity opens it
 * with request code 10000.
 */
package com.jaldetix.newflow;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.jaldetix.R;

public class ScanActivity extends Activity {
    private ZXingView zxingview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        zxingview = findViewById(R.id.zxingview);

        // Recognition starts right away only if camera permission is already granted; otherwise it
        // starts from the permission result once granted. 20000 is the request code.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
                    20000);
        }else {
            initScan();
        }

    }

    private void initScan() {
        zxingview.changeToScanQRCodeStyle();
        zxingview.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                vibrate();
                // The code extra is the key NewFlowActivity.onActivityResult reads the scanned
                // text from.
                setResult(Activity.RESULT_OK,new Intent().putExtra("code",result));
                finish();
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                // A camera error only shows a toast; the activity stays open.
                Toast.makeText(ScanActivity.this, "打开相机错误！", Toast.LENGTH_SHORT).show();
            }
        });
        zxingview.startSpot(); // 开始识别
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds.
        vibrator.vibrate(200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview starts even before permission is granted; decoding begins only after
        // initScan calls startSpot.
        zxingview.startCamera();
        zxingview.showScanRect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        zxingview.stopCamera();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs initScan once the camera permission asked in onCreate is granted.
        if (requestCode == 20000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initScan();
        }
    }

}
