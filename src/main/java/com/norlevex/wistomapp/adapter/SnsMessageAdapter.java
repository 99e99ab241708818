/*
 * Shows a list of message entries in a RecyclerView, each row with the sender's avatar, a photo,
 * the message text and a formatted send time. Two Glide option sets are built once in the
 * constructor and reused on every bind: avatars are cropped to a circle, and photos get rounded
 * corners. onBindViewHolder reads the entry at the bound position and sets two taps. Tapping the
 * avatar opens ShequOtherActivity with a SnsEntity built from the sender fields, and tapping the
 * photo opens SnsDetailActivity with the entry's sns id. The list is kept by reference, so the
 * caller must notify the adapter after changing it.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.MsgWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.ui.ShequOtherActivity;
import com.norlevex.wistomapp.ui.SnsDetailActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

public class SnsMessageAdapter extends RecyclerView.Adapter<SnsMessageAdapter.FoundViewHolder> {
	/**
	 * May be null, in which case getItemCount reports zero rows.
	 */
	private List<MsgWrapper.MsgEntity> dataList;
	private Context mContext;
	private RequestOptions headOptions;
	private RequestOptions photoOptions;

	public SnsMessageAdapter(Context context, List<MsgWrapper.MsgEntity> data) {
		this.dataList = data;
		this.mContext = context;
		// CenterCrop runs first to fill a square, then CircleCrop cuts the circle; the placeholder
		// and the error image are both the default header.
		headOptions = new RequestOptions()
				.placeholder(R.mipmap.icon_default_header)
				.error(R.mipmap.icon_default_header)
				.priority(Priority.HIGH)
				.transforms(new CenterCrop(),new CircleCrop());
		// The 5 dp corner radius is turned into pixels once, using the constructor's context, so
		// it follows that screen's density.
		photoOptions = new RequestOptions()
				.placeholder(R.mipmap.default_image)
				.error(R.mipmap.default_image)
				.priority(Priority.HIGH)
				.transforms(new CenterCrop(),new RoundedCorners(DisplayUtil.dip2px(context, 5)));
	}

	/**
	 * 创建ViewHolder
	 */
	@Override
	public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sns_message, parent, false));
	}

	/**
	 * 渲染ViewHolder
	 */
	@Override
	public void onBindViewHolder(final FoundViewHolder holder, int position) {
		final MsgWrapper.MsgEntity infoPageEntity = dataList.get(position);

		holder.contentTV.setText(infoPageEntity.getContent());

		// Only a non-null, non-empty URL is loaded. Otherwise the pending request on this recycled
		// view is cleared before the default is set, so a late load started for another row cannot
		// overwrite it.
		if (infoPageEntity.getHeadLogo() != null && !"".equals(infoPageEntity.getHeadLogo())) {
			Glide.with(mContext)
					.load(infoPageEntity.getHeadLogo())
					.apply(headOptions)
					.into(holder.headIV);
		} else {
			Glide.with(mContext).clear(holder.headIV);
			holder.headIV.setImageResource(R.mipmap.icon_default_header);
		}
		// Same rule as the avatar, with default_image as the fallback.
		if (infoPageEntity.getPhoto() != null && !"".equals(infoPageEntity.getPhoto())) {
			Glide.with(mContext)
					.load(infoPageEntity.getPhoto())
					.apply(photoOptions)
					.into(holder.photoIV);
		} else {
			Glide.with(mContext).clear(holder.photoIV);
			holder.photoIV.setImageResource(R.mipmap.default_image);
		}
		holder.timeTV.setText(DisplayUtil.formatDate(infoPageEntity.getSendTime()));
		holder.headIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user id, head logo and name are filled in; the other fields keep
				// whatever the 0 constructor argument gives them.
				SnsWrapper.SnsEntity snsInfo = (new SnsWrapper()).new SnsEntity(0);
				snsInfo.setUserId(infoPageEntity.getSendId());
				snsInfo.setUserHeadLogo(infoPageEntity.getHeadLogo());
				snsInfo.setUserName(infoPageEntity.getNickName());
				// putExtra with an object needs SnsEntity to be Serializable or Parcelable.
				mContext.startActivity(new Intent(mContext, ShequOtherActivity.class).putExtra("snsInfo", snsInfo));
			}
		});
		holder.photoIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SnsDetailActivity.class).putExtra("snsId", infoPageEntity.getSnsId()));
			}
		});
	}

	/**
	 * 返回item数量
	 */
	@Override
	public int getItemCount() {
		// A null list gives 0 instead of throwing.
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * Looks up each child view once per inflated row, so binding does no findViewById calls.
	 */
	class FoundViewHolder extends RecyclerView.ViewHolder {
		LinearLayout rootLL;
		TextView contentTV;
		TextView timeTV;
		ImageView headIV;
		ImageView photoIV;

		public FoundViewHolder(View itemView) {
			super(itemView);
			rootLL = itemView.findViewById(R.id.item_message_root);
			timeTV =  itemView.findViewById(R.id.item_message_time);
			headIV =   itemView.findViewById(R.id.item_message_head);
			photoIV = itemView.findViewById(R.id.item_message_photo);
			contentTV =  itemView.findViewById(R.id.item_message_content);
		}
	}
}
