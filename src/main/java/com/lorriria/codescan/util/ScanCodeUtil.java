/*
 * Entry point for callers. openScanActivity remembers a listener and starts ScanCodeActivity.
 * handleScanResult, which the caller must forward from its own onActivityResult, turns the
 * returned Intent into onScanSuccess or onScanFailed. The listener sits in a static field, so only
 * the latest openScanActivity call is answered. The class also holds the extra keys, request codes
 * and type names shared with ScanCodeActivity.
 */
package com.lorriria.codescan.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.lorriria.codescan.activity.ScanCodeActivity;

public class ScanCodeUtil {

    private static final String TAG = "ScanCodeUtil";

    public static final String SCAN_RESULT = "scan_result";     //识别成功返回结果Extra
    public static final String SCAN_TYPE = "scan_type";       //识别格式返回结果Extra

    public static final int REQUEST_CODE_SCAN_PERMISSION = 1234;    //请求摄像头权限
    public static final int REQUEST_CODE_SCAN = 1235;               //请求扫码

    public static final String CAMERA_SCAN_ONLY = "camera_scan_only";     //仅仅从相机获取图片

    public interface onScanResultListener {
        void onScanSuccess(String result, String scanType);

        void onScanFailed();
    }

    /**
     * Set by openScanActivity and read by handleScanResult. Without a prior openScanActivity call,
     * results are ignored.
     */
    private static onScanResultListener mListener;

    public static void openScanActivity(Activity activity, onScanResultListener listener) {
        // Defaults to camera-only scanning of QR codes.
        openScanActivity(activity, true, new String[]{ScanType_Request.qrCode}, listener);
    }

    public static void openScanActivity(Activity activity, boolean onlyFromCamera, String[] scanType, onScanResultListener listener) {
        mListener = listener;
        ScanCodeActivity.start(activity, onlyFromCamera, scanType);
    }

    /**
     * Acts only on REQUEST_CODE_SCAN when a listener is set. RESULT_OK with a non-null SCAN_RESULT
     * gives onScanSuccess. Any other result code, including a cancel or a refused permission,
     * gives onScanFailed.
     */
    public static void handleScanResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SCAN && mListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra(SCAN_RESULT);
                String scanType = data.getStringExtra(SCAN_TYPE);
                Log.d(TAG, "handleScanResult: result == " + result);
                if (result == null) {
                    mListener.onScanFailed();
                    return;
                }
                mListener.onScanSuccess(result, scanType);
            } else {
                mListener.onScanFailed();
            }
        }
    }

    public static String stringToBase64(String data) {
        if (data == null) {
            return null;
        }
        // getBytes uses the platform default charset, and the DEFAULT flag inserts line breaks
        // into longer output.
        return new String(Base64.encode(data.getBytes(), Base64.DEFAULT));
    }

    /**
     * ScanCodeActivity.start accepts only qrCode and barCode. datamatrix and pdf417 fall into its
     * unsupported branch.
     */
    public static class ScanType_Request {
        public static final String qrCode = "qrCode";
        public static final String barCode = "barCode";
        public static final String datamatrix = "datamatrix";
        public static final String pdf417 = "pdf417";
    }

    /**
     * ScanCodeActivity only ever sends back QR_CODE or CODABAR.
     */
    public static class ScanType_Response {
        public static final String QR_CODE = "QR_CODE";
        public static final String CODABAR = "CODABAR";
        public static final String WX_CODE = "WX_CODE";
        public static final String RSS_EXPANDED = "RSS_EXPANDED";
        public static final String RSS_14 = "RSS_14";
        public static final String EAN_13 = "EAN_13";
        public static final String EAN_8 = "EAN_8";
        public static final String UPC_EAN_EXTENSION = "UPC_EAN_EXTENSION";
        public static final String UPC_A = "UPC_A";
        public static final String UPC_E = "UPC_E";
        public static final String CODE_128 = "CODE_128";
        public static final String CODE_39 = "CODE_39";
        public static final String CODE_93 = "CODE_93";
        public static final String DATA_MATRIX = "DATA_MATRIX";
        public static final String ITF = "ITF";
        public static final String CODE_25 = "CODE_25";
        public static final String MAXICODE = "MAXICODE";
        public static final String AZTEC = "AZTEC";
        public static final String PDF_417 = "PDF_417";
    }
}
