/*
 * Shows the images of a post detail as a list and opens the shared Transferee viewer when one is
 * tapped. The TransferConfig and Transferee come from the caller and are shared by all rows. A tap
 * only sets the config's thumbnail index to the row's position before showing the viewer, so the
 * viewer's image list is whatever the caller put in the config.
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
import com.norlevex.wistomapp.entity.SnsDetailWrapper;
import com.norlevex.wistomapp.widget.transferee.transfer.TransferConfig;
import com.norlevex.wistomapp.widget.transferee.transfer.Transferee;

import java.util.List;

public class SnsDetailImgAdapter extends RecyclerView.Adapter<SnsDetailImgAdapter.SportsTagViewHolder> {

    private Context mContext;
    private List<SnsDetailWrapper.SnsImgs> dataList;
    private RequestOptions options;
    protected TransferConfig config;
    protected Transferee transferee;

    public SnsDetailImgAdapter(Context context,TransferConfig config, Transferee transferee, List<SnsDetailWrapper.SnsImgs> dataList){
        this.dataList = dataList;
        this.mContext = context;
        this.transferee = transferee;
        this.config = config;
        // Built once and reused; default_image is both the loading placeholder and the image shown
        // if a load fails.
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
        // A row with no URL keeps this listener, so tapping it binds every row again; a row with a
        // URL replaces it below.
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

                    // The viewer opens at the adapter position captured when this row was bound.
                    config.setNowThumbnailIndex(position);
                    transferee.apply(config).show();
                }
            });
        }else {
            // A null or empty URL shows the default image and keeps the rebind-only listener set
            // above; clearing stops a pending load for the recycled view from overwriting it.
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
