/*
 * Lists sport records with date, duration, distance and calories. Distance goes through
 * getDistance, which rounds it to at most two decimals. It returns a SpannableString in which the
 * number is enlarged and tinted with the main color, while the unit suffix keeps the layout's
 * style.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.WaySportRecordWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 简介：运动记录列表适配器
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.FoundViewHolder> {

    private List<WaySportRecordWrapper.WaySportRecordEntity> dataList;
    private Context mContext;
    /**
     * Resolved once in the constructor from R.color.color_main and reused for every distance span.
     */
    private int colorMain;

    class FoundViewHolder extends RecyclerView.ViewHolder {

        TextView timeTV;//时间
        TextView gradeTV;//等级
        TextView lengthTV;//距离
        TextView kaluliTV;//卡路里
        TextView dateTV;//时间

        public FoundViewHolder(View view) {
            super(view);

            timeTV = view.findViewById(R.id.item_record_time);
            gradeTV = view.findViewById(R.id.item_record_grade);
            lengthTV = view.findViewById(R.id.item_record_length);
            kaluliTV = view.findViewById(R.id.item_record_kaluli);
            // dateTV is bound to item_record_speed and shows the consume time formatted by
            // time2HHMM.
            dateTV = view.findViewById(R.id.item_record_speed);
        }
    }

    public RecordAdapter(Context context, List<WaySportRecordWrapper.WaySportRecordEntity> dataList) {
        this.dataList = dataList;
        this.colorMain = context.getResources().getColor(R.color.color_main);
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_record,parent,false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        final WaySportRecordWrapper.WaySportRecordEntity infoPageEntity = dataList.get(position);

        holder.timeTV.setText(DisplayUtil.timeFormterYMD(infoPageEntity.getCreateTime()));
        holder.dateTV.setText(DisplayUtil.time2HHMM(infoPageEntity.getConsumeTime()));
        // The raw distance is divided by 1000.0 before formatting, e.g. 2500 becomes 2.5.
        holder.lengthTV.setText(getDistance(infoPageEntity.getDistance() / 1000.0));
        holder.kaluliTV.setText("卡路里消耗 " + infoPageEntity.getConsumeCalorie());
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Only values whose Double.toString text has more than two fractional digits are rounded, half
     * up to two: 1.234 → "1.23", while 1.5 stays "1.5" and 2.0 stays "2.0". Tiny values printed in
     * scientific form also take this path, e.g. 1.0E-4 gives fraction text "0E-4" and becomes
     * "0.00".
     */
    private SpannableString getDistance(double distance ){
        String temp = "" + distance;
        if (temp.contains(".") && (temp.split("\\.")[1].length()>2)){
            BigDecimal bigDec = BigDecimal.valueOf(distance);
            temp = bigDec.setScale(2,BigDecimal.ROUND_HALF_UP).toString();
        }
        String result = temp + "公里";
        SpannableString ss = new SpannableString(result);
        // Both spans cover everything except the last two characters, which are the two-character
        // unit suffix appended above; changing that suffix means changing these end offsets.
        ss.setSpan(new ForegroundColorSpan(colorMain), 0, result.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.8f), 0, result.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }
}
