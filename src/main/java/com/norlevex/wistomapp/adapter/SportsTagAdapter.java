/*
 * Shows groups of sports tags. Each row shows a group's description above a 4-column nested grid
 * of that group's tags, drawn by SportsTagDetailAdapter. A fresh detail adapter is set on every
 * bind over the group's own tag list. Check states toggled in the grid are therefore written to
 * the shared entities and survive when the row is rebound.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.SportsTagWrapper;

import java.util.List;

public class SportsTagAdapter extends RecyclerView.Adapter<SportsTagAdapter.SportsTagViewHolder> {
	private List<SportsTagWrapper.SportsTagEntity> dataList;
	private Context mContext;

	public SportsTagAdapter(Context context, List<SportsTagWrapper.SportsTagEntity> data) {
		this.dataList = data;
		this.mContext = context;
	}

	/**
	 * 创建ViewHolder
	 */
	@Override
	public SportsTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SportsTagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sports_tag, parent, false));
	}

	/**
	 * 渲染ViewHolder
	 */
	@Override
	public void onBindViewHolder(final SportsTagViewHolder holder, int position) {
		final SportsTagWrapper.SportsTagEntity sportsTagEntity = dataList.get(position);
		holder.titleTV.setText(sportsTagEntity.getDescription());
		// The nested adapter is cleared when the group has no tag list.
		if (sportsTagEntity.getTagSelect() != null) {
			// The nested adapter wraps the group's list directly, so toggles made in it change the
			// objects the caller holds.
			holder.tagDetailsRV.setAdapter(new SportsTagDetailAdapter(mContext, sportsTagEntity.getTagSelect()));
		} else {
			holder.tagDetailsRV.setAdapter(null);
		}
	}

	/**
	 * 返回item数量
	 */
	@Override
	public int getItemCount() {
		// A null list gives 0 rows.
		return dataList == null ? 0 : dataList.size();
	}

	class SportsTagViewHolder extends RecyclerView.ViewHolder {
		TextView titleTV;
		RecyclerView tagDetailsRV;

		public SportsTagViewHolder(View itemView) {
			super(itemView);
			titleTV = itemView.findViewById(R.id.item_tag_title);
			tagDetailsRV = itemView.findViewById(R.id.item_tag_detail);
			// The layout manager is set once per holder, and every group's grid uses 4 columns.
			tagDetailsRV.setLayoutManager(new GridLayoutManager(mContext, 4));
		}
	}
}
