/*
 * Shows a list of messages, each row with sender name, content and a formatted send time, and
 * opens the sender's profile screen when a row is tapped. onBindViewHolder fills each item_message
 * row from dataList by position. The click handler builds a SnsEntity from the message, so the
 * next screen gets the sender's id, avatar and nickname through the "snsInfo" intent extra.
 */
package com.norlevex.wistomapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlevex.wistomapp.R;
import com.norlevex.wistomapp.entity.MsgWrapper;
import com.norlevex.wistomapp.entity.SnsWrapper;
import com.norlevex.wistomapp.ui.ShequOtherActivity;
import com.norlevex.wistomapp.utils.DisplayUtil;

import java.util.List;

/**
 * 简介：消息列表适配器
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.FoundViewHolder> {

    /**
     * Held by reference and not copied, so if the owner changes this list it must call a notify
     * method to keep getItemCount in step.
     */
    private List<MsgWrapper.MsgEntity> dataList;
    private Context mContext;

    class FoundViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLL;//背景
        TextView titleTV;//标题
        TextView timeTV;//发布时间
        TextView contentTV;//内容

        public FoundViewHolder(View view) {
            super(view);

            rootLL = view.findViewById(R.id.item_message_root);
            titleTV = view.findViewById(R.id.item_message_type);
            timeTV = view.findViewById(R.id.item_message_time);
            contentTV = view.findViewById(R.id.item_message_content);
        }
    }

    public MessageAdapter(Context context,List<MsgWrapper.MsgEntity> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }

    @Override
    public FoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FoundViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message,parent,false));
    }

    @Override
    public void onBindViewHolder(FoundViewHolder holder, int position) {
        // final so the click listener below can capture this row's message; each bind replaces the
        // listener, so a recycled holder never opens the previous row's sender.
        final MsgWrapper.MsgEntity infoPageEntity = dataList.get(position);
        holder.titleTV.setText(infoPageEntity.getSendName());
        holder.contentTV.setText(infoPageEntity.getContent());
        holder.timeTV.setText(DisplayUtil.formatDate(infoPageEntity.getSendTime()));
        holder.rootLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only id, head logo and nickname are copied; the row title shows getSendName, but
                // the profile receives getNickName.
                SnsWrapper.SnsEntity snsEntity = new SnsWrapper().new SnsEntity(0);
                snsEntity.setUserId(infoPageEntity.getSendId());
                snsEntity.setUserHeadLogo(infoPageEntity.getHeadLogo());
                snsEntity.setUserName(infoPageEntity.getNickName());
                // No new-task flag is added, so mContext has to be an Activity context for this
                // call to start the screen.
                mContext.startActivity(new Intent(mContext, ShequOtherActivity.class).putExtra("snsInfo",snsEntity));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data arrives.
        return dataList == null ? 0 : dataList.size();
    }
}
