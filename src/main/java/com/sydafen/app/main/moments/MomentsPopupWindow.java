/*
 * Shows a small two-option popup beside a target view and reports which option was tapped. The
 * constructor inflates the layout, copies the like text from the button's tag and connects both
 * rows to the listener. toggleAtView then measures the content and places it to the left of the
 * target, or hides it when it is already showing. Each tap reports its action code and dismisses
 * the popup, so another toggle is needed to show it again.
 */
package com.sydafen.app.main.moments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydafen.app.R;

public class MomentsPopupWindow extends PopupWindow {
    private View contentView;
    private Activity activity;

    /**
     * 构造函数
     *
     * @param context   所在的Activity
     * @param targetBtn tag中保存点赞文字的按钮
     * @param listener  选项点击回调
     */
    public MomentsPopupWindow(Activity context, ImageView targetBtn, final PopupActionListener listener) {
        this.activity = context;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.fx_popwindow_moments, null);

        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 点back键和其他地方使其消失
        this.setBackgroundDrawable(dw);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimationPreview);
        LinearLayout ll_dianzan = (LinearLayout) contentView.findViewById(R.id.ll_zan);
        LinearLayout ll_pl = (LinearLayout) contentView.findViewById(R.id.ll_pl);
        TextView tv_good = (TextView) contentView.findViewById(R.id.tv_good);
        // The button's tag is cast to String, so it must hold one.
        tv_good.setText((String) targetBtn.getTag());
        ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action code 1 comes from the ll_zan row and 2 from the ll_pl row; the listener
                // tells them apart only by this number.
                listener.onActionSelected(1);

                MomentsPopupWindow.this.dismiss();
            }
        });

        ll_pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionSelected(2);
                MomentsPopupWindow.this.dismiss();
            }
        });
    }

    public void toggleAtView(View targetView) {
        if (!this.isShowing()) {
            // The content has not been laid out before its first showing, so it is measured with
            // unspecified specs to get the natural width used for the offset below.
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            contentView.measure(width, height);
            int h = contentView.getMeasuredHeight();
            int w = contentView.getMeasuredWidth();
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            // x is the target's left edge minus the popup width, so the popup ends where the
            // target begins and is top-aligned with it; a target at (600, 300) with a
            // 400-pixel-wide popup shows at (200, 300).
            this.showAtLocation(targetView, Gravity.NO_GRAVITY, location[0] - w, location[1]);
        } else {
            this.dismiss();
        }

    }

    public interface PopupActionListener {

        public void onActionSelected(int action);
    }
}
