/*
 * Collects a leave request for one student and posts it as JSON to the server's vacations
 * endpoint. The host activity supplies the student through setStudent, and the name button calls
 * back into that activity through ItemCallback. A one-column drop-down sets the leave type code,
 * and a single shared time picker fills the start and end fields. submitLeave checks the inputs in
 * order, stops at the first gap with a centered toast, then sends an authorized POST and reports
 * the outcome through the handler.
 */
package com.sydafen.app.main.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.TimePickerView;
import com.jayfang.dropdownmenu.DropDownMenu;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.activity.StudentListActivity;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.utils.DateUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The host activity must implement StudentListActivity.ItemCallback, because onAttach casts it
 * without a check.
 */
public class StudentLeaveFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private LeaveListener leaveListener;

    private TextView stuNameText;
    private EditText reasonEdit;
    private Button nameButton;
    private DropDownMenu leaveMenu;
    private EditText reasonInput;
    private TextView fromTimeText;
    private TextView toTimeText;
    private Button toTimeButton;
    private Button fromTimeButton;

    private TimePickerView timePicker;

    /**
     * Zero or below means no student is chosen, and submitLeave refuses to send; a successful send
     * sets it back to 0.
     */
    private int studentId;
    private String studentName;
    /**
     * Epoch milliseconds, parsed from the picker text by DateUtils.toTimeMillis at submit time.
     */
    private long fromDate;
    private long toDate;

    private StudentListActivity.ItemCallback selectCallback;
    private int selectedIndex;

    /**
     * Labels and codes pair by index: the menu shows the labels, and the selected row picks the
     * code at the same position, so both arrays must keep the same length and order.
     */
    private final String[] leaveTypeLabels = new String[]{"病假","事假","其它"};
    private final String[] leaveTypeCodes = new String[]{"SICK","AFFAIR","OTHER"};
    /**
     * Starts at the first code, so a submit that never touches the menu still sends a leave type.
     */
    private String leaveReason = "SICK";
    private String leaveDesc = "";


    /**
     * Created with the Looper of the thread that builds the fragment; the network callbacks post
     * through it so that toasts and view changes leave the OkHttp worker thread.
     */
    private Handler handler = new Handler();

    /**
     * If this runs before onActivityCreated binds stuNameText, the name is only stored and is not
     * pushed to the view afterwards.
     */
    public void setStudent(int studentId, String studentName) {
        this.studentId = studentId;
        this.studentName = studentName;
        if(stuNameText != null)
            stuNameText.setText(this.studentName);
    }

    public interface LeaveListener{

    }

    /**
     * Values put in the arguments Bundle survive fragment recreation, unlike values set through
     * setters.
     */
    public static StudentLeaveFragment newInstance(String param1, String param2) {
        StudentLeaveFragment fragment = new StudentLeaveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public StudentLeaveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the no-argument constructor
        // instead of newInstance.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_student_leave, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Non-null here because onCreateView has already returned the inflated layout.
        View rootView = this.getView();

        stuNameText = (TextView)rootView.findViewById(R.id.et_stuName);

        reasonEdit = (EditText)rootView.findViewById(R.id.kidLeaveReasonTv);

        fromTimeText = (TextView)rootView.findViewById(R.id.kidFromTimeTv);
        toTimeText = (TextView)rootView.findViewById(R.id.kidToTimeTv);

        // Binds the same view id as reasonEdit, so both fields refer to one EditText; submitLeave
        // reads the description through reasonInput.
        reasonInput = (EditText)rootView.findViewById(R.id.kidLeaveReasonTv);

        // Built before the buttons are wired, since their click handlers call timePicker.show.
        initTimePicker();

        leaveMenu = (DropDownMenu) rootView.findViewById(R.id.kidLeaveDropDownMenu);
        // One menu column, with up to six rows visible at once.
        leaveMenu.setmMenuCount(1);
        leaveMenu.setmShowCount(6);
        leaveMenu.setShowCheck(true);
        leaveMenu.setmMenuTitleTextSize(16);
        leaveMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        leaveMenu.setmMenuListTextSize(16);
        leaveMenu.setmMenuListTextColor(Color.BLACK);
        leaveMenu.setmMenuBackColor(Color.alpha(0));
        leaveMenu.setmMenuPressedBackColor(Color.WHITE);
        leaveMenu.setmMenuPressedTitleTextColor(Color.BLACK);

        leaveMenu.setmCheckIcon(R.drawable.ico_make);
        leaveMenu.setmUpArrow(R.drawable.arrow_up);
        leaveMenu.setmDownArrow(R.drawable.arrow_down);
        leaveMenu.setmMenuListBackColor(getResources().getColor(R.color.white));
        leaveMenu.setmMenuListSelectorRes(R.color.white);
        leaveMenu.setmArrowMarginTitle(20);
        leaveMenu.setShowDivider(true);
        leaveMenu.setMenuSelectedListener(new com.jayfang.dropdownmenu.OnMenuSelectedListener() {
            @Override
            public void onSelected(View view, int fisrtPosition, int secondPosition) {
                Log.i("MainActivity", "select "+ secondPosition +" column and "+ fisrtPosition +" row");
                // The first position is the row within the single column, and it indexes
                // leaveTypeCodes; for example, row 1 stores AFFAIR.
                leaveReason = leaveTypeCodes[fisrtPosition];
            }
        });

        // Each array in the list becomes one menu column, so this one-element list matches
        // setmMenuCount(1).
        List<String[]> leaveList = new ArrayList<>();
        leaveList.add(leaveTypeLabels);
        leaveMenu.setmMenuItems(leaveList);

        Button leaveSubmitButton = (Button)rootView.findViewById(R.id.btn_leaveButton);
        leaveSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLeave();
            }
        });

        nameButton = (Button)rootView.findViewById(R.id.name_Button);

        LeaveNameClickListener leaveNameClickListener = new LeaveNameClickListener();
        nameButton.setOnClickListener(leaveNameClickListener);

        fromTimeButton = (Button)rootView.findViewById(R.id.fromTimeButton);

        fromTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupStartTimePickView(v);
            }
        });

        toTimeButton = (Button)getView().findViewById(R.id.toTimeButton);
        toTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupEndTimePickView(v);
            }
        });
    }

    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here and 11 below are the first and the last month.
        startDate.set(2013,0,23);
        Calendar endDate = Calendar.getInstance();
        // The upper bound is the last day of the year after the current one.
        endDate.set(endDate.get(Calendar.YEAR) + 1, 11, 31);
        // The type flags enable year, month, day, hour and minute and hide seconds, matching the
        // six labels, whose last entry is blank.
        timePicker = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // v is whichever view was passed to show, so one picker writes into either the
                // start field or the end field.
                TextView tv = (TextView)v;
                tv.setText(formatDate(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年","月","日","时","分","")
                .setTitleText("日期选择")
                .isCenterLabel(false)
                .setDividerColor(Color.DKGRAY)
                .setContentSize(18)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0x00ffffff)
                .setDecorView(null)
                .build();
    }

    public void popupStartTimePickView(View v){
        timePicker.show(fromTimeText);
    }

    public void popupEndTimePickView(View v){
        timePicker.show(toTimeText);
    }

    /**
     * Minute precision with zero-padded 24-hour time, so 9:05 in the morning renders as 09:05
     * after the date; submitLeave later parses this text back with DateUtils.toTimeMillis.
     */
    private String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    private void submitLeave() {
        // The checks run on the UI thread from the click, and each one posts its toast and
        // returns, so only the first failing check is reported.
        if (studentId <= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "没有选择相关儿童！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            return;
        }

        if (leaveReason == null || leaveReason.length() <= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "没有指定请假类型！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            return;
        }

        leaveDesc = reasonInput.getText().toString();
        // The description needs at least six characters; five or fewer stops the submit here.
        if (leaveDesc == null || leaveDesc.length() <= 5) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "请假内容输入字数不够！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
            return;
        }

        String fromTimeString = fromTimeText.getText().toString();
        String toTimeString = toTimeText.getText().toString();
        // Both strings are parsed before the emptiness checks below, but the values are only sent
        // once both strings are non-empty.
        fromDate = DateUtils.toTimeMillis(fromTimeString);
        toDate = DateUtils.toTimeMillis(toTimeString);

        stuNameText.setText("");

        if (fromTimeString.length() <= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "没有选择请假开始时间！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

            return;
        }

        if (toTimeString.length() <= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "没有选择请假结束时间！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        preferences.getString("userPwd", "");

        TokenManager tokenManager = TokenManager.getInstance();
        // The token is sent as the raw value of the Authorization header.
        final String token = tokenManager.getToken();

        // A new client is built on every submit.
        OkHttpClient postClient = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject registerJSON = new JSONObject();
        registerJSON.put("studentId", this.studentId);
        registerJSON.put("reason", this.leaveReason);
        registerJSON.put("desc", this.leaveDesc);
        registerJSON.put("fromDate", this.fromDate);
        registerJSON.put("toDate", this.toDate);

        // fromDate and toDate go out as millisecond numbers, and reason goes out as the code, not
        // the label.
        RequestBody body = RequestBody.create(JSON, registerJSON.toString());

        Request registerRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/api/vacations")
                .post(body)
                .build();

        // enqueue runs the request off the UI thread, and both callbacks run on an OkHttp thread,
        // which is why every UI update is posted through the handler.
        postClient.newCall(registerRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("modify exception", String.valueOf(e.getMessage()));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the context from reasonInput rather than getActivity, which
                        // returns null once the fragment is detached.
                        Toast toast = Toast.makeText(reasonInput.getContext().getApplicationContext(), "请假失败，请检查网络设置是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any 2xx status counts as success, and the response body is not read.
                if(response.isSuccessful()){
                    // Written from the callback thread; after a success the next submit fails the
                    // first check until setStudent runs again.
                    studentId = 0;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(reasonInput.getContext().getApplicationContext(), "请假成功！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Clears the description and both times, but keeps the chosen leave
                            // type.
                            reasonInput.setText("");
                            fromTimeText.setText("");
                            toTimeText.setText("");
                        }
                    });
                }
                else {
                    // Non-2xx statuses show a different message from the transport failures
                    // handled in onFailure.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(reasonInput.getContext().getApplicationContext(), "请假失败，请检查网络!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        System.out.println("LeftFragment--->onAttach");
        // Throws ClassCastException if the activity does not implement ItemCallback.
        selectCallback = (StudentListActivity.ItemCallback) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        leaveListener = null;
    }

    /**
     * The value is only stored, and the name button's listener does not read it.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    class LeaveNameClickListener implements View.OnClickListener {
        @Override  // 传入点击的index，接收方使用此index获得对应的id
        public void onClick(View view) {
            // Always passes index 0 to the host activity, whatever selectedIndex holds.
            selectCallback.onSelectStudent(0);
        }
    }
}
