/*
 * Shows nearby parks as plain text rows in an AdapterView, one row per entry. getView builds each
 * row in code as a single-line, vertically centred TextView. When it is handed a recycled row, it
 * keeps that row's styling and only swaps in the park name.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevex.wistomapp.entity.NearParksWrapper;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * One row per nearby park, showing its name. Row clicks are handled by the list's owner.
 */
public class SimpleItemAdapter extends BaseAdapter {
    /**
     * Can be null; getCount then reports 0, so the list shows no rows.
     */
    private List<NearParksWrapper.NearParkEntity> datas;
    private Context context;

    public SimpleItemAdapter(List<NearParksWrapper.NearParkEntity> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, not parkId, so an entry's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is one this adapter built earlier, so the cast holds; styling is applied
        // only when a new row is created.
        TextView nameTV = (TextView) convertView;
        if (nameTV == null) {
            nameTV = new TextView(context);
            nameTV.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtil.dip2px(context, 40)));
            nameTV.setGravity(Gravity.CENTER_VERTICAL);
            nameTV.setPadding(DisplayUtil.dip2px(context, 15), 0, DisplayUtil.dip2px(context, 15), 0);
            nameTV.setSingleLine(true);
            nameTV.setTextSize(15);
            nameTV.setTextColor(Color.parseColor("#333333"));
        }
        // The text is bound on every call, outside the creation branch, so a reused row shows the
        // park at its new position rather than the old one.
        nameTV.setText(datas.get(position).getParkName());
        return nameTV;
    }
}
