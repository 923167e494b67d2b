/*
 * Stand-in for the picker library's OptionsPickerView (com.bigkoo.pickerview 3.x, not served by any registry):
 * shown over the screen as a panel of up to three linked wheels (the second and third follow the choice before
 * them) and a "确定" button that hands the three chosen positions back.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, android.view.View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * Ignored in this stub, so the wheels keep the platform look; the library colours the
         * divider lines around the chosen row with it.
         */
        public Builder setDividerColor(int color) {
            return this;
        }

        /**
         * Ignored here; the library colours the text of the centred item with it.
         */
        public Builder setTextColorCenter(int color) {
            return this;
        }

        /**
         * Ignored here; the library sets the wheels' text size with it.
         */
        public Builder setContentTextSize(int size) {
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final Builder builder;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    private OptionsPickerView(Builder builder) {
        super(builder.context, null, 0);
        this.builder = builder;
        Context context = builder.context;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        panel.addView(title);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnValueChangedListener((picker, oldValue, newValue) -> fill(1));
        wheels[1].setOnValueChangedListener((picker, oldValue, newValue) -> fill(2));
        panel.addView(row);
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> returnData());
        panel.addView(ok);
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(0);
    }

    /** Fills the wheel at the level given, and the ones after it, with the items under the current choices. */
    private void fill(int level) {
        for (int i = level; i < wheels.length; i++) {
            List<?> items = i == 0 ? options1
                    : i == 1 ? (options2 == null ? null : options2.get(wheels[0].getValue()))
                    : (options3 == null ? null : options3.get(wheels[0].getValue()).get(wheels[1].getValue()));
            String[] texts = new String[items == null || items.isEmpty() ? 1 : items.size()];
            for (int j = 0; j < texts.length; j++) {
                Object item = items == null || items.isEmpty() ? "" : items.get(j);
                texts[j] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
            wheels[i].setDisplayedValues(null);
            wheels[i].setMinValue(0);
            wheels[i].setMaxValue(texts.length - 1);
            wheels[i].setDisplayedValues(texts);
            wheels[i].setValue(0);
            wheels[i].setVisibility(items == null ? android.view.View.GONE : android.view.View.VISIBLE);
        }
    }

    /** Hands the chosen positions to the listener and closes the picker. */
    public void returnData() {
        // The view argument is always null here, unlike the library, which passes the view the
        // picker was shown for.
        builder.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), null);
        dismiss();
    }
}
