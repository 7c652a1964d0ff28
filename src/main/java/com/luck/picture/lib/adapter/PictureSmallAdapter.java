/*
 * Adapter for a row of square thumbnails of LocalMedia items, with the item at curIndex shown with
 * the gallery frame drawable. Images are loaded through the image engine in the shared
 * SelectorConfig. Clicks report the holder's current adapter position to one optional listener.
 * getItemCount and binding read data directly, so setData must be called before the RecyclerView
 * asks for items.
 */
package com.luck.picture.lib.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.R;
import com.luck.picture.lib.config.SelectorConfig;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PictureSmallAdapter extends RecyclerView.Adapter<PictureSmallAdapter.SmallViewHolder> {
    private final SelectorConfig selectorConfig;
    private List<LocalMedia> data;
    /**
     * Starts at 0, so the first item is framed until setCurIndex is called.
     */
    private int curIndex;
    private onRecyclerViewItemClickListener onRecyclerViewItemClickListener;

    public PictureSmallAdapter() {
        this.selectorConfig = SelectorProviders.getInstance().getSelectorConfig();
    }

    public void setCurIndex(int index) {
        this.curIndex = index;
        // Rebinds every row so the old frame is removed and the new one drawn.
        this.notifyDataSetChanged();
    }

    public void setOnRecyclerViewItemClickListener(PictureSmallAdapter.onRecyclerViewItemClickListener listener) {
        this.onRecyclerViewItemClickListener = listener;
    }

    public void setData(ArrayList<LocalMedia> list) {
        // The list is stored without notifying the adapter, so the caller must refresh it after a
        // change.
        this.data = list;
    }

    @NonNull
    @Override
    public SmallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Each cell is an 85 dp square ImageView with 2 dp padding on all sides, both converted to
        // pixels by DensityUtil.
        int size = DensityUtil.dip2px(parent.getContext(), 85);
        int padding = DensityUtil.dip2px(parent.getContext(), 2);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        imageView.setLayoutParams(params);
        imageView.setPadding(padding, padding, padding, padding);
        return new SmallViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull SmallViewHolder holder, int position) {
        LocalMedia item = data.get(position);
        holder.imageView.setOnClickListener(v -> {
            if (onRecyclerViewItemClickListener != null) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after items move.
                onRecyclerViewItemClickListener.onItemClick(holder.imageView, holder.getAbsoluteAdapterPosition());
            }
        });
        if (position == curIndex) {
            holder.imageView.setBackground(holder.imageView.getResources().getDrawable(R.drawable.ps_preview_gallery_frame));
        } else {
            holder.imageView.setBackground(null);
        }
        // Passing 100 by 100 selects the sized engine call; only -1 and -1 would take the unsized
        // one.
        loadImage(item, holder.imageView, 100, 100);
    }

    private void loadImage(LocalMedia media, ImageView imageView, int width, int height) {
        // With no image engine configured, nothing is loaded and the recycled view keeps its
        // previous image.
        if (selectorConfig.imageEngine != null) {
            String path = media.getAvailablePath();
            if (width == -1 && height == -1) {
                selectorConfig.imageEngine.loadImage(imageView.getContext(), path, imageView);
            } else {
                selectorConfig.imageEngine.loadImage(imageView.getContext(), imageView, path, width, height);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class SmallViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public SmallViewHolder(@NonNull ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    public interface onRecyclerViewItemClickListener {
        void onItemClick(View v, int position);
    }
}
