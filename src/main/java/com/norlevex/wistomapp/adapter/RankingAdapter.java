/*
 * Shows a ranking list with avatar, nickname, total distance in kilometers and total time for each
 * entry. Rank comes from list position, so dataList must already be in ranking order. The first
 * three positions get a red highlight on rank and distance.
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
import com.norlevex.wistomapp.entity.RankingListWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * 简介：排名适配器
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.FoundViewHolder> {

    private List<RankingListWrapper.WayRankingEntity> dataList;
    private Context mContext;

    class FoundViewHolder extends RecyclerView.ViewHolder {

        TextView timeTV;//时间
        TextView nameTV;//名字
        TextView rankTV;//排名
        TextView distanceTV;//距离
        ImageView headerIV;//头像

        public FoundViewHolder(View view) {
            super(view);

            timeTV = view.findViewById(R.id.item_ranking_time);
            nameTV = view.findViewById(R.id.item_ranking_name);
            rankTV = view.findViewById(R.id.item_ranking_rank);
            distanceTV = view.findViewById(R.id.item_ranking_distance);
            headerIV = view.findViewById(R.id.item_ranking_header);
        }
    }

    public RankingAdapter(Context context,List<RankingListWrapper.WayRankingEntity> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ranking,parent,false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        final RankingListWrapper.WayRankingEntity entity = dataList.get(position);
        // Positions 0–2 are the top three. Both branches set colors because a holder recycled from
        // a top row would otherwise stay red.
        if (position < 3){
            holder.rankTV.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
            holder.distanceTV.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_dark));
        }else {
            holder.rankTV.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            holder.distanceTV.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        holder.nameTV.setText(entity.getNickName());
        // Total distance is divided by 1000.0, e.g. 12345 becomes 12.345, then formatted with 2
        // passed to getDiceNumberString.
        holder.distanceTV.setText(DisplayUtil.getDiceNumberString(entity.getSumDistance()/1000.0,2));
        // The shown rank is position + 1, so position 0 shows "1"; equal values in the data still
        // get consecutive ranks.
        holder.rankTV.setText(String.valueOf(position+1));
        holder.timeTV.setText(DisplayUtil.time2HHMM(entity.getSumConsumeTime()));
        // For a null or empty avatar URL, any pending Glide load on the recycled view is cleared
        // before the default header is shown, so an earlier row's image cannot arrive late.
        if (entity.getHeadLogo() == null || "".equals(entity.getHeadLogo())){
            Glide.with(mContext).clear(holder.headerIV);
            holder.headerIV.setImageResource(R.mipmap.icon_default_header);
        }else {
            Glide.with(mContext).load(entity.getHeadLogo()).into(holder.headerIV);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
