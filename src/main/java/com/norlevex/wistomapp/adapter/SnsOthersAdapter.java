/*
 * Lists posts in a RecyclerView and handles the actions on each post: viewing images, deleting the
 * user's own posts and praising. Each bind fills the text, praise count, images, delete button and
 * praise button from the entry at that position. One image goes into an ImageView capped by screen
 * width, while two or more go into a nested 3-column grid backed by SnsImagesAdapter. deleteSns
 * asks for confirmation, calls the server, then removes the row and sends local broadcasts.
 * toPraise calls the server, updates the entity in place and rebinds all rows. The list belongs to
 * the caller, and both network callbacks change it or its entities directly.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.PraiseWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.ShequOtherActivity;
import com.norlevex.wistomapp.ui.SnsDetailActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.transferee.transfer.TransferConfig;
import com.norlevex.wistomapp.widget.transferee.transfer.Transferee;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SnsOthersAdapter extends RecyclerView.Adapter<SnsOthersAdapter.FoundViewHolder> {
	private List<SnsWrapper.SnsEntity> dataList;
	private Context mContext;
	private RequestOptions options;
	/**
	 * A single viewer taken in the constructor, shared by every row and handed to each nested
	 * image adapter.
	 */
	protected Transferee transferee;
	/**
	 * Holds the last config built by a single-image tap; it is reassigned on each such tap.
	 */
	protected TransferConfig config;

	public SnsOthersAdapter(Context context, List<SnsWrapper.SnsEntity> data) {
		this.dataList = data;
		this.mContext = context;
		options = new RequestOptions()
				.placeholder(R.mipmap.default_image)
				.error(R.mipmap.default_image)
				.priority(Priority.HIGH);
		transferee = Transferee.getDefault(context);
	}

	/**
	 * 创建ViewHolder
	 */
	@Override
	public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sns_other, parent, false));
	}

	/**
	 * 渲染ViewHolder
	 */
	@Override
	public void onBindViewHolder(final FoundViewHolder holder, final int position) {
		final SnsWrapper.SnsEntity infoPageEntity = dataList.get(position);

		holder.addressTV.setText(DisplayUtil.checkText(infoPageEntity.getPosition()));
		holder.contentTV.setText(infoPageEntity.getContent());
		holder.timeTV.setText(DisplayUtil.formatDate(infoPageEntity.getCreateTime()));

		// The label counts entries in the praised-user list, not praiseNum; for example 3 users
		// give "3人点赞", and a null or empty list gives "0人点赞".
		if (infoPageEntity.getPraisedUser() != null && infoPageEntity.getPraisedUser().size() > 0) {
			holder.praiseNumberTV.setText(infoPageEntity.getPraisedUser().size() + "人点赞");
		} else {
			holder.praiseNumberTV.setText("0人点赞");
		}

		List<SnsWrapper.SnsImgs> snsImgs = infoPageEntity.getSnsImgs();
		// Picks the layout: exactly one image uses imageIV, two or more use the grid, and none (or
		// a null list) falls through to the default image below.
		if (snsImgs != null && snsImgs.size() > 0) {
			if(snsImgs.size()==1) {
				holder.imageIV.setVisibility(View.VISIBLE);
				holder.snsImagesRV.setVisibility(View.GONE);
				final String imgurl = snsImgs.get(0).getImgurl();
				int[] location = new int[2];
				holder.imageIV.getLocationOnScreen(location);
				int imageWidth = holder.imageIV.getMeasuredWidth();
				int imageHeigth = holder.imageIV.getMeasuredHeight();
				if (imgurl != null && !"".equals(imgurl)) {
					// The override width is (screen width − 30 dp) × 2/3. For example, on a 1080
					// px screen at density 3, 30 dp is 90 px, so (1080 − 90) × 2/3 = 660 px.
					// Passing one int to override sizes both sides. DiskCacheStrategy.ALL keeps
					// both the source and the resized data on disk.
					Glide.with(mContext).asBitmap().apply(new RequestOptions()
							.placeholder(R.mipmap.default_image)
							.error(R.mipmap.default_image)
							.priority(Priority.HIGH)
							.override((DisplayUtil.getScreenWidth(mContext)-DisplayUtil.dip2px(mContext, 30))*2/3)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							)
							.load(imgurl)
							.into(holder.imageIV);
					// The listener is set again on every bind because the holder is recycled; the
					// URL is captured from this bind.
					holder.imageIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The config is rebuilt at tap time from this row's view and URL, then
							// shown through the shared viewer.
							config = TransferConfig.build().bindImageView(holder.imageIV, imgurl);
							transferee.apply(config).show();
						}
					});
				} else {
					// Clearing the request, the listener and the clickable flag stops a recycled
					// row from showing or opening an image left over from an earlier post.
					Glide.with(mContext).clear(holder.imageIV);
					holder.imageIV.setImageResource(R.mipmap.default_image);
					holder.imageIV.setOnClickListener(null);
					holder.imageIV.setClickable(false);
				}
			} else {
				holder.imageIV.setVisibility(View.GONE);
				holder.snsImagesRV.setVisibility(View.VISIBLE);
				// A new nested adapter is created on every bind. It gets the shared viewer and the
				// value config holds at this moment.
				SnsImagesAdapter imagesAdapter = new SnsImagesAdapter(mContext, holder.snsImagesRV, config, transferee, snsImgs);
				holder.snsImagesRV.setAdapter(imagesAdapter);
			}
		} else {
			// With no images the single ImageView stays visible with the default image and does
			// nothing when tapped.
			holder.imageIV.setVisibility(View.VISIBLE);
			holder.snsImagesRV.setVisibility(View.GONE);
			Glide.with(mContext).clear(holder.imageIV);
			holder.imageIV.setImageResource(R.mipmap.default_image);
			holder.imageIV.setOnClickListener(null);
			holder.imageIV.setClickable(false);
		}

		// The delete button appears only when the post's userId equals the signed-in user's, so
		// GlobalVariable.userInfoEntity must be set before any bind.
		if (GlobalVariable.userInfoEntity.getUserId() == infoPageEntity.getUserId()) {
			holder.deleteIV.setVisibility(View.VISIBLE);
			holder.deleteIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the position captured at bind time, which deleteSns uses for the
					// removal notifications.
					deleteSns(infoPageEntity, position);
				}
			});
		} else {
			holder.deleteIV.setVisibility(View.GONE);
			holder.deleteIV.setOnClickListener(null);
		}
		
		// Both branches set a listener, icon and colour, so a recycled row never keeps the other
		// state's behaviour. A praised post only shows a toast, while an unpraised one sends the
		// praise request.
		if(infoPageEntity.isPraise()) {
			holder.praiseLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext,"已点赞",Toast.LENGTH_SHORT).show();
				}
			});
			holder.praiseIconIV.setImageResource(R.mipmap.sns_parised);
			holder.praiseNumberTV.setTextColor(mContext.getResources().getColor(R.color.color_praise));
		} else {
			holder.praiseLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toPraise(infoPageEntity);
				}
			});
			holder.praiseIconIV.setImageResource(R.mipmap.sns_unparise);
			holder.praiseNumberTV.setTextColor(mContext.getResources().getColor(R.color.color_999999));
		}

		// A tap anywhere on the row opens the detail screen for this post's id.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, SnsDetailActivity.class).putExtra("snsId",infoPageEntity.getId()));
			}
		});
	}

	private void loadImage(ImageView imageView, final SnsWrapper.PraisedUser praisedUser) {
		if(praisedUser == null) {
			imageView.setImageResource(R.mipmap.icon_default_header);
		} else {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SnsWrapper.SnsEntity snsInfo = (new SnsWrapper()).new SnsEntity(0);
					snsInfo.setUserId(praisedUser.getUserId());
					snsInfo.setUserName(praisedUser.getNickName());
					snsInfo.setUserHeadLogo(praisedUser.getHeadLogo());
					mContext.startActivity(new Intent(mContext, ShequOtherActivity.class).putExtra("snsInfo", snsInfo));
				}
			});
			if(praisedUser.getHeadLogo()!=null && !"".equals(praisedUser.getHeadLogo())) {
				Glide.with(mContext).load(praisedUser.getHeadLogo()).into(imageView);
			} else {
				imageView.setImageResource(R.mipmap.icon_default_header);
			}
		}
	}

	/**
	 * 删除动态
	 */
	private void deleteSns(final SnsWrapper.SnsEntity infoPageEntity, final int position) {
		// The request is sent only from the positive button; the negative button's listener does
		// nothing of its own.
		new AlertButtonDialog(mContext)
                .builder()
                .setMsg("动态删除后不可恢复")
                .setPositiveButton("确定删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	HttpRequestManager.deleteSns(mContext, infoPageEntity.getId(), new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                            }

							@Override
							public void onResponse(BaseEntity response) {
								// An errCode of 0 counts as success; any other value shows the
								// server's errMsg.
								if (response.getErrCode() == 0) {
									// The entity is removed as an object, then the rows after it
									// are rebound. For example, deleting position 1 from 5 leaves
									// 4 items and rebinds positions 1 to 3, so their click
									// handlers capture their new positions.
									dataList.remove(infoPageEntity);
									notifyItemRemoved(position);
									notifyItemRangeChanged(position, dataList.size() - position);
									// Two in-process broadcasts follow: one carries the deleted
									// id, and the other asks listeners to refresh.
									Intent intent = new Intent();
									intent.setAction("com.norlevex.wisdomapp.shequdelete");
									intent.putExtra("deleteId", infoPageEntity.getId());
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.norlevex.wisdomapp.shequrefresh"));
								} else {
									Toast.makeText(mContext, response.getErrMsg(), Toast.LENGTH_SHORT).show();
								}
							}
                        });
                    }
                })
                .setNegativeButton("考虑一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
	}

	/**
	 * 点赞
	 */
	private void toPraise(final SnsWrapper.SnsEntity infoPageEntity) {
		// Nothing changes locally until the server reports success, so a failed request leaves the
		// row unpraised.
		HttpRequestManager.givePraise(mContext, infoPageEntity.getId(), new OkHttpClientManager.RequestResultCallback<PraiseWrapper>() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(PraiseWrapper response) {
				if (response.getErrCode() == 0) {
					// Both praiseNum and the praised-user list grow. The label reads the list
					// size, so for example 2 users become 3 and the label shows "3人点赞".
					int num = infoPageEntity.getPraiseNum();
					infoPageEntity.setPraiseNum(num+1);
					infoPageEntity.setPraise(true);
					if(infoPageEntity.getPraisedUser()!=null) {
						List<SnsWrapper.PraisedUser> pRAISEDUserList = infoPageEntity.getPraisedUser();
						SnsWrapper.PraisedUser par = (new SnsWrapper()).new PraisedUser();
						par.setHeadLogo(GlobalVariable.userInfoEntity.getHeadLogo());
						par.setNickName(GlobalVariable.userInfoEntity.getNickName());
						par.setUserId(GlobalVariable.userInfoEntity.getUserId());
						pRAISEDUserList.add(par);
					} else {
						// A new list is created when the entity has none, so the first praiser is
						// still counted.
						List<SnsWrapper.PraisedUser> pRAISEDUserList = new ArrayList<>();
						SnsWrapper.PraisedUser par = (new SnsWrapper()).new PraisedUser();
						par.setHeadLogo(GlobalVariable.userInfoEntity.getHeadLogo());
						par.setNickName(GlobalVariable.userInfoEntity.getNickName());
						par.setUserId(GlobalVariable.userInfoEntity.getUserId());
						pRAISEDUserList.add(par);
						infoPageEntity.setPraisedUser(pRAISEDUserList);
					}
					// Rebinds every row, which switches this one to the praised icon, colour and
					// toast-only listener.
					notifyDataSetChanged();
				} else {
					Toast.makeText(mContext, response.getErrMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 返回item数量
	 */
	@Override
	public int getItemCount() {
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * Setup done here runs once per inflated view rather than on every bind.
	 */
	class FoundViewHolder extends RecyclerView.ViewHolder {
		View rootView;
		TextView addressTV;
		TextView contentTV;
		ImageView imageIV;
		ImageView deleteIV;
		ImageView praiseIconIV;
		LinearLayout praiseLL;
		TextView praiseNumberTV;
		TextView timeTV;
		RecyclerView snsImagesRV;

		public FoundViewHolder(View itemView) {
			super(itemView);
			rootView = itemView.findViewById(R.id.item_all_sns_root);
			addressTV = itemView.findViewById(R.id.item_all_sns_address);
			contentTV = itemView.findViewById(R.id.item_all_sns_content);
			imageIV =   itemView.findViewById(R.id.item_all_sns_image);
			deleteIV = itemView.findViewById(R.id.item_all_sns_delete);
			praiseIconIV =  itemView.findViewById(R.id.item_all_sns_praise_icon);
			praiseLL =  itemView.findViewById(R.id.item_all_sns_praise_lable);
			praiseNumberTV =  itemView.findViewById(R.id.item_all_sns_praise_number);
			timeTV =  itemView.findViewById(R.id.item_all_sns_time);
			snsImagesRV =  itemView.findViewById(R.id.item_all_sns_images);

			// Uses the same (screen width − 30 dp) × 2/3 formula as the Glide override, so the
			// view's maximum size matches the decoded size.
			int imageWidth = (DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 30))*2/3;
			imageIV.setMaxHeight(imageWidth);
			imageIV.setMaxWidth(imageWidth);
			snsImagesRV.setLayoutManager(new GridLayoutManager(mContext, 3));
			// The decoration is added once per holder, because adding it during bind would stack
			// another 5 dp gap on every rebind. Each cell gets a 5 dp right and bottom gap.
			snsImagesRV.addItemDecoration(new UniversalItemDecoration() {
				@Override
				public Decoration getItemOffsets(int position) {
					ColorDecoration decoration = new ColorDecoration();
					decoration.decorationColor = 0;
					decoration.right = DisplayUtil.dip2px(mContext,5);
					decoration.bottom= DisplayUtil.dip2px(mContext,5);
					return decoration;
				}
			});
		}
	}
}
