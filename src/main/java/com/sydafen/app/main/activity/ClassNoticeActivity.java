/*
 * Shows a class's notices in a swipe list. Cached plans are read from the local store first.
 * syncNotices then fetches the notices created, updated and deleted since the last saved event id,
 * and merges them into the shared plans list, the store and the adapter on the UI thread. Swiping
 * a row offers edit (index 0) and delete (index 1); delete asks for confirmation and drops the row
 * only after the server answers 200. Tapping a row, editing it or pressing add opens
 * ClassCreateNoticeActivity, and a result code of 2 from it starts another sync; on back, whether
 * every notice is read is saved to preferences.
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
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClassNoticeActivity extends KDevBaseActivity {

    private SwipeMenuListView listView;
    private PlanAdapter adapter;
    private Handler handler;

    /**
     * Backing list for the adapter, read by getView and changed by the sync and delete callbacks
     * inside runOnUiThread, so it is only touched on the UI thread.
     */
    private List<Plan> plans;

    private int classId;

    private int selectedPosition;
    private ClassPlanDbService planStore;

    /**
     * Pool from which row icons are drawn at random; several drawables appear more than once, so
     * they come up more often.
     */
    private int[] iconResIds;

    /**
     * Kept in a field so a successful delete can close it from the network callback; each delete
     * swipe replaces it with a new dialog.
     */
    private SweetAlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notice);
        // The launching intent must carry a classId extra; getExtras() returns null when the
        // intent has no extras, and this line then throws.
        classId = this.getIntent().getExtras().getInt("classId");
        this.planStore = new ClassPlanDbService(this);

        iconResIds = new int[] {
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

        // Created on the main thread, so runnables posted from the OkHttp callbacks (the failure
        // toasts) run on the UI thread.
        handler = new Handler();
        plans = new ArrayList<Plan>();
        ImageView addButton = (ImageView) findViewById(R.id.iv_add);

        //没有发布权限时隐藏添加按钮
        if(!UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")){
            addButton.setVisibility(View.INVISIBLE);
        }

        listView = (SwipeMenuListView) findViewById(R.id.class_notice_list_View);
        adapter = new PlanAdapter();
        listView.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                editItem.setBackground(R.drawable.editblue);
                // 80 dp is converted to pixels for the current screen; for example, a density of
                // 2.0 gives 160 px.
                editItem.setWidth(dpToPx(80));

                editItem.setIcon(R.drawable.edit);
                // add to menu
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.delleteblue);
                // set item width
                deleteItem.setWidth(dpToPx(80));
                // set a icon
                deleteItem.setIcon(R.drawable.delete);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        //没有编辑或删除权限时不加载滑动菜单
        boolean canEdit = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_PUT");
        boolean canDel = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_DELETE");
        // The menu is attached when either permission holds, and the creator always adds both
        // items, so a user with only one permission still sees edit and delete.
        if(canEdit || canDel){
            // set creator
            listView.setMenuCreator(creator);
        }

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index follows the order in which the creator added the items: 0 is edit, 1 is
                // delete.
                final Plan plan = plans.get(position);
                final int planId = plan.getId();
                switch (index) {
                    case 0:
                        editPlan(plan);
                        break;
                    case 1:

                        confirmDialog = new SweetAlertDialog(ClassNoticeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("是否删除 " + plan.getTitle() + " ?")
                                .setContentText("删除后不能在恢复该数据!")
                                .setCancelText("取 消")
                                .setConfirmText("确 认")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // planId and position are captured when the dialog is
                                        // built; deletePlan finds the row again by planId.
                                        deletePlan(ClassNoticeActivity.this.classId, planId, position);
                                    }
                                });

                        confirmDialog.show();

                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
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

        // item long click
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The plan is marked read in memory and in the store before the editor opens. It
                // uses request code 1006, the same as edit, so returning with code 2 triggers a
                // sync.
                ClassNoticeActivity.this.selectedPosition = position;

                Plan plan = plans.get(position);
                plan.setReaded(true);
                ClassNoticeActivity.this.planStore.updateReaded(plan.getId(), true);

                Intent intent = new Intent(ClassNoticeActivity.this, ClassCreateNoticeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("planId", plan.getId());
                bundle.putInt("classId", ClassNoticeActivity.this.classId);
                bundle.putString("planTitle", plan.getTitle());
                bundle.putString("planContent", plan.getContent());
                intent.putExtra("plan", bundle);
                startActivityForResult(intent, 1006);
            }
        });

        // Cached rows go in first so the sync's addPlanIfAbsent skips ids already shown; the
        // network request then runs asynchronously.
        loadLocalPlans();
        syncNotices();

    }


    @Override
    public void back(View view) {

        // Only plans with a positive id are checked; an empty list leaves the flag true.
        boolean allPlanReaded = true;
        for(Plan plan : plans) {
            if (plan!= null && plan.getId() > 0 && !plan.isReaded()) {
                allPlanReaded = false;
                break;
            }
        }

        SharedPreferences defaultSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = defaultSharePref.edit();
        editor.putBoolean("noticeAllReaded",allPlanReaded);
        // commit writes synchronously, so the flag is stored before finish() runs.
        editor.commit();


        Intent intent = new Intent();
        // Result code 2 is the same code this screen treats as "changed" when it comes back from
        // its own child.
        this.setResult(2, intent);
        this.finish();

    }

    public void add(View view) {

        Intent intent = new Intent(this,ClassCreateNoticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("classId", this.classId);
        intent.putExtra("create", bundle);
        startActivityForResult(intent, 1005);
        Log.d("add class notice","add operator");
    }

    private void editPlan(Plan plan) {
        Intent intent = new Intent(this,ClassCreateNoticeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("planId", plan.getId());
        bundle.putInt("classId", this.classId);
        bundle.putString("planTitle", plan.getTitle());
        bundle.putString("planContent", plan.getContent());
        intent.putExtra("plan", bundle);
        startActivityForResult(intent, 1006);
        Log.d("edit", "click is success");
    }


    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Add (1005) and edit or open (1006) both resync the whole list from the last event id.
        if (resultCode == 2) {
            if (requestCode == 1005 ) {
                //add notice
                this.syncNotices();
            } else if (requestCode == 1006) {
                //update notice
                this.syncNotices();
            }
        }
    }

    public void syncNotices() {


        //从服务器同步班级通知
        OkHttpClient mOkHttpClient = new OkHttpClient();

        final SharedPreferences defaultSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String oldToken = TokenManager.getInstance().getToken();
        // The event id is stored with putInt and read into a long. It is 0 on first run, so the
        // first query sends fromDate=0.
        long eventId = defaultSharePref.getInt("class_notice_lastupate_eventId", 0);
        String queryParams = "planType=NOTICE" +
                    "&klassId=" + classId +
                    "&fromDate=" + eventId;

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", oldToken)
                .url(ApiClient.getBaseUrl() + "/api/klass-plans?" + queryParams)
                .get()
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure the error is only logged, and the list keeps showing the
                // cached rows.
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    // The body is read and parsed on OkHttp's background thread; only the list
                    // changes are moved to the UI thread.
                    KClassPlanResult result = gson.fromJson(response.body().string(), KClassPlanResult.class);
                    // Applied on the UI thread, where the adapter reads the list.
                    ClassNoticeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Plan> createds = result.getCreateds();
                            // Null entries and plans whose id is not positive are skipped.
                            for(Plan plan : createds) {
                                if (plan != null && plan.getId() > 0) {
                                    addPlanIfAbsent(plan);
                                }
                            }

                            List<Plan> updateds = result.getUpdateds();
                            for(Plan plan : updateds) {
                                if (plan != null && plan.getId() > 0) {
                                    updatePlan(plan);
                                }
                            }

                            List<String> deletedIds = result.getDeleteds();
                            for (String deletedIdStr : deletedIds ) {
                                // Walks from the end so that removing entry i leaves the indexes
                                // below i unchanged. Each deleted id string is parsed with
                                // Integer.parseInt and compared with every row.
                                for (int i = plans.size() - 1; i >= 0; i--) {
                                    Plan plan = plans.get(i);
                                    if (plan.getId() == Integer.parseInt(deletedIdStr)) {
                                        plans.remove(plan);
                                        planStore.delete(plan.getId());
                                    }
                                }
                            }
                            // Sorting happens after all three merges, so new and updated rows land
                            // in time order before the adapter redraws.
                            sortPlans();
                            adapter.notifyDataSetChanged();


                            // The event id is saved only after the changes are applied, so the
                            // next sync asks only for later events; a null id keeps the previous
                            // one.
                            if (result.getEventId() != null) {
                                SharedPreferences.Editor editor = defaultSharePref.edit();
                                editor.putInt("class_notice_lastupate_eventId",Integer.parseInt(result.getEventId()));
                                editor.commit();
                            }
                        }
                    });



                } else {
                    // Any non-2xx status shows a centered toast and leaves the list and the stored
                    // event id unchanged.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            //控件设置居中
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

            }

        });
    }

    public void addPlanIfAbsent(Plan plan) {

        // Matches by id using equals, with two null ids counting as equal, so a plan already
        // loaded from the store or an earlier sync is neither added nor saved twice.
        for(Plan inPlan : plans) {
            if(inPlan.getId() == null ? plan.getId() == null : inPlan.getId().equals(plan.getId())) {
                return;
            }
        }

        // Both getCreatedBy() and getUpdatedBy() must be non-null. The updater's name is set first
        // and the creator's then overwrites it, so the updater's name is kept only when there is
        // no creator user.
        User creator = plan.getCreatedBy().getUser();
        User updatedBy = plan.getUpdatedBy().getUser();
        if (updatedBy != null) {
            plan.setWriterName(updatedBy.getUsername());
        }
        if ( creator != null) {
            plan.setWriterName(creator.getUsername());
        }

        plan.setClassId(classId);

        // Cuts the string at the first dot, e.g. "1500000000.25" becomes "1500000000". getView and
        // sortPlans later parse it with Long.parseLong, which rejects a dot.
        String createTimeStr = plan.getCreatedAt();
        int point = createTimeStr.indexOf(".");
        if (point >= 0) {
            createTimeStr = createTimeStr.substring(0, point);
        }
        plan.setCreatedAt(createTimeStr);

        String updateTimeStr = plan.getUpdatedAt();
        int uppoint = updateTimeStr.indexOf(".");
        if (uppoint >= 0) {
            updateTimeStr = updateTimeStr.substring(0, uppoint);
        }
        plan.setUpdatedAt(updateTimeStr);

        // nextInt(length - 1) yields 0 to 18 for the 20-entry array; the chosen drawable id is
        // stored as a string.
        Random r = new Random();
        int i1 = r.nextInt(iconResIds.length - 1);
        plan.setIconImgRes(String.valueOf(iconResIds[i1]));

        // Appended at the end; the caller sorts afterwards, then saves the plan to the store.
        this.plans.add(plan);
        planStore.save(plan);
    }

    /**
     * Normalises writer, timestamps and icon the same way as addPlanIfAbsent, then replaces the
     * first list entry with an equal id.
     */
    public void updatePlan(Plan up) {

        User creator = up.getCreatedBy().getUser();
        User updatedBy = up.getUpdatedBy().getUser();
        if (updatedBy != null) {
            up.setWriterName(updatedBy.getUsername());
        }
        if ( creator != null) {
            up.setWriterName(creator.getUsername());
        }

        String createTimeStr = up.getCreatedAt();
        int point = createTimeStr.indexOf(".");
        if (point >= 0) {
            createTimeStr = createTimeStr.substring(0, point);
        }
        up.setCreatedAt(createTimeStr);

        String updateTimeStr = up.getUpdatedAt();
        int uppoint = updateTimeStr.indexOf(".");
        if (uppoint >= 0) {
            updateTimeStr = updateTimeStr.substring(0, uppoint);
        }
        up.setUpdatedAt(updateTimeStr);

        Random r = new Random();
        int i1 = r.nextInt(iconResIds.length - 1);
        up.setIconImgRes(String.valueOf(iconResIds[i1]));

        // index counts the loop position so set() can replace the matching entry in place; when no
        // id matches, the list is left unchanged.
        int index = 0;
        for(Plan existPlan : plans) {
            if(existPlan.getId() == null ? up.getId() == null : existPlan.getId().equals(up.getId())) {
                plans.set(index, up);
                break;
            }
            index ++ ;
        }
        // The store is written even when no list entry matched.
        planStore.save(up);
    }

    /**
     * Removes the plan with planId only after the server answers 200; any other code shows a
     * toast. It is looked up by id on the UI thread, since a sync may have moved its row since the
     * dialog was built.
     */
    public void deletePlan(final int classId, final int planId, final int position) {

        OkHttpClient mOkHttpClient = new OkHttpClient();
        String oldToken = TokenManager.getInstance().getToken();

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", oldToken)
                .url(ApiClient.getBaseUrl() + "/management/klass-plans/" + planId)
                .delete()
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // Only exactly 200 counts as success; any other code, e.g. 204, goes to the
                // failure toast and the row stays.
                if (response.code() == 200) {
                    ClassNoticeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removal is by id, not by the swiped position. The Integer id is
                            // unboxed for the == comparison, which is why null ids are checked
                            // first.
                            for (int i = plans.size() - 1; i >= 0; i--) {
                                if (plans.get(i).getId() != null && plans.get(i).getId() == planId) {
                                    plans.remove(i);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // The dialog closes only on success; on failure or a transport error
                            // it stays open.
                            confirmDialog.cancel();
                        }
                    });

                    // This runs on the OkHttp callback thread, not in the posted runnable, so the
                    // store row can be gone before the list row disappears.
                    planStore.delete(planId);

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "删除班级通知失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            //控件设置居中
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged, with no toast, and nothing is removed.
                Log.e("register exception", e.getMessage());
            }

        });
    }

    /**
     * Reads the activity's plans list directly, so every change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    class PlanAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return this.getPlan(position);
        }

        @Override
        public int getCount() {
            return plans.size();
        }

        public Plan getPlan(int position) {
            return plans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not the plan id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.swipe_class_notice_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An icon is picked at random on every bind, regardless of the plan's stored
            // iconImgRes, so a row's icon can change when it is redrawn.
            Random iconR = new Random();
            int i = iconR.nextInt(iconResIds.length - 1);
            Plan plan = this.getPlan(position);
            holder.icon.setImageResource(iconResIds[i]);
            holder.title.setText(plan.getTitle());
            // Unread titles are black and read ones grey.
            if(!plan.isReaded()) {
                holder.title.setTextColor(Color.BLACK);
            } else {
                holder.title.setTextColor(Color.parseColor("#ffbebebe"));
            }
            holder.writer.setText(plan.getWriterName());

            // The timestamps are seconds and are multiplied by 1000 for formatTime. For example,
            // created 1500000000 and updated 1500000600 show the updated time, 1500000600000 ms.
            long createTime = Long.parseLong(plan.getCreatedAt());
            long uppdateTime = Long.parseLong(plan.getUpdatedAt());
            if (uppdateTime > createTime) {
                holder.createTime.setText(DateUtils.formatTime(uppdateTime * 1000));
            } else {
                holder.createTime.setText(DateUtils.formatTime(createTime * 1000));
            }

            return convertView;
        }


        /**
         * Holds the row's child views so a recycled convertView skips the findViewById lookups.
         */
        class ViewHolder {

            ImageView icon;
            TextView title;
            TextView writer;
            TextView createTime;

            public ViewHolder(View view) {
               this.icon = (ImageView)view.findViewById(R.id.class_notice_icon);
               this.title = (TextView)view.findViewById(R.id.class_notice_title);
               this.writer = (TextView)view.findViewById(R.id.class_notice_content);
               this.createTime = (TextView)view.findViewById(R.id.class_notice_create_time);
               view.setTag(this);
            }

        }
    }

    /**
     * Rows with a null entry or a non-positive id are skipped. These rows are not sorted here, so
     * they stay in store order until a sync sorts the list.
     */
    public void loadLocalPlans() {
        List<Plan> tempPlanlist = planStore.getScrollData(0, 20, classId ,"NOTICE");
        Log.d("tempPlanlist count:", String.valueOf(tempPlanlist.size()));
        for(Plan plan : tempPlanlist) {
            if (plan != null && plan.getId() > 0) {
                plans.add(plan);
            }
        }
        // Called from onCreate on the UI thread, so runOnUiThread runs this at once rather than
        // queuing it.
        ClassNoticeActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sorts newest first by each plan's later time, created or updated. Example: A (created 100,
     * updated 300) counts as 300 and B (created 200, updated 0) counts as 200, so A comes first.
     */
    public void sortPlans() {
        Collections.sort(this.plans, new Comparator<Plan>() {
            @Override
            public int compare(Plan first, Plan second) {
                return compareTimes(first, second);
            }

            public int compareTimes(Plan o, Plan oo) {

                ///compare updateTime
                long createTime0 = Long.parseLong(o.getCreatedAt());
                long uppdateTime0 = Long.parseLong(o.getUpdatedAt());
                long time0 = createTime0;
                if (uppdateTime0 > createTime0) {
                    time0 = uppdateTime0;
                }

                long createTime1 = Long.parseLong(oo.getCreatedAt());
                long uppdateTime1 = Long.parseLong(oo.getUpdatedAt());
                long time1 = createTime1;
                if (uppdateTime1 > createTime1) {
                    time1 = uppdateTime1;
                }

                //降序
                if (time0 > time1 ) {
                    return -1;
                } else if (time0 < time1) {
                    return 1;
                }else{
                    return 0;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
