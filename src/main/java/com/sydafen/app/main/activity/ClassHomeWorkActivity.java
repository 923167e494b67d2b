/*
 * Shows the homework plans of one class in a swipeable list, first from the local database and
 * then brought up to date from the server. onCreate reads the class id from the launch extras and
 * wires the edit/delete swipe menu and row taps to ClassCreateHomeWorkActivity. It then calls
 * loadLocalPlans and fetchPlansFromServer. The server sync returns created, updated and deleted
 * plans since a stored event id; insertPlan, updatePlan and the delete loop apply them to both the
 * shared plans list and ClassPlanDbService, then sortPlans orders them newest first and the
 * adapter redraws. A swipe delete is sent to the server and removes the row locally only when the
 * response status is 200.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.db.service.ClassPlanDbService;
import com.sydafen.app.main.model.KClassPlanResult;
import com.sydafen.app.main.model.Plan;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.utils.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Lists one class's homework plans; plans is the single list that the adapter, the server sync and
 * the delete callback all read and change.
 */
public class ClassHomeWorkActivity extends KDevBaseActivity {

    /**
     * Pool of row icon drawables, filled in onCreate with some entries repeated; insertPlan,
     * updatePlan and getView pick a random index from it.
     */
    private int[] iconResIds;

    private SwipeMenuListView listView;

    /**
     * Backing list for PlanAdapter; changes must be followed by notifyDataSetChanged for the list
     * view to show them.
     */
    private List<Plan> plans;

    private int classId;

    /**
     * Created on the main thread in onCreate, so runnables posted from OkHttp callback threads,
     * such as the error toasts, run on the UI thread.
     */
    private Handler handler;

    private ClassPlanDbService planService;

    /**
     * Holds the most recently shown delete confirmation so deletePlan's success path can close it.
     */
    private SweetAlertDialog deleteDialog;

    /**
     * Position of the last tapped row, set in the item click listener.
     */
    private int selectedIndex;

    private PlanAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_class_home_work);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras is dereferenced directly, so the launching intent must carry extras with a
        // "classId" int.
        classId = bundle.getInt("classId");

        planService = new ClassPlanDbService(this);

        iconResIds = new int[]{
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
                R.drawable.icon_3,
        };

        handler = new Handler();
        plans = new ArrayList<Plan>();
        ImageView addButton = (ImageView)findViewById(R.id.iv_add);

        // The add button stays visible only when isNotPatriarch returns true for
        // "KLASS_PLAN_POST"; otherwise it is hidden but still takes its space.
        if (!UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")){
            addButton.setVisibility(View.INVISIBLE);
        }


        listView = (SwipeMenuListView) findViewById(R.id.class_homework_list_View);

        adapter = new PlanAdapter();
        listView.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Builds the same two items for every row; their order fixes the menu index, 0 for
            // edit and 1 for delete, that onMenuItemClick switches on.
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                editItem.setBackground(R.drawable.editblue);
                // set item width
                editItem.setWidth(dpToPx(80));
                // set item icon
                editItem.setIcon(R.drawable.edit);
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.delleteblue);
                // set item width
                deleteItem.setWidth(dpToPx(80));
                // set item icon
                deleteItem.setIcon(R.drawable.delete);
                menu.addMenuItem(deleteItem);
            }
        };
        boolean isPut = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_PUT");
        boolean isDelete = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_DELETE");

        // The swipe menu is attached when either the PUT or the DELETE check passes; both items
        // are added in either case.
        if (isPut || isDelete){
            listView.setMenuCreator(creator);
        }

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position refers to the plans list, which is also what the adapter draws, so
                // it matches the row as currently shown.
                Plan plan = plans.get(position);
                final int planId = plan.getId();
                switch (index) {
                    case 0:
                        // edit
                        editPlan(plan);
                        break;
                    case 1:
                        // delete, dialog type 3 is the warning style
                        deleteDialog = new SweetAlertDialog(ClassHomeWorkActivity.this, SweetAlertDialog.WARNING_TYPE);
                        deleteDialog.setTitleText("是否删除 "+plan.getTitle()+" ?")
                                .setContentText("删除后不能在恢复该数据!")
                                .setCancelText("取 消")
                                .setConfirmText("确 认")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // position is passed along so deletePlan can remove this same row
                                // from plans once the server confirms.
                                deletePlan(classId, planId, position);
                            }
                        });
                        deleteDialog.show();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // set MenuStateChangeListener
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // other setting
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows the row position in a short toast; returning false means the long press is
                // not consumed, so the event is handled as not used.
                Toast.makeText(getApplicationContext(),position + " long click",Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                final Plan plan = plans.get(position);

                // Marks the plan read in the local database by id before opening it; the adapter
                // greys titles of plans whose isReaded is true.
                planService.updateReaded(plan.getId(), true);

                // Opens the same screen as editPlan, with the plan under the "plan" bundle key and
                // request code 1018, so a saved result triggers a refetch.
                Intent intent = new Intent(ClassHomeWorkActivity.this, ClassCreateHomeWorkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("planId", plan.getId());
                bundle.putInt("classId", classId);
                bundle.putString("planTitle", plan.getTitle());
                bundle.putString("planContent", plan.getContent());
                intent.putExtra("plan", bundle);
                startActivityForResult(intent, 1018);
            }
        });

        // load local data
        loadLocalPlans();

        // fetch server data
        fetchPlansFromServer();
    }

    /**
     * Click handler for the add button; the class id goes under the "create" bundle key and
     * request code 1017, which onActivityResult checks.
     */
    public void add(View view){
        Intent intent = new Intent(ClassHomeWorkActivity.this, ClassCreateHomeWorkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("classId", classId);
        intent.putExtra("create", bundle);
        startActivityForResult(intent, 1017);
        Log.d("add class notice", "add operator");
    }

    /**
     * Sends the plan's id, title and content plus the class id under the "plan" bundle key, using
     * request code 1018.
     */
    private void editPlan(Plan plan){
        Intent intent = new Intent(ClassHomeWorkActivity.this, ClassCreateHomeWorkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("planId", plan.getId());
        bundle.putInt("classId", classId);
        bundle.putString("planTitle", plan.getTitle());
        bundle.putString("planContent", plan.getContent());
        intent.putExtra("plan",bundle);
        startActivityForResult(intent,1018);
        Log.d("edit", "click is success");
    }


    /**
     * Converts dp to pixels with the display density and truncates; for example 80 dp at density
     * 2.0 gives 160 px, as used for each swipe item width.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1017: create, 1018: edit; result code 2 means the plan was saved
        if (resultCode == 2){
            if (requestCode == 1017 || requestCode == 1018){
                fetchPlansFromServer();
            }
        }
    }

    /**
     * Requests only the changes since the event id stored from the last successful sync, so
     * repeated calls fetch deltas rather than the full list.
     */
    public void fetchPlansFromServer(){
        OkHttpClient client = new OkHttpClient();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String authToken = TokenManager.getInstance().getToken();
        // Defaults to 0 when no sync has stored an event id yet, which is sent as fromDate on the
        // first fetch.
        int fromDate = preferences.getInt("class_homework_lastupate_eventId", 0);

        String planTpye = "HOMEWORK";
        String query = "planType="+planTpye+"&klassId="+classId+"&fromDate="+fromDate;

        String apiUrl = ApiClient.getBaseUrl() + "/api/klass-plans?"+query;
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", authToken)
                .url(apiUrl)
                .get()
                .build();
        // enqueue runs the request off the main thread; both callbacks run on an OkHttp thread, so
        // UI and list work is handed to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only logged; the list keeps whatever it already shows.
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String result = response.body().string();
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    KClassPlanResult planResult = gson.fromJson(result, KClassPlanResult.class);
                    // Applied on the UI thread, where the adapter reads the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Created plans are inserted only if their id is not already listed;
                            // null entries and ids of 0 or less are skipped.
                            List<Plan> creates = planResult.getCreateds();

                            for (Plan plan : creates) {
                                if (plan == null || plan.getId() <= 0) continue;
                                insertPlan(plan);
                            }
                            List<Plan> updates = planResult.getUpdateds();
                            for (Plan plan : updates) {
                                if (plan == null || plan.getId() <= 0) continue;
                                updatePlan(plan);
                            }

                            List<String> deleteds = planResult.getDeleteds();
                            // Each deleted id arrives as a string and is parsed to compare with
                            // plan ids; the loop runs backwards so removing an entry does not
                            // shift the ones still to check.
                            for (String deletedId : deleteds) {
                                for(int i= plans.size()-1;i>=0;i--){
                                    Plan existing = plans.get(i);
                                    if(existing.getId()==Integer.parseInt(deletedId)){
                                        plans.remove(existing);
                                        planService.delete(existing.getId());
                                    }
                                }
                            }
                            // Sorting runs after all three change sets are applied so inserted and
                            // updated plans land in date order before the redraw.
                            sortPlans();
                            // update UI
                            adapter.notifyDataSetChanged();
                            // The event id is saved only after the changes are applied, and only
                            // when the server sent one, so the next fetch starts from this point.
                            if (planResult.getEventId() != null){
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("class_homework_lastupate_eventId", Integer.parseInt(planResult.getEventId()));
                                editor.commit();
                            }
                        }
                    });

                } else {
                    // A non-2xx response shows a centred toast via the main-thread handler; the
                    // stored event id is not advanced.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Orders plans newest first by the later of each plan's created and updated times; both must
     * be parseable as longs.
     */
    public void sortPlans(){
        Collections.sort(plans, new Comparator<Plan>() {
            @Override
            public int compare(Plan first, Plan second) {
                return comparePlans(first, second);
            }

            public int comparePlans(Plan first, Plan second) {
                long date1 = Long.parseLong(first.getCreatedAt());
                long date2 = Long.parseLong(first.getUpdatedAt());
                // The key is the larger of the two times; for example created 100 and updated 300
                // give key 300, which sorts ahead of a plan with key 200.
                date1 = date2 > date1 ? date2 : date1;

                long date3 = Long.parseLong(second.getCreatedAt());
                long date4 = Long.parseLong(second.getUpdatedAt());
                date3 = date4 > date3 ? date4 : date3;

                // Returning 1 when the first key is smaller puts larger keys earlier, giving
                // descending order; equal keys keep their relative order.
                if (date1 < date3) {
                    return 1;
                } else if (date1 > date3) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Adds a server plan to both the list and the database unless a plan with the same id is
     * already listed.
     */
    public void insertPlan(Plan plan){
        boolean isInsert = true;
        for (Plan existing : plans) {
            if (existing.getId().intValue() == plan.getId().intValue()){
                isInsert = false;
                break;
            }
        }
        if (!isInsert) return;

        // getCreatedBy and getUpdatedBy are dereferenced directly, so both must be present on
        // every server plan.
        User createdUser = plan.getCreatedBy().getUser();
        User updatedUser = plan.getUpdatedBy().getUser();
        if (updatedUser != null){
            plan.setWriterName(updatedUser.getUsername());
        }

        // Runs after the updater check, so when both users exist the creator's username is the one
        // kept.
        if (createdUser != null){
            plan.setWriterName(createdUser.getUsername());
        }
        plan.setClassId(classId);
        String cteateAt = plan.getCreatedAt();
        // Cuts the timestamp at the first dot so it parses as a long later; for example
        // "1500000000.25" becomes "1500000000", and a value with no dot is kept.
        int j = cteateAt.indexOf(".");
        cteateAt = j >= 0 ? cteateAt.substring(0, j) : cteateAt;
        plan.setCreatedAt(cteateAt);

        String updatedAt = plan.getUpdatedAt();
        int k = updatedAt.indexOf(".");
        updatedAt = k >= 0 ? updatedAt.substring(0, k) : updatedAt;
        plan.setUpdatedAt(updatedAt);

        Random random = new Random();
        // nextInt(length - 1) returns 0 to length - 2, so with the 20 entries here the index
        // ranges over 0 to 18.
        int i = random.nextInt(iconResIds.length-1);
        plan.setIconImgRes(String.valueOf(iconResIds[i]));
        plans.add(plan);
        // Persists the trimmed, named plan so loadLocalPlans returns it on the next start.
        planService.save(plan);
    }

    /**
     * Applies the same writer name, timestamp trimming and icon choice as insertPlan, then swaps
     * the plan in by id.
     */
    public void updatePlan(Plan plan){
        User createdUser = plan.getCreatedBy().getUser();
        User updatedUser = plan.getUpdatedBy().getUser();
        if (updatedUser != null){
            plan.setWriterName(updatedUser.getUsername());
        }

        if (createdUser != null){
            plan.setWriterName(createdUser.getUsername());
        }
        String cteateAt = plan.getCreatedAt();
        int j = cteateAt.indexOf(".");
        cteateAt = j >= 0 ? cteateAt.substring(0, j) : cteateAt;
        plan.setCreatedAt(cteateAt);

        String updatedAt = plan.getUpdatedAt();
        int k = updatedAt.indexOf(".");
        updatedAt = k >= 0 ? updatedAt.substring(0, k) : updatedAt;
        plan.setUpdatedAt(updatedAt);

        Random random = new Random();
        int i = random.nextInt(iconResIds.length-1);
        plan.setIconImgRes(String.valueOf(iconResIds[i]));

        // index tracks the position of existing so set can replace it in place; if no listed plan
        // has this id, the list is left as it is.
        int index = 0;
        for (Plan existing : plans) {
            if (existing.getId().intValue() == plan.getId().intValue()){
                plans.set(index, plan);
                break;
            }
            index++;
        }
        // The plan is saved to the database even when it was not found in the list.
        planService.save(plan);
    }

    /**
     * Sends the delete request for planId; position is the row that is removed from plans on
     * success.
     */
    public void deletePlan(int classId, int planId, final int position){
        OkHttpClient client = new OkHttpClient();
        String authToken = TokenManager.getInstance().getToken();

        String apiUrl = ApiClient.getBaseUrl() + "/management/klass-plans/"+planId;
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", authToken)
                .url(apiUrl)
                .delete()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // shows the failure toast and keeps the row.
                int code = response.code();
                if (code == 200){
                    // Removes by the position captured when the swipe menu was used.
                    final Plan plan = plans.remove(position);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Redraws and closes the confirmation dialog on the UI thread, since
                            // this callback runs on an OkHttp thread.
                            adapter.notifyDataSetChanged();
                            deleteDialog.cancel();
                        }
                    });
                    // Deletes the local copy by the removed plan's id so it does not reappear from
                    // loadLocalPlans.
                    planService.delete(plan.getId());
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "删除班级通知失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads stored HOMEWORK plans for this class from the database, passing 0 and 20 to
     * getScrollData, and appends those with a positive id to plans.
     */
    public void loadLocalPlans(){
        ArrayList<Plan> tempList = (ArrayList) planService.getScrollData(0,20, classId, "HOMEWORK");
        Log.d("tempHomeWorklist count:", String.valueOf(tempList.size()));
        for (Plan plan: tempList ) {
            if (plan!=null && plan.getId()>0) {
                plans.add(plan);
            }
        }
        // Redraw goes through runOnUiThread; when called from onCreate, already on the UI thread,
        // it runs immediately.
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
    }

    /**
     * Adapter over the activity's plans list; positions map straight to list indexes and the
     * position doubles as the item id.
     */
    class PlanAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return getPlan(position);
        }

        public Plan getPlan(int position){
            return plans.get(position);
        }

        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            PlanViewHolder viewHolder = null;
            // Inflates a new row and its holder only when there is no recycled view; recycled rows
            // reuse the holder stored in the tag.
            if (convertView == null) {
                // create view
                view  = View.inflate(getApplicationContext(), R.layout.swipe_class_notice_item, null);

                // create view holder
                viewHolder = new PlanViewHolder(view);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (PlanViewHolder) view.getTag();
            }
            // The icon is chosen at random on every bind, so a row's icon can change each time it
            // is redrawn; the plan's stored icon value is not read here.
            Random random = new Random();
            int i = random.nextInt(iconResIds.length-1);

            Plan plan = getPlan(position);
            viewHolder.icon.setImageResource(iconResIds[i]);

            viewHolder.title.setText(plan.getTitle());
            // Read plans get a grey title; unread ones are reset to black.
            if (plan.isReaded()){
                viewHolder.title.setTextColor(Color.parseColor("#ffbebebe"));
            } else {
                // A recycled row of a read plan must not stay grey.
                viewHolder.title.setTextColor(Color.BLACK);
            }

            viewHolder.writer.setText(plan.getWriterName());

            // Times are parsed as whole numbers of seconds and multiplied by 1000 for
            // DateUtils.formatTime; the later of created and updated is shown, created on a tie.
            long createdAt = Long.parseLong(plan.getCreatedAt());
            long updatedAt = Long.parseLong(plan.getUpdatedAt());
            if (updatedAt > createdAt) {
                viewHolder.time.setText(DateUtils.formatTime(updatedAt * 1000));
            } else {
                viewHolder.time.setText(DateUtils.formatTime(createdAt * 1000));
            }

            return view;
        }

        /**
         * Caches the four row views looked up once per inflated row so getView avoids repeated
         * findViewById calls.
         */
        class PlanViewHolder {
            ImageView icon;
            TextView title;
            TextView writer;
            TextView time;

            public PlanViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.class_notice_icon);
                title = (TextView) view.findViewById(R.id.class_notice_title);
                // The writer name is shown in the view with the class_notice_content id.
                writer = (TextView) view.findViewById(R.id.class_notice_content);
                time = (TextView) view.findViewById(R.id.class_notice_create_time);
                view.setTag(this);
            }

        }
    }
}
