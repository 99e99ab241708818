/*
 * Collects a nickname through a text field in a dialog with confirm and cancel buttons. builder()
 * inflates the layout, creates the Dialog, makes cancel dismiss by default and sizes the panel; it
 * must precede every other call, since they use the fields it sets. The confirm button gets its
 * click handler only from setNickNameListener, which dismisses the dialog and then passes the
 * trimmed input to NickNameListener.getNickname. The setters return this so they can be chained
 * before show().
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlevex.wistomapp.R;

public class NicknameDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;
    private EditText txt_msg;
    private Display display;
    private NickNameListener nickNameListener;

    public NicknameDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        this.display = display;
    }

    @SuppressLint("InflateParams")
    public NicknameDialog builder() { // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_nickname_dialog, null);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_msg = (EditText) view.findViewById(R.id.txt_msg);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        img_line = (ImageView) view.findViewById(R.id.img_line);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // Default cancel handler; setNegativeButton replaces it with one that also calls the
        // caller's listener.
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public void disMissDialog() {
        dialog.dismiss();
    }

    public NicknameDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public NicknameDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * TYPE_CLASS_TEXT switches the field to plain text input, replacing whatever input type the
     * layout declares.
     */
    public NicknameDialog setInputTypeText() {
        txt_msg.setInputType(InputType.TYPE_CLASS_TEXT);
        return this;
    }

    public NicknameDialog setHint(String s) {
        txt_msg.setHint(s);
        return this;
    }

    /**
     * An empty string falls back to the default confirm label. A null text is passed straight to
     * setText, because "".equals(null) is false.
     */
    public NicknameDialog setPositiveButton(String text,
                                            View.OnClickListener nickListener) {
        if ("".equals(text)) {
            btn_pos.setText("确定");
        } else {
            btn_pos.setText(text);
        }
        return this;
    }

    public NicknameDialog setNegativeButton(String text,
                                            final View.OnClickListener listener) {
        // Same empty-label fallback, here for the cancel button.
        if ("".equals(text)) {
            btn_neg.setText("取消");
        } else {
            btn_neg.setText(text);
        }
        // The caller's listener runs before the dismiss, the reverse of the confirm button's
        // order. If the listener is null, the tap throws before the dialog closes.
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }


    public NicknameDialog setNickNameListener(NickNameListener nickNameListener) {
        this.nickNameListener = nickNameListener;
        // The dismiss happens before the text is read, but the EditText keeps its content, so the
        // value is intact. Trimming turns "  abc " into "abc", and input of only spaces arrives as
        // an empty string.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is read through the field, so a later setNickNameListener call
                // replaces both the stored listener and the button's handler.
                NicknameDialog.this.nickNameListener.getNickname(txt_msg.getText().toString().trim());
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface NickNameListener {
        public void getNickname(String s);
    }

}
