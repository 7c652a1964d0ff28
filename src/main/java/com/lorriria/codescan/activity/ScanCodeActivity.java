/*
 * Runs the camera scanning screen and sends one decoded code back to the activity that started it.
 * start turns the requested type names into boolean extras. onCreate folds those extras into one
 * mode string. Once camera permission is held, initScan configures the ZXingView for that mode,
 * wires the optional gallery button and begins recognition. A successful decode goes into a result
 * Intent under SCAN_RESULT and SCAN_TYPE, and the activity finishes with RESULT_OK. Pictures
 * chosen from the gallery come back through onActivityResult and are decoded by the same view.
 */
package com.lorriria.codescan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lorriria.codescan.R;
import com.lorriria.codescan.util.CodeImagePickerUtil;
import com.lorriria.codescan.util.ScanCodeUtil;
import com.safedk.android.utils.Logger;

public class ScanCodeActivity extends Activity {

    private static final String TAG = "ScanCodeActivity";

    private static final String QR_CODE_SUPPORT = "qr_code_support";
    private static final String BAR_CODE_SUPPORT = "bar_code_support";
    private static final String BAR_AND_QR_CODE_SUPPORT = "bar_and_qr_code_support";

    /**
     * After onCreate this always holds one of the three support constants, because onCreate falls
     * back to both kinds when no flag was sent.
     */
    private String mScanType = "";

    /**
     * Read from the CAMERA_SCAN_ONLY extra in initScan. It defaults to true, which hides the
     * gallery button.
     */
    private boolean onlyFromCamera = true;

    private ZXingView mZXingView;
    private ImageView mGalleryImageView;

    /**
     * Called from onCreate when permission is already held, or from onRequestPermissionsResult
     * once it is granted. Either way, recognition only starts with camera access.
     */
    public void initScan() {
        mZXingView = findViewById(R.id.view_zxingview);
        mGalleryImageView = findViewById(R.id.iv_gallery);

        // No default branch is needed, since onCreate has already set mScanType to one of these
        // three values.
        switch (mScanType) {
            case QR_CODE_SUPPORT:
                mZXingView.changeToScanQRCodeStyle();
                mZXingView.setType(BarcodeType.ONLY_QR_CODE, null);
                break;
            case BAR_CODE_SUPPORT:
                mZXingView.changeToScanBarcodeStyle();
                mZXingView.setType(BarcodeType.ONE_DIMENSION, null);
                break;
            case BAR_AND_QR_CODE_SUPPORT:
                mZXingView.changeToScanQRCodeStyle();
                mZXingView.setType(BarcodeType.ALL, null);
                break;
        }
        onlyFromCamera = getIntent().getBooleanExtra(ScanCodeUtil.CAMERA_SCAN_ONLY, true);
        if (onlyFromCamera) {
            mGalleryImageView.setVisibility(View.GONE);
        } else {
            mGalleryImageView.setVisibility(View.VISIBLE);
            mGalleryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decodeFromGallery();
                }
            });
        }
        mZXingView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                // A null result only shows a toast and leaves the activity open.
                if (result == null) {
                    Toast.makeText(ScanCodeActivity.this, getString(R.string.scan_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(ScanCodeUtil.SCAN_RESULT, result);
                // The reported SCAN_TYPE follows the requested mode, not the symbology actually
                // decoded. Any mode that includes QR reports QR_CODE, and the bar-only mode
                // reports CODABAR.
                switch (mScanType) {
                    case QR_CODE_SUPPORT:
                    case BAR_AND_QR_CODE_SUPPORT:
                        intent.putExtra(ScanCodeUtil.SCAN_TYPE, ScanCodeUtil.ScanType_Response.QR_CODE);
                        break;
                    case BAR_CODE_SUPPORT:
                        intent.putExtra(ScanCodeUtil.SCAN_TYPE, ScanCodeUtil.ScanType_Response.CODABAR);
                        break;
                }

                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                Toast.makeText(ScanCodeActivity.this, getString(R.string.open_camera_failed), Toast.LENGTH_SHORT).show();
            }
        });
        //开始扫描
        mZXingView.startSpot();
    }

    /**
     * Each recognised entry sets its own boolean extra. For example, {"qrCode", "pdf417"} sets
     * only QR_CODE_SUPPORT and shows a toast for pdf417. A null or empty array enables both kinds.
     * If no entry is recognised, no flag is set and onCreate falls back to both.
     */
    public static void start(Activity activity, boolean onlyFromCamera, String[] scanTypes) {
        Intent intent = new Intent(activity, ScanCodeActivity.class);
        if (scanTypes != null && scanTypes.length != 0) {
            for (String scanType : scanTypes) {
                switch (scanType) {
                    case ScanCodeUtil.ScanType_Request.barCode:
                        intent.putExtra(BAR_CODE_SUPPORT, true);
                        break;
                    case ScanCodeUtil.ScanType_Request.qrCode:
                        intent.putExtra(QR_CODE_SUPPORT, true);
                        break;
                    default:
                        Log.e(TAG, "服务端返回了不支持的扫码类型");
                        Toast.makeText(activity, "不支持的扫码类型:" + scanType, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            intent.putExtra(BAR_CODE_SUPPORT, true);
            intent.putExtra(QR_CODE_SUPPORT, true);
        }
        intent.putExtra(ScanCodeUtil.CAMERA_SCAN_ONLY, onlyFromCamera);
        // REQUEST_CODE_SCAN lets ScanCodeUtil.handleScanResult, forwarded from the caller's
        // onActivityResult, recognise the reply.
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, ScanCodeUtil.REQUEST_CODE_SCAN);
    }

    private void decodeFromGallery() {
        CodeImagePickerUtil.openGallery(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codescan);
        boolean barCodeSupport = getIntent().getBooleanExtra(BAR_CODE_SUPPORT, false);
        boolean qrCodeSupport = getIntent().getBooleanExtra(QR_CODE_SUPPORT, false);
        if (qrCodeSupport && barCodeSupport) {
            mScanType = BAR_AND_QR_CODE_SUPPORT;
        } else if (qrCodeSupport) {
            mScanType = QR_CODE_SUPPORT;
        } else if (barCodeSupport) {
            mScanType = BAR_CODE_SUPPORT;
        } else {
            Log.e(TAG, "服务端返回了不支持或没有返回扫码类型，这下只能二维一维码都支持了");
            mScanType = BAR_AND_QR_CODE_SUPPORT;
        }
        // The view is looked up here even before permission is granted, because onStart and onStop
        // use it on every visit.
        mZXingView = findViewById(R.id.view_zxingview);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.CAMERA};
            // The answer arrives in onRequestPermissionsResult under REQUEST_CODE_SCAN_PERMISSION.
            ActivityCompat.requestPermissions(this, permissions, ScanCodeUtil.REQUEST_CODE_SCAN_PERMISSION);
        } else {
            initScan();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview and scan frame restart each time the activity becomes visible, pairing with
        // stopCamera in onStop.
        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.showScanRect();
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed on. isReturnPath true makes the helper hand back the checked file
        // path instead of Base64, so the view can decode the file directly. Results for other
        // request codes reach onExitPick, which does nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        //相册选取图片接收
        CodeImagePickerUtil.handleImagePickResult(this, requestCode, data, true, new CodeImagePickerUtil.onFinishPickListener() {
            @Override
            public void onFinishPick(String absolutePath) {
                //选取图片结束
                mZXingView.decodeQRCode(absolutePath); // 识别图片二维码
            }

            @Override
            public void onExitPick() {
                //退出相册选取
            }

            @Override
            public void onFailedPick(int errorType) {
                //选取图片失败
                Log.e(TAG, "从相册选取图片失败:" + errorType);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ScanCodeUtil.REQUEST_CODE_SCAN_PERMISSION) {
            // Only the first grant result is checked, since exactly one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initScan();
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                // Finishing without setResult gives the caller RESULT_CANCELED, which
                // ScanCodeUtil.handleScanResult reports as onScanFailed.
                finish();
            }
        }
    }

    /**
     * Logs the call through Logger, then starts the activity for a result. A null intent returns
     * without starting anything.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;
        activity.startActivityForResult(intent, requestCode);
    }
}
