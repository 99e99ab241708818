/*
 * Shows one row per equipment record: date, distance, loop count, dpm, consumed time and calories.
 * Each value is read from the entity at bind time and formatted through DisplayUtil or
 * String.valueOf, and rows have no click handling. The list is kept by reference, and a null list
 * gives no rows.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.EqpDeviceWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.math.BigDecimal;
import java.util.List;

public class EqpRecordHistoryAdapter extends RecyclerView.Adapter<EqpRecordHistoryAdapter.FoundViewHolder> {

    private List<EqpDeviceWrapper.EqpDeviceEntity> dataList;
    private Context mContext;

    public EqpRecordHistoryAdapter(Context context, List<EqpDeviceWrapper.EqpDeviceEntity> list) {
        this.dataList = list;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_eqp_record_history1, parent, false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {

        EqpDeviceWrapper.EqpDeviceEntity eqpDeviceEntity = dataList.get(position);
        holder.dateTV.setText(DisplayUtil.timeFormterYMD(eqpDeviceEntity.getTime()));
        // Distance is divided by 1000.0 before formatting, so 2345 becomes 2.345, which is then
        // passed with 2 as the digits argument.
        holder.distanceTV.setText(DisplayUtil.getDiceNumberString(eqpDeviceEntity.getDistance()/1000.0, 2));
        // The numbers go through String.valueOf because setText(int) would look them up as
        // resource ids.
        holder.stepTV.setText(String.valueOf(eqpDeviceEntity.getLoop()));
        holder.dpmTV.setText(String.valueOf(eqpDeviceEntity.getDpm()));
        holder.timeTV.setText(DisplayUtil.time2HHMM2(eqpDeviceEntity.getConsumeTime()));
        holder.calorieTV.setText(DisplayUtil.getDiceNumberString(eqpDeviceEntity.getCalorie(), 2));

    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Rounds half-up to two decimals only when the double's string form has more than two fraction
     * digits, so 3.14159 gives "3.14" and 2.5 stays "2.5".
     */
    private SpannableString getDistance(double distance) {
        String s = "" + distance;
        if (s.contains(".")) {
            String[] split = s.split("\\.");
            if (split[1].length() > 2) {
                s = new BigDecimal(distance).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }
        }
        SpannableString spannableString = new SpannableString(s);
        return spannableString;
    }


    /**
     * Caches the six text views of item_eqp_record_history1 so binding doesn't search the view
     * tree each time.
     */
    class FoundViewHolder extends RecyclerView.ViewHolder {

        TextView dateTV,distanceTV,stepTV, dpmTV, timeTV, calorieTV;

        public FoundViewHolder(View itemView) {
            super(itemView);

            dateTV = (TextView) itemView.findViewById(R.id.item_eqp_date);
            distanceTV = (TextView) itemView.findViewById(R.id. item_eqp_distance);
            stepTV = (TextView) itemView.findViewById(R.id.item_eqp_step);
            dpmTV = (TextView) itemView.findViewById(R.id.item_eqp_dpm);
            timeTV = (TextView) itemView.findViewById(R.id.item_eqp_time);
            calorieTV = (TextView) itemView.findViewById(R.id.item_eqp_calorie);

        }
    }
}
