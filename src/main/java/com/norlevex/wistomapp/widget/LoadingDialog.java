/*
 * Keeps a single loading spinner for the whole process in static fields. showDialog creates it,
 * starts its frame animation and shows it. disDialog dismisses it and clears both fields, so the
 * next showDialog builds a new one.
 */
package com.norlevex.wistomapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norlevex.wistomapp.R;

public class LoadingDialog {

    private static boolean isShow;

    private static Dialog dialog;

    public static Dialog showDialog(Context context) {
        // While a spinner is already showing and TipsDialog.isOwnerGone reports its owner as
        // present, another call returns null instead of stacking a second spinner.
        if (isShow && dialog != null && !TipsDialog.isOwnerGone(dialog)) {
            return null;
        }
        final View view = LayoutInflater.from(context).inflate(
                R.layout.view_load_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.loadin_iamg_re);

        dialog = new Dialog(context, R.style.loading_dialog);
        // An owner activity is recorded on the dialog only when the context is an Activity.
        if (context instanceof Activity) dialog.setOwnerActivity((Activity) context);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();
        animationDrawable.start();

        dialog.setContentView(view);
        // Taps outside do not close the spinner; it stays until disDialog is called.
        dialog.setCanceledOnTouchOutside(false);

        isShow = true;
        dialog.show();

        return dialog;
    }

    public static void disDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            isShow = false;
        }
    }

}
