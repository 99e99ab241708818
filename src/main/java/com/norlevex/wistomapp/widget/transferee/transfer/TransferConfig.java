package com.norlevex.wistomapp.widget.transferee.transfer;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * What the image viewer shows: the image URLs, the one to open at, and where their thumbnails
 * are (one image view, or the cells of a RecyclerView holding an image view with a given id).
 */
public class TransferConfig {
    private List<String> sourceImageList;
    private int nowThumbnailIndex;
    private ImageView imageView;
    private RecyclerView recyclerView;
    private int imageId;

    public static Builder build() {
        return new Builder();
    }

    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }

    List<String> getSourceImageList() {
        return sourceImageList;
    }

    int getNowThumbnailIndex() {
        return nowThumbnailIndex;
    }

    /**
     * The drawable of the thumbnail at the position, or null when it is not on screen.
     */
    Drawable getThumbnail(int position) {
        if (imageView != null) {
            return imageView.getDrawable();
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return null;
        }
        View thumb = holder.itemView.findViewById(imageId);
        return thumb instanceof ImageView ? ((ImageView) thumb).getDrawable() : null;
    }

    public static class Builder {
        private List<String> sourceImageList;

        public Builder setSourceImageList(List<String> sourceImageList) {
            this.sourceImageList = sourceImageList;
            return this;
        }

        public TransferConfig bindImageView(ImageView imageView, String url) {
            TransferConfig config = new TransferConfig();
            config.sourceImageList = Collections.singletonList(url);
            config.imageView = imageView;
            return config;
        }

        public TransferConfig bindRecyclerView(RecyclerView recyclerView, int imageId) {
            TransferConfig config = new TransferConfig();
            config.sourceImageList = sourceImageList;
            config.recyclerView = recyclerView;
            config.imageId = imageId;
            return config;
        }
    }
}
