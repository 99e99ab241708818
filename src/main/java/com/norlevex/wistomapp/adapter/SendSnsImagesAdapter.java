/*
 * Shows the images chosen for a new post in a RecyclerView, followed by an add tile while the list
 * holds fewer than six entries. getItemCount and getItemViewType share that cap: with four images
 * the count is five and position four is the add tile, while with six images the count is six and
 * there is no add tile. Tapping the add tile opens the Matisse picker, limited to the remaining
 * slots. Each image tile shows a cover until its entity reports it is uploaded, and a delete
 * button that cancels the request tagged with the image URI before removing the image. The
 * constructor keeps the caller's list object, so removals and addMoreItem appends change that same
 * list.
 */
package com.norlevex.wistomapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.SendSnsImageEntity;
import com.norlevex.wistomapp.internet.HttpRequestManager;
import com.norlevex.wistomapp.utils.DisplayUtil;
import com.norlevex.wistomapp.widget.photopicker.Matisse;
import com.norlevex.wistomapp.widget.photopicker.MimeType;
import com.norlevex.wistomapp.widget.photopicker.engine.impl.GlideEngine;
import com.norlevex.wistomapp.widget.photopicker.internal.entity.CaptureStrategy;

import java.util.List;

public class SendSnsImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType: one for an image tile, two for the trailing add
     * tile.
     */
    private static final int ITEM_TYPE_ONE = 1;
    private static final int ITEM_TYPE_TWO = 2;
    private final LayoutInflater inflater;
    private Activity context;
    private List<SendSnsImageEntity> mList;
    private RequestOptions requestOptions;

    public SendSnsImagesAdapter(Activity context, List<SendSnsImageEntity> mList) {
        this.context = context;
        this.mList = mList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sets 20 raw pixels of horizontal padding on the RecyclerView itself each time a holder
        // is created.
        parent.setPadding(20, 0, 20, 0);
        switch (viewType) {
            case ITEM_TYPE_ONE:
                // Both holder types inflate the same layout and look up the same three view ids;
                // only the binding differs.
                return new ImageHolder(inflater.inflate(R.layout.item_send_sns_image, parent, false));
            case ITEM_TYPE_TWO:
                return new AddPhotoHolder(inflater.inflate(R.layout.item_send_sns_image, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageHolder) {
            bindItemMyHolder((ImageHolder) holder, position);
        } else if (holder instanceof AddPhotoHolder) {
            bindItemTWOMyHolder((AddPhotoHolder) holder, position);
        }
    }

    //添加图片的ViewHolder
    private void bindItemTWOMyHolder(AddPhotoHolder holder, int position) {
        // At the six-image cap all of the tile's views are removed from layout; below it the
        // delete and cover views are INVISIBLE, which keeps the tile the same size as an image
        // tile.
        if (listSize() >= 6) {
            holder.imageview2.setVisibility(View.GONE);
            holder.deleteIV.setVisibility(View.GONE);
            holder.coverIV.setVisibility(View.GONE);
        } else {
            holder.imageview2.setVisibility(View.VISIBLE);
            holder.deleteIV.setVisibility(View.INVISIBLE);
            holder.coverIV.setVisibility(View.INVISIBLE);
        }
        holder.deleteIV.setOnClickListener(null);
        holder.imageview2.setImageResource(R.mipmap.send_sns_picture);
        holder.imageview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows at most 6 minus the current size, e.g. two more when four are held, and
                // allows camera capture through the given file provider; the picked result comes
                // back under request code 3.
                Matisse.from(context)
                        .choose(MimeType.ofAll())
                        .countable(false)
                        .maxSelectable(6 - listSize())
                        .capture(true)
                        .captureStrategy(
                                new CaptureStrategy(true, "com.norlevex.wistomapp.fileprovider"))
                        .imageEngine(new GlideEngine())
                        .forResult(3);
            }
        });
    }

    //动态图片的ViewHolder
    private void bindItemMyHolder(ImageHolder holder, int position) {
        if(mList.get(position).isUpload()){
            holder.coverIV.setVisibility(View.INVISIBLE);
        }else {
            holder.coverIV.setVisibility(View.VISIBLE);
        }
        holder.deleteIV.setVisibility(View.VISIBLE);
        holder.deleteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果有正在上传的图片，就取消上传请求
                HttpRequestManager.cancleRequstByTag(mList.get(position).getUri());
                // Checked before removing, because the size afterwards can no longer show whether
                // the add tile was absent.
                boolean wasFull = mList.size() >= 6;
                mList.remove(position);
                if (wasFull) {
                    // A full refresh, because the trailing add tile reappears and the count stays.
                    notifyDataSetChanged();
                    return;
                }
                // Removes the row, then rebinds every later position so their click listeners
                // capture their new positions; deleting position 1 of three images leaves a count
                // of three, so positions 1 and 2 are rebound.
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        });
        // Built once, on first bind, and reused: a centre crop followed by 5dp rounded corners.
        if (requestOptions == null) {
            requestOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(DisplayUtil.dip2px(context, 5)));
        }
        // Loads from the entity's URI; the same value is the tag used to cancel its upload
        // request.
        Glide.with(context).applyDefaultRequestOptions(requestOptions).load(mList.get(position).getUri()).into(holder.imageview);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position, and only below the cap, is the add tile.
        if (position + 1 == getItemCount() && mList.size() < 6) {
            return ITEM_TYPE_TWO;
        }
        return ITEM_TYPE_ONE;
    }

    @Override
    public int getItemCount() {
        //数据源默认添加"添加图片"项
        if (mList.size() >= 6) {
            return mList.size();
        } else {
            return mList.size() + 1;
        }
    }

    //动态图片的ViewHolder
    class ImageHolder extends RecyclerView.ViewHolder {

        private final ImageView imageview;
        private final ImageView deleteIV;
        private final ImageView coverIV;

        public ImageHolder(View view) {
            super(view);
            deleteIV = view.findViewById(R.id.item_tag_detail_delete);
            imageview = view.findViewById(R.id.item_tag_detail);
            coverIV = view.findViewById(R.id.item_tag_detail_cover);

        }
    }

    /**
     * Appends all given entities and rebinds everything, since the add tile's position and the
     * remaining picker slots both depend on the new size.
     */
    public void addMoreItem(List<SendSnsImageEntity> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    //返回Mlist的大小
    public int listSize() {
        return mList.size();
    }

    //添加图片的ViewHolder
    class AddPhotoHolder extends RecyclerView.ViewHolder {


        private ImageView imageview2;
        private ImageView deleteIV;
        private ImageView coverIV;

        public AddPhotoHolder(View view) {
            super(view);

            deleteIV = view.findViewById(R.id.item_tag_detail_delete);
            imageview2 = view.findViewById(R.id.item_tag_detail);
            coverIV = view.findViewById(R.id.item_tag_detail_cover);

        }
    }
}
