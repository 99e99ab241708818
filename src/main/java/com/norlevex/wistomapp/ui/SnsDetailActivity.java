/*
 * onCreate sets up the views, the two grids and their item spacing, then calls getSnsDetail, whose
 * successful response is drawn by setDataShow. setDataShow picks one of three image layouts by
 * image count and fills the praiser grid. It wires the praise button either to a toast or to
 * toPraise, depending on whether the signed-in user's id is among the praisers. toPraise sets
 * isPraised on success and calls getSnsDetail again, so the redraw that follows also sends the
 * broadcast. An error or a non-zero errCode from the detail request closes the screen with a
 * toast.
 */
package com.norlevex.wistomapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.BaseFragmentActivity;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.adapter.SnsDetailHeadAdapter;
import com.norlevex.wistomapp.adapter.SnsDetailImgAdapter;
import com.norlevex.wistomapp.entity.PraiseWrapper;
import com.norlevex.wistomapp.entity.SnsDetailWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.utils.TimeUtils;
import com.norlevex.wistomapp.widget.UniversalItemDecoration;
import com.norlevex.wistomapp.widget.transferee.transfer.TransferConfig;
import com.norlevex.wistomapp.widget.transferee.transfer.Transferee;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * Shows one post, found by the "snsId" extra, and lets the current user praise it. After a
 * successful praise the post is fetched again and the updated entity is broadcast as
 * "com.norlevex.wisdomapp.shequpraised".
 */
public class SnsDetailActivity extends BaseFragmentActivity {
    private TextView addressTV;
    private TextView contentTV;
    private ImageView headerIV;
    private ImageView imageIV;
    private RecyclerView snsImagesRV;
    private RecyclerView snsPraisesRV;
    private ImageView deleteIV;
    private TextView nameTV;
    private ImageView praiseIconIV;
    private LinearLayout praiseLL;
    private TextView praiseNumberTV;
    private TextView timeTV;
    /**
     * Preview settings for the image viewer. They are rebuilt each time a single image is tapped
     * or a multi-image post is drawn.
     */
    protected TransferConfig config;
    /**
     * Full-screen image viewer from Transferee.getDefault. It is used by the single-image click
     * and passed to the grid adapter for multi-image posts.
     */
    protected Transferee transferee;
    /**
     * Set once a praise succeeds and never cleared, so every later setDataShow broadcasts the
     * entity it shows.
     */
    private boolean isPraised = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_detail);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addressTV = (TextView) findViewById(R.id.item_all_sns_address);
        contentTV = (TextView) findViewById(R.id.item_all_sns_content);
        headerIV = (ImageView) findViewById(R.id.item_all_sns_header);
        imageIV = (ImageView) findViewById(R.id.item_all_sns_image);
        snsImagesRV = (RecyclerView) findViewById(R.id.item_all_sns_images);
        snsPraisesRV = (RecyclerView) findViewById(R.id.item_all_sns_praises);
        deleteIV = (ImageView) findViewById(R.id.item_all_sns_delete);
        nameTV = (TextView) findViewById(R.id.item_all_sns_name);
        praiseIconIV = (ImageView) findViewById(R.id.item_all_sns_praise_icon);
        praiseLL = (LinearLayout) findViewById(R.id.item_all_sns_praise_lable);
        praiseNumberTV = (TextView) findViewById(R.id.item_all_sns_praise_number);
        timeTV = (TextView) findViewById(R.id.item_all_sns_time);

        // Caps the single image at two thirds of the screen width minus 30dp. For example, with a
        // 1080px screen and dip2px giving 90px, the cap is (1080 - 90) * 2 / 3 = 660px.
        int width = (DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 30)) * 2 / 3;
        imageIV.setMaxHeight(width);
        imageIV.setMaxWidth(width);
        // Praisers' heads are laid out 9 per row and images 3 per row, each item with a
        // transparent 5dp gap to its right and below.
        GridLayoutManager praisesLayoutManager = new GridLayoutManager(this, 9);
        GridLayoutManager imageLayoutManager = new GridLayoutManager(this, 3);
        snsPraisesRV.setLayoutManager(praisesLayoutManager);
        snsImagesRV.setLayoutManager(imageLayoutManager);
        snsPraisesRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.TRANSPARENT;
                decoration.right = DisplayUtil.dip2px(SnsDetailActivity.this, 5);
                decoration.bottom = DisplayUtil.dip2px(SnsDetailActivity.this, 5);
                return decoration;
            }
        });
        snsImagesRV.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.decorationColor = Color.TRANSPARENT;
                decoration.right = DisplayUtil.dip2px(SnsDetailActivity.this, 5);
                decoration.bottom = DisplayUtil.dip2px(SnsDetailActivity.this, 5);
                return decoration;
            }
        });
        getSnsDetail();

        transferee = Transferee.getDefault(this);
    }

    private void getSnsDetail() {
        // -1 is sent when the intent carries no "snsId".
        HttpRequestManager.getSnsDetail(SnsDetailActivity.this, getIntent().getIntExtra("snsId", -1),
                new OkHttpClientManager.RequestResultCallback<SnsDetailWrapper>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Any failure of the request is reported as the post having been deleted,
                        // and the screen closes.
                        finish();
                        Toast.makeText(SnsDetailActivity.this, "该社区动态已删除", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(SnsDetailWrapper datas) {
                        // The reply may arrive after the screen has closed. Drawing then would
                        // touch views and start Glide loads for a destroyed activity, which Glide
                        // rejects.
                        if (isDestroyed()) return;
                        if (datas.getErrCode() == 0) {
                            setDataShow(datas.getObj());
                        } else {
                            Toast.makeText(SnsDetailActivity.this, datas.getErrMsg(), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    private void setDataShow(final SnsDetailWrapper.SnsDetailEntity infoPageEntity) {
        // Only a reload started by toPraise gets here with isPraised set. The broadcast carries
        // the whole serializable entity, which ShequOtherActivity reads from the "infoPageEntity"
        // extra to update its list item.
        if (isPraised){
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.norlevex.wisdomapp.shequpraised").
                    putExtra("infoPageEntity", infoPageEntity));
        }
        nameTV.setText(infoPageEntity.getUserName());
        addressTV.setText(DisplayUtil.checkText(infoPageEntity.getPosition()));
        contentTV.setText(infoPageEntity.getContent());
        timeTV.setText(TimeUtils.dateFormatStr(infoPageEntity.getCreateTime()));

        List<SnsDetailWrapper.SnsImgs> snsImgsList = infoPageEntity.getSnsImgs();
        if (snsImgsList != null && snsImgsList.size() > 0) {
            // Exactly one image: it is shown large in imageIV, and the grid is hidden.
            if (snsImgsList.size() == 1) {
                imageIV.setVisibility(View.VISIBLE);
                snsImagesRV.setVisibility(View.GONE);
                final String imgUrl = snsImgsList.get(0).getImgurl();
                int[] thumbViewLocation = new int[2];
                imageIV.getLocationOnScreen(thumbViewLocation);
                imageIV.getMeasuredWidth();
                imageIV.getMeasuredHeight();
                if (imgUrl != null && !"".equals(imgUrl)) {
                    int width = (DisplayUtil.getScreenWidth(this) - DisplayUtil.dip2px(this, 30)) * 2 / 3;
                    // override with a single size asks Glide for a square target of that many
                    // pixels, the same cap set in onCreate. DiskCacheStrategy.ALL caches both the
                    // source and the resized result on disk.
                    Glide.with(this).asBitmap().apply(
                            new RequestOptions()
                                    .placeholder(R.mipmap.default_image)//图片加载出来前，显示的图片
                                    .error(R.mipmap.default_image)//图片加载失败后，显示的图片
                                    .priority(Priority.HIGH)
                                    .override(width)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                    ).load(imgUrl).into(imageIV);
                    // The viewer config is built at tap time and bound to imageIV and this URL.
                    imageIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            config = TransferConfig.build()
                                    .bindImageView(imageIV, imgUrl);
                            transferee.apply(config).show();
                        }
                    });
                } else {
                    // A null or empty URL falls back to the default image, with no click handler
                    // set here.
                    imageIV.setImageResource(R.mipmap.default_image);
                }
            } else {
                // Two or more images: their URLs are collected in order so the viewer can page
                // through them. The viewer is bound to the grid by the item_tag_detail view id,
                // and config and transferee are handed to the adapter.
                List<String> stringList = new ArrayList<>();
                for (SnsDetailWrapper.SnsImgs snsImgs : snsImgsList) {
                    stringList.add(snsImgs.getImgurl());
                }
                config = TransferConfig.build()
                        .setSourceImageList(stringList)
                        .bindRecyclerView(snsImagesRV, R.id.item_tag_detail);
                imageIV.setVisibility(View.GONE);
                snsImagesRV.setVisibility(View.VISIBLE);
                SnsDetailImgAdapter images = new SnsDetailImgAdapter(this, config, transferee, snsImgsList);
                snsImagesRV.setAdapter(images);
            }
        } else {
            // A post with no images still shows imageIV, holding the default picture.
            imageIV.setVisibility(View.VISIBLE);
            snsImagesRV.setVisibility(View.GONE);
            imageIV.setImageResource(R.mipmap.default_image);
        }

        // The adapter gets getPraised() even when it is null or empty; in that case the grid is
        // made INVISIBLE below, which keeps its space.
        SnsDetailHeadAdapter headAdapter = new SnsDetailHeadAdapter(this, infoPageEntity.getPraised());
        snsPraisesRV.setAdapter(headAdapter);
        // True when the signed-in user's id from GlobalVariable.userInfoEntity matches any
        // praiser; for example, praisers 7 and 12 with user 12 give true. It decides whether the
        // praise button shows a toast or sends a praise.
        boolean isAdmin = false;
        if (infoPageEntity.getPraised() != null && infoPageEntity.getPraised().size() > 0) {
            snsPraisesRV.setVisibility(View.VISIBLE);
            for (SnsDetailWrapper.Praised praised : infoPageEntity.getPraised()) {
                if (praised.getUserId() == GlobalVariable.userInfoEntity.getUserId()) {
                    isAdmin = true;
                    break;
                }
            }
            // The count text is the praiser list size; for example, 3 praisers show "3人点赞".
            praiseNumberTV.setText(infoPageEntity.getPraised().size() + "人点赞");
        } else {
            snsPraisesRV.setVisibility(View.INVISIBLE);
            praiseNumberTV.setText("0人点赞");
        }
        // Each redraw replaces the click listener, so after a successful praise and reload the
        // button only shows the toast.
        if (isAdmin) {
            praiseLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(SnsDetailActivity.this, "已点赞", Toast.LENGTH_SHORT).show();
                }
            });
            praiseIconIV.setImageResource(R.mipmap.sns_parised);
            praiseNumberTV.setTextColor(getResources().getColor(R.color.color_praise));
        } else {
            praiseLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toPraise(infoPageEntity);
                }
            });
            praiseIconIV.setImageResource(R.mipmap.sns_unparise);
            praiseNumberTV.setTextColor(getResources().getColor(R.color.color_999999));
        }

        // Falls back to the default avatar when the logo is null or empty.
        if (infoPageEntity.getUserHeadLogo() != null && !"".equals(infoPageEntity.getUserHeadLogo())) {
            Glide.with(this).load(infoPageEntity.getUserHeadLogo()).into(headerIV);
        } else {
            headerIV.setImageResource(R.mipmap.icon_default_header);
        }
    }

    private void toPraise(final SnsDetailWrapper.SnsDetailEntity infoPageEntity) {
        // Sends the praise for this post id. On errCode 0 the post is reloaded rather than patched
        // locally, so the count, heads and button state come from the server and the reload
        // broadcasts them.
        HttpRequestManager.givePraise(this, infoPageEntity.getId(),
                new OkHttpClientManager.RequestResultCallback<PraiseWrapper>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure only shows a toast; isPraised and the screen stay as
                        // they were.
                        Toast.makeText(SnsDetailActivity.this, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(PraiseWrapper datas) {
                        if (datas.getErrCode() == 0) {
                            isPraised=true;
                            getSnsDetail();
                        } else {
                            Toast.makeText(SnsDetailActivity.this, datas.getErrMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
