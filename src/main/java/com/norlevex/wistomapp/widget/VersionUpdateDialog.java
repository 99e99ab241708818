package com.norlevex.wistomapp.widget;

import android.content.Context;
import android.view.View;

/**
 * Offers a newer version of the app; its button closes the dialog and then calls the listener.
 */
public class VersionUpdateDialog {
    private AlertButtonDialog dialog;

    public VersionUpdateDialog(Context context) {
        dialog = new AlertButtonDialog(context);
    }

    public VersionUpdateDialog builder() {
        dialog.builder().setTitle("发现新版本");
        return this;
    }

    public VersionUpdateDialog setSingleButton(String versionText, View.OnClickListener listener) {
        dialog.setMsg("最新版本：" + versionText).setPositiveButton("立即更新", listener);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
