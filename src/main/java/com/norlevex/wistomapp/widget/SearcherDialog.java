/*
 * Tracks one search progress dialog in static fields. showDialog builds and shows the dialog with
 * a running frame animation, and disDialog or any dismiss clears the shared flag so the next call
 * can show a new one.
 */
package com.norlevex.wistomapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norlevex.wistomapp.R;

public class SearcherDialog {
    private static Dialog dialog;
    private static boolean isShow;

    /**
     * 展示搜索进度条
     */
    public static Dialog showDialog(Context mContext) {

        // A second call while a dialog is shown returns null instead of stacking dialogs, unless
        // TipsDialog.isOwnerGone reports true for the current one.
        if (isShow && dialog != null && !TipsDialog.isOwnerGone(dialog)) {
            return null;
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.view_searcher_dialog, null);// 得到加载view
        ImageView loadingImage = (ImageView) v.findViewById(R.id.loadin_iamg_re);// 加载动画


        // 创建自定义样式dialog
        dialog = new Dialog(mContext, R.style.loading_dialog);
        if (mContext instanceof Activity) dialog.setOwnerActivity((Activity) mContext);
        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();// 显示加载动画
        dialog.setContentView(v);// 设置布局
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShow = false;
                // The static field is cleared only when the dismissed dialog is still the current
                // one, so an older dialog closing late cannot drop a newer one.
                if (SearcherDialog.dialog == dialog) SearcherDialog.dialog = null;
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        isShow = true;
        dialog.show();
        return dialog;
    }


    public static void disDialog() {
        if (null != dialog && dialog.isShowing()) {
            if (isShow) {
                dialog.dismiss();
                isShow = false;
            }
        }
    }

}
