/*
 * Fills a read-only view of one leave record from the existRecord bundle. The leave type code
 * becomes a label, and fillRecord shows the start and end times, given in seconds, as formatted
 * dates. Without the bundle, the fields stay as the layout sets them.
 */
package com.sydafen.app.main.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.sydafen.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the details of an existing leave record.
 */
public class VacationDetailViewController extends KDevBaseActivity {
    private TextView stuNameView;
    private TextView leaveTypeView;
    private TextView fromTimeView;
    private TextView toTimeView;
    private EditText reasonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_detail_view_controller);

        stuNameView = (TextView) findViewById(R.id.et_stuName);
        leaveTypeView = (TextView) findViewById(R.id.kidLeaveType);
        fromTimeView = (TextView) findViewById(R.id.kidFromTimeTv);
        toTimeView = (TextView) findViewById(R.id.kidToTimeTv);
        reasonView = (EditText) findViewById(R.id.kidLeaveReasonTv);

        Bundle data = getIntent().getBundleExtra("existRecord");
        if (data != null) {
            String stuName = data.getString("stuName");
            String leaveType = data.getString("resonType");
            String startTime = data.getString("startTime");
            String toTime = data.getString("toTime");
            String resonDesc = data.getString("resonDesc");
            // AFFAIR and SICK map to their own labels; any other code shows 其它.
            String leaveTypeText = "事假";
            if (leaveType.equals("AFFAIR")) {
                leaveTypeText = "事假";
            } else if (leaveType.equals("SICK")) {
                leaveTypeText = "病假";
            } else {
                leaveTypeText = "其它";
            }

            fillRecord(stuName, leaveTypeText, startTime, toTime, resonDesc);
        }
    }

    /**
     * A null text argument leaves its view unchanged.
     */
    public void fillRecord(String stuName, String leaveType, String fromTime, String toTime, String resonDesc) {
        if (stuName != null) {
            stuNameView.setText(stuName);
        }
        if (leaveType != null) {
            leaveTypeView.setText(leaveType);
        }


        if (resonDesc != null) {
            reasonView.setText(resonDesc);
        }

        // Formats in the device's default time zone and locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm");

        Date date = null;

        // times are given in seconds, possibly with a fractional part
        if (fromTime != null) {
            int index = fromTime.indexOf(".");
            if (index >= 0) {
                fromTime = fromTime.substring(0, index);
            }
            // Seconds times 1000 give milliseconds, e.g. "90.7" becomes "90" and then 90000 ms
            // after the epoch; a non-numeric value throws NumberFormatException.
            date = new Date(Long.parseLong(fromTime) * 1000);
            fromTimeView.setText(format.format(date));
        }

        if (toTime != null) {
            int index = toTime.indexOf(".");
            if (index >= 0) {
                toTime = toTime.substring(0, index);
            }
            date = new Date(Long.parseLong(toTime) * 1000);
            toTimeView.setText(format.format(date));
        }
    }
}
