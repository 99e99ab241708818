/*
 * Renders one flat list that mixes per-device summary sections with per-device use-count rows.
 * Each row's type comes from the element's runtime class, and the type value is the layout
 * resource id itself, so onCreateViewHolder inflates the view type directly. Each holder looks up
 * only the views of its own layout. Binding switches on the type stored in the holder, and tapping
 * a count row opens DeviceTimesActivity with the device type and name.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.DeviceRecordWrapper;
import com.norlevex.wistomapp.ui.DeviceTimesActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

public class EqpRecordAllAdapter extends RecyclerView.Adapter<EqpRecordAllAdapter.FoundViewHolder> {

    /**
     * Any element that is not a DeviceRecordEntity gets the item type. If it is not a
     * DeviceRecordTimes either, binding does nothing for it.
     */
    private List<Object> dataList;
    private Context mContext;

    /**
     * Layout ids double as view types, which keeps them distinct and lets onCreateViewHolder pass
     * them straight to the inflater.
     */
    private static final int VIEW_TYPE_SECTION = R.layout.item_eqp_record_history;
    private static final int VIEW_TYPE_ITEM = R.layout.item_eqp_use_time;

    public EqpRecordAllAdapter(Context context, List<Object> list) {
        this.dataList = list;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false), viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position) instanceof DeviceRecordWrapper.DeviceRecordEntity ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {

        // holder.viewType was set at creation from getItemViewType, so it matches the layout this
        // holder inflated.
        switch (holder.viewType) {

            case VIEW_TYPE_ITEM: {

                if (!(dataList.get(position) instanceof DeviceRecordWrapper.DeviceRecordTimes))
                    return;

                final DeviceRecordWrapper.DeviceRecordTimes recordInfoEntity =
                        (DeviceRecordWrapper.DeviceRecordTimes) dataList.get(position);

                // The listener keeps this bind's entity, so a click sends that row's device type
                // and name as the extras "deviceType" and "deviceName".
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, DeviceTimesActivity.class)
                                .putExtra("deviceType", recordInfoEntity.getDeviceType())
                                .putExtra("deviceName", recordInfoEntity.getName()));
                    }
                });
                holder.useNameTV.setText(recordInfoEntity.getName());
                // The count is turned into a String because setText(int) would treat the number as
                // a string resource id.
                holder.numTV.setText(String.valueOf(recordInfoEntity.getCount()));

                break;
            }
            case VIEW_TYPE_SECTION: {

                if (!(dataList.get(position) instanceof DeviceRecordWrapper.DeviceRecordEntity))
                    return;

                DeviceRecordWrapper.DeviceRecordEntity entity =
                        (DeviceRecordWrapper.DeviceRecordEntity) dataList.get(position);
                holder.nameTV.setText(entity.getDeviceName());
                // Device type 8 gets the suffix "次" on its summed steps, and every other type gets
                // "圈".
                if (entity.getDeviceType() == 8) {
                    holder.stepTV.setText(entity.getSumStep() + "次");
                } else {
                    holder.stepTV.setText(entity.getSumStep() + "圈");
                }
                holder.dpmTV.setText(String.valueOf(entity.getDpm()));
                // Time and calorie text come from DisplayUtil helpers, with 2 passed as the digits
                // argument for calories.
                holder.timeTV.setText(DisplayUtil.time2HHMM(entity.getSumTime()));
                holder.calorieTV.setText(DisplayUtil.getDiceNumberString(entity.getSumCalorie(), 2));

                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Only the fields for this holder's view type are set and the rest stay null, so binding has
     * to go by viewType before touching any of them.
     */
    protected static class FoundViewHolder extends RecyclerView.ViewHolder {

        int viewType;
        View view;
        LinearLayout rootView;
        TextView useNameTV, numTV;
        TextView dateTV, nameTV, stepTV, dpmTV, timeTV, calorieTV;

        public FoundViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            this.view = itemView;
            if (viewType == VIEW_TYPE_ITEM) {
                rootView = (LinearLayout) itemView.findViewById(R.id.item_eqp_record);
                useNameTV = (TextView) itemView.findViewById(R.id.item_ranking_name);
                numTV = (TextView) itemView.findViewById(R.id.item_ranking_number);
            } else {
                dateTV = (TextView) itemView.findViewById(R.id.item_eqp_date);
                nameTV = (TextView) itemView.findViewById(R.id.item_eqp_name);
                stepTV = (TextView) itemView.findViewById(R.id.item_eqp_step);
                dpmTV = (TextView) itemView.findViewById(R.id.item_eqp_dpm);
                timeTV = (TextView) itemView.findViewById(R.id.item_eqp_time);
                calorieTV = (TextView) itemView.findViewById(R.id.item_eqp_calorie);
            }

        }
    }
}
