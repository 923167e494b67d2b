/*
 * Stand-in for the picker library's TimePickerView (com.bigkoo.pickerview 3.x, not served by any registry):
 * shown over the screen as a panel with a date picker (and a time picker when hours or minutes are asked for)
 * and a "确定" button that hands the chosen time, kept within the given range, back with the view it was shown for.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private String title = "";
        private Calendar date = Calendar.getInstance();
        private Calendar start;
        private Calendar end;
        private ViewGroup decorView;
        private int background = 0x00FFFFFF;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Only entries 3 and 4 are read: the date picker always shows year, month and day, and
         * seconds are never picked, unlike the library, which shows one wheel for each true entry.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /**
         * Ignored in this stub; the library writes these unit labels beside its wheels.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public Builder setDividerColor(int color) {
            return this;
        }

        /**
         * Ignored here; the library sets its wheels' text size from it.
         */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setBackgroundId(int color) {
            this.background = color;
            return this;
        }

        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private View shownFor;

    private TimePickerView(Builder builder) {
        super(builder.context, builder.decorView, builder.background);
        this.builder = builder;
        Context context = builder.context;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setGravity(Gravity.CENTER);
        panel.addView(title);
        datePicker = new DatePicker(context);
        if (builder.start != null) {
            datePicker.setMinDate(builder.start.getTimeInMillis());
            datePicker.setMaxDate(builder.end.getTimeInMillis());
        }
        panel.addView(datePicker);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        if (builder.type.length > 4 && (builder.type[3] || builder.type[4])) {
            panel.addView(timePicker);
        }
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(v -> returnData());
        panel.addView(ok);
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setDate(builder.date);
    }

    /** Shows the date, kept within the range given to the builder. */
    public void setDate(Calendar date) {
        if (builder.end != null && date.after(builder.end)) {
            date = builder.end;
        } else if (builder.start != null && date.before(builder.start)) {
            date = builder.start;
        }
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(date.get(Calendar.MINUTE));
    }

    public void show(View v) {
        shownFor = v;
        show();
    }

    /** Hands the chosen time to the listener and closes the picker. */
    public void returnData() {
        Calendar chosen = Calendar.getInstance();
        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        builder.listener.onTimeSelect(chosen.getTime(), shownFor);
        dismiss();
    }
}
