// Stand-in for the uCrop fork's OverlayView: only the fork's static crop mode, read by
// UCropActivity.
package com.yalantis.ucrop.view;

public class OverlayView {
    /**
     * "fixedRatio" keeps the frame at the requested aspect ratio; "free" starts it on the whole
     * image.
     */
    public static String cropType;
}
