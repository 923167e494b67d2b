/*
 * Records a back-dated check-in. The child comes from the existCheRecord bundle or from
 * StudentListActivity, and the time comes from a picker that goes down to the minute. submit sends
 * both, with the class id, to ApiClient.checkIn and closes the screen on success.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 补录签到：给一个宝贝补记某天某时的签到。宝贝由签到记录带入，或从班级名单中选。
 */
public class AddiAttendanceActivity extends KDevBaseActivity {

    /**
     * Taken from the classId extra; 0 if absent.
     */
    private int classId;
    /**
     * Stays 0 until a child is chosen; submit refuses values of 0 or less.
     */
    private int studentId;
    private TextView studentView;
    private TextView timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addi_attendance);
        studentView = (TextView) findViewById(R.id.addi_student);
        timeView = (TextView) findViewById(R.id.addi_time);
        classId = getIntent().getIntExtra("classId", 0);
        Bundle record = getIntent().getBundleExtra("existCheRecord");
        if (record != null) {
            studentId = record.getInt("stuId");
            studentView.setText(record.getString("stuName"));
        }
        // Request code 1026 pairs with the check in onActivityResult.
        findViewById(R.id.addi_pick).setOnClickListener(v -> startActivityForResult(
                new Intent(this, StudentListActivity.class).putExtra("classId", classId), 1026));
        // The picker writes the chosen date into the view it was shown for, formatted as
        // yyyy-MM-dd HH:mm; the type flags enable year through minute and leave seconds off.
        final TimePickerView picker = new TimePickerView.Builder(this, (date, v) -> ((TextView) v).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)))
                .setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("签到时间")
                .setDate(Calendar.getInstance())
                .setDecorView((ViewGroup) null)
                .build();
        timeView.setOnClickListener(v -> picker.show(timeView));
        findViewById(R.id.addi_submit).setOnClickListener(v -> submit());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the student list carries a child, in the kidId and kidName
        // extras.
        if (requestCode == 1026 && resultCode == 2) {
            studentId = data.getIntExtra("kidId", 0);
            studentView.setText(data.getStringExtra("kidName"));
        }
    }

    private void submit() {
        String time = timeView.getText().toString();
        if (studentId <= 0 || time.isEmpty()) {
            toast("请先选择宝贝和签到时间!");
            return;
        }
        // DateUtils.toTimeMillis turns the picker text into milliseconds, and dividing by 1000
        // sends seconds; the fourth argument, which CheckInFragment fills with the photo url, is
        // empty here.
        ApiClient.getInstance().checkIn(this, classId, studentId, "", DateUtils.toTimeMillis(time) / 1000,
                new ApiClient.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        toast("补录成功!");
                        // 签到记录界面收到结果码 5 后重新加载
                        setResult(5);
                        finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        toast("补录失败，请检查网络连接是否正常!");
                    }
                });
    }

    /**
     * Centred short toast used for all feedback on this screen.
     */
    private void toast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
