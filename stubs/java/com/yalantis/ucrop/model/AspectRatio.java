// Stand-in for uCrop's AspectRatio model: a titled x:y ratio.
package com.yalantis.ucrop.model;

public class AspectRatio {
    private final float aspectRatioX;
    private final float aspectRatioY;

    /**
     * The title is dropped here, unlike uCrop, which keeps it for getAspectRatioTitle.
     */
    public AspectRatio(String title, float aspectRatioX, float aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public float getAspectRatioX() {
        return aspectRatioX;
    }

    public float getAspectRatioY() {
        return aspectRatioY;
    }
}
