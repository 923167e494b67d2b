/*
 * Creates and immediately shows a progress dialog with a message that a tap outside cannot close,
 * and dismisses a dialog only while it is still showing.
 */
package com.sydafen.app.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的对话框
 */
public class DialogUtils {

    public static Dialog createLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // The showing check lets this be called more than once without dismissing twice.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
