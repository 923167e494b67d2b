/*
 * Shows an alert dialog with two stacked text fields, title and content, filled in with the given
 * values. Confirming passes both current texts to the listener, and cancelling closes the dialog
 * without calling it. The returned dialog is already showing.
 */
package com.sydafen.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 输入标题和内容的对话框
 */
public class InputDialog {

    public interface OnInputListener {
        void onInput(String title, String content);
    }

    public static AlertDialog show(Context context, String dialogTitle, String title, String content,
                                   final OnInputListener listener) {
        // The fields are built in code instead of inflated, and the vertical orientation stacks
        // the title above the content.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText titleInput = new EditText(context);
        titleInput.setHint("标题");
        titleInput.setText(title);
        final EditText contentInput = new EditText(context);
        contentInput.setHint("内容（网页地址）");
        contentInput.setText(content);
        layout.addView(titleInput);
        layout.addView(contentInput);
        return new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setView(layout)
                .setNegativeButton("取 消", null)
                .setPositiveButton("确 定", (dialog, which) ->
                        listener.onInput(titleInput.getText().toString(), contentInput.getText().toString()))
                .show();
    }
}
