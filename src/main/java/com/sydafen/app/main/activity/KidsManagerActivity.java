/*
 * Shows the students of one class in a swipe list, with edit and delete actions in a swipe menu.
 * onCreate reads the launch extras and, for a user who is only a parent, collects the IDs of their
 * guardian students. It then calls loadStudents, which GETs the class list and keeps only the
 * students that pass isGuardianStudent. Results from CreateKidActivity come back through
 * onActivityResult, which calls createStudent or updateStudent; these POST or PUT JSON and then
 * patch the shared students list on the UI thread, which StudentAdapter reads. When loading fails,
 * the list is rebuilt from StudentCache, and onDestroy saves and then clears that cache.
 */
package com.sydafen.app.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuStateChangeListener;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnSwipeListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.model.SchoolResult;
import com.sydafen.app.main.model.SrGuardian;
import com.sydafen.app.main.model.Student;
import com.sydafen.app.main.session.GuardianManager;
import com.sydafen.app.main.session.StudentCache;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.utils.DateUtils;
import com.lorreno.demo.manager.VedioAuthActivity;
import com.videogo.ui.cameralist.HkVedioAuthActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressLint("SimpleDateFormat")
public class KidsManagerActivity extends KDevBaseActivity {

	/**
	 * Swipe list whose rows come from StudentAdapter; its swipe menu is installed only when the
	 * edit or delete permission check passes.
	 */
	private SwipeMenuListView kidListView;
	/**
	 * Fallback avatar resources; getView uses only entry 0, for students with a null or empty
	 * avatar.
	 */
	private int[] defaultAvatars;
    private int classId;
    private Handler handler;
    private StudentAdapter adapter;
    /**
     * Backing list for the adapter. It is changed only on the UI thread: the network callbacks
     * post their changes through runOnUiThread or handler.
     */
    private List<Student> students;
    /**
     * Kept as a field so that deleteStudent's success callback can close the dialog after the
     * server confirms the delete.
     */
    private SweetAlertDialog deleteDialog;
    private int clickedPosition;
    /**
     * Together with hkViewMode, this picks which screen a row tap opens; hkViewMode is tested
     * first, so it wins when both are true.
     */
    private boolean viewMode;
    private boolean hkViewMode;
    private String videoDeviceId;
    private String roleId;
    private String channelId;
    /**
     * IDs of the signed-in parent's own students; null means no filter, so every student from the
     * server or cache is shown.
     */
    private int[] guardianStudentIds;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kids_manager);
		// The launch intent must carry extras; classId selects the class whose students are
		// fetched, and the video extras are only passed on to the video authorisation screens.
		Bundle bundle = this.getIntent().getExtras();
		classId = bundle.getInt("classId");
		hkViewMode = bundle.getBoolean("hkViewMode");
		viewMode = bundle.getBoolean("viewMode");
		videoDeviceId = bundle.getString("vedioDeviceId");
		channelId = bundle.getString("channelId");
		roleId = bundle.getString("roleId");
		defaultAvatars = new int[] {R.drawable.icon_1};
		handler = new Handler();
		students = new ArrayList<Student>();
		ImageView addButton = (ImageView)this.findViewById(R.id.iv_add);
		// The add button stays visible only when the check for "KID_POST" returns true; otherwise
		// it is hidden but keeps its layout space.
		if (!UserCache.getInstance().isNotPatriarch("KID_POST")) {
			addButton.setVisibility(View.INVISIBLE);
		}
		kidListView = (SwipeMenuListView)this.findViewById(R.id.class_kid_list_View);
		adapter = new StudentAdapter();
		kidListView.setAdapter(adapter);
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

		    @Override
		    public void create(SwipeMenu menu) {
		        // create "edit" item
		        SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
		        // set item background
		        openItem.setBackground(R.drawable.editblue);
		        // set item width
		        openItem.setWidth(dpToPx(80));
		        openItem.setIcon(R.drawable.edit);
		        // add to menu
		        menu.addMenuItem(openItem);

		        // create "delete" item
		        SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
		        // set item background
		        deleteItem.setBackground(R.drawable.delleteblue);
		        // set item width
		        deleteItem.setWidth(dpToPx(80));
		        // set a icon
		        deleteItem.setIcon(R.drawable.delete);
		        // add to menu
		        menu.addMenuItem(deleteItem);
		    }
		};
		
		// Either permission is enough to install the menu, and the creator always adds both items,
		// so a user holding only one permission still sees both edit and delete.
		boolean kidPutPermit = UserCache.getInstance().isNotPatriarch("KID_PUT");
		boolean kidDeletePermit = UserCache.getInstance().isNotPatriarch("KID_DELETE");
		if (kidPutPermit || kidDeletePermit) {
			// set creator
			kidListView.setMenuCreator(creator);
		}
		// step 2. listener item click event
		kidListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
		    @Override
		    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
		    	// position comes from the swipe list and indexes straight into students, because
		    	// the adapter maps row positions one to one onto that list.
		    	Student student = students.get(position);
		    	final int studentId = student.getId();
		        // index is the menu item's order in the creator: 0 is the edit item and 1 is the
		        // delete item.
		        switch (index) {
		            case 0: 
		            	openEditKid(student);
		                break;
		            case 1: 
		            	// The delete is sent only from the confirm button; cancel just closes the
		            	// dialog, and the dialog object is kept in deleteDialog until the request
		            	// succeeds.
		            	deleteDialog = new SweetAlertDialog(KidsManagerActivity.this, SweetAlertDialog.WARNING_TYPE)
		                .setTitleText("是否删除 " + student.getName() + " ?")
		                .setContentText("删除后不能在恢复该数据!")
		                .setCancelText("取 消")
		                .setConfirmText("确 认")
		                .showCancelButton(true)
		                .setCancelClickListener(new OnSweetClickListener() {
		                    @Override
		                    public void onClick(SweetAlertDialog sDialog) {
		                        sDialog.cancel();
		                    }
		                })
		                .setConfirmClickListener(new OnSweetClickListener() {
		                    @Override
		                    public void onClick(SweetAlertDialog sDialog) {
		                    	// studentId and position are captured when the menu is clicked, so
		                    	// the request targets that student even if the list changes while
		                    	// the dialog is open.
		                    	deleteStudent(classId, studentId, position);
		                    }
		                });
		    				
		    			deleteDialog.show();
		                break;
		        }

				return false;
		    }
		});
		
		kidListView.setOnSwipeListener(new OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
			}
			
			@Override
			public void onSwipeEnd(int position) {
			}
		});
		
		// other setting
		kidListView.setOnMenuStateChangeListener(new OnMenuStateChangeListener() {
				
			@Override
			public void onMenuOpen(int position) {
				
			}
			
			@Override
			public void onMenuClose(int position) {
			}
		});
		
        kidListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed; the toast only shows the row
                // position.
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
		});
        
        kidListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
        
        kidListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each branch sends the tapped student's data inside a nested Bundle under the
				// extra key "student", not as top-level extras.
				clickedPosition = position;
				Student student = students.get(position);
				// Requests 1028 and 1006 come back through onActivityResult; only 1028, together
				// with result code 2, closes this screen.
				if (hkViewMode) {
					//海康体系
					Intent intent = new Intent(KidsManagerActivity.this, HkVedioAuthActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("kidId", student.getId());
					bundle.putString("kidName", student.getName());
					bundle.putInt("classId", classId);
					bundle.putString("vedioDeviceId", videoDeviceId);
					bundle.putString("roleId", roleId);
					bundle.putString("channelId", channelId);
					intent.putExtra("student", bundle);
					KidsManagerActivity.this.startActivityForResult(intent, 1028);
				} 
				else if (viewMode) {
					//大华
					Intent intent = new Intent(KidsManagerActivity.this, VedioAuthActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("kidId", student.getId());
					bundle.putInt("classId", classId);
					bundle.putString("vedioDeviceId", videoDeviceId);
					bundle.putString("roleId", roleId);
					bundle.putString("channelId", channelId);
					intent.putExtra("student", bundle);
					KidsManagerActivity.this.startActivityForResult(intent, 1028);
				}
				else {
					// Plain mode opens the detail screen with the raw birthday string, which still
					// holds the server's seconds value after the fraction has been cut.
					Intent intent = new Intent(KidsManagerActivity.this, KidDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("kidId", student.getId());
					bundle.putString("kidName", student.getName());
					bundle.putString("kidAvatar", student.getAvatar());
					bundle.putString("birthTime", student.getBirthday());
					bundle.putString("cardId", student.getCardNo());
					intent.putExtra("student", bundle);
					KidsManagerActivity.this.startActivityForResult(intent, 1006);
				}
			}
		});
        
        // The ID filter is built only when the school result has a patriarch and neither a manager
        // nor a teacher; every other role keeps guardianStudentIds null and sees the whole class.
        SchoolResult result = UserCache.getInstance().getSchoolResult();
        if (result.getPatriarch() != null && result.getManager() == null && result.getTeacher() == null) {
        	//家长用户
        	if (guardianStudentIds != null) {
        		guardianStudentIds = null;
        	}
        	if (result.getPatriarch() != null) {
        		List<SrGuardian> guardienList = result.getPatriarch().getGuardienList();
        		// The array is sized to the guardian count; entries whose guardian has no student
        		// are skipped, and index advances only on stored IDs.
        		guardianStudentIds = new int[guardienList.size()];
        		int index = 0;
	        	for (SrGuardian srGuardian : guardienList) {
	        		Student student = srGuardian.getStudent();
	        		if (student != null) {
	        			guardianStudentIds[index] = student.getId();
	        			++index;
	        		}
				}
        	}
        }
		// This must run after guardianStudentIds is set, because the response filter in
		// loadStudents reads it through isGuardianStudent.
		loadStudents(classId);
	}
	
	/**
	 * Called from the layout's add button; request code 1013 makes onActivityResult send the
	 * result to createStudent.
	 */
	public void add(View v) {
		Intent intent = new Intent(this, CreateKidActivity.class);
		this.startActivityForResult(intent, 1013);
		Log.d("add class notice", "add operator");
	}
	
	/**
	 * Opens CreateKidActivity pre-filled for editing; request code 1014 makes the result go to
	 * updateStudent.
	 */
	private void openEditKid(Student student) {
		Intent intent = new Intent(this, CreateKidActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("kidId", student.getId());
		bundle.putString("avatar", student.getAvatar());
		bundle.putString("portrait", student.getPortrait());
		bundle.putString("name", student.getName());
		bundle.putString("gender", student.getGender());
		bundle.putString("cardNo", student.getCardNo());
		
		String birthday = student.getBirthday();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The stored value is whole seconds since the epoch, so it is multiplied by 1000 to get
		// milliseconds; for example "1262304000" becomes 1262304000000 ms and is then formatted as
		// yyyy-MM-dd in the device time zone.
		birthday = dateFormat.format(new Date(Long.parseLong(birthday) * 1000L));
		bundle.putString("birthday", birthday);
		
		String joinTime = student.getJoinTime();
		// joinTime goes through the same seconds-to-milliseconds step with the same format object.
		joinTime = dateFormat.format(new Date(Long.parseLong(joinTime) * 1000L));
		bundle.putString("joinTime", joinTime);
		intent.putExtra("student", bundle);
		startActivityForResult(intent, 1014);
		Log.d("edit", "click is success");
	}
	
	
	/**
	 * Converts dp to pixels using the screen density; 80 dp at density 2.0 gives 160 px, and the
	 * result is cut to an int.
	 */
	private int dpToPx(int dp) {
	    return (int) TypedValue.applyDimension(
	        TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 counts as a saved result; the extras are read before the request code
		// is checked because they are shared by the create and edit paths.
		if (resultCode == 2) {
			int studentId = data.getIntExtra("kidId", -1);
			String avatar = data.getStringExtra("avatar");
			String portrait = data.getStringExtra("portrait");
			String birthday = data.getStringExtra("birthday");
			String joinTime = data.getStringExtra("joinTime");
			String name = data.getStringExtra("name");
			String gender = data.getStringExtra("gender");
			String cardNo = data.getStringExtra("cardNo");
			if (requestCode == 1013) {
				createStudent(classId, name, avatar, portrait, birthday, joinTime, gender, cardNo);
			} 
			else if (requestCode == 1014) {
				updateStudent(classId, studentId, name, avatar, portrait, birthday, joinTime, gender, cardNo);
			}
			else if (requestCode == 1028) {
				// A confirmed result from either video authorisation screen closes this list as
				// well.
				finish();
			}
		}
	}
	

	/**
	 * POSTs a new student to /management/students. On success the server's copy is added to the
	 * list, which is re-sorted by join time, so the new row's position depends on its joinTime.
	 */
	public void createStudent(int classId, String name, String avatar, String portrait, String birthday, String joinTime, String gender, String cardNo) {
		final OkHttpClient client = new OkHttpClient();
		String token = TokenManager.getInstance().getToken();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		// The join time is sent under the key "joinedAt" and the class ID under "klassId", and the
		// dates are sent as the strings CreateKidActivity returned.
		JSONObject param = new JSONObject();
		param.put("avatar", avatar);
		param.put("portrait", portrait);
		param.put("birthday", birthday);
		param.put("joinedAt", joinTime);
		param.put("klassId", classId);
		param.put("name", name);
		param.put("gender", gender);
		param.put("cardNo", cardNo);
		
		RequestBody body = RequestBody.create(JSON, param.toString());
		
		Request request = 
				new Request.Builder()
						.header("Content-Type","application/json")
					    .addHeader("Authorization", token)
					    .url(ApiClient.getBaseUrl() + "/management/students")
		                .post(body)
		                .build();
		
		// enqueue runs the callbacks on an OkHttp worker thread, so nothing inside them may touch
		// views or the students list directly.
		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any status from 200 to 300 inclusive counts as success; anything else only shows
				// a toast and leaves the list unchanged.
				if (response.code() >= 200 && response.code() <= 300) {
					Gson gson = new GsonBuilder().create();
					final Student student = gson.fromJson(response.body().string(), Student.class);
					// The server's timestamp strings may carry a fractional part; everything from
					// the first "." on is cut, for example "1500000000.25" becomes "1500000000",
					// so that Long.parseLong in getView and openEditKid can read it.
					String birth = student.getBirthday();
					int index = birth.indexOf(".");
					if (index >= 0) {
						birth = birth.substring(0, index);
					}
					student.setBirthday(birth);
					
					String joinText = student.getJoinTime();
					index = joinText.indexOf(".");
					if (index >= 0) {
						joinText = joinText.substring(0, index);
					}
					student.setJoinTime(joinText);
					
					// OkHttp runs this callback off the main thread, so the list change and the
					// adapter refresh are posted back to the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							students.add(student);
							sortStudents();
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					// handler was created in onCreate on the main thread, so the toast is posted
					// to the UI thread.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), "获取班级儿童信息失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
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
	 * GETs the class's students with klassId as a query parameter. The students that pass
	 * isGuardianStudent are appended to the existing list, not swapped in for it, so it is called
	 * only once, from onCreate.
	 */
	public void loadStudents(int classId) {
		final OkHttpClient client = new OkHttpClient();
		String token = TokenManager.getInstance().getToken();
		
		StringBuilder sb = new StringBuilder();
		sb.append("klassId=" + classId);
	
		Request request = 
				new Request.Builder()
						.header("Content-Type","application/json")
					    .addHeader("Authorization", token)
					    .url(ApiClient.getBaseUrl() + "/management/students?" + sb.toString())
		                .get()
		                .build();
		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() >= 200 && response.code() <= 300) {
					JsonParser parser = new JsonParser();
					Gson gson = new GsonBuilder().create();
					// The body must be a JSON array; a response body of another shape makes
					// getAsJsonArray throw inside the callback.
					JsonArray studentArray = parser.parse(response.body().string()).getAsJsonArray();
					final List<Student> loaded = new ArrayList<Student>();
					for (JsonElement jsonElement : studentArray) {
						Student student = gson.fromJson(jsonElement, Student.class);
						// The timestamps are normalised only for kept students, since filtered-out
						// ones are thrown away.
						if (isGuardianStudent(student.getId())) {
							String birth = student.getBirthday();
							int index = birth.indexOf(".");
							if (index >= 0) {
								birth = birth.substring(0, index);
							}
							student.setBirthday(birth);
							
							String joinText = student.getJoinTime();
							index = joinText.indexOf(".");
							if (index >= 0) {
								joinText = joinText.substring(0, index);
							}
							student.setJoinTime(joinText);
							
							loaded.add(student);
						}
					}
					// The students are gathered into a local list off the UI thread and added in
					// one step on it, so the adapter never sees a half-filled list.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							students.addAll(loaded);
							adapter.notifyDataSetChanged();
						}
					});
				} else {
					// An error status both warns the user and falls back to the cache, while a
					// network failure below does the same through onFailure.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), "获取儿童数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// On an error status the list falls back to the cached students, as
							// on a network failure.
							reloadStudents();
						}
					});
				}
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				// String.valueOf keeps the log call from receiving null when the exception has no
				// message.
				Log.e("register exception", String.valueOf(e.getMessage()));
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "获取儿童数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT).show();
						reloadStudents();
					}
				});
			}
		});
	}

	
	/**
	 * Returns true when no filter is set (null); an empty array rejects every student, and
	 * otherwise the ID must match one entry, checked by linear scan.
	 */
	public boolean isGuardianStudent(int studentId) {
		boolean own = false;
		if (guardianStudentIds == null) {
			own = true;
		} else if (guardianStudentIds != null && guardianStudentIds.length > 0){
			for (int i = 0; i < guardianStudentIds.length; i++) {
				if (guardianStudentIds[i] == studentId) {
					own = true;
					break;
				}
			}
		}
		return own;
	}
	
	/**
	 * Sorts students in place by joinTime as parsed by DateUtils.parseDate, with later dates
	 * first: the compare returns 1 when o1 is before o2. Equal dates also return -1, so the
	 * compare never returns 0.
	 */
	public void sortStudents() {
		Collections.sort(students, new Comparator<Student>() {

			@Override
			public int compare(Student o1, Student o2) {
				
				Date date1 = DateUtils.parseDate(o1.getJoinTime());
				Date date2 = DateUtils.parseDate(o2.getJoinTime());
				if (date1.before(date2)) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}
	
	/**
	 * PUTs the edited fields to /management/students/{studentId}. On success the student with that
	 * ID is replaced in place with the server's copy, without re-sorting, and the cached copy is
	 * updated too.
	 */
	public void updateStudent(int classId, final int studentId, String name, String avatar, String portrait, String birthday, String joinTime, String gender, String cardNo) {
		final OkHttpClient client = new OkHttpClient();
		String token = TokenManager.getInstance().getToken();
		MediaType JSON = MediaType.parse("application/json; charset=utf-8");

		JSONObject param = new JSONObject();
		param.put("avatar", avatar);
		param.put("portrait", portrait);
		param.put("birthday", birthday);
		// This request sends the join time under the key "joinTime", not the "joinedAt" used by
		// createStudent.
		param.put("joinTime", joinTime);
		param.put("klassId", classId);
		param.put("name", name);
		param.put("gender", gender);
		param.put("cardNo", cardNo);
		
		RequestBody body = RequestBody.create(JSON, param.toString());
		
		Request request = 
				new Request.Builder()
						.header("Content-Type","application/json")
					    .addHeader("Authorization", token)
					    .url(ApiClient.getBaseUrl() + "/management/students/" + studentId)
		                .put(body)
		                .build();
		
		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() >= 200 && response.code() <= 300) {
					Gson gson = new GsonBuilder().create();
					final Student updated = gson.fromJson(response.body().string(), Student.class);
					
					String birth = updated.getBirthday();
					int index = birth.indexOf(".");
					if (index >= 0) {
						birth = birth.substring(0, index);
					}
					updated.setBirthday(birth);
					
					String joinText = updated.getJoinTime();
					index = joinText.indexOf(".");
					if (index >= 0) {
						joinText = joinText.substring(0, index);
					}
					updated.setJoinTime(joinText);
					// The replacement runs on the UI thread because students backs the adapter; if
					// no student has the ID, the list is left as it was and only refreshed.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// index counts the list position of the matching student.
							int index = 0;
							for (Student student : students) {
								if (student.getId() == studentId) {
									students.set(index, updated);
									break;
								}
								++index;
							}
							adapter.notifyDataSetChanged();
						}
					});
					// The cache update runs on the OkHttp thread right after posting, not after
					// the UI replacement has run.
					StudentCache.getInstance().updateStudent(updated);
				} else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), "更新班级儿童信息失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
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
	 * DELETEs /management/students/{studentId}. On success every list entry with that ID is
	 * removed, the confirm dialog is closed and the student is dropped from StudentCache; on an
	 * error status the dialog stays open with a toast.
	 */
	public void deleteStudent(int classId, final int studentId, final int position) {
		final OkHttpClient client = new OkHttpClient();
		String token = TokenManager.getInstance().getToken();
	
		Request request = 
				new Request.Builder()
						.header("Content-Type","application/json")
					    .addHeader("Authorization", token)
					    .url(ApiClient.getBaseUrl() + "/management/students/" + studentId)
		                .delete()
		                .build();

		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.code() >= 200 && response.code() <= 300) {
					// The row is looked up by studentId on the UI thread: a create may have re-sorted
					// the list since the menu was opened.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Walking backwards lets remove(i) run without shifting the entries
							// not yet visited, so duplicates of the ID are all removed.
							for (int i = students.size() - 1; i >= 0; i--) {
								if (students.get(i).getId() == studentId) {
									students.remove(i);
								}
							}
							adapter.notifyDataSetChanged();
							// deleteDialog is the dialog created for this delete, because the
							// request starts only from that dialog's confirm button.
							deleteDialog.cancel();
						}
					});
					StudentCache.getInstance().removeStudent(studentId);
				} else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(getApplicationContext(), "删除班级儿童信息失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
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
	
	public void reloadStudents() {
		// This replaces the list reference itself. The adapter reads the students field on every
		// call, so it follows the new list. A parent gets only their own children, as from the
		// server.
		students = new ArrayList<Student>();
		// StudentCache.loadStudents is read here on the UI thread, since both callers post this
		// method through handler.
		for (Student student : StudentCache.getInstance().loadStudents()) {
			if (isGuardianStudent(student.getId())) {
				students.add(student);
			}
		}
		// Callers are already on the UI thread, so runOnUiThread runs the refresh at once rather
		// than queueing it.
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				adapter.notifyDataSetChanged();
	        }
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is saved before it is cleared in releaseManagers, so leaving the screen keeps
		// the data on disk but drops it from memory.
		releaseManagers();
	}
	
	
	/**
	 * Order matters: saveAll must come before clearStudents, or the in-memory students would be
	 * lost before they are saved.
	 */
	public void releaseManagers() {
		StudentCache.getInstance().saveAll();
		GuardianManager.getInstance().clearGuardians();
		StudentCache.getInstance().clearStudents();
	}
	
	/**
	 * Adapter over the outer students field. It reads the field on every call, so it follows
	 * reloadStudents replacing the list and never holds its own copy.
	 */
	class StudentAdapter extends BaseAdapter {

		/**
		 * One loader per adapter, built with the application context so that it outlives no
		 * particular row view.
		 */
		private ImageLoader2 imageLoader;
		public StudentAdapter() {
			imageLoader = new ImageLoader2(KidsManagerActivity.this.getApplicationContext());
		}
		
		@Override
		public Object getItem(int position) {
			return getStudent(position);
		}

		@Override
		public int getCount() {
			return students.size();
		}

		public Student getStudent(int position) {
			return students.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position is used as the ID, so IDs are not stable across sorting or deleting.
			return position;
		}
		
		/**
		 * Caches the row's child views so that recycled rows skip the findViewById calls.
		 */
		class ViewHolder {
			ImageView avatarView;
			TextView nameView;
			TextView birthdayView;
			TextView createTimeView;

			public ViewHolder(View itemView) {
				avatarView = (ImageView) itemView.findViewById(R.id.class_notice_icon);
				nameView = (TextView) itemView.findViewById(R.id.class_notice_title);
				birthdayView = (TextView) itemView.findViewById(R.id.class_notice_content);
				createTimeView = (TextView) itemView.findViewById(R.id.class_notice_create_time);
				// The holder stores itself as the view's tag, which getView reads back when
				// convertView is recycled.
				itemView.setTag(this);
			}

		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when the list has no view to recycle; otherwise the
			// holder tag from an earlier inflate is used.
			if(convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.swipe_class_notice_item, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Student student = getStudent(position);
			String birth = student.getBirthday();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Birthday is held as whole seconds and shown as yyyy-MM-dd in the device time zone,
			// the same conversion as in openEditKid.
			birth = dateFormat.format(new Date(Long.parseLong(birth) * 1000L));
			if (student.getAvatar() != null && student.getAvatar().length() > 0) {
				loadAvatar(holder.avatarView, student.getAvatar());
			} else {
				holder.avatarView.setImageResource(defaultAvatars[0]);
			}
			holder.nameView.setText(student.getName());
			holder.birthdayView.setText(birth);
			// The create-time field is cleared on every bind, so a recycled row does not keep text
			// it had before.
			holder.createTimeView.setText("");
			return convertView;
		}
		
		/**
		 * Shows the loader's cached bitmap at once when there is one; otherwise it sets the
		 * empty_photo placeholder and asks for an asynchronous 160 by 160 load, whose callback
		 * sets the bitmap on the same ImageView that was passed in.
		 */
		private void loadAvatar(final ImageView avatar, String url) {
			Bitmap bitmap = imageLoader.getCachedBitmap(url);
			if (bitmap != null) {
				avatar.setImageBitmap(bitmap);
			} else {
				avatar.setImageResource(R.drawable.empty_photo);
				imageLoader.loadBitmap(url, 160, 160, new ImageLoader2.ImageLoadCallback() {
					@Override
					public void onImageLoader(Bitmap bitmap) {
						// A null bitmap from the loader leaves the placeholder in place.
						if (avatar != null && bitmap != null) {
							avatar.setImageBitmap(bitmap);
						}
					}
				});
			}
		}

	}
}
