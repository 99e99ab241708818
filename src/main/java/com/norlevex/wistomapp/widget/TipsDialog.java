/*
 * Keeps at most one loading dialog in static state, showing an animated image and a message.
 * showDialog creates and shows it. disDialog or the dialog's own dismiss listener clears the flag
 * that blocks another one.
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
import android.widget.TextView;

import com.norlevex.wistomapp.R;

public class TipsDialog {
    private static Dialog dialog;
    private static boolean isShow = false;

    public static Dialog showDialog(Context context, String tips) {
        // A dialog still marked as shown blocks a new one, and null is returned instead, unless
        // its owner activity is finishing or destroyed.
        if(isShow && dialog != null && !isOwnerGone(dialog)) return null;
        View view = LayoutInflater.from(context).inflate(R.layout.view_searcher_dialog, null);
        ImageView imageView = view.findViewById(R.id.loadin_iamg_re);
        TextView loadinContent = view.findViewById(R.id.loadin_content);
        // tips must be non-null; an empty string selects a fixed default text.
        if(tips.equals("")){
            loadinContent.setText("正在生成分享图片...");
        }
        else {
            loadinContent.setText(tips);
        }
        dialog = new Dialog(context, R.style.loading_dialog);
        if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
        // This cast requires the layout's image drawable to be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isShow = false;
                // The static reference is cleared only if it still points at this dialog, so
                // dismissing an older instance cannot drop a newer one.
                if (dialog == dialogInterface) dialog = null;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        isShow = true;
        dialog.show();
        return dialog;
    }

    static boolean isOwnerGone(Dialog d) {
        Activity owner = d.getOwnerActivity();
        // A dialog with no owner activity is never treated as gone.
        return owner != null && (owner.isFinishing() || owner.isDestroyed());
    }

    public static void disDialog(){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
            isShow = false;
        }
    }
}
