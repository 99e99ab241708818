/*
 * Fills a RecyclerView with ranked WayRankEntity rows. onCreateViewHolder inflates item_way_rank,
 * and FoundViewHolder caches its five views. onBindViewHolder then fills those views from the
 * entry at the same list index. The rank number comes from the row position, not from the entry,
 * so the list must already be in rank order; the first three rows get a highlighted rank badge.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.WayRankWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

public class WayRankAdapter extends RecyclerView.Adapter<WayRankAdapter.FoundViewHolder> {

    private Context mContext;
    private List<WayRankWrapper.WayRankEntity> dataList;

    /**
     * The adapter keeps the passed list itself, not a copy, so later changes to that list show
     * only after the caller notifies the adapter.
     */
    public WayRankAdapter(Context mContext, List<WayRankWrapper.WayRankEntity> orders) {
        this.dataList = orders;
        this.mContext=mContext;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_way_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        WayRankWrapper.WayRankEntity orderEntity=dataList.get(position);
        // Both branches set the background and the colour because holders are recycled; without
        // the else branch, a row bound at position 4 could keep a top-three badge. Position 2
        // shows rank 3 highlighted, while position 3 shows rank 4 plain.
        if (position<3){
            holder.rankTV.setBackgroundResource(R.drawable.shape_way_rank_bg);
            holder.rankTV.setTextColor(mContext.getResources().getColor(R.color.color_3BC9DD));
        }else{
            holder.rankTV.setBackgroundResource(0);
            holder.rankTV.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        holder.nameTV.setText(orderEntity.getNickName());
        // The distance is divided by 1000.0 before it is formatted, so 2500 becomes 2.5, and a
        // fixed suffix is appended.
        holder.distanceTV.setText(DisplayUtil.getDiceNumberString(orderEntity.getDistance()/1000.0,2)+"公里");
        holder.rankTV.setText(String.valueOf(position+1));
        holder.timeTV.setText("运动积分:"+orderEntity.getPoints());
        // A null or empty logo takes the else branch. Clearing Glide first cancels any load still
        // pending for this recycled view, so a late image cannot replace the placeholder.
        if (orderEntity.getHeadLogo()!=null&&!"".equals(orderEntity.getHeadLogo())){
            Glide.with(mContext).load(orderEntity.getHeadLogo()).into(holder.headerIV);
        }else {
            Glide.with(mContext).clear(holder.headerIV);
            holder.headerIV.setImageResource(R.mipmap.way_select_rank_none);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows instead of throwing.
        return dataList == null ? 0 : dataList.size();
    }

    class FoundViewHolder extends RecyclerView.ViewHolder {

        TextView timeTV;
        TextView nameTV;
        TextView rankTV;
        TextView distanceTV;
        ImageView headerIV;

        public FoundViewHolder(View itemView) {
            super(itemView);
            // timeTV is bound to the points view, and onBindViewHolder writes the points text into
            // it.
            timeTV = (TextView) itemView.findViewById(R.id.way_rank_points);
            nameTV= (TextView) itemView.findViewById(R.id.way_rank_name);
            rankTV= (TextView) itemView.findViewById(R.id.way_rank_position);
            distanceTV= (TextView) itemView.findViewById(R.id.way_rank_distance);
            headerIV= (ImageView) itemView.findViewById(R.id.way_rank_header);
        }
    }
}
