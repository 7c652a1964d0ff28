// Stand-in for BGAQRCode-Android's QRCodeView: a scan view whose camera is a device stand-in that
// opens but delivers no frames; decodeQRCode(path) decodes a real image file and answers the
// delegate with the text, or null when no code is found.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class QRCodeView extends FrameLayout {
    protected BarcodeType barcodeType = BarcodeType.ALL;
    private Delegate delegate;
    private boolean barcodeStyle;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean scanRectShown;

    public QRCodeView(Context context) {
        super(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The hints map is not used by this stand-in.
     */
    public void setType(BarcodeType type, Map<?, Object> hints) {
        this.barcodeType = type;
    }

    public void changeToScanQRCodeStyle() {
        barcodeStyle = false;
    }

    public void changeToScanBarcodeStyle() {
        barcodeStyle = true;
    }

    public void startCamera() {
        cameraOpen = true;
    }

    public void showScanRect() {
        scanRectShown = true;
    }

    public void startSpot() {
        spotting = true;
    }

    public void stopCamera() {
        cameraOpen = false;
        spotting = false;
        scanRectShown = false;
    }

    public void decodeQRCode(String picturePath) {
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        String result = bitmap == null ? null : processBitmapData(bitmap);
        if (delegate != null) {
            delegate.onScanQRCodeSuccess(result);
        }
    }

    protected abstract String processBitmapData(Bitmap bitmap);

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
