/*
 * Shows one school's activities, first from the local database and then updated from the server,
 * and lets permitted users create, edit and delete entries through swipe menus. onCreate fills
 * actvyList from KdActvyDbService via loadActvies, then syncActvies asks the news endpoint for
 * changes since a stored event cursor and merges created, updated and deleted entries into both
 * actvyList and the database. Create, edit and delete send OkHttp requests whose callbacks run on
 * a worker thread and pass UI work to the main thread. A successful create or edit re-runs the
 * sync rather than changing the list itself. actvyList is shared by the adapter, the listeners and
 * the network callbacks, and is changed only on the main thread, followed by notifyDataSetChanged.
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

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.db.service.KdActvyDbService;
import com.sydafen.app.main.model.KdActvy;
import com.sydafen.app.main.model.KdActvyResult;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.utils.DateUtils;
import com.sydafen.app.widget.InputDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class KdActvyActivity extends KDevBaseActivity {

    /**
     * Rows shown by the adapter, in display order; positions from the list view index straight
     * into it.
     */
    private List<KdActvy> actvyList;
    private Handler handler;
    private SwipeMenuListView listView;
    private KdActvyAdapter adapter;
    /**
     * Pool of drawables that getView picks a row icon from at random; entries that repeat turn up
     * more often.
     */
    private int[] iconIds;
    /**
     * School the list belongs to, read from the kindergartenid preference, or 0 when that
     * preference is absent. It is sent with every sync, create and edit, and filters the rows read
     * from the database.
     */
    private int schoolId;
    /**
     * Delete confirmation currently shown; kept in a field so the delete callback can close it
     * once the server has answered.
     */
    private SweetAlertDialog dialog;
    /**
     * Position of the last tapped row.
     */
    private int selectedPosition;
    /**
     * Local store kept in step with actvyList: each add, update and delete of a row during sync or
     * deletion is also written here.
     */
    private KdActvyDbService actvyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kd_actvy);
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing kindergartenid gives schoolId 0, and that value is then used as is for the
        // database query and every server request.
        schoolId = share.getInt("kindergartenid", 0);
        actvyService = new KdActvyDbService(this);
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
        // Created on the main thread, so Runnables posted to it from OkHttp callbacks run on the
        // main thread.
        handler = new Handler();
        actvyList = new ArrayList<>();
        ImageView addBtn = (ImageView) findViewById(R.id.iv_add);
        // Without the KLASS_PLAN_POST permission the add button is hidden; INVISIBLE keeps its
        // space in the layout.
        if (!UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")) { // 创建园所活动
            addBtn.setVisibility(View.INVISIBLE);
        }
        listView = (SwipeMenuListView) findViewById(R.id.class_actvy_list_View);
        adapter = new KdActvyAdapter();
        listView.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(R.drawable.editblue);
                openItem.setWidth(dpToPx(80));
                openItem.setIcon(R.drawable.edit);
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.drawable.delleteblue);
                deleteItem.setWidth(dpToPx(80));
                deleteItem.setIcon(R.drawable.delete);
                menu.addMenuItem(deleteItem);
            }
        };
        boolean putPermit = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_PUT");
        boolean deletePermit = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_DELETE");
        // set creator
        if (putPermit || deletePermit) {
            listView.setMenuCreator(creator);
        }

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes actvyList directly, so the list must match what the adapter
                // last showed.
                KdActvy item = actvyList.get(position);
                // Captured as an int now so the confirm callback deletes this entry by id even if
                // the row moves before the user confirms.
                final int actvyId = item.getId();
                switch (index) {
                    case 0:
                        // edit
                        showEditDialog(item);
                        break;
                    case 1:
                        // delete
                        dialog = new SweetAlertDialog(KdActvyActivity.this, SweetAlertDialog.WARNING_TYPE).
                                setTitleText("是否删除 " + item.getTitle() + " ?").
                                setContentText("删除后不能在恢复该数据!").
                                setCancelText("取 消").
                                setConfirmText("确 认")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // The dialog stays open until the server answers;
                                        // deleteActvy closes it on success.
                                        deleteActvy(schoolId, actvyId, position);
                                    }
                                });
                        dialog.show();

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
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Toast.makeText(getApplicationContext(), i + " long click", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPosition = i;
                KdActvy kdActvy = actvyList.get(i);
                //标记已读此记录
                actvyService.markReaded(kdActvy.getId(), true);
                Intent intent = new Intent(KdActvyActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", kdActvy.getTitle());
                // The entry's content is handed over as the page address, which is why postActvy
                // prefixes a scheme to it.
                bundle.putString("schoolUrl", kdActvy.getContent());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //加载数据
        loadActvies();
        //同步网络数据
        syncActvies();
    }


    /**
     * Bound from the layout's add button; the dialog starts empty and its title and content go
     * straight to postActvy.
     */
    public void add(View v) {
        InputDialog.show(KdActvyActivity.this, "创建活动", "", "", new InputDialog.OnInputListener() {
            @Override
            public void onInput(String title, String content) {
                postActvy(title, content);
            }
        });
    }

    /**
     * The dialog starts with the entry's current title and content; the result is sent with the
     * entry's id.
     */
    private void showEditDialog(final KdActvy actvy) {
        InputDialog.show(KdActvyActivity.this, "编辑活动", actvy.getTitle(), actvy.getContent(), new InputDialog.OnInputListener() {
            @Override
            public void onInput(String title, String content) {
                putActvy(title, content, actvy.getId());
            }
        });
    }

    /**
     * Converts density-independent pixels for the current screen, e.g. 80 dp at a density of 2.0
     * gives 160 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void syncActvies() {
        OkHttpClient client = new OkHttpClient();
        SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = TokenManager.getInstance().getToken();
        // Incremental cursor: the event id saved after the last successful sync, or 0 on the first
        // run, so the server is asked only for entries created, updated or deleted since then.
        int fromDate = share.getInt("kdactvy_lastupate_eventId", 0);
        String params = "schoolId=" + schoolId + "&fromDate=" + fromDate;
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/management/news?" + params)
                .get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    // This callback runs on an OkHttp worker thread. The answer is read here; the
                    // list the adapter shows is changed on the main thread.
                    final KdActvyResult result = gson.fromJson(response.body().string(), KdActvyResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Entries that are null or have a non-positive id are skipped;
                            // addNewActvy also ignores ids already in the list.
                            for (int i = 0 ; i < result.getCreateds().size(); i++) { //新增的园所活动
                                KdActvy actvy = result.getCreateds().get(i);
                                if(actvy != null && actvy.getId() > 0) {
                                    addNewActvy(actvy);
                                }
                            }
                            // updateActvy replaces a matching row by id and saves the entry to the
                            // database whether or not a row matched.
                            for (int i = 0 ; i < result.getUpdateds().size(); i++) { //更新的园所活动
                                KdActvy actvy = result.getUpdateds().get(i);
                                if(actvy != null && actvy.getId() > 0) {
                                    updateActvy(actvy);
                                }
                            }

                            // Deleted ids arrive as strings and are parsed; the inner loop walks
                            // backwards so removing an element does not shift those still to be
                            // checked.
                            for (String deleteId : result.getDeleteds()) { //删除的园所活动
                                for (int i = actvyList.size() - 1; i >= 0; i--) {
                                    KdActvy actvy = actvyList.get(i);
                                    if (actvy.getId() == Integer.parseInt(deleteId)) {
                                        actvyList.remove(actvy);
                                        actvyService.delete(actvy.getId());
                                    }
                                }
                            }
                            // Sort before notifying so the adapter shows newest first, since new
                            // entries were appended at the end.
                            sortActvies();
                            adapter.notifyDataSetChanged();

                            // The cursor advances only after the merge is applied and stays as it
                            // was when the answer has no event id, so the next sync asks for the
                            // same range again.
                            if(result.getEventId() != null) {
                                SharedPreferences.Editor editor = share.edit();
                                editor.putInt("kdactvy_lastupate_eventId", Integer.parseInt(result.getEventId()));
                                editor.commit();
                            }
                        }
                    });
                } else {
                    // A non-2xx answer only shows a toast; the list and the cursor are left
                    // unchanged.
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
     * Creates an entry on the server without touching the local list; the follow-up sync brings
     * the new entry in.
     */
    public void postActvy(final String title, String content) {
        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        String writeContent = content;
        if(writeContent != null && !writeContent.contains("http://") && !writeContent.contains("https://")) {
            writeContent = "http://" + writeContent;
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject postParams = new JSONObject();
        postParams.put("title", title);
        postParams.put("content", writeContent);
        postParams.put("schoolId", schoolId);
        RequestBody body = RequestBody.create(mediaType, postParams.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/management/news")
                .post(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged; the user sees no toast.
                Log.e("add actvy exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // Posted to the main thread because the toast needs it; the new entry reaches
                    // the list through the sync started here.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //重新获取数据
                            syncActvies();
                            Toast toast = Toast.makeText(getApplicationContext(), "增加园所活动成功!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "增加园所活动失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the edited title and content with PUT to the entry's id; unlike postActvy, the content
     * gets no scheme prefix.
     */
    public void putActvy(final String title, final String content, int actvyId) {
        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        JSONObject postParams = new JSONObject();
        postParams.put("title", title);
        postParams.put("content", content);
        postParams.put("schoolId", schoolId);
        RequestBody body = RequestBody.create(mediaType, postParams.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/management/news/" + actvyId)
                .put(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure is only logged; the user sees no toast.
                Log.e("update actvy exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //重新获取数据
                            syncActvies();
                            Toast toast = Toast.makeText(getApplicationContext(), "编辑园所活动成功!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "编辑园所活动失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Orders actvyList newest first by each entry's effective time, the later of updatedAt and
     * createdAt, both parsed as longs from the strings addNewActvy and updateActvy store.
     */
    public void sortActvies() {
        Collections.sort(actvyList, new Comparator<KdActvy>() {
            @Override
            public int compare(KdActvy first, KdActvy second) {
                return compareByTime(first, second);
            }

            /**
             * 时间排序(先更新时间，后创建时间)
             */
            public int compareByTime(KdActvy first, KdActvy second) {
                int flag = 0;

                // Both time strings must be digits only; Long.parseLong throws on a fraction,
                // which is why add and update cut the value at the dot.
                long createdAt1 = Long.parseLong(first.getCreatedAt());
                long updatedAt1 = Long.parseLong(first.getUpdatedAt());
                // An update time not later than creation counts as the creation time.
                if (updatedAt1 <= createdAt1) {
                    updatedAt1 = createdAt1;
                }

                long createdAt2 = Long.parseLong(second.getCreatedAt());
                long updatedAt2 = Long.parseLong(second.getUpdatedAt());
                if (updatedAt2 <= createdAt2) {
                    updatedAt2 = createdAt2;
                }

                // Returns 1 when first is older, which puts it after second: created 100 with
                // updated 0 gives 100, created 50 with updated 200 gives 200, so 100 < 200 yields
                // 1 and the second entry comes first. Equal times return 0.
                if (updatedAt1 < updatedAt2) {
                    flag = 1;
                } else if (updatedAt1 > updatedAt2) {
                    flag = -1;
                }
                return flag;
            }
        });
    }

    /**
     * Appends a server entry unless its id is already listed, filling writerName, schoolId and
     * whole-number times before saving it to the database.
     */
    public void addNewActvy(KdActvy actvy) {
        for (KdActvy existing : actvyList) {
            // Ids are compared by reference and by equals, so boxed ids holding the same value
            // match.
            if (existing.getId() == actvy.getId() || (existing.getId() != null && existing.getId().equals(actvy.getId()))) {
                return;
            }
        }
        // createdBy and updatedBy must be non-null here, though their users may be null. When both
        // users exist, the creator's name is set last and wins.
        User createdUser = actvy.getCreatedBy().getUser();
        User updateUser = actvy.getUpdatedBy().getUser();
        if (updateUser != null) {
            actvy.setWriterName(updateUser.getUsername());
        }
        if (createdUser != null) {
            actvy.setWriterName(createdUser.getUsername());
        }
        actvy.setSchoolId(schoolId);
        String parseTime = actvy.getCreatedAt();
        // Drops everything from the first dot, e.g. "1500000000.123" becomes "1500000000", so
        // sortActvies and getView can parse it as a long.
        int index = parseTime.indexOf(".");
        if (index >= 0) {
            parseTime = parseTime.substring(0, index);
        }
        actvy.setCreatedAt(parseTime);

        parseTime = actvy.getUpdatedAt();
        index = parseTime.indexOf(".");
        if (index >= 0) {
            parseTime = parseTime.substring(0, index);
        }
        actvy.setUpdatedAt(parseTime);

        actvyList.add(actvy);
        actvyService.save(actvy);
    }

    /**
     * Normalises a changed entry the same way as addNewActvy, then overwrites the row with the
     * same id in place; an id not in the list is still saved to the database but is not added to
     * actvyList.
     */
    public void updateActvy(KdActvy actvy) {
        User createdUser = actvy.getCreatedBy().getUser();
        User updateUser = actvy.getUpdatedBy().getUser();
        if (updateUser != null) {
            actvy.setWriterName(updateUser.getUsername());
        }
        if (createdUser != null) {
            actvy.setWriterName(createdUser.getUsername());
        }

        String parseTime = actvy.getCreatedAt();
        int index = parseTime.indexOf(".");
        if (index >= 0) {
            parseTime = parseTime.substring(0, index);
        }
        actvy.setCreatedAt(parseTime);
        parseTime = actvy.getUpdatedAt();
        index = parseTime.indexOf(".");
        if (index >= 0) {
            parseTime = parseTime.substring(0, index);
        }
        actvy.setUpdatedAt(parseTime);
        // position counts along with the loop so set replaces the element at the matching index;
        // the loop stops at the first match.
        int position = 0;
        for (KdActvy existing : actvyList) {
            if (existing.getId() == actvy.getId() || (existing.getId() != null && existing.getId().equals(actvy.getId()))) {
                actvyList.set(position, actvy);
                break;
            }
            position++;
        }
        actvyService.save(actvy);
    }

    /**
     * Deletes the entry on the server, then removes it from actvyList and the database; only a 200
     * answer counts as success.
     */
    public void deleteActvy(int schoolId, final int actvyId, final int position) {
        OkHttpClient client = new OkHttpClient();

        String token = TokenManager.getInstance().getToken();
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/management/news/" + actvyId)
                .delete()
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() == 200) {
                    // The row is looked up by actvyId on the main thread: a sync may have moved it
                    // since the menu was swiped.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every row with this id is removed, walking backwards so removals
                            // don't skip elements.
                            for (int i = actvyList.size() - 1; i >= 0; i--) {
                                if (actvyList.get(i).getId() == actvyId) {
                                    actvyList.remove(i);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Closes the confirmation dialog opened from the swipe menu.
                            dialog.cancel();
                        }
                    });
                    // This database delete runs on the OkHttp worker thread, not inside the
                    // Runnable above.
                    actvyService.delete(actvyId);
                } else {
                    // On failure the confirmation dialog stays open and a toast is shown on top of
                    // it.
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

    public void loadActvies() {
        // Passes 0 and 20 with the school id; rows are appended in the order the service returns
        // them, and a later sync sorts them.
        List<KdActvy> storedActvies = actvyService.findBySchool(0, 20, schoolId);
        Log.d("storedActvies count:", String.valueOf(storedActvies.size()));
        for(KdActvy item : storedActvies) {
            // Null rows and rows with a non-positive id are left out of the list.
            if(item != null && item.getId() > 0 ) {
                actvyList.add(item);
            }
        }
        // Called from onCreate on the main thread, so the Runnable runs at once and the adapter
        // draws the stored rows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds actvyList to the swipe list; each row shows a random icon, the title (grey once read),
     * the writer name and the effective time.
     */
    class KdActvyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return actvyList.size();
        }

        @Override
        public Object getItem(int position) {
            return getActvy(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids change when the list is sorted or rows
            // are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in their tag; new rows inflate the layout
            // and create one.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.swipe_class_notice_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A new random icon is chosen each time a row is bound, so a row's icon can change
            // when it scrolls back into view.
            Random random = new Random();
            int iconIndex = random.nextInt(iconIds.length - 1);
            KdActvy item = getActvy(position);
            holder.icon.setImageResource(iconIds[iconIndex]);
            holder.title.setText(item.getTitle());
            if(item.isReaded()) {
                holder.title.setTextColor(Color.parseColor("#ffbebebe"));
            } else {
                // A recycled row of a read item must not stay grey.
                holder.title.setTextColor(Color.BLACK);
            }
            holder.writer.setText(item.getWriterName());
            long createdAt = Long.parseLong(item.getCreatedAt());
            long updatedAt = Long.parseLong(item.getUpdatedAt());
            // Shows the later of the two times, scaled by 1000 before formatting; when they are
            // equal the creation time is shown.
            if (updatedAt > createdAt) {
                holder.time.setText(DateUtils.formatTime(updatedAt * 1000));
            } else {
                holder.time.setText(DateUtils.formatTime(createdAt * 1000));
            }
            return convertView;
        }

        /**
         * Caches a row's four views so binding a recycled row skips findViewById.
         */
        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView writer;
            TextView time;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.class_notice_icon);
                title = (TextView) view.findViewById(R.id.class_notice_title);
                // The writer name is shown in the view with id class_notice_content.
                writer = (TextView) view.findViewById(R.id.class_notice_content);
                time = (TextView) view.findViewById(R.id.class_notice_create_time);
                view.setTag(this);
            }
        }

        public KdActvy getActvy(int position) {
            return actvyList.get(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
