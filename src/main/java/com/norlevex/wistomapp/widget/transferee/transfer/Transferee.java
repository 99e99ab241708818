/*
 * Shows the config's image URLs full screen in a dialog that holds a ViewPager and an "n/total"
 * counter. The adapter creates a PhotoView for a page when the pager asks for it, loads that
 * page's URL into it with Glide, and uses the thumbnail that TransferConfig finds for the same
 * position as the placeholder. Tapping any page dismisses the dialog, and page changes update the
 * counter. apply must be called before show, because show reads the config straight away.
 */
package com.norlevex.wistomapp.widget.transferee.transfer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.utils.DisplayUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen image viewer: the config's images in a pager of zoomable views, opened at the
 * config's index, each showing its thumbnail until the full image is loaded. A tap closes it.
 */
public class Transferee {
    private Context context;
    private TransferConfig config;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Builds a new dialog and view tree on every call. If no config was applied, the first read of
     * the config throws a NullPointerException.
     */
    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final int count = config.getSourceImageList().size();
        FrameLayout root = new FrameLayout(context);
        ViewPager pager = new ViewPager(context);
        final TextView indexTV = new TextView(context);
        indexTV.setTextColor(Color.WHITE);
        indexTV.setTextSize(16);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // The PhotoView itself is the page key. That is why isViewFromObject can compare by
            // identity and destroyItem can remove the object directly.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(context);
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        dialog.dismiss();
                    }
                });
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // getThumbnail returns null for a RecyclerView cell that is off screen, so that
                // page starts with no placeholder drawable until the full image arrives.
                Glide.with(context)
                        .load(config.getSourceImageList().get(position))
                        .apply(new RequestOptions().placeholder(config.getThumbnail(position)))
                        .into(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indexTV.setText((position + 1) + "/" + count);
            }
        });
        // The counter is set here as well as in the listener, because for index 0 setCurrentItem
        // changes no page and the listener would not set the text. For example, opening at index 2
        // of 5 shows "3/5".
        int index = config.getNowThumbnailIndex();
        pager.setCurrentItem(index);
        indexTV.setText((index + 1) + "/" + count);
        // A single image gets no counter.
        indexTV.setVisibility(count > 1 ? View.VISIBLE : View.GONE);

        root.addView(pager);
        // The counter is centred at the top, 30 dp below the edge, converted to pixels by
        // DisplayUtil.dip2px.
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        indexParams.topMargin = DisplayUtil.dip2px(context, 30);
        root.addView(indexTV, indexParams);
        dialog.setContentView(root);
        dialog.show();
    }
}
