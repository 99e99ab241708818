/*
 * Binds social-feed posts to RecyclerView rows and handles each row's praise and delete actions.
 * onBindViewHolder fills in the text, the post's first image, the author avatar and up to three
 * praiser avatars. It also sets click listeners whose behaviour depends on whether the post is
 * already praised and whether it belongs to the logged-in user. A praise tap calls toPraise, and a
 * delete tap calls deleteSns, which asks for confirmation first. Both send a request through
 * HttpRequestManager; on an error code of 0 they change the entity or the shared list, then call
 * notifyDataSetChanged so every row is bound again from the updated data.
 */
package com.norlevex.wistomapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.norlevex.wistomapp.GlobalVariable;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.BaseEntity;
import com.norlevex.wistomapp.entity.PraiseWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.internet.OkHttpClientManager;
import com.norlevex.wistomapp.ui.FullImagViewActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.AlertButtonDialog;

import java.util.List;

import okhttp3.Request;

public class SnsAdapter1 extends RecyclerView.Adapter<SnsAdapter1.FoundViewHolder> {

    /**
     * Used for inflation, Glide, toasts, dialogs and starting activities; the image tap casts it
     * to Activity, so it must be one.
     */
    private Context mContext;
    /**
     * The caller's own list, not a copy: deleteSns removes entries from it and toPraise changes
     * its entities in place, so the caller sees both.
     */
    private List<SnsWrapper.SnsEntity> dataList;

    public SnsAdapter1(Context context, List<SnsWrapper.SnsEntity> infoPageEntities){
        this.dataList = infoPageEntities;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_sns_all, parent, false));

    }

    @Override
    public void onBindViewHolder(final FoundViewHolder holder, int position) {
        // Views are recycled, so every branch below sets each view and listener again, including
        // resets to defaults, so that nothing from the item previously bound to this holder is
        // kept.
        final SnsWrapper.SnsEntity infoPageEntity = dataList.get(position);
        holder.nameTV.setText(infoPageEntity.getUserName());
        holder.addressTV.setText(infoPageEntity.getParkName());
        holder.contentTV.setText(infoPageEntity.getContent());
        holder.timeTV.setText(DisplayUtil.formatDate(infoPageEntity.getCreateTime()));
        holder.praiseNumberTV.setText(String.valueOf(infoPageEntity.getPraiseNum()));
        // Only the first image of a post is shown in the row.
        List<SnsWrapper.SnsImgs> snsImgs = infoPageEntity.getSnsImgs();
        if(snsImgs != null && snsImgs.size() > 0){
            final String imgurl = snsImgs.get(0).getImgurl();
            // Location and size are read again when the image is tapped and passed to
            // FullImagViewActivity as extras. Before the view has been laid out, these values are 0.
            final int[] screenLocation = new int[2];
            holder.imageIV.getLocationOnScreen(screenLocation);
            holder.imageIV.getLocationOnScreen(screenLocation);
            final int width = holder.imageIV.getMeasuredWidth();
            final int height = holder.imageIV.getMeasuredHeight();
            // A null or empty URL falls to the else branch, which shows the default image and
            // removes the tap handler.
            if( imgurl != null && !"".equals(imgurl)){

                // crossFade(500) fades the loaded image in over 500 milliseconds.
                Glide.with(mContext)
                        .load(imgurl)
                        .transition(new DrawableTransitionOptions().crossFade(500))
                        .into(holder.imageIV);

                holder.imageIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.imageIV.getLocationOnScreen(screenLocation);
                        // The extras carry the image URL plus the view's on-screen origin and
                        // measured size in pixels. The system transition is then turned off with
                        // overridePendingTransition(0,0), which needs mContext to be an Activity,
                        // or the cast throws ClassCastException.
                        mContext.startActivity(new Intent(mContext, FullImagViewActivity.class)
                                .putExtra( "image_path", imgurl)
                                .putExtra("location_x", screenLocation[0])
                                .putExtra("location_y", screenLocation[1])
                                .putExtra("location_height", holder.imageIV.getMeasuredHeight())
                                .putExtra("location_width", holder.imageIV.getMeasuredWidth()));
                        ((Activity)mContext).overridePendingTransition(0,0);
                    }
                });
            }else {
                // Clearing cancels any Glide request still loading into this recycled view, so a
                // late result cannot overwrite the default image set next.
                Glide.with(mContext).clear(holder.imageIV);
                holder.imageIV.setImageResource(R.mipmap.default_image);
                holder.imageIV.setOnClickListener(null);
            }

        }else {
            // Same reset as the empty-URL case, used when the post has no image list or an empty
            // one.
            Glide.with(mContext).clear(holder.imageIV);
            holder.imageIV.setImageResource(R.mipmap.default_image);
            holder.imageIV.setOnClickListener(null);
        }
        // An already praised post only shows a toast on tap and is drawn with the praised icon and
        // a red count; an unpraised post sends the praise request. Because the listener is picked
        // at bind time, a successful praise changes the button only after notifyDataSetChanged
        // binds the row again.
        if(infoPageEntity.isPraise()){
            holder.praiseLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(mContext, "已点赞", Toast.LENGTH_SHORT).show();
                }
            });
            holder.praiseIconIV.setImageResource(R.mipmap.sns_parised);
            holder.praiseNumberTV.setTextColor(mContext.getResources().getColor(R.color.color_red));
        }else {
            holder.praiseLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toPraise(infoPageEntity);
                }
            });
            holder.praiseIconIV.setImageResource(R.mipmap.sns_unparise);
            holder.praiseNumberTV.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        // The delete button shows only on posts whose user id equals the logged-in user's;
        // GlobalVariable.userInfoEntity must be non-null whenever a row is bound.
        if(GlobalVariable.userInfoEntity.getUserId() == infoPageEntity.getUserId()){
            holder.deleteIV.setVisibility(View.VISIBLE);
            holder.deleteIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSns(infoPageEntity);
                }
            });
        }else {
            holder.deleteIV.setVisibility(View.GONE);
            holder.deleteIV.setOnClickListener(null);
        }
        // A null or empty avatar URL clears any pending load and shows the default header icon.
        if(infoPageEntity.getUserHeadLogo() != null &&!"".equals(infoPageEntity.getUserHeadLogo())){
            Glide.with(mContext)
                    .load(infoPageEntity.getUserHeadLogo())
                    .into(holder.headerIV);
        }else {
            Glide.with(mContext).clear(holder.headerIV);
            holder.headerIV.setImageResource(R.mipmap.icon_default_header);
        }
        List<SnsWrapper.PraisedUser> praisedUser = infoPageEntity.getPraisedUser();
        if(praisedUser !=null && praisedUser.size() > 0){
            // Avatars fill the three slots from the right: one praiser uses slot 3, two use slots
            // 2 and 3, and three or more use all three slots with the first three users in list
            // order. Unused slots are INVISIBLE, so they keep their space. For example, a list of
            // 5 shows users 0, 1 and 2 and skips the other two.
            switch (praisedUser.size()){
                case 1:
                    holder.praiseUser1IV.setVisibility(View.INVISIBLE);
                    holder.praiseUser2IV.setVisibility(View.INVISIBLE);
                    holder.praiseUser3IV.setVisibility(View.VISIBLE);
                    loadImage(holder.praiseUser3IV, praisedUser.get(0));
                    break;
                case 2:
                    holder.praiseUser1IV.setVisibility(View.INVISIBLE);
                    holder.praiseUser2IV.setVisibility(View.VISIBLE);
                    holder.praiseUser3IV.setVisibility(View.VISIBLE);
                    loadImage(holder.praiseUser2IV, praisedUser.get(0));
                    loadImage(holder.praiseUser3IV, praisedUser.get(1));
                    break;
                case 3:
                    holder.praiseUser1IV.setVisibility(View.VISIBLE);
                    holder.praiseUser2IV.setVisibility(View.VISIBLE);
                    holder.praiseUser3IV.setVisibility(View.VISIBLE);
                    loadImage(holder.praiseUser1IV, praisedUser.get(0));
                    loadImage(holder.praiseUser2IV, praisedUser.get(1));
                    loadImage(holder.praiseUser3IV, praisedUser.get(2));
                    break;
                default:
                    holder.praiseUser1IV.setVisibility(View.VISIBLE);
                    holder.praiseUser2IV.setVisibility(View.VISIBLE);
                    holder.praiseUser3IV.setVisibility(View.VISIBLE);
                    loadImage(holder.praiseUser1IV, praisedUser.get(0));
                    loadImage(holder.praiseUser2IV, praisedUser.get(1));
                    loadImage(holder.praiseUser3IV, praisedUser.get(2));
                    break;
            }
        }else {
            // With no praisers every slot is hidden and also set to the default icon, so a
            // recycled row does not keep a previous post's avatars.
            holder.praiseUser1IV.setVisibility(View.INVISIBLE);
            holder.praiseUser2IV.setVisibility(View.INVISIBLE);
            holder.praiseUser3IV.setVisibility(View.INVISIBLE);
            loadImage(holder.praiseUser1IV, null);
            loadImage(holder.praiseUser2IV, null);
            loadImage(holder.praiseUser3IV, null);
        }
        holder.headerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

    }
    /**
     * Loads one praiser's avatar into a slot. A null user, or a null or empty head-logo URL, gives
     * the default header icon; only the URL case clears a pending Glide load first.
     */
    private void loadImage(ImageView imageView,SnsWrapper.PraisedUser praisedUser){

        if(praisedUser == null){
            imageView.setImageResource(R.mipmap.icon_default_header);
            return;
        }
        if(praisedUser.getHeadLogo() != null && !"".equals(praisedUser.getHeadLogo())){
            Glide.with(mContext)
                    .load(praisedUser.getHeadLogo())
                    .into(imageView);
        }else {
            Glide.with(mContext).clear(imageView);
            imageView.setImageResource(R.mipmap.icon_default_header);
        }
    }

    /**
     * Sends a praise request for the post. On errCode 0 the entity is updated locally instead of
     * fetched again: the count goes up by one, the praised flag is set, and, if the entity has a
     * praiser list, an entry holding only the current user's head logo is appended. For example, a
     * post with 2 praisers and a count of 2 becomes a count of 3 with 3 avatars, shown by the
     * case-3 branch after the rebind. Other codes show the server's message, and a failed request
     * shows a network toast.
     */
    private void toPraise(final SnsWrapper.SnsEntity infoPageEntity){
        HttpRequestManager.givePraise(mContext, infoPageEntity.getId(), new OkHttpClientManager.RequestResultCallback<PraiseWrapper>() {
            @Override
            public void onResponse(PraiseWrapper response) {

                if(response.getErrCode() == 0){
                    int praiseNum = infoPageEntity.getPraiseNum();
                    infoPageEntity.setPraiseNum(praiseNum + 1);
                    infoPageEntity.setPraise(true);

                    if(infoPageEntity.getPraisedUser() != null){
                        List<SnsWrapper.PraisedUser> praisedUser1 = infoPageEntity.getPraisedUser();
                        SnsWrapper snsWrapper = new SnsWrapper();
                        // PraisedUser is an inner class of SnsWrapper, so a throwaway outer
                        // instance is needed to construct it.
                        SnsWrapper.PraisedUser praisedUser2 = snsWrapper.new PraisedUser();
                        praisedUser2.setHeadLogo(GlobalVariable.userInfoEntity.getHeadLogo());
                        praisedUser1.add( praisedUser2);
                    }
                    // Binding all rows again switches this row to the praised icon, the red count
                    // and the toast-only listener.
                    notifyDataSetChanged();
                }else {
                    Toast.makeText(mContext, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation in an AlertButtonDialog. Only the positive button sends the delete
     * request; the negative button closes the dialog without sending anything. On errCode 0 the
     * entity is removed from the shared list by equality and all rows are bound again. Otherwise
     * the server's message or a network toast is shown and the list stays unchanged.
     */
    private void deleteSns(final SnsWrapper.SnsEntity infoPageEntity){

        new AlertButtonDialog(mContext).builder().setMsg("动态删除后不可恢复").setPositiveButton("确定删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpRequestManager.deleteSns(mContext, infoPageEntity.getId(), new OkHttpClientManager.RequestResultCallback<BaseEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(mContext, "网络可能有点问题~", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BaseEntity response) {
                        if(response.getErrCode() == 0){
                            dataList.remove(infoPageEntity);
                            notifyDataSetChanged();
                        }else {
                            Toast.makeText(mContext, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }).setNegativeButton("考虑一下", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).show();

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are created.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does no view lookups.
     */
    class  FoundViewHolder extends RecyclerView.ViewHolder{
        TextView addressTV;
        TextView contentTV;
        ImageView headerIV;
        ImageView imageIV;
        ImageView deleteIV;
        TextView nameTV;

        ImageView praiseIconIV;
        LinearLayout praiseLL;
        TextView praiseNumberTV;
        TextView timeTV;

        /**
         * Three praiser avatar slots, filled from slot 3 backwards by onBindViewHolder.
         */
        ImageView praiseUser1IV;
        ImageView praiseUser2IV;
        ImageView praiseUser3IV;

        public FoundViewHolder(View view) {
            super(view);
            addressTV = (TextView) view.findViewById(R.id.item_all_sns_address);
            contentTV = (TextView) view.findViewById(R.id.item_all_sns_content);
            headerIV = (ImageView) view.findViewById(R.id.item_all_sns_header);
            imageIV = (ImageView) view.findViewById(R.id.item_all_sns_image);
            deleteIV = (ImageView) view.findViewById(R.id.item_all_sns_delete);
            nameTV = (TextView) view.findViewById(R.id.item_all_sns_name);

            praiseIconIV = (ImageView) view.findViewById(R.id.item_all_sns_praise_icon);
            praiseLL = (LinearLayout) view.findViewById(R.id.item_all_sns_praise_lable);
            praiseNumberTV = (TextView) view.findViewById(R.id.item_all_sns_praise_number);
            timeTV = (TextView) view.findViewById(R.id.item_all_sns_time);

            praiseUser1IV = (ImageView) view.findViewById(R.id.item_all_sns_user1);
            praiseUser2IV = (ImageView) view.findViewById(R.id.item_all_sns_user2);
            praiseUser3IV = (ImageView) view.findViewById(R.id.item_all_sns_user3);



        }
    }
}
