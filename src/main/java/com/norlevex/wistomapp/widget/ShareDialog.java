/*
 * Inflates the share layout in builder and keeps its three target views. The setters attach
 * listeners to those views, so builder must be called before them and before showDialog. Each
 * wrapped listener closes the sheet first and then runs the caller's code.
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.norlevex.wistomapp.R;

/**
 * Bottom sheet offering three share targets: the community, WeChat and WeChat Moments. A tap
 * closes the sheet and then calls that target's listener, which does the sharing.
 */
public class ShareDialog {
    private Context context;
    private Dialog dialog;
    private View shequV;
    private View wechatV;
    private View circleV;

    public ShareDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public ShareDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        shequV = view.findViewById(R.id.share_shequ);
        wechatV = view.findViewById(R.id.share_wechat);
        circleV = view.findViewById(R.id.share_circle);
        // Cancel only closes the sheet.
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = ActionSheetDialog.sheet(context, view);
        return this;
    }

    /**
     * GONE takes the community target out of the layout instead of leaving an empty gap.
     */
    public ShareDialog setShequInVisiable() {
        shequV.setVisibility(View.GONE);
        return this;
    }

    public ShareDialog setShareShequ(View.OnClickListener listener) {
        bind(shequV, listener);
        return this;
    }

    public ShareDialog setShareWechat(View.OnClickListener listener) {
        bind(wechatV, listener);
        return this;
    }

    public ShareDialog setShareCircle(View.OnClickListener listener) {
        bind(circleV, listener);
        return this;
    }

    private void bind(View target, final View.OnClickListener listener) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is called before the caller's listener runs, so the sheet is closed even
                // if that listener opens another screen or throws.
                dialog.dismiss();
                listener.onClick(v);
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }
}
