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

    // The camera stand-in shows nothing and delivers no frames: the style and camera calls are
    // accepted and do nothing.
    public void changeToScanQRCodeStyle() {
    }

    public void changeToScanBarcodeStyle() {
    }

    public void startCamera() {
    }

    public void showScanRect() {
    }

    public void startSpot() {
    }

    public void stopCamera() {
    }

    /**
     * Decoding runs on the calling thread and the delegate hears the result before this returns,
     * whereas the library decodes the file in a background task.
     */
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
