/*
 * Binds a list of info entries to RecyclerView rows, using one of two row layouts chosen by each
 * entry's info type. Type 3 gets the game row, which shows a participant count and a
 * year-month-day date; every other type gets the main row, which shows a read count and a
 * formatted date. getItemViewType hands the info type to onCreateViewHolder, and onBindViewHolder
 * tests the same value again to choose its holder cast, so the two must stay in step. Logos load
 * through Glide with one shared set of request options, and tapping a row opens a detail screen
 * with the whole entry as the "content" extra.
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

public class FoundMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied. getItemCount treats null as empty, so the methods that index
     * it directly are only reached for a non-null list.
     */
    private List<InfoPageWrapper.InfoPageEntity> dataList;
    private Context mContext;
    /**
     * Built once in the constructor and reused on every bind. The default image shows while a logo
     * loads and again if the load fails, and every load runs at high priority.
     */
    private RequestOptions options;

    public FoundMainAdapter(Context context, List<InfoPageWrapper.InfoPageEntity> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        options = new RequestOptions()
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .priority(Priority.HIGH);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 3 gets the game holder; any other int, including types with no special
        // handling, falls through to the main layout.
        if(viewType== 3){
            return new FoundGameViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_found_game,
                    parent, false));
        }else {
            return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_found_main,
                    parent, false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final InfoPageWrapper.InfoPageEntity infoPageEntity = dataList.get(position);
        // Uses the same test as onCreateViewHolder, so a type-3 entry arrives with a
        // FoundGameViewHolder and the cast below holds.
        if(infoPageEntity.getInfoType()==3){
            FoundGameViewHolder viewHolder= (FoundGameViewHolder) holder;
            viewHolder.titleTV.setText(infoPageEntity.getTitle());
            // In the game row, readTV shows the participant count rather than a read count; for
            // example, a sign count of 12 prints 12 after the label.
            viewHolder.readTV.setText("参赛人数: "+infoPageEntity.getSignCount());
            viewHolder.timeTV.setText("发布时间: "+DisplayUtil.timeFormterYMD(infoPageEntity.getCreateTime()));
            // With no logo, any Glide request still attached to this recycled view is cleared
            // first, so a late load cannot overwrite the default image set next.
            if(infoPageEntity.getLogo()==null||"".equals(infoPageEntity.getLogo())) {
                Glide.with(mContext).clear(viewHolder.logoIV);
                viewHolder.logoIV.setImageResource(R.mipmap.default_image);
            }
            else
                Glide.with(mContext).load( infoPageEntity.getLogo()).apply(options).into(viewHolder.logoIV);

            // Each bind sets a new listener, replacing the one from the holder's previous item;
            // the listener captures the final local, so a tap opens the item now shown.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Game entries always open the plain detail screen; putExtra accepts the entry
                    // only because it is Serializable or Parcelable.
                    mContext.startActivity(new Intent(mContext, FoundDetailActivity.class).putExtra("content",infoPageEntity));
                }
            });

        }else {
            FoundViewHolder viewHolder = (FoundViewHolder) holder;
            viewHolder.titleTV.setText(infoPageEntity.getTitle());
            viewHolder.readTV.setText("阅读" + infoPageEntity.getReadNum());
            viewHolder.timeTV.setText(DisplayUtil.formatDate(infoPageEntity.getCreateTime()));
            if (infoPageEntity.getLogo() == null || "".equals(infoPageEntity.getLogo())) {
                Glide.with(mContext).clear(viewHolder.logoIV);
                viewHolder.logoIV.setImageResource(R.mipmap.default_image);
            }
            else
                Glide.with(mContext).load(infoPageEntity.getLogo()).apply(options).into(viewHolder.logoIV);

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 6 is the only type sent to the video detail screen; every other type
                    // shown in this layout goes to the plain one.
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
        return dataList.get(position).getInfoType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never calls the methods that index it.
        return dataList==null?0:dataList.size();
    }

    class FoundViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        TextView titleTV;
        TextView readTV;
        TextView timeTV;
        ImageView logoIV;

        public FoundViewHolder(View itemView) {
            super(itemView);
            // Both holder types look up the same view ids, so item_found_main and item_found_game
            // must each give these ids the widget types cast here.
            rootView= (LinearLayout) itemView.findViewById(R.id.item_found_root);
            titleTV= (TextView) itemView.findViewById(R.id.item_found_title);
            timeTV= (TextView) itemView.findViewById(R.id.item_found_time);
            logoIV= (ImageView) itemView.findViewById(R.id.item_found_logo);
            readTV= (TextView) itemView.findViewById(R.id.item_found_read);
        }
    }


    class FoundGameViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        TextView titleTV;
        TextView readTV;
        TextView timeTV;
        ImageView logoIV;

        public FoundGameViewHolder(View itemView) {
            super(itemView);
            rootView= (LinearLayout) itemView.findViewById(R.id.item_found_root);
            titleTV= (TextView) itemView.findViewById(R.id.item_found_title);
            timeTV= (TextView) itemView.findViewById(R.id.item_found_time);
            logoIV= (ImageView) itemView.findViewById(R.id.item_found_logo);
            readTV= (TextView) itemView.findViewById(R.id.item_found_read);
        }
    }



}
