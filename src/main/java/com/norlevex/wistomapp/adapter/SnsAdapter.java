/*
 * Binds a feed of posts, each an SnsWrapper.SnsEntity from the shared list, into one card layout
 * showing author, place, text, time, praise count, images, a praise control, a delete control and
 * an avatar. A post with one image uses a single ImageView capped at two thirds of the usable
 * screen width. A post with several images uses a nested three-column grid driven by
 * SnsImagesAdapter. A tap on an image opens the Transferee viewer through the shared transferee
 * and config fields. Praising and deleting each call HttpRequestManager, then change the entity or
 * the list locally and notify the adapter so the card rebinds from the new state.
 * GlobalVariable.userInfoEntity supplies the current user, both to decide whether the delete
 * control shows and to build the entry appended to a post's praised users.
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
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.TimeUtils;
import com.norlevex.wistomapp.widget.AlertButtonDialog;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.transferee.transfer.TransferConfig;
import com.norlevex.wistomapp.widget.transferee.transfer.Transferee;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class SnsAdapter extends BaseTypeAdapter {

    /**
     * Held by reference so deleteSns can remove an entity from the list the adapter was built
     * with.
     */
    private List<? extends BaseTypeEntity> dataList;
    private Context mContext;
    private RequestOptions options;
    protected Transferee transferee;
    /**
     * config is reassigned on each single-image tap and is null before the first one; nested grid
     * adapters receive its value at bind time, together with transferee.
     */
    protected TransferConfig config;

    public SnsAdapter(Context context, RecyclerView.LayoutManager layout, List<? extends BaseTypeEntity> dataList) {
        super(context, layout, dataList);
        this.dataList = dataList;
        this.mContext = context;
        options = new RequestOptions()
                .placeholder(R.mipmap.default_image).error(R.mipmap.default_image).priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The image viewer shared by single-image taps and by every nested grid adapter.
        transferee = Transferee.getDefault(context);
    }

    private void loadImage(ImageView imageView, SnsWrapper.PraisedUser praisedUser) {
        if (praisedUser == null) {
            imageView.setImageResource(R.mipmap.icon_default_header);
        } else {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SnsWrapper.SnsEntity snsEntity = new SnsWrapper().new SnsEntity(0);
                    snsEntity.setUserId(praisedUser.getUserId());
                    snsEntity.setUserName(praisedUser.getNickName());
                    snsEntity.setUserHeadLogo(praisedUser.getHeadLogo());
                    mContext.startActivity(new Intent(mContext, ShequOtherActivity.class)
                            .putExtra("snsInfo", snsEntity));

                }
            });
            if (praisedUser.getHeadLogo() != null && !"".equals(praisedUser.getHeadLogo())) {
                Glide.with(mContext).load(praisedUser.getHeadLogo()).into(imageView);
            } else {
                imageView.setImageResource(R.mipmap.icon_default_header);
            }
        }
    }

    private void toPraise(SnsWrapper.SnsEntity infoPageEntity) {
        // Success is errCode 0; the post is then updated locally rather than reloaded.
        HttpRequestManager.givePraise(mContext, infoPageEntity.getId(), new OkHttpClientManager.RequestResultCallback<PraiseWrapper>() {
            @Override
            public void onResponse(PraiseWrapper praiseWrapper) {
                if (praiseWrapper.getErrCode() == 0) {
                    // praiseNum is incremented, but the label in onBindViewData counts the
                    // praised-user list, so appending the user below is what changes the shown
                    // number, e.g. from 2人点赞 to 3人点赞.
                    int praiseNum = infoPageEntity.getPraiseNum();
                    infoPageEntity.setPraiseNum(praiseNum + 1);
                    infoPageEntity.setPraise(true);
                    //点赞成功，把自己的信息加到点赞列表中
                    if (infoPageEntity.getPraisedUser() != null) {
                        List<SnsWrapper.PraisedUser> praises = infoPageEntity.getPraisedUser();
                        SnsWrapper.PraisedUser user = new SnsWrapper().new PraisedUser();
                        user.setHeadLogo(GlobalVariable.userInfoEntity.getHeadLogo());
                        user.setNickName(GlobalVariable.userInfoEntity.getNickName());
                        user.setUserId(GlobalVariable.userInfoEntity.getUserId());
                        praises.add(user);
                    } else {
                        // A post with no praised users yet gets a new list holding just the
                        // current user.
                        List<SnsWrapper.PraisedUser> praisedUsers = new ArrayList<>();
                        SnsWrapper.PraisedUser user = new SnsWrapper().new PraisedUser();
                        user.setHeadLogo(GlobalVariable.userInfoEntity.getHeadLogo());
                        user.setNickName(GlobalVariable.userInfoEntity.getNickName());
                        user.setUserId(GlobalVariable.userInfoEntity.getUserId());
                        praisedUsers.add(user);
                        infoPageEntity.setPraisedUser(praisedUsers);
                    }
                    // A full refresh, because only the entity is known here, not its row position.
                    notifyDataSetChanged();

                } else {
                    // Any non-zero errCode shows the server's message and leaves the entity
                    // unchanged.
                    Toast.makeText(mContext, praiseWrapper.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // A transport failure leaves the entity unchanged and only shows a toast.
                Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void deleteSns(SnsWrapper.SnsEntity infoPageEntity, int position) {
        // Nothing is sent until the positive button is pressed; the negative button's listener
        // does nothing.
        new AlertButtonDialog(mContext).builder()
                .setMsg("动态删除后不可恢复")
                .setPositiveButton("确定删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HttpRequestManager.deleteSns(mContext, infoPageEntity.getId(), new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(BaseEntity baseEntity) {
                                if (baseEntity.getErrCode() == 0) {
                                    // Removes by object, not by index, while position is used only
                                    // for the notifications; the later range is rebound so the
                                    // positions those rows captured shift down by one.
                                    dataList.remove(infoPageEntity);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, getItemCount() - position);
                                    //删除只想刷新界面
                                    LocalBroadcastManager.
                                            getInstance(mContext).
                                            sendBroadcast(new Intent("com.norlevex.wisdomapp.shequrefresh"));
                                } else {
                                    Toast.makeText(mContext, baseEntity.getErrMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                })
                .setNegativeButton("考虑一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        // Every view type uses the same card layout, so viewType is not consulted.
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sns_all, parent, false));
    }

    @Override
    public void onBindViewData(BaseViewHolder baseViewHolder, int viewType, int position, int realPosition) {
        FoundViewHolder viewHolder = (FoundViewHolder) baseViewHolder;
        // The list is indexed with position, while realPosition is kept for the delete
        // notifications.
        SnsWrapper.SnsEntity infoPageEntity = (SnsWrapper.SnsEntity) dataList.get(position);

        viewHolder.nameTV.setText(infoPageEntity.getUserName());
        viewHolder.addressTV.setText(DisplayUtil.checkText(infoPageEntity.getPosition()));
        viewHolder.contentTV.setText(infoPageEntity.getContent());
        viewHolder.timeTV.setText(TimeUtils.dateFormatStr(infoPageEntity.getCreateTime()));
        // The label counts praised users; a null or empty list shows 0.
        if (infoPageEntity.getPraisedUser() != null && infoPageEntity.getPraisedUser().size() > 0) {
            viewHolder.praiseNumberTV.setText(infoPageEntity.getPraisedUser().size() + "人点赞");
        } else {
            viewHolder.praiseNumberTV.setText(0 + "人点赞");
        }

        //根据图片的数量判断是加载单张图片还是多张图片
        List<SnsWrapper.SnsImgs> snsImgsList = infoPageEntity.getSnsImgs();
        // No images gives the default picture with no click action; one image uses the single
        // ImageView; two or more use the nested grid.
        if (snsImgsList != null && snsImgsList.size() > 0) {
            if (snsImgsList.size() == 1) {
                viewHolder.imageIV.setVisibility(View.VISIBLE);
                viewHolder.snsImagesRV.setVisibility(View.GONE);

                String path = snsImgsList.get(0).getImgurl();
                int[] location = new int[2];
                viewHolder.imageIV.getLocationOnScreen(location);
                int width = viewHolder.imageIV.getMeasuredWidth();
                int height = viewHolder.imageIV.getMeasuredHeight();
                final String imgUrl = path;
                //如果地址不为空,加载图片
                if (imgUrl != null && !"".equals(imgUrl)) {
                    // override with one value asks for a square target of (screen width − 30dp) ×
                    // 2 / 3; on a 1080px screen where 30dp is 90px, that is 990 × 2 / 3 = 660px,
                    // matching the max size set in FoundViewHolder.
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.default_image)
                            .error(R.mipmap.default_image)
                            .priority(Priority.HIGH)
                            .override((DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 30)) * 2 / 3)
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // asBitmap decodes a still bitmap, so an animated source shows a single frame.
                    Glide.with(mContext).asBitmap().load(imgUrl).apply(options).into(viewHolder.imageIV);

                    viewHolder.imageIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rebuilt on every tap so the viewer opens from this holder's view and
                            // URL, and stored in the shared config field.
                            config = TransferConfig.build()
                                    .bindImageView(viewHolder.imageIV, imgUrl);

                            transferee.apply(config).show();
                        }
                    });
                } else {
                    // clear cancels any load still aimed at this recycled view, so it cannot
                    // replace the default picture afterwards; removing the listener stops a tap
                    // from opening a previous post's image.
                    Glide.with(mContext).clear(viewHolder.imageIV);
                    viewHolder.imageIV.setImageResource(R.mipmap.default_image);
                    viewHolder.imageIV.setOnClickListener(null);
                    viewHolder.imageIV.setClickable(false);
                }

            } else {
                viewHolder.imageIV.setVisibility(View.GONE);
                viewHolder.snsImagesRV.setVisibility(View.VISIBLE);
                // A new nested adapter is set on each bind, given this post's images and the
                // current config and transferee.
                viewHolder.snsImagesRV.setAdapter(new SnsImagesAdapter(mContext, viewHolder.snsImagesRV, config, transferee, snsImgsList));
            }
        } else {
            viewHolder.imageIV.setVisibility(View.VISIBLE);
            viewHolder.snsImagesRV.setVisibility(View.GONE);
            Glide.with(mContext).clear(viewHolder.imageIV);
            viewHolder.imageIV.setImageResource(R.mipmap.default_image);
            viewHolder.imageIV.setOnClickListener(null);
            viewHolder.imageIV.setClickable(false);
        }

        // Both branches set a listener because holders are recycled: a praised post only shows a
        // toast, so this row never sends a second praise request.
        if (infoPageEntity.isPraise()) {
            viewHolder.praiseLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(mContext, "已点赞", Toast.LENGTH_SHORT).show();
                }
            });
            viewHolder.praiseIconIV.setImageResource(R.mipmap.sns_parised);
            viewHolder.praiseNumberTV.setTextColor(mContext.getResources().getColor(R.color.color_praise));
        } else {
            viewHolder.praiseLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toPraise(infoPageEntity);
                }
            });
            viewHolder.praiseIconIV.setImageResource(R.mipmap.sns_unparise);
            viewHolder.praiseNumberTV.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }

        // Only the author's own posts show the delete control; other posts hide it and drop any
        // listener left by a previous binding.
        if (GlobalVariable.userInfoEntity.getUserId() == infoPageEntity.getUserId()) {

            viewHolder.deleteIV.setVisibility(View.VISIBLE);
            viewHolder.deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // realPosition is passed on so deleteSns notifies the adapter at that
                    // position.
                    deleteSns(infoPageEntity, realPosition);
                }
            });
        } else {
            viewHolder.deleteIV.setVisibility(View.GONE);
            viewHolder.deleteIV.setOnClickListener(null);
        }


        //加载头像
        if (infoPageEntity.getUserHeadLogo() != null && !"".equals(infoPageEntity.getUserHeadLogo())) {
            // A present avatar URL is loaded by Glide; a null or empty one takes the else branch,
            // which first clears any pending load on this recycled view.
            Glide.with(mContext).load(infoPageEntity.getUserHeadLogo()).into(viewHolder.headerIV);
        } else {
            Glide.with(mContext).clear(viewHolder.headerIV);
            viewHolder.headerIV.setImageResource(R.mipmap.icon_default_header);
        }

        viewHolder.headerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the whole entity as the snsInfo extra to ShequOtherActivity.
                mContext.startActivity(new Intent(mContext, ShequOtherActivity.class)
                        .putExtra("snsInfo", infoPageEntity));
            }
        });
    }


    class FoundViewHolder extends BaseViewHolder {

        public FoundViewHolder(View itemView) {
            // Views are looked up once per holder; the sizing, layout manager and decoration below
            // are also set once here, so rebinding never stacks another decoration on the nested
            // grid.
            super(itemView);
            addressTV = itemView.findViewById(R.id.item_all_sns_address);
            contentTV = itemView.findViewById(R.id.item_all_sns_content);
            headerIV = itemView.findViewById(R.id.item_all_sns_header);
            imageIV = itemView.findViewById(R.id.item_all_sns_image);
            snsImagesRV = itemView.findViewById(R.id.item_all_sns_images);
            deleteIV = itemView.findViewById(R.id.item_all_sns_delete);
            nameTV = itemView.findViewById(R.id.item_all_sns_name);
            praiseIconIV = itemView.findViewById(R.id.item_all_sns_praise_icon);
            praiseLL = itemView.findViewById(R.id.item_all_sns_praise_lable);
            praiseNumberTV = itemView.findViewById(R.id.item_all_sns_praise_number);
            timeTV = itemView.findViewById(R.id.item_all_sns_time);
            //单图的大小
            int imageSize = (DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 30)) * 2 / 3;
            // The same two-thirds size as the Glide override caps the single image in both
            // directions.
            imageIV.setMaxHeight(imageSize);
            imageIV.setMaxWidth(imageSize);
            // Three columns: a post with five images fills one row of three and a second row of
            // two.
            snsImagesRV.setLayoutManager(new GridLayoutManager(mContext, 3));
            snsImagesRV.addItemDecoration(new UniversalItemDecoration() {
                @Override
                public Decoration getItemOffsets(int position) {
                    ColorDecoration decoration = new ColorDecoration();
                    // Colour 0 is fully transparent in ARGB, so the 5dp right and bottom offsets
                    // act only as gaps.
                    decoration.decorationColor = 0;
                    decoration.right = DisplayUtil.dip2px(mContext, 5);
                    decoration.bottom = DisplayUtil.dip2px(mContext, 5);
                    return decoration;
                }
            });
        }

        RecyclerView snsImagesRV;

        ImageView imageIV;

        ImageView headerIV;

        ImageView deleteIV;

        //地址
        TextView addressTV;
        //内容
        TextView contentTV;
        //名字
        TextView nameTV;

        ImageView praiseIconIV;
        TextView praiseNumberTV;
        LinearLayout praiseLL;
        TextView timeTV;

    }

    @Override
    public int setSpanSize(int position) {
        return 0;
    }
}
