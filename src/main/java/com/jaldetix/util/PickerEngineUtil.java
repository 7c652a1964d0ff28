/*
 * Supplies the picker library's ImageEngine with Glide-backed loading, so every image, album cover
 * and grid thumbnail the picker shows goes through Glide. createGlideEngine hands out one shared
 * instance. That instance holds no other state, so each method builds a fresh request from the
 * context and view it receives. Pause and resume act on the Glide requests tied to the given
 * context.
 */
package com.jaldetix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.jaldetix.R;

public class PickerEngineUtil implements ImageEngine {

    /**
     * Created lazily by createGlideEngine and then reused.
     */
    private static PickerEngineUtil instance;

    private PickerEngineUtil() {
    }

    public static PickerEngineUtil createGlideEngine() {
        // The outer check skips locking once the instance exists. The inner one stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PickerEngineUtil.class) {
                if (instance == null) {
                    instance = new PickerEngineUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(Context context,
                          String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(Context context, ImageView imageView,
                          String uri, int maxWidth, int maxHeight) {
        // override makes Glide decode to exactly maxWidth by maxHeight instead of sizing from the
        // view.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(maxWidth, maxHeight))

                .into(imageView);
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadAlbumCover(Context context,
                               String url, ImageView imageView) {
        // The cover is requested as a Bitmap so setResource below can wrap it. sizeMultiplier 0.5
        // on the 180 by 180 override asks for about 90 by 90 pixels, which centerCrop fills.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picker_placeholder)
                        .override(180, 180)
                        .centerCrop()
                        .sizeMultiplier(0.5f))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        // The radius is in pixels, so the corners are 8 px at any screen density.
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * 加载图片列表图片
     */
    @Override
    public void loadGridImage(Context context,
                              String url, ImageView imageView) {
        // Uses the same 180 by 180 center-cropped request and placeholder as the album cover, but
        // at full size and with square corners.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.picker_placeholder)
                        .override(180, 180)
                        .centerCrop())
                .into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
