/*
 * Keeps the form's two EditTexts from builder and reads them only when the submit view is tapped.
 * setSingleButton and show both use the views and the Dialog that builder creates, so builder must
 * come first.
 */
package com.norlevex.wistomapp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.norlevex.wistomapp.R;

/**
 * Event sign-up form: name and phone. The button hands both (trimmed) to the callback and leaves
 * the dialog open; the caller closes it with disMissDialog() once the sign-up request returns.
 */
public class SignUpDialog {
    private Context context;
    private Dialog dialog;
    private EditText nameET;
    private EditText phoneET;
    private View submitV;

    public SignUpDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    public SignUpDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sign_up, null);
        nameET = (EditText) view.findViewById(R.id.signup_dialog_name);
        phoneET = (EditText) view.findViewById(R.id.signup_dialog_phone);
        submitV = view.findViewById(R.id.signup_dialog_submit);
        // AlertButtonDialog.card wraps the form view in the Dialog that show and disMissDialog act
        // on.
        dialog = AlertButtonDialog.card(context, view);
        return this;
    }

    public SignUpDialog setSingleButton(final SingUpCallBack callBack) {
        submitV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time and trimmed, so surrounding spaces never reach
                // the callback. Empty fields arrive as empty strings, and no check is made here.
                callBack.getSignUpInfo(nameET.getText().toString().trim(), phoneET.getText().toString().trim());
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void disMissDialog() {
        dialog.dismiss();
    }

    public interface SingUpCallBack {
        void getSignUpInfo(String userName, String phone);
    }
}
