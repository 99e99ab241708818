/*
 * Shows a history of points changes: time, signed amount and channel description on each row. The
 * constructor loads a bundled font and two colors once, and every bind applies them, colouring
 * gains differently from zero or negative changes.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.PointsRecordWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * 简介：积分记录列表适配器
 */
public class PointsRecordAdapter extends RecyclerView.Adapter<PointsRecordAdapter.FoundViewHolder> {

    private List<PointsRecordWrapper.PointsRecordEntity> dataList;
    private Context mContext;
    /**
     * Created once from assets in the constructor and reused by every row, so the font file is
     * read once per adapter.
     */
    private Typeface typeface;
    private int colorDefalut,colorAdd;

    class FoundViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLL;//背景
        TextView timeTV;//时间
        TextView pointsTV;//获得的积分
        TextView contentTV;//内容

        public FoundViewHolder(View view) {
            super(view);

            // Looks up views by the message-item ids, so item_points_record has to declare those
            // same ids or these fields stay null.
            rootLL = view.findViewById(R.id.item_message_root);
            timeTV = view.findViewById(R.id.item_message_time);
            pointsTV = view.findViewById(R.id.item_points);
            contentTV = view.findViewById(R.id.item_message_content);
        }
    }

    public PointsRecordAdapter(Context context,List<PointsRecordWrapper.PointsRecordEntity> dataList) {
        this.dataList = dataList;
        this.mContext = context;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Akrobat-Bold.otf");
        colorDefalut = Color.parseColor("#333333");
        colorAdd = Color.parseColor("#5581FF");
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_points_record,parent,false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        PointsRecordWrapper.PointsRecordEntity entity = dataList.get(position);
        holder.timeTV.setText(DisplayUtil.formatDate(entity.getCreateTime()));
        holder.pointsTV.setTypeface(typeface);
        // Positive points get the accent color and an explicit plus sign, e.g. 5 → "+5"; zero and
        // negatives use the default color and plain text, e.g. -3 → "-3", 0 → "0". Both branches
        // set the color because holders are recycled.
        if (entity.getPoint()>0){
            holder.pointsTV.setTextColor(colorAdd);
            holder.pointsTV.setText("+"+entity.getPoint());
        }else {
            holder.pointsTV.setTextColor(colorDefalut);
            holder.pointsTV.setText(String.valueOf(entity.getPoint()));
        }
        holder.contentTV.setText(entity.getChannelDesc());
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
