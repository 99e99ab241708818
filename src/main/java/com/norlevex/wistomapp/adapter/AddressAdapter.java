/*
 * Shows a list of address entries as a RecyclerView, with one text row per entry. Taps on a row's
 * text go to a listener that can be set at any time after construction, and the listener gets the
 * row position and the entry.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.AddressWrapper;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.FoundViewHolder> {

    private List<AddressWrapper.AddressEntity> dataList;
    private Context mContext;
    private OnItemClickLisener onItemClickLisener;

    /**
     * The list is kept by reference, so later changes to it show up only after the caller notifies
     * the adapter. A null list gives zero rows.
     */
    public AddressAdapter(Context context, List<AddressWrapper.AddressEntity> list) {
        this.dataList = list;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, final int position) {

        final AddressWrapper.AddressEntity infoPageEntity = dataList.get(position);

        holder.titleTV.setText(infoPageEntity.getAddress());

        // A new listener is attached on every bind and keeps this bind's position and entity. The
        // null check runs at click time, so a listener set after binding still receives clicks.
        holder.titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLisener != null) {
                    onItemClickLisener.onItemClick(position,infoPageEntity);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class FoundViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;

        public FoundViewHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.item_address);
        }
    }

    /**
     * Passing null turns click reporting off without removing the views' click handlers.
     */
    public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
        this.onItemClickLisener = onItemClickLisener;
    }

    //返回选择的地址
    public interface OnItemClickLisener{
        void onItemClick(int position, AddressWrapper.AddressEntity infoPageEntity);
    }
}
