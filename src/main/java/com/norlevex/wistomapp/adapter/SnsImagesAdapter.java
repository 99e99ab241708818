/*
 * Shows a post's images in a RecyclerView and opens the Transferee viewer at the tapped image. The
 * constructor copies every image URL, in order, into dataStrList, so an index in the viewer's
 * source list equals the adapter position. Each tap builds a new TransferConfig over that URL
 * list, bound to the given RecyclerView, replaces the config field with it, and shows the viewer
 * at the tapped position.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.widget.transferee.transfer.TransferConfig;
import com.norlevex.wistomapp.widget.transferee.transfer.Transferee;

import java.util.ArrayList;
import java.util.List;

public class SnsImagesAdapter extends RecyclerView.Adapter<SnsImagesAdapter.SportsTagViewHolder> {

    private Context mContext;
    private List<SnsWrapper.SnsImgs> dataList;
    protected TransferConfig config;
    private RequestOptions options;
    private RecyclerView recyclerView;
    protected Transferee transferee;
    /**
     * A copy taken in the constructor: later changes to dataList are not reflected here, and null
     * URLs are copied as null entries.
     */
    private List<String> dataStrList;

    public SnsImagesAdapter(Context context, RecyclerView recyclerView, TransferConfig config, Transferee transferee, List<SnsWrapper.SnsImgs> dataList){
        this.dataList = dataList;
        this.mContext = context;
        this.transferee = transferee;
        this.config = config;
        this.recyclerView = recyclerView;
        dataStrList = new ArrayList<>();
        // dataList must be non-null here, because the for-each loop throws NullPointerException on
        // null, even though getItemCount accepts null.
        for (SnsWrapper.SnsImgs img:dataList) {
            dataStrList.add(img.getImgurl());
        }
        options = new RequestOptions()
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .priority(Priority.HIGH);
    }

    @Override
    public SportsTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new SportsTagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sns_images, parent, false));

    }

    @Override
    public void onBindViewHolder(final SportsTagViewHolder holder, final int position) {

        String imgurl = dataList.get(position).getImgurl();
        // Stays in place only for rows whose URL is null or empty, where a tap just binds every
        // row again; the branch below replaces it.
        holder.imageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                notifyDataSetChanged();
            }
        });

        if(imgurl != null && !"".equals(imgurl)){

            int[] screenLocation = new int[2];
            holder.imageIV.getLocationOnScreen(screenLocation);
            holder.imageIV.getMeasuredWidth();
            holder.imageIV.getMeasuredHeight();

            Glide.with(mContext)
                    .load(imgurl)
                    .apply(options)
                    .into(holder.imageIV);

            holder.imageIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rebuild the viewer config so it is bound to the current RecyclerView
                    config = TransferConfig.build()
                            .setSourceImageList(dataStrList)
                            .bindRecyclerView(recyclerView, R.id.item_tag_detail);
                    // The start index is the position captured at bind time, which equals the
                    // URL's index in dataStrList. The R.id.item_tag_detail passed above is the
                    // same id the holder uses for its ImageView.
                    config.setNowThumbnailIndex(position);
                    transferee.apply(config).show();
                }
            });
        }else {
            // Clearing cancels a pending load, so the recycled view keeps the default image.
            Glide.with(mContext).clear(holder.imageIV);
            holder.imageIV.setImageResource(R.mipmap.default_image);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class SportsTagViewHolder extends RecyclerView.ViewHolder{
        ImageView imageIV;
        public SportsTagViewHolder(View view) {
            super(view);
            imageIV = (ImageView) view.findViewById(R.id.item_tag_detail);
        }
    }
}
