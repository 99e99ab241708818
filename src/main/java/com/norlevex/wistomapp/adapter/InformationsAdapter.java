/*
 * Binds info entries to RecyclerView rows in two layouts keyed on info type. Type 3 uses the game
 * row with a participant count and a date. Every other type uses a card row with a
 * half-screen-height image, a tag strip built from the comma-separated label, and a cover shown
 * only for type 6. getItemViewType and onBindViewHolder both read getInfoType, which keeps the
 * holder casts consistent with the holders onCreateViewHolder made. Taps open a detail activity,
 * the video one for type 6, and pass the entry as the "content" extra.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.InfoPageWrapper;
import com.norlevex.wistomapp.ui.FoundDetailActivity;
import com.norlevex.wistomapp.ui.FoundDetailVideoActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.WordWrapView;

import java.util.List;

public class InformationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<InfoPageWrapper.InfoPageEntity> dataList;
    private Context mContext;
    /**
     * Shared by every Glide load in this adapter: the default image serves as both placeholder and
     * error image, and loads run at high priority.
     */
    private RequestOptions options;

    public InformationsAdapter(Context context, List<InfoPageWrapper.InfoPageEntity> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        options = new RequestOptions()
                .placeholder(R.mipmap.default_image)
                .error(R.mipmap.default_image)
                .priority(Priority.HIGH);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 3 maps to the game layout; every other type, 6 included, uses
        // item_informations.
        if (viewType == 3) {
            return new FoundGameViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_found_game,
                    parent, false));
        } else {
            return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_informations,
                    parent, false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final InfoPageWrapper.InfoPageEntity infoPageEntity = dataList.get(position);
        // Same test as onCreateViewHolder, so the cast to FoundGameViewHolder matches the holder
        // made for this position.
        if (infoPageEntity.getInfoType() == 3) {
            FoundGameViewHolder viewHolder = (FoundGameViewHolder) holder;
            viewHolder.titleTV.setText(infoPageEntity.getTitle());
            // Here readTV carries the participant count, not a read count.
            viewHolder.readTV.setText("参赛人数: " + infoPageEntity.getSignCount());
            viewHolder.timeTV.setText("发布时间: " + DisplayUtil.timeFormterYMD(infoPageEntity.getCreateTime()));
            // Same clear-then-default handling as the card branch below, so a recycled game row
            // never keeps another entry's logo.
            if (infoPageEntity.getLogo() == null || "".equals(infoPageEntity.getLogo())) {
                Glide.with(mContext).clear(viewHolder.logoIV);
                viewHolder.logoIV.setImageResource(R.mipmap.default_image);
            } else
                Glide.with(mContext).load(infoPageEntity.getLogo()).apply(options).into(viewHolder.logoIV);

            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Game entries always open the non-video detail screen.
                    mContext.startActivity(new Intent(mContext, FoundDetailActivity.class).putExtra("content", infoPageEntity));
                }
            });

        } else {
            FoundViewHolder viewHolder = (FoundViewHolder) holder;
            viewHolder.titleTV.setText(infoPageEntity.getTitle());

            // The cast assumes the logo sits directly inside a FrameLayout; otherwise
            // getLayoutParams returns another type and this line throws. The height is half the
            // screen width in pixels, so a width of 1080 gives 540, and if screenWidthPx is still
            // 0 the image gets zero height.
            FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams) viewHolder.logoIV.getLayoutParams();
            layoutParams.height= GlobalVariable.screenWidthPx/2;
            viewHolder.logoIV.setLayoutParams(layoutParams);

            // The cover gets the same half-width height as the logo and rests on the same
            // FrameLayout cast.
            FrameLayout.LayoutParams layoutParams2= (FrameLayout.LayoutParams) viewHolder.coverIV.getLayoutParams();
            layoutParams2.height= GlobalVariable.screenWidthPx/2;
            viewHolder.coverIV.setLayoutParams(layoutParams2);


            // The explicit else resets a recycled holder that last showed a type-6 entry;
            // INVISIBLE rather than GONE keeps the cover's space in the layout.
            if (infoPageEntity.getInfoType() == 6) {
                viewHolder.coverIV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.coverIV.setVisibility(View.INVISIBLE);
            }

            // Cleared first because holders are recycled; without this, tags from earlier items
            // would stay ahead of the new ones.
            viewHolder.wordWrapView.removeAllViews();
            if (infoPageEntity.getLabel() != null && !infoPageEntity.getLabel().equals("")) {
                // split drops trailing empty strings, so "a,b," gives two tags, while "a,,b" gives
                // three with an empty middle one, which still becomes a TextView.
                String[] tagList = infoPageEntity.getLabel().split(",");

                for (int i = 0; i < tagList.length; i++) {
                    TextView textView = new TextView(mContext);
                    textView.setText(tagList[i]);
                    textView.setTextColor( mContext.getResources().getColor(R.color.color_main));

                    viewHolder.wordWrapView.addView(textView);
                }
            }

            // A null or empty logo cancels any pending load and sets the default image directly,
            // replacing whatever a recycled holder shows.
            if (infoPageEntity.getLogo() == null || "".equals(infoPageEntity.getLogo())) {
                Glide.with(mContext).clear(viewHolder.logoIV);
                viewHolder.logoIV.setImageResource(R.mipmap.default_image);
            } else
                Glide.with(mContext).load(infoPageEntity.getLogo()).apply(options).into(viewHolder.logoIV);



            // Each bind replaces the listener, which closes over this position's entry; type 6
            // goes to the video detail activity.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        // Returns the raw info type as the view type, so RecyclerView keeps a separate
        // recycled-view pool for each distinct value, even though only type 3 has a different
        // layout.
        return dataList.get(position).getInfoType();
    }

    @Override
    public int getItemCount() {
        // A null list means no rows, which keeps getItemViewType and onBindViewHolder from
        // indexing it.
        return dataList == null ? 0 : dataList.size();
    }

    class FoundViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        WordWrapView wordWrapView;
        TextView titleTV;
        ImageView logoIV;
        ImageView coverIV;

        public FoundViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.item_found_root);
            wordWrapView = (WordWrapView) itemView.findViewById(R.id.item_found_tags);
            titleTV = (TextView) itemView.findViewById(R.id.item_found_title);
            logoIV = (ImageView) itemView.findViewById(R.id.item_found_logo);
            coverIV = (ImageView) itemView.findViewById(R.id.item_found_cover);
        }
    }


    class FoundGameViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootView;
        TextView titleTV;
        TextView readTV;
        TextView timeTV;
        ImageView logoIV;
        ImageView gameIV;

        public FoundGameViewHolder(View itemView) {
            super(itemView);
            rootView = (LinearLayout) itemView.findViewById(R.id.item_found_root);
            // Besides the ids shared with the card holder, this holder looks up a second image id
            // in the game layout.
            gameIV = (ImageView) itemView.findViewById(R.id.item_found_logo_game);
            titleTV = (TextView) itemView.findViewById(R.id.item_found_title);
            timeTV = (TextView) itemView.findViewById(R.id.item_found_time);
            logoIV = (ImageView) itemView.findViewById(R.id.item_found_logo);

            readTV = (TextView) itemView.findViewById(R.id.item_found_read);
        }
    }


}
