/*
 * Shows a class's students as a searchable, fast-scrolling list and returns the picked student to
 * the caller. onCreate reads the class id. When the signed-in user is only a patriarch, it also
 * collects that user's children's ids into ownStudentIds. loadStudents then fetches the class from
 * the server and falls back to StudentCache on failure; both paths keep only ids that isOwnStudent
 * accepts. Each edit of the search box starts a SearchTask, which filters a copy of students off
 * the UI thread and then swaps the list's adapter and sets inSearchMode. A tap returns result code
 * 2 with kidId and kidName.
 */
package com.sydafen.app.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.citylist.CityItem;
import com.sydafen.app.main.citylist.CityListAdapter;
import com.sydafen.app.main.session.StudentCache;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.model.SchoolResult;
import com.sydafen.app.main.model.SrGuardian;
import com.sydafen.app.main.model.Student;
import com.sydafen.app.widget.namelist.ContactItem;
import com.sydafen.app.widget.namelist.ContactListViewImpl;
import com.sydafen.app.widget.namelist.util.PinyinHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StudentListActivity extends KDevBaseActivity implements TextWatcher {
    private Context context = this;
    private CityListAdapter adapter;
    private ContactListViewImpl listView;
    private EditText searchInput;
    /**
     * Held by applyResults while it swaps the results, the mode and the adapter together.
     */
    private Object searchLock = new Object();
    private String searchQuery;
    /**
     * Rows of the last finished search; each search replaces this with its own list rather than
     * clearing it.
     */
    List<ContactItem> searchResults;
    List<ContactItem> students;
    /**
     * Chooses which list onItemClick indexes, so positions match the adapter that is currently
     * shown.
     */
    boolean inSearchMode = false;
    /**
     * Null means no filtering; otherwise only these ids pass isOwnStudent. It is set only for a
     * user who is a patriarch with no manager or teacher role.
     */
    private int[] ownStudentIds;
    private int classId = 0;
    private SearchTask searchTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        searchResults = new ArrayList<ContactItem>();
        students = new ArrayList<ContactItem>();
        adapter = new CityListAdapter(this, R.layout.activity_student_item, students);
        listView = (ContactListViewImpl) findViewById(R.id.listview);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The position refers to whichever adapter is bound, so the list is chosen by
                // inSearchMode; the student id, passed as the first CityItem constructor argument,
                // comes back from getCityId.
                CityItem picked = (CityItem) (inSearchMode ? searchResults.get(position) : students.get(position));
                Intent data = new Intent();
                data.putExtra("kidId", picked.getCityId());
                data.putExtra("kidName", picked.getName());
                // Code 2 is the result the caller reads together with the kidId and kidName
                // extras.
                setResult(2, data);
                finish();
            }
        });
        searchInput = (EditText) findViewById(R.id.input_search_query);
        searchInput.addTextChangedListener(this);

        Bundle data = getIntent().getExtras();
        // getExtras must be non-null here; a missing classId reads as 0.
        classId = data.getInt("classId");
        SchoolResult result = UserCache.getInstance().getSchoolResult();
        // Filtering applies only to a pure patriarch; a user with a manager or teacher role, even
        // with a patriarch entry, keeps ownStudentIds null and sees every student.
        if (result.getPatriarch() != null && result.getManager() == null && result.getTeacher() == null) {
            if (ownStudentIds != null){
                ownStudentIds = null;
            }
            if(result.getPatriarch() != null) {
                // if current user is a patriarch, check the student id whether it is his child
                List<SrGuardian> guardianList = result.getPatriarch().getGuardienList();
                ownStudentIds = new int[guardianList.size()];
                int index = 0;
                for(SrGuardian guardian: guardianList){
                    Student student = guardian.getStudent();
                    if (student != null){
                        ownStudentIds[index] = student.getId();
                        index++;
                    }
                }
            }
        }

        loadStudents(classId);
    }

    /**
     * Sends an authorized GET for the class's students and returns at once; the callback either
     * fills students or falls back to the cache.
     */
    public void loadStudents(int classId) {
        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        String parameters = "klassId=" + classId;
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/management/students?" + parameters).get().build();

        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", String.valueOf(e.getMessage()));
                // As with an error status: the failure toast and the cached students.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "获取儿童数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT).show();
                        loadLocalStudents();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Codes 200 through 300 count as success; any other code shows the centered toast
                // and loads the cache instead.
                if (response.code() >= 200 && response.code() <= 300) {
                    Gson gson = new GsonBuilder().create();
                    JsonParser parser = new JsonParser();
                    // This runs on the OkHttp callback thread. The rows are built into a new list
                    // here; the bound list is replaced and the adapter notified on the UI thread.
                    final List<ContactItem> loaded = new ArrayList<ContactItem>();
                    // The body must be a JSON array of student objects, and Gson maps each one to
                    // Student.
                    JsonArray array = parser.parse(response.body().string()).getAsJsonArray();
                    for (JsonElement elem : array) {
                        Student student = gson.fromJson(elem, Student.class);
                        if (!isOwnStudent(student.getId())){
                            continue;
                        }
                        String birthdayText = student.getBirthday();
                        // Cuts the text at its first period, e.g. "1436.25" becomes "1436"; text
                        // with no period is kept whole. The join time below gets the same
                        // treatment.
                        int index = birthdayText.indexOf(".");
                        if (index >= 0) {
                            birthdayText = birthdayText.substring(0, index);
                        }
                        student.setBirthday(birthdayText);

                        String joinText = student.getJoinTime();
                        int jIndex = joinText.indexOf(".");
                        if (jIndex >= 0) {
                            joinText = joinText.substring(0, jIndex);
                        }
                        student.setJoinTime(joinText);
                        // Rows keep the server's order, and each row also carries the initial
                        // PinyinHelper gives for the name.
                        loaded.add(new CityItem(student.getId(), student.getName(), student.getBirthday(), student.getGender(), PinyinHelper.getInitial(student.getName())));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling the same list keeps the adapter bound in
                            // onCreate pointing at current data.
                            students.clear();
                            students.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "获取儿童数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // The cached list goes through the same isOwnStudent check.
                            loadLocalStudents();
                        }
                    });
                }
            }
        });
    }

    /**
     * Null ownStudentIds lets every id through and an empty array lets none through; otherwise the
     * id must appear in the array, e.g. with ids {4, 9}, 9 is accepted and 5 is rejected.
     */
    public boolean isOwnStudent(int studentId){
        boolean valid = false;
        if (ownStudentIds == null){
            valid = true;
        }else if(ownStudentIds != null && ownStudentIds.length > 0) {
            for (int i = 0; i < ownStudentIds.length; i++) {
                if (ownStudentIds[i] == studentId) {
                    valid = true;
                    break;
                }
            }
        }
        return valid;
    }

    /**
     * Runs on the UI thread and rebuilds students in place from the cached list; cached birthday
     * text is used as stored, without the period trimming.
     */
    public void loadLocalStudents() {
        students.clear();
        for (Student student : StudentCache.getInstance().loadStudents()) {
            if (!isOwnStudent(student.getId())) {
                continue;
            }
            students.add(new CityItem(student.getId(), student.getName(), student.getBirthday(), student.getGender(), PinyinHelper.getInitial(student.getName())));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The query is trimmed and upper-cased before matching, so "li " becomes "LI".
        searchQuery = searchInput.getText().toString().trim().toUpperCase();
        // A task that is still pending or running is cancelled and replaced. AsyncTask does not
        // call onPostExecute for a cancelled task, so only the newest search changes the list.
        if ((searchTask == null) || (searchTask.getStatus() == AsyncTask.Status.FINISHED)) {
            searchTask = new SearchTask();
        } else {
            try {
                searchTask.cancel(true);
            } catch (Exception ex) {
                Log.i("StudentListActivity", "Fail to cancel running search task");
            }
            searchTask = new SearchTask();
        }
        searchTask.execute(new String[]{searchQuery});
    }

    public interface ItemCallback {
        void onSelectStudent(int index);

        void onPickPhoto(String path);

        void onTakePhoto(String path);
    }

    private class SearchTask extends AsyncTask {
        // Made on the UI thread: the search reads this copy, and only applyResults, on the UI
        // thread again, hands its results and mode to the list.
        private final List<ContactItem> all = new ArrayList<ContactItem>(students);
        /**
         * Filled by searchStudents and handed over as searchResults.
         */
        private final List<ContactItem> found = new ArrayList<ContactItem>();
        /**
         * True when the query is non-empty; it becomes inSearchMode.
         */
        private boolean searching;

        @Override
        protected Object doInBackground(Object[] params) {
            return searchStudents((String[]) params);
        }

        protected void onPostExecute(Object result) {
            applyResults((String) result);
        }

        /**
         * A row matches when its upper-cased name or its raw name contains the query, e.g. "LI"
         * matches "Li Ming" through the upper-cased name. An empty query matches nothing and
         * leaves searching false, which restores the full list.
         */
        protected String searchStudents(String... query) {
            boolean containsEnString = false;
            boolean containsCnString = false;
            String currentQuery = query[0];
            searching = currentQuery.length() > 0;
            if (searching) {
                for (ContactItem item : all) {
                    containsEnString = ((CityItem) item).getName().toUpperCase().indexOf(currentQuery) > -1;
                    containsCnString = ((CityItem) item).getName().indexOf(currentQuery) > -1;
                    if ((containsEnString) || (containsCnString)) {
                        found.add(item);
                    }
                }
            }

            // The return value is unused; applyResults reads this task's fields.
            return null;
        }

        protected void applyResults(String result) {
            synchronized (searchLock) {
                searchResults = found;
                inSearchMode = searching;
                CityListAdapter listAdapter;
                // Each finished search binds a fresh adapter: over searchResults in search mode,
                // over students otherwise. The list view's search flag is set to match.
                if (inSearchMode) {
                    listAdapter = new CityListAdapter(context, R.layout.activity_student_item, searchResults);
                    listAdapter.setSearchMode(true);
                    listView.setInSearchMode(true);
                    listView.setAdapter(listAdapter);
                } else {
                    listAdapter = new CityListAdapter(context, R.layout.activity_student_item, students);
                    listAdapter.setSearchMode(false);
                    listView.setInSearchMode(false);
                    listView.setAdapter(listAdapter);
                }
                return;
            }
        }
    }
}
