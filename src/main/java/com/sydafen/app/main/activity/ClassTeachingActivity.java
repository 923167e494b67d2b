/*
 * Shows the teachings of one class as a list whose rows carry a teacher's name, mobile number and
 * a call button. onCreate reads the class id from the launching intent, binds a TeachingAdapter
 * over the shared teachings list and starts loadTeachers. loadTeachers fetches every teacher of
 * the kindergarten stored in default preferences, normalises each join time, stores them in
 * TeacherCache and only then calls loadTeachings. loadTeachings keeps the teachings of this class
 * and refreshes the adapter on the UI thread. Either request failing shows a centred toast posted
 * through the handler.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.session.CourseManager;
import com.sydafen.app.main.session.TeacherCache;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.main.model.Teaching;
import com.sydafen.app.main.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ClassTeachingActivity extends KDevBaseActivity {
    private SwipeMenuListView listView;
    private TeachingAdapter adapter;
    /**
     * Written only by loadTeachings and read by the adapter for its count and rows, so the list
     * stays empty until the second request succeeds.
     */
    private List<Teaching> teachings;
    /**
     * Twenty drawables with repeats; getView picks one at random each time a row is bound, so a
     * row's icon can change when it scrolls back into view.
     */
    private int[] iconIds;
    private int classId;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run there; the failure
     * callbacks use it to show their toasts.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_teaching);

        // The launching intent must carry extras; if the "classId" key is absent, getInt yields 0
        // and only teachings whose class id is 0 are kept.
        this.classId = getIntent().getExtras().getInt("classId");

        iconIds = new int[]{
                R.drawable.icon_1,
                R.drawable.icon_2,
                R.drawable.icon_3,
                R.drawable.icon_4,
                R.drawable.icon_6,
                R.drawable.icon_7,
                R.drawable.icon_8,
                R.drawable.icon_9,
                R.drawable.icon_1,
                R.drawable.icon_2,
                R.drawable.icon_3,
                R.drawable.icon_4,
                R.drawable.icon_6,
                R.drawable.icon_7,
                R.drawable.icon_8,
                R.drawable.icon_9,
                R.drawable.icon_1,
                R.drawable.icon_2,
                R.drawable.icon_2,
                R.drawable.icon_3
        };

        handler = new Handler();
        teachings = new ArrayList<>();
        listView = (SwipeMenuListView) findViewById(R.id.class_teaching_list_View);
        adapter = new TeachingAdapter();
        listView.setAdapter(adapter);

        // Starts the two-step load; the teachings request is issued from inside the teachers
        // callback rather than here.
        loadTeachers();
    }

    public void loadTeachers(){
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to kindergarten 1 when no id has been saved.
        final int kindergartenid = sp.getInt("kindergartenid", 1);

        ApiClient.getInstance().getTeachers(getApplicationContext(), kindergartenid, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder().create();
                JsonParser parser = new JsonParser();
                JsonArray elements = parser.parse(response).getAsJsonArray();

                for(JsonElement jsonElement: elements){
                    Teacher teacher = gson.fromJson(jsonElement, Teacher.class);

                    // Copies the user nested under the actor onto the teacher itself.
                    teacher.setUser(teacher.getActor().getUser());

                    // joinedAt is either an ISO timestamp or epoch seconds, possibly with a fractional part
                    String joinTime = teacher.getActor().getJoinedAt();
                    // Cuts any fractional part, so "1500000000.250" becomes "1500000000"; an ISO
                    // value also loses its fractional seconds.
                    int index = teacher.getActor().getJoinedAt().indexOf(".");
                    if (index >= 0){
                        joinTime = joinTime.substring(0, index);
                    }

                    // A value without 'T' is taken as epoch seconds, times 1000 for the
                    // milliseconds Date expects, formatted as yyyy-MM-dd in the device's default
                    // time zone; a non-numeric value here makes parseLong throw
                    // NumberFormatException.
                    if (!joinTime.contains("T")){
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String dateTime = dateFormat.format(new Date(Long.parseLong(joinTime) * 1000L));
                        teacher.setJoinTime(dateTime);
                    }
                    else {
                        // ISO values are stored as they are, minus any fraction.
                        teacher.setJoinTime(joinTime);
                    }

                    TeacherCache.getInstance().updateTeacher(teacher);
                }

                // Chained here so teachings load only after every teacher in the response has gone
                // into TeacherCache.
                loadTeachings();
            }

            @Override
            public void onFailure(String error) {
                // Posted to the main-thread handler so the toast is created and shown there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    public void loadTeachings(){
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final int kindergartenid = sp.getInt("kindergartenid", 1);

        ApiClient.getInstance().getTeachings(getApplicationContext(), kindergartenid, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder().create();
                JsonParser parser = new JsonParser();
                JsonArray elements = parser.parse(response).getAsJsonArray();

                for(JsonElement jsonElement: elements){
                    Teaching teaching = gson.fromJson(jsonElement, Teaching.class);
                    Teacher teacher = teaching.getTeacher();
                    // Teachings with no teacher are skipped and never reach the list.
                    if (teacher == null)
                        continue;
                    // Assumes a present teacher always has an actor; a null actor throws here.
                    teaching.setUser(teacher.getActor().getUser());

                    // Only teachings of the class passed in the intent are kept; the request
                    // returns those of the whole kindergarten.
                    if (teaching.getKlass().getId() == classId) {
                        teachings.add(teaching);
                    }
                }

                // The adapter must be told of the new rows on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Also serves as the click listener of every row's phone button, reading the number from the
     * button's tag.
     */
    class TeachingAdapter extends BaseAdapter implements View.OnClickListener{

        @Override
        public int getCount() {
            return teachings.size();
        }

        @Override
        public Object getItem(int position) {
            return getTeaching(position);
        }

        public Teaching getTeaching(int position){
            return teachings.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since teachings are not keyed here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TeachingViewHolder teachingViewHolder = null;
            // A new row is inflated and given a holder only when there is no view to recycle;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.swipe_class_teaching_item, null);
                teachingViewHolder = new TeachingViewHolder(convertView);
                convertView.setTag(teachingViewHolder);
            } else {
                teachingViewHolder = (TeachingViewHolder) convertView.getTag();
            }

            Random rand = new Random();
            // nextInt(iconIds.length-1) yields 0 to 18 for the twenty-entry array.
            int iconIndex = rand.nextInt(iconIds.length-1);

            Teaching teaching = getTeaching(position);
            if (teachingViewHolder != null) {

                teachingViewHolder.icon.setImageResource(iconIds[iconIndex]);

                Teacher teacher = teaching.getTeacher();
                // When the teacher or its actor is missing, the row's text and button are left as
                // they are.
                if (teacher != null && teacher.getActor() != null) {
                    int teacherId = teacher.getActor().getUser().getId();
                    CourseManager.getInstance().getCourseById(teaching.getCourse().getId());
                    // Name and mobile come from UserCache by the actor's user id; a user not in
                    // the cache leaves the row's text empty.
                    User user = UserCache.getInstance().getUser(teacherId);

                    if (user != null) {
                        teachingViewHolder.title.setText(user.getUsername());
                        teachingViewHolder.content.setText(user.getMobile());

                        // The mobile number rides on the button's tag so onClick can read it back
                        // without knowing the row.
                        teachingViewHolder.phoneButton.setTag(user.getMobile());
                        teachingViewHolder.phoneButton.setOnClickListener(this);
                    } else {
                        // A recycled row must not keep another teacher's name and number.
                        teachingViewHolder.title.setText("");
                        teachingViewHolder.content.setText("");
                        teachingViewHolder.phoneButton.setTag(null);
                    }
                }
            }

            return convertView;
        }

        class TeachingViewHolder{
            TextView title;
            TextView content;
            ImageView icon;
            Button phoneButton;
            public TeachingViewHolder(View view){
                icon = (ImageView)view.findViewById(R.id.class_plan_icon);
                title = (TextView)view.findViewById(R.id.class_plan_title);
                content = (TextView)view.findViewById(R.id.class_plan_content);
                phoneButton = (Button)view.findViewById(R.id.teaching_phone);
                view.setTag(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag holds the mobile set in getView, or null for a row whose user was not
            // cached.
            String phoneNum = (String) v.getTag();
            dialPhone(phoneNum);
        }
    }

    private void dialPhone(String phoneNum) {
        // ACTION_CALL places the call directly rather than opening the dialer, which needs the
        // CALL_PHONE permission.
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        startActivity(dialIntent);
    }

    @Override
    protected void onDestroy() {
        // Only delegates; nothing here cancels the pending requests.
        super.onDestroy();
    }

}
