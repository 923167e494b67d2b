/*
 * Invites a new staff member of the kindergarten from a form with a name, a mobile number, a join
 * date picked from a wheel dialog and a role from a one-column drop-down. The create button checks
 * the fields in a fixed order, then asks for confirmation in a SweetAlertDialog that names the
 * person and role. On confirmation it calls ApiClient.inviteClassTeacher for the first role and
 * inviteStaff for the other three, passing the kindergarten id read from default shared
 * preferences. Success returns result code 2 and closes the screen; failure shows a toast posted
 * through the main-thread handler. The date picker writes its choice back into the join-date view
 * as yyyy-MM-dd text, which the button later converts to milliseconds.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bigkoo.pickerview.TimePickerView;
import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InviteTeacherActivity extends KDevBaseActivity {

    /**
     * Built by initDatePicker at the end of onCreate and shown from the join-date view's click
     * listener.
     */
    private TimePickerView datePicker;

    private Button createButton;
    private TextView nameInput;
    private TextView mobileInput;
    private TextView joinTimeInput;
    private DropDownMenu teacherTypeMenu;

    private int year;
    private int month;
    private int day;
    /**
     * Fallback used when the "kindergartenid" preference has never been stored.
     */
    private final int defaultKindergartenId = 1;
    private Handler handler = new Handler();
    /**
     * Display labels, also the values kept in selectedRole; index 0 is the only role sent to
     * inviteClassTeacher, and every other index goes to inviteStaff.
     */
    private final String[] roleNames = new String[]{"班级老师", "保健医", "主任", "副园长"};

    /**
     * Holds a label from roleNames, compared with equals in the confirm handler.
     */
    private String selectedRole = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_teacher);

        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);//注意，Calendar对象默认一月为0
        day = now.get(Calendar.DAY_OF_MONTH);

        // Starting on the first role means an untouched menu leads to inviteClassTeacher.
        selectedRole = roleNames[0];

        nameInput = (TextView) findViewById(R.id.et_userName);
        mobileInput = (TextView) findViewById(R.id.teacherMobile);
        joinTimeInput = (TextView) findViewById(R.id.teacherJoinTimeTv);

        // datePicker is still null when this listener is attached; the field is read only on a
        // tap, which comes after onCreate has run initDatePicker.
        joinTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view passed here comes back as v in onTimeSelect, which is how the chosen
                // date lands in this field.
                datePicker.show(joinTimeInput);
            }
        });

        createButton = (Button) findViewById(R.id.btn_createTeacherButton);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declared final because the dialog's inner listener classes capture it, as they
                // also capture mobileNumber and joinMillis.
                final String userName = nameInput.getText().toString();
                String mobile = mobileInput.getText().toString();
                String joinTime = joinTimeInput.getText().toString();

                // Checks run in the order name, mobile present, mobile format, join date; the
                // first that fails shows its toast and stops, so a tap never shows more than one
                // message.
                if (userName != null && userName.length() > 0) {
                    Log.d("InviteTeacherActivity", "date is:" + joinTime);

                    // Read on every tap rather than once in onCreate, so a kindergarten id stored
                    // while this screen is open is still used.
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(InviteTeacherActivity.this.getApplicationContext());
                    final int kindergartenid = sharedPrefs.getInt("kindergartenid", defaultKindergartenId);

                    if (mobile != null && mobile.length() > 0) {

                        // As on the guardian screen, the mobile is trimmed and must be digits.
                        final long mobileNumber;
                        try {
                            // A parse failure returns from onClick before the join date is looked
                            // at.
                            mobileNumber = Long.parseLong(mobile.trim());
                        } catch (NumberFormatException e) {
                            Toast toast = Toast.makeText(getApplicationContext(), "请先输入正确的手机号！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return;
                        }

                        // In the shown code this field is written only by onTimeSelect, in
                        // yyyy-MM-dd form, which is the text dateToMillis receives below.
                        if (joinTime != null && joinTime.length() > 0) {

                            // Converted once, before the dialog opens, so the confirm handler
                            // captures a fixed value even if the field changes while the dialog is
                            // up.
                            final long joinMillis = DateUtils.dateToMillis(joinTime);

                            // Nothing is sent until the user confirms; the message text uses the
                            // role chosen at the moment of this tap.
                            new SweetAlertDialog(InviteTeacherActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("分配职务")
                                    .setContentText("是否给 " + userName + " 分配 " + selectedRole + " 的职务?")
                                    .setCancelText("取 消")
                                    .setConfirmText("确 认")
                                    .showCancelButton(true)
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // Cancelling only closes the dialog; the form keeps
                                            // its values for another attempt.
                                            sDialog.cancel();
                                        }
                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {

                                            // selectedRole is read again when confirm is tapped,
                                            // so the branch follows the field's value at that
                                            // moment.
                                            if (selectedRole.equals(roleNames[0])) {
                                                ApiClient.getInstance().inviteClassTeacher(InviteTeacherActivity.this,
                                                        kindergartenid, userName, mobileNumber, joinMillis, new ApiClient.ResponseCallback() {
                                                            @Override
                                                            public void onResponse(String response) {

                                                                Intent data = new Intent();

                                                                // Same result code 2 as the guardian screen, with an
                                                                // empty intent.
                                                                setResult(2, data);

                                                                finish();

                                                            }

                                                            @Override
                                                            public void onFailure(String error) {
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast toast = Toast.makeText(getApplicationContext(), "邀请失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            } else {

                                                // Reached for any of the last three roles; which one
                                                // was chosen is not among the arguments, which are
                                                // the same as in the class-teacher call.
                                                ApiClient.getInstance().inviteStaff(InviteTeacherActivity.this,
                                                        kindergartenid, userName, mobileNumber, joinMillis, new ApiClient.ResponseCallback() {
                                                            @Override
                                                            public void onResponse(String response) {

                                                                Intent data = new Intent();

                                                                setResult(2, data);

                                                                finish();

                                                            }

                                                            @Override
                                                            public void onFailure(String error) {
                                                                // Posted to handler, as on the class-teacher path,
                                                                // so the toast runs on the thread that created the
                                                                // activity.
                                                                handler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast toast = Toast.makeText(getApplicationContext(), "邀请失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                                        toast.show();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        }
                                    }).show();
                        } else {
                            Toast toast = Toast.makeText(getApplicationContext(), "入园日期不能为空!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "手机号不能为空!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "姓名不能为空!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        // Styled like the guardian relation menu; its one column holds roleNames.
        teacherTypeMenu = (DropDownMenu) findViewById(R.id.teacheTypeDropDownMenu);
        teacherTypeMenu.setmMenuCount(1);
        teacherTypeMenu.setmShowCount(6);
        teacherTypeMenu.setShowCheck(true);
        teacherTypeMenu.setmMenuTitleTextSize(16);
        teacherTypeMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        teacherTypeMenu.setmMenuListTextSize(16);
        teacherTypeMenu.setmMenuListTextColor(Color.BLACK);
        teacherTypeMenu.setmMenuBackColor(Color.WHITE);
        teacherTypeMenu.setmMenuPressedBackColor(Color.WHITE);
        teacherTypeMenu.setmMenuPressedTitleTextColor(Color.BLACK);
        teacherTypeMenu.setmCheckIcon(R.drawable.ico_make);
        teacherTypeMenu.setmUpArrow(R.drawable.arrow_up);
        teacherTypeMenu.setmDownArrow(R.drawable.arrow_down);
        teacherTypeMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        teacherTypeMenu.setmMenuListSelectorRes(R.color.white);
        teacherTypeMenu.setmArrowMarginTitle(20);
        teacherTypeMenu.setShowDivider(true);
        teacherTypeMenu.setMenuSelectedListener(new OnMenuSelectedListener() {
            @Override
            public void onSelected(View view, int rowIndex, int columnIndex) {
                Log.i("MainActivity", "select " + columnIndex + " column and " + rowIndex + " row");

                // Example: row 2 stores roleNames[2], which routes the invite to inviteStaff on
                // confirm.
                selectedRole = roleNames[rowIndex];

            }
        });

        // The menu takes one String[] per column.
        List<String[]> items = new ArrayList<>();
        items.add(roleNames);

        teacherTypeMenu.setmMenuItems(items);

        // Runs last; the join-date listener set earlier relies on this having run before any tap.
        initDatePicker();
    }

    private void initDatePicker() {

        // The picker opens on today; the range bounds below change only year, month and day,
        // keeping the current time of day.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 11 is the last month of the year.
        startDate.set(1940, 11, 23);
        Calendar endDate = Calendar.getInstance();
        // The range ends on the last day of next year, recomputed from the current year each time
        // the picker is built.
        endDate.set(endDate.get(Calendar.YEAR) + 1, 11, 31);

        // The callback casts the view given to show() back to TextView, so show must get a
        // TextView; setType turns on the year, month and day wheels and hides hour, minute and
        // second, and the six labels follow the same positions.
        datePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                TextView tv = (TextView) v;
                tv.setText(formatDate(date));
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .setTitleText("日期选择")
                .isCenterLabel(false)
                .setDividerColor(0xFF444444)
                .setContentSize(18)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0x00ffffff)
                .setDecorView(null)
                .build();
    }

    /**
     * A new SimpleDateFormat per call, in the default locale; MM and dd pad to two digits, so the
     * fifth day of the third month formats as yyyy-03-05.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


}
