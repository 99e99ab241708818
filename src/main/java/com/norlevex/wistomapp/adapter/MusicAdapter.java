/*
 * Lists songs with cover, name and singer plus a play/pause button, and drives playback through
 * local broadcasts. The static GlobalVariable.CURR_MUSIC_ID holds the current song. Every bind
 * sets each entity's play flag by comparing its id with that value. A tap changes the value and
 * broadcasts either a pause or the new song, and notifyDataSetChanged then rebinds all rows so
 * only the matching song shows the playing icon.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.MusicPageWrapper;

import java.util.List;

/**
 * 简介：音乐列表适配器
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.FoundViewHolder> {

    private List<MusicPageWrapper.MusicEntity> dataList;
    private Context mContext;

    class FoundViewHolder extends RecyclerView.ViewHolder {

        ImageView logoIV;
        TextView titleTV;//标题
        TextView contentTV;//歌手
        ImageView playIV;//播放

        public FoundViewHolder(View view) {
            super(view);

            logoIV = view.findViewById(R.id.item_music_logo);
            titleTV = view.findViewById(R.id.item_music_name);
            contentTV = view.findViewById(R.id.item_music_singer);
            playIV = view.findViewById(R.id.item_music_play);
        }
    }

    public MusicAdapter(Context context, List<MusicPageWrapper.MusicEntity> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_music,parent,false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        final MusicPageWrapper.MusicEntity infoPageEntity = dataList.get(position);
        // Recomputed on every bind instead of trusting the stored flag, so rows stay in step after
        // a tap on another row changes CURR_MUSIC_ID.
        if (infoPageEntity.getMusicId() == GlobalVariable.CURR_MUSIC_ID){
            infoPageEntity.setPlay(true);
        }else {
            infoPageEntity.setPlay(false);
        }
        holder.titleTV.setText(infoPageEntity.getMusicName());
        holder.contentTV.setText(infoPageEntity.getSinger());
        holder.playIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggle: a playing row sets CURR_MUSIC_ID to -1 and broadcasts pause; any other
                // row becomes current and sends its entity in the ACTION_OPT_MUSIC_DATA extra.
                // Example: ids 7 and 9 with 7 current; tapping 9 sets 9, and the rebind turns 7
                // off and 9 on. Tapping 9 again sets -1, and both rows show the normal icon.
                if (infoPageEntity.isPlay()){
                    GlobalVariable.CURR_MUSIC_ID = -1;
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PAUSE"));
                }else {
                    GlobalVariable.CURR_MUSIC_ID = infoPageEntity.getMusicId();
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ACTION_OPT_MUSIC_DATA").putExtra("ACTION_OPT_MUSIC_DATA",infoPageEntity));
                }
                // Rebinds every row, not just this one, because the previously playing row also
                // has to switch back to the normal icon.
                notifyDataSetChanged();
            }
        });
        // The icon is set in both branches because holders are recycled and would otherwise keep
        // the previous song's icon.
        if (infoPageEntity.isPlay()){
            holder.playIV.setImageResource(R.mipmap.icon_music_list_play);
        }else {
            holder.playIV.setImageResource(R.mipmap.icon_music_list_normal);
        }
        // For a null or empty logo, any Glide request on the recycled ImageView is cleared first,
        // so a late load for an earlier row cannot replace the launcher icon.
        if (infoPageEntity.getLogo() == null || "".equals(infoPageEntity.getLogo())){
            Glide.with(mContext).clear(holder.logoIV);
            holder.logoIV.setImageResource(R.mipmap.ic_launcher);
        }else {
            Glide.with(mContext).load(infoPageEntity.getLogo()).into(holder.logoIV);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
