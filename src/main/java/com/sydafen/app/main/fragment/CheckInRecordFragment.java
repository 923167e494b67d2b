/*
 * Shows a class's check-in records in a swipe list, either for one day or as per-student
 * attendance counts for a week or month. onActivityCreated sets up the list and the day, week and
 * month buttons, then loads the class roster, and the roster's success handler fetches today's day
 * records. Each button stores a query mode and opens one shared date picker, whose chosen date
 * goes to the day loader or the period loader. Each loader runs its request on OkHttp's background
 * threads, builds a fresh list, and swaps it into records on the main thread. The adapter then
 * draws day rows and period rows differently according to each record's query type.
 */
package com.sydafen.app.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.activity.AddiAttendanceActivity;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.model.AttendanceEntry;
import com.sydafen.app.main.model.AttendancePeriodKidInfo;
import com.sydafen.app.main.model.AttendancePeriodRecord;
import com.sydafen.app.main.model.AttendanceRecord;
import com.sydafen.app.main.model.SchoolResult;
import com.sydafen.app.main.model.Student;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckInRecordFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";


	private String firstParam;
	private FragmentInteractionListener listener;
	
	private SwipeMenuListView listView;
	private AttendanceAdapter adapter;
	
	private ArrayList<AttendanceEntry> entryList = new ArrayList<>();
	private ArrayList<ArrayList<String>> stringRows = new ArrayList<>();
	private ArrayList<ArrayList<ArrayList<String>>>stringTables = new ArrayList<>();
	
	/**
	 * Roster used only to look up student names by id when records are built; loadStudents fills
	 * it.
	 */
	private ArrayList<Student> students;
	/**
	 * Rows the adapter shows. Each successful load replaces them as a whole on the main thread,
	 * and item clicks index into this list by position.
	 */
	private ArrayList<AttendanceRecord> records;
	
	private Button dayButton;
	private Button weekButton;
	private Button monthButton;
	
	
	/**
	 * Built once at the end of onActivityCreated and shared by all three buttons; its callback
	 * reads queryMode to choose the request.
	 */
	private TimePickerView datePicker;
	private String secondParam;
	/**
	 * Today's date as yyyy-MM-dd, fixed when the activity is created; the first day query after
	 * the roster loads uses it.
	 */
	private String todayDate;
	/**
	 * Bound to the main looper, so network callbacks can post list refreshes and toasts to the UI
	 * thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * 0 means day, 1 means week, and any other value (the month button sets 2) means month. A
	 * button sets it just before the picker opens.
	 */
	private int queryMode;
	/**
	 * Stays 0 until setClassId is called. The roster request and every later query read it, so it
	 * must be set before onActivityCreated runs.
	 */
	private int classId;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment CheckInRecordFragment.
	 */
	public static CheckInRecordFragment newInstance(String param1, String param2) {
		CheckInRecordFragment fragment = new CheckInRecordFragment();
		// Both values go into the arguments bundle so that onCreate can read them back, including
		// after the fragment is recreated.
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments (the fragment was not built through newInstance), both params stay
		// null.
		if (getArguments() != null) {
			firstParam = getArguments().getString(ARG_PARAM1);
			secondParam = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_check_in_record, container, false);
	}

	private void showDatePicker() {
		Calendar selectedDate = Calendar.getInstance();

		//开始日期
		Calendar startDate = Calendar.getInstance();
		// Calendar months are zero-based, so 11 here and below means December.
		startDate.set(1940,11, 23);

		//结束日期
		Calendar endDate = Calendar.getInstance();
		// The range ends on the last day of the year after the current one, so dates into next
		// year can be picked.
		endDate.set(endDate.get(Calendar.YEAR) + 1, 11, 31);

		// The chosen date is formatted as yyyy-MM-dd and routed by queryMode: 0 goes to the day
		// loader, 1 to a WEEK period query, and anything else to MONTH.
		datePicker = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				if (queryMode == 0 ) {
					loadAttendances(classId, formatDate(date));
				} else  if (queryMode == 1) {
					loadPeriodAttendances(classId, formatDate(date), "WEEK");
				} else {
					loadPeriodAttendances(classId, formatDate(date), "MONTH");
				}
			}
		}).setType(new boolean[]{true, true, true, false, false, false})
				.setLabel("年", "月", "日", "", "", "")
				.setTitleText("日期选择")
				.isCenterLabel(false)
				.setDividerColor(Color.DKGRAY)
				.setContentSize(18)
				.setDate(selectedDate)// 默认是系统时间
				.setRangDate(startDate, endDate)//起始终止年月日设定
				.setBackgroundId(0x00FFFFFF)
				.setDecorView(null).build();

	}
	
	/**
	 * Uses the device's default time zone and locale, so the string is the local calendar date of
	 * the picked day.
	 */
	private String formatDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Non-null here because onCreateView returned the inflated layout.
		View view = getView();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		todayDate = df.format(new Date(System.currentTimeMillis()));
		// Both lists are created before the adapter and loaders that read them.
		students = new ArrayList<>();
		records = new ArrayList<>();
		listView = (SwipeMenuListView)view.findViewById(R.id.check_record_list_View);
		adapter = new AttendanceAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes records directly, which matches what the adapter shows
				// because it also reads records by position.
				AttendanceRecord record = records.get(i);
				// Times arrive as strings of epoch seconds that may carry a fraction. Cutting at
				// the first dot keeps whole seconds, so "1500000000.75" becomes "1500000000".
				String min = record.getEarlist();
				if (min != null) {
					int index = min.indexOf(".");
					if (index >= 0) {
						min = min.substring(0, index);
					}
				}
				
				String max = record.getLatest();
				if (max != null) {
					int index = max.indexOf(".");
					if (index >= 0) {
						max = max.substring(0, index);
					}
				}
				
				// week/month rows carry no check times
				if (min == null || max == null) {
					return;
				}
				
				// Example: min 1500000000 and max 1500003600 give 3600, which is under 7200
				// seconds (two hours), so the add-attendance screen opens. A span of two hours or
				// more does nothing on click.
				long diff = Long.parseLong(max) - Long.parseLong(min);
				if (diff < 7200) { 
					// 显示小于2小时的记录
					Intent intent = new Intent(getActivity(), AddiAttendanceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("stuName", record.getStuName());
					bundle.putInt("stuId", record.getStuId());
					intent.putExtra("existCheRecord", bundle);
					intent.putExtra("classId", classId);
					startActivityForResult(intent, 1031);
				}
			}
		});
		
		// The three buttons differ only in the mode they store; no request is sent until a date is
		// picked.
		dayButton = (Button)view.findViewById(R.id.btn_dayButton);
		dayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				queryMode = 0;
				datePicker.show();
			}
		});
		
		weekButton = (Button)view.findViewById(R.id.btn_weekButton);
		weekButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				queryMode = 1;
				datePicker.show();
			}
		});
		
		monthButton = (Button)view.findViewById(R.id.btn_monthButton);
		monthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				queryMode = 2;
				datePicker.show();
			}
		});

		// The roster is loaded first because its success handler starts today's query, so names
		// can be matched. The picker is built right after; button clicks are handled later on the
		// main thread, so datePicker exists by then.
		loadStudents(classId);
		showDatePicker();
	}
	
	/**
	 * True only when patriarch info is present and both manager and teacher info are absent. A
	 * null SchoolResult from the cache would throw here.
	 */
	private boolean isParentAccount() {
		UserCache cache = UserCache.getInstance();
		SchoolResult userInfo = cache.getSchoolResult();
		if (userInfo.getPatriarch() != null && userInfo.getManager() == null && userInfo.getTeacher() == null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Queries one day's records for the class. For a parent account with a selected student id
	 * above 0, the query is narrowed to that student; otherwise it stays class-wide.
	 */
	public void loadAttendances(int klassId, String date) {
		// The answer replaces the list on the UI thread, so rows from an earlier query never mix
		// with the new ones.
		String url = null;
		// A new client is created for each call. The token from TokenManager is sent unchanged as
		// the Authorization header.
		OkHttpClient client = new OkHttpClient();
		TokenManager tokenManager = TokenManager.getInstance();
		String token = tokenManager.getToken();
		String query = "klassId=" + klassId + "&&date=" + date;
		if (isParentAccount()) { // 拼接家长查询参数
			int stuId = UserCache.getInstance().getSelectedStudentId();
			if (stuId > 0) {
				query = "klassId=" + klassId + "&&date=" + date + "&&studentId=" + stuId;
			}
		}
		
		url = ApiClient.getBaseUrl() + "/api/attendances?" + query;
		final Request request = new Request.Builder()
				  .header("Content-Type", "application/json")
				  .addHeader("Authorization", token)
				  .url(url)
				  .get()
				  .build();

		Call call = client.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Gson gson = new GsonBuilder().create();
					JsonParser parser = new JsonParser();
					// The body must be a JSON array, and each element becomes one record. A body
					// that is not an array throws inside onResponse, and the list stays unchanged.
					JsonArray recordArray = parser.parse(response.body().string()).getAsJsonArray();
					final List<AttendanceRecord> loaded = new ArrayList<AttendanceRecord>();
					for (JsonElement item : recordArray) {
						AttendanceRecord record = gson.fromJson(item, AttendanceRecord.class);
						
						// find out and set student name
						for (Student stu : students) {
							if (stu.getId() == record.getStuId()) {
								record.setStuName(stu.getName());
								break;
							}
						}
						// Query type 0 tells the adapter to draw a day row with check times.
						record.setQueryType(0);
						loaded.add(record);
					}
					// OkHttp callbacks run off the main thread, so the list the adapter reads is
					// changed on the UI thread.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							records.clear();
							records.addAll(loaded);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// The screen may be gone by the time the answer comes.
							if (getActivity() == null) {
								return;
							}
							Toast toast = Toast.makeText(getActivity(), "获取儿童签到数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
						}
					});
				}
			}
			@Override
			public void onFailure(Call call, IOException e) {
				// Network failures are only logged: no message is shown and the list keeps its
				// previous rows.
				Log.e("register exception", e.getMessage());
			}
		});

	}
	
	// period type: WEEK MONTH
	public void loadPeriodAttendances(int klassId, String date, final String type) {
		String url = null;
		OkHttpClient client = new OkHttpClient();
		TokenManager tokenManager = TokenManager.getInstance();
		String token = tokenManager.getToken();
		String query = "klassId=" + klassId + "&&specialDate=" + date + "&&type=" + type;
		if (isParentAccount()) { // 拼接家长查询参数
			int stuId = UserCache.getInstance().getSelectedStudentId();
			if (stuId > 0) {
				query = "klassId=" + klassId + "&&specialDate=" + date + "&&type=" + type + "&&studentId=" + stuId;
			}
		}
		url = ApiClient.getBaseUrl() + "/api/attendances/period?" + query;
		final Request request = new Request.Builder()
				  .header("Content-Type", "application/json")
				  .addHeader("Authorization", token)
				  .url(url)
				  .get()
				  .build();
		
		if (type.equals("MONTH")) {
			
		}
		Call call = client.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Gson gson = new GsonBuilder().create();
					// The body is a single object holding a list of per-student period info. Each
					// entry becomes a new row that gets an id, a matched name and a count.
					AttendancePeriodRecord periodRecord = gson.fromJson(response.body().string(), AttendancePeriodRecord.class);
					AttendanceRecord record = null;
					final List<AttendanceRecord> loaded = new ArrayList<AttendanceRecord>();
					for (AttendancePeriodKidInfo kidInfo : periodRecord.getAttendancePeriodInfo()) {
						record = new AttendanceRecord();
						record.setStuId(kidInfo.getStudentId());
						
						// find out and set student name
						for (Student stu : students) {
							if (stu.getId() == record.getStuId()) {
								record.setStuName(stu.getName());
								break;
							}
						}
						record.setChuqinCount(kidInfo.getAttendCount());
						// MONTH gives 2, and WEEK or any other value gives 1; the adapter picks
						// the month or week wording from this.
						if (type.equals("MONTH")) {
							record.setQueryType(2);
						} else {
							record.setQueryType(1);
						}
						loaded.add(record);
					}
					// As for one day: the answer replaces the list on the UI thread.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							records.clear();
							records.addAll(loaded);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// The screen may be gone by the time the answer comes.
							if (getActivity() == null) {
								return;
							}
							Toast toast = Toast.makeText(getActivity(), "获取儿童签到数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
						}
					});
				}
			}
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("register exception", e.getMessage());
			}
		});

	}

	/**
	 * Fetches the roster for kid and appends each student to students. On success it chains a day
	 * query for today.
	 */
	public void loadStudents(int kid) {
		String url = null;
		OkHttpClient client = new OkHttpClient();
		TokenManager tokenManager = TokenManager.getInstance();
		String token = tokenManager.getToken();
		String query = "klassId="+kid;
		
		url = ApiClient.getBaseUrl() + "/management/students?" + query;
		final Request request = new Request.Builder()
				  .header("Content-Type", "application/json")
				  .addHeader("Authorization", token)
				  .url(url)
				  .get()
				  .build();

		Call call = client.newCall(request);

		call.enqueue(new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					Gson gson = new GsonBuilder().create();
					JsonParser parser = new JsonParser();
					JsonArray studentArray = parser.parse(response.body().string()).getAsJsonArray();
					for (JsonElement item : studentArray) {
						Student student = gson.fromJson(item, Student.class);
						// Students are appended to whatever the list already holds.
						students.add(student);
					}
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
						}
					});
					
					// The follow-up query uses the classId field, not kid, so the two match only
					// when called with classId, as onActivityCreated does. It only enqueues
					// another request, so running it on this callback thread touches no views.
					loadAttendances(classId, todayDate);
				} else {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							// The screen may be gone by the time the answer comes.
							if (getActivity() == null) {
								return;
							}
							Toast toast = Toast.makeText(getActivity(), "获取儿童数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
						}
					});
				}
			}
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("register exception", e.getMessage());
			}
		});

	}

	/**
	 * Count and items come straight from records, and each item's id is its position.
	 */
	class AttendanceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int i) {
			return getRecord(i);
		}
		
		public AttendanceRecord getRecord(int i) {
			return records.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets a holder stored as its tag, and a recycled row reuses the holder it
			// already carries.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.check_record_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			AttendanceRecord record = getRecord(position);
			if (holder != null) {
				
				// Both branches set every visibility explicitly, because a recycled row may have
				// last shown the other row type.
				if (record.getQueryType() == 0) { // type day
					holder.startIcon.setVisibility(View.VISIBLE);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.startTimeView.setVisibility(View.VISIBLE);
					holder.endTimeView.setVisibility(View.VISIBLE);
					holder.startPeriodIcon.setVisibility(View.INVISIBLE);
					holder.endIcon.setVisibility(View.VISIBLE);
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.nameView.setText(record.getStuName());
					SimpleDateFormat df0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					String min = record.getEarlist();
					if (min != null) {
						int index = min.indexOf(".");
						if (index >= 0) {
							min = min.substring(0, index);
						}
						// Seconds times 1000 gives the milliseconds Date expects, so "1500000000"
						// becomes 1500000000000 ms.
						Date minDate = new Date(Long.parseLong(min) * 1000);
						holder.startTimeView.setText(df0.format(minDate));
					}
					
					String max = record.getLatest();
					if (max != null) {
						int index = max.indexOf(".");
						if (index >= 0) {
							max = max.substring(0, index);
						}
						Date maxDate = new Date(Long.parseLong(max) * 1000);
						holder.endTimeView.setText(df0.format(maxDate));
					}
					
					// set check mark image; a day with only one check time counts as no span
					long diff = max != null && min != null ? Long.parseLong(max) - Long.parseLong(min) : 0;
					if (diff >= 7200) { 
						holder.checkIcon.setImageResource(R.drawable.chuqinduigou);
					} else {
						holder.checkIcon.setImageResource(R.drawable.bukaicon);
					}
					holder.countView.setVisibility(View.INVISIBLE);
				} else { // type week, month
					holder.startPeriodIcon.setVisibility(View.VISIBLE);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.countView.setVisibility(View.VISIBLE);
					holder.endIcon.setVisibility(View.INVISIBLE);
					holder.startIcon.setVisibility(View.INVISIBLE);
					
					holder.nameView.setText(record.getStuName());
					// 2 selects the monthly wording, and any other period type the weekly one.
					if (record.getQueryType() == 2) {
						holder.countView.setText("该月出勤总天数： " +record.getChuqinCount()+"天");
					} else {
						holder.countView.setText("该周出勤总天数： " +record.getChuqinCount()+"天");
					}
					holder.startTimeView.setVisibility(View.INVISIBLE);
					holder.endTimeView.setVisibility(View.INVISIBLE);
					holder.checkIcon.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView startTimeView;
			TextView endTimeView;
			TextView countView;
			ImageView endIcon;
			ImageView checkIcon;
			ImageView startPeriodIcon;
			ImageView startIcon;

			//初始化holder中的属性
			public ViewHolder(View view) {
				nameView = (TextView)view.findViewById(R.id.check_in_name);
				startTimeView = (TextView)view.findViewById(R.id.start_checkTime);
				endTimeView = (TextView)view.findViewById(R.id.end_checkTime);
				countView = (TextView)view.findViewById(R.id.period_check_count);
				endIcon = (ImageView)view.findViewById(R.id.endIcon);
				checkIcon = (ImageView)view.findViewById(R.id.checkIcon);
				startPeriodIcon = (ImageView)view.findViewById(R.id.startIconPeriod);
				startIcon = (ImageView)view.findViewById(R.id.startIcon);
				// Stores the holder on the row here as well; getView sets the same tag again right
				// after.
				view.setTag(this);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement the interface, or attaching fails with a
		// RuntimeException.
		if (context instanceof FragmentInteractionListener) {
			listener = (FragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the host reference so the detached fragment does not keep the activity.
		listener = null;
	}

	/**
	 * Declares no methods, so a host only needs to declare that it implements it.
	 */
	public interface FragmentInteractionListener {
	}

	/**
	 * Must be called before onActivityCreated, because the first roster and attendance requests
	 * read classId then. Later date picks read the current value.
	 */
	public void setClassId(int kid) {
		classId = kid;
	}
}
