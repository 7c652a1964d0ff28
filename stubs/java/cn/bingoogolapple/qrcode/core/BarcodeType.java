// Stand-in for BGAQRCode-Android's BarcodeType: which code formats a scan view decodes.
package cn.bingoogolapple.qrcode.core;

public enum BarcodeType {
    /**
     * The library's enum has more values, such as TWO_DIMENSION and CUSTOM; this stub has only
     * these three.
     */
    ONLY_QR_CODE, ONE_DIMENSION, ALL
}
