/*
 * Shows the avatars of the users who praised a post as round images, one per entry in the praised
 * list. The Glide options are built once in the constructor and shared by every bind. An entry
 * with no avatar URL gets the default header icon instead of a network load.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.SnsDetailWrapper;

import java.util.List;

public class SnsDetailHeadAdapter extends RecyclerView.Adapter<SnsDetailHeadAdapter.SportsTagViewHolder> {

    private Context mContext;
    private List<SnsDetailWrapper.Praised> dataList;
    private RequestOptions options;

    public SnsDetailHeadAdapter(Context context, List<SnsDetailWrapper.Praised> dataList){
        this.dataList = dataList;
        this.mContext = context;
        // CenterCrop runs before CircleCrop, so a non-square avatar is first cropped to fill the
        // view and then cut to a circle. The placeholder and error image is default_image, not the
        // header icon used for a missing URL.
        options = new RequestOptions()
                .transforms(new CenterCrop(),new CircleCrop())
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .priority(Priority.HIGH);
    }

    @Override
    public SportsTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new SportsTagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sns_detail_head, parent, false));

    }

    @Override
    public void onBindViewHolder(final SportsTagViewHolder holder, final int position) {

        String imgurl = dataList.get(position).getUserHeadLogo();

        if(imgurl != null && !"".equals(imgurl)){
            Glide.with(mContext)
                    .load(imgurl)
                    .apply(options)
                    .into(holder.imageIV);
        }else {
            // Clearing cancels a load still running for the recycled view, so it cannot replace
            // the default icon.
            Glide.with(mContext).clear(holder.imageIV);
            holder.imageIV.setImageResource(R.mipmap.icon_default_header);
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
