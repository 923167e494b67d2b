/*
 * Grid cell that lays out as a square. It holds an image filling the cell and a green check label
 * pinned to the top right, both created in code and exposed through getters so callers can set the
 * picture and show or hide the check.
 */
package com.sydafen.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 正方形的图片格：图片，以及选中时右上角的勾
 */
public class SquareRelativeLayout extends RelativeLayout {

    private final ImageView imageItem;
    private final TextView selectFlag;

    public SquareRelativeLayout(Context context) {
        super(context);
        imageItem = new ImageView(context);
        addView(imageItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        selectFlag = new TextView(context);
        selectFlag.setText("✔");
        selectFlag.setTextColor(0xFFFFFFFF);
        selectFlag.setBackgroundColor(0xFF2EA84F);
        selectFlag.setGravity(Gravity.CENTER);
        LayoutParams flagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // No vertical rule is set, so RelativeLayout's default places the check at the top.
        flagParams.addRule(ALIGN_PARENT_RIGHT);
        addView(selectFlag, flagParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the height follow the width, so a column
        // 120 pixels wide gives a 120x120 cell.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public ImageView getImageItem() {
        return imageItem;
    }

    public TextView getSelectFlag() {
        return selectFlag;
    }
}
