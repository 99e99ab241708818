/*
 * Shows heart-rate readings as rows in a single layout with no view types, each row holding beats
 * per minute, a grade word and a time string. onBindViewHolder gets the grade from getGrade, which
 * also sets the row's background, so the text and the background always change together.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.HeartRateWrapper;

import java.util.List;


public class HRRecordAdapter extends RecyclerView.Adapter<HRRecordAdapter.FoundViewHolder> {
    private List<HeartRateWrapper.HeartRateData> dataList;
    private Context mContext;
    private int colorMain;

    public HRRecordAdapter(Context context, List<HeartRateWrapper.HeartRateData> dataList) {
        this.dataList = dataList;
        this.colorMain = context.getResources().getColor(R.color.color_main);
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_heartrate_record ,
                parent, false));
    }


    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        HeartRateWrapper.HeartRateData data = dataList.get(position);
        // String.valueOf is needed because setText(int) would treat the bpm as a string resource
        // id and fail to find it.
        holder.bqmTV.setText(String.valueOf(data.getBpm()));
        holder.gradeTV.setText(  getGrade( holder,data.getBpm()));
        holder.dateTV.setText(data.getTimeStr());
    }

    @Override
    public int getItemCount() {
        return dataList==null?0:dataList.size();
    }

    /**
     * The bands are below 60, 60 to 100 inclusive, and above 100: 59 gives the low grade, 60 and
     * 100 give normal, and 101 gives high. Low and high share the exception background. Every
     * branch sets a background, which matters because holders are recycled and a row would
     * otherwise keep its previous drawable.
     */
    private String getGrade(FoundViewHolder holder, int bpm){
        String grade;
        if(bpm<60){
            grade="心率低";
            holder. bgLL.setBackgroundResource( R.drawable.shape_hr_exception);
        }else if(bpm>100){
            grade="心率高";
            holder. bgLL.setBackgroundResource( R.drawable.shape_hr_exception);
        }else{
            grade="正常";
            holder. bgLL.setBackgroundResource( R.drawable.shape_hr_normal);
        }
        return grade;
    }



    class FoundViewHolder extends RecyclerView.ViewHolder {
        LinearLayout bgLL;
        TextView bqmTV;
        TextView gradeTV;
        TextView dateTV;

        public FoundViewHolder(View itemView) {
            super(itemView);
            bgLL = (LinearLayout) itemView. findViewById(R.id.item_hr_record_bg);

            bqmTV= (TextView) itemView. findViewById(R.id.item_hr_record_bmp);
            gradeTV= (TextView) itemView. findViewById(R.id.item_hr_record_grade);
            dateTV = (TextView) itemView. findViewById(R.id.item_hr_record_time);
        }
    }


}
