/*
 * Lists info entries and picks the row layout from each entry's info type: type 3 gets the game
 * layout and every other type gets the common layout. getItemViewType returns the raw info type,
 * so holder creation and binding must agree on the type-3 test. Cover images load through Glide
 * with one shared options object, and an empty cover clears any pending load and shows the default
 * image. A tap opens a detail screen with the entity in the "content" extra, and type 6 opens the
 * video detail screen.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.ui.FoundDetailActivity;
import com.norlevex.wistomapp.ui.FoundDetailVideoActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

public class FoundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<InfoPageWrapper.InfoPageEntity> dataList;
    private Context mContext;
    /**
     * Built once in the constructor and reused for every image load: default image as placeholder
     * and on error, at high priority.
     */
    private RequestOptions options;

    public FoundListAdapter(Context context, List<InfoPageWrapper.InfoPageEntity> list) {
        this.dataList = list;
        this.mContext = context;

        options = new RequestOptions()
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .priority(Priority.HIGH);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than 3 uses the common layout. Each distinct info type still gets
        // its own recycling pool.
        if (viewType == 3) {
            return new FoundGameViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_found_game, parent, false));
        } else {
            return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_found, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final InfoPageWrapper.InfoPageEntity infoPageEntity = dataList.get(position);

        // This branches on the entity rather than the holder, so the casts below hold only while
        // the entity's info type still matches the type its holder was created for.
        if (infoPageEntity.getInfoType() == 3) {

            FoundGameViewHolder foundGameViewHolder = (FoundGameViewHolder) holder;

            foundGameViewHolder.titleTV.setText(infoPageEntity.getTitle());
            // Game rows show the sign-up count where common rows show a read count.
            foundGameViewHolder.readTV.setText("参赛人数: "+infoPageEntity.getSignCount());
            foundGameViewHolder.timeTV.setText("发布时间: "+DisplayUtil.timeFormterYMD(infoPageEntity.getCreateTime()));

            String cover = infoPageEntity.getLogo();
            // A null or empty cover clears the holder's image in Glide first, so a load started by
            // an earlier bind of this recycled view cannot land on it later.
            if (cover == null || "".equals(cover)) {
                Glide.with(mContext).clear(foundGameViewHolder.logoIV);
                foundGameViewHolder.logoIV.setImageResource(R.mipmap.default_image);
            } else {
                Glide.with(mContext).load(infoPageEntity.getLogo()).apply(options).into(foundGameViewHolder.logoIV);
            }

            foundGameViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(mContext, FoundDetailActivity.class).putExtra("content", infoPageEntity));
                }
            });

        } else {

            FoundViewHolder foundViewHolder = (FoundViewHolder) holder;
            foundViewHolder.titleTV.setText(infoPageEntity.getTitle());
            foundViewHolder.readTV.setText("阅读" + infoPageEntity.getReadNum());
            // Common rows use DisplayUtil.formatDate, while game rows use timeFormterYMD.
            foundViewHolder.timeTV.setText(DisplayUtil.formatDate(infoPageEntity.getCreateTime()));

            String cover = infoPageEntity.getLogo();
            if (cover == null || "".equals(cover)) {
                Glide.with(mContext).clear(foundViewHolder.logoIV);
                foundViewHolder.logoIV.setImageResource(R.mipmap.default_image);
            } else {
                Glide.with(mContext).load(infoPageEntity.getLogo()).apply(options).into(foundViewHolder.logoIV);
            }

            foundViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type-6 test runs at click time, on the entity captured at bind time.
                    if (infoPageEntity.getInfoType() == 6) {
                        mContext.startActivity(new Intent(mContext, FoundDetailVideoActivity.class).putExtra("content", infoPageEntity));
                    } else {
                        mContext.startActivity(new Intent(mContext, FoundDetailActivity.class).putExtra("content", infoPageEntity));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The raw info type is the view type, so it matches the value 3 tested in
        // onCreateViewHolder.
        return dataList.get(position).getInfoType();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Looks up the common row's views by id and keeps them for binding.
     */
    class FoundViewHolder extends RecyclerView.ViewHolder {

        ImageView gameIV, logoIV;
        TextView titleTV, readTV, timeTV;
        LinearLayout rootView;

        public FoundViewHolder(View itemView) {
            super(itemView);

            rootView = (LinearLayout) itemView.findViewById(R.id.item_found_root);
            gameIV = (ImageView) itemView.findViewById(R.id.item_found_logo_game);
            titleTV = (TextView) itemView.findViewById(R.id.item_found_title);
            timeTV = (TextView) itemView.findViewById(R.id.item_found_time);
            logoIV = (ImageView) itemView.findViewById(R.id.item_found_logo);
            readTV = (TextView) itemView.findViewById(R.id.item_found_read);
        }
    }

    /**
     * Makes the same id lookups as FoundViewHolder, but against item_found_game. Having its own
     * class is what lets binding cast to the right holder type.
     */
    class FoundGameViewHolder extends RecyclerView.ViewHolder {

        ImageView gameIV, logoIV;
        TextView titleTV, readTV, timeTV;
        LinearLayout rootView;

        public FoundGameViewHolder(View itemView) {
            super(itemView);

            rootView = (LinearLayout) itemView.findViewById(R.id.item_found_root);
            gameIV = (ImageView) itemView.findViewById(R.id.item_found_logo_game);
            titleTV = (TextView) itemView.findViewById(R.id.item_found_title);
            timeTV = (TextView) itemView.findViewById(R.id.item_found_time);
            logoIV = (ImageView) itemView.findViewById(R.id.item_found_logo);
            readTV = (TextView) itemView.findViewById(R.id.item_found_read);
        }
    }
}
