/*
 * Renders one group's tags as chips that toggle on tap. A tap flips the tag's checked flag on its
 * entity and rebinds the whole grid, so each chip's colour and background follow the stored state.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.SportsTagWrapper;

import java.util.List;

public class SportsTagDetailAdapter extends RecyclerView.Adapter<SportsTagDetailAdapter.SportsTagViewHolder> {
	private List<SportsTagWrapper.SportsTagSelect> dataList;
	private Context mContext;

	public SportsTagDetailAdapter(Context context, List<SportsTagWrapper.SportsTagSelect> data) {
		this.dataList = data;
		this.mContext = context;
	}

	/**
	 * 创建ViewHolder
	 */
	@Override
	public SportsTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new SportsTagViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sports_tag_detail, parent, false));
	}

	/**
	 * 渲染ViewHolder
	 */
	@Override
	public void onBindViewHolder(final SportsTagViewHolder holder, int position) {
		final SportsTagWrapper.SportsTagSelect sportsTagEntity = dataList.get(position);
		holder.titleTV.setText(sportsTagEntity.getName());

		// Checked chips get white text on shape_favorite_tag; unchecked ones get dark grey on the
		// unselect shape. Both branches set both properties because views are recycled.
		if(sportsTagEntity.isChecked()) {
			holder.titleTV.setTextColor(Color.WHITE);
			holder.titleTV.setBackgroundResource(R.drawable.shape_favorite_tag);
		} else {
			holder.titleTV.setTextColor(Color.parseColor("#333333"));
			holder.titleTV.setBackgroundResource(R.drawable.shape_favorite_tag_unselect);
		}
		holder.titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state lives on the entity rather than the view, so it survives recycling.
				// Nothing unchecks the other chips, so several can be checked at once, and the
				// whole grid is rebound even though only one chip changed.
				sportsTagEntity.setChecked(!sportsTagEntity.isChecked());
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * 返回item数量
	 */
	@Override
	public int getItemCount() {
		// A null list gives 0 chips.
		return dataList == null ? 0 : dataList.size();
	}

	class SportsTagViewHolder extends RecyclerView.ViewHolder {
		TextView titleTV;

		public SportsTagViewHolder(View itemView) {
			super(itemView);
			titleTV = (TextView) itemView.findViewById(R.id.item_tag_detail);
		}
	}
}
