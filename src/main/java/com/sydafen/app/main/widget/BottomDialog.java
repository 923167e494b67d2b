/*
 * Option menu shown as an alert dialog pinned to the screen bottom. newInstance stores the title
 * and options in the fragment arguments, onCreateDialog builds the dialog from them, and the
 * chosen index is passed to the listener.
 */
package com.sydafen.app.main.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;

/**
 * 底部弹出的选项菜单，如“拍照”、“照片库”
 */
public class BottomDialog extends DialogFragment {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    /**
     * Not kept in the arguments, so after the fragment is recreated it is null until set again,
     * and taps are then ignored.
     */
    private OnOptionSelectedListener listener;

    /**
     * Title and options go in the arguments rather than fields, so the fragment can rebuild the
     * dialog after recreation.
     */
    public static BottomDialog newInstance(String title, String[] options) {
        BottomDialog dialog = new BottomDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("options", options);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        // A null or empty title is passed as null, so the dialog shows no title.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title == null || title.isEmpty() ? null : title)
                .setItems(getArguments().getStringArray("options"), (d, which) -> {
                    // which is the index into options, for example 1 for the second entry.
                    if (listener != null) {
                        listener.onOptionSelected(which);
                    }
                })
                .setNegativeButton("取 消", null)
                .create();
        // Set after create, on the dialog's window, so the dialog opens at the bottom instead of
        // the centre.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
