/*
 * Fills the nested hot-city grid with one grey, centred text cell per HotCityEntity; each tap
 * sends that cell's position and city to the InnerListener's dismiss(). CityListAdapter passes
 * this same listener down, and its locate() is called from there, not here.
 */
package com.norlevex.wistomapp.widget.cityselect;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * The hot-city grid shown at the top of the city list. A tap picks the city.
 */
public class GridListAdapter extends RecyclerView.Adapter<GridListAdapter.GridViewHolder> {
    private Context mContext;
    private List<HotCityEntity> mData;
    private InnerListener mInnerListener;

    /**
     * Receives picks from both adapters through dismiss, and the one-off locate request made by
     * CityListAdapter's autoLocate.
     */
    public interface InnerListener {
        void dismiss(int position, CityEntity data);

        void locate();
    }

    public GridListAdapter(Context context, List<HotCityEntity> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setInnerListener(InnerListener listener) {
        this.mInnerListener = listener;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        int margin = DisplayUtil.dip2px(mContext, 6);
        // Cells fill the width of their grid column and are 36dp tall, with 6dp margins on every
        // side.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(mContext, 36));
        params.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        return new GridViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        // The position and city are taken at bind time and used as the tap's arguments; with no
        // listener set, taps do nothing.
        final int pos = holder.getAdapterPosition();
        final HotCityEntity data = mData.get(pos);
        holder.nameTV.setText(data.getName());
        holder.nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInnerListener != null) {
                    mInnerListener.dismiss(pos, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null hot list gives an empty grid.
        return mData == null ? 0 : mData.size();
    }

    /**
     * The holder's whole view is the TextView, kept as nameTV for setting the text and the click
     * listener.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {
        TextView nameTV;

        GridViewHolder(TextView itemView) {
            super(itemView);
            nameTV = itemView;
        }
    }
}
