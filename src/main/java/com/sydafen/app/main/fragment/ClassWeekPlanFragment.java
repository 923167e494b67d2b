/*
 * Shows one class's weekly plans in a pull-to-refresh swipe list, with swipe actions to edit or
 * delete a row and a tap to open it. onActivityCreated wires the views, the swipe menu and the
 * listeners, then calls reloadPlans, which refills planList first from the local database and then
 * with changes fetched from the server. planList is shared by the adapter, the sync callbacks and
 * the menu handlers, and every change to it must be followed by adapter.notifyDataSetChanged.
 * addPlan and updatePlan normalise server plans before they are written to both the list and the
 * database.
 */
package com.sydafen.app.main.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.google.gson.GsonBuilder;
import com.sydafen.app.R;
import com.sydafen.app.db.service.ClassPlanDbService;
import com.sydafen.app.main.activity.ClassCreatePlanActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ListSorter;
import com.sydafen.app.main.model.KClassPlanResult;
import com.sydafen.app.main.model.Plan;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.utils.DateUtils;
import com.sydafen.app.widget.SubPtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Random;

public class ClassWeekPlanFragment extends Fragment {

    private OnFragmentInteractionListener listener;
    /**
     * Drawables for row icons, filled in onActivityCreated; addPlan, updatePlan and the adapter
     * pick a random entry from it.
     */
    private int[] iconResources;
    private SwipeMenuListView listView;
    /**
     * Backing list for the adapter, in display order; created in onActivityCreated, so no loading
     * method may run before that.
     */
    private ArrayList<Plan> planList;
    private ClassPlanAdapter adapter;
    private SubPtrClassicFrameLayout refreshLayout;
    /**
     * Row of the last swipe-menu click, passed on to the edit screen as planIndex.
     */
    private int selectedIndex;
    /**
     * Kept in a field so the delete callback can close the dialog after the server answers.
     */
    private SweetAlertDialog dialog;
    /**
     * Used to post list refreshes and toasts from the network callbacks.
     */
    private Handler handler = new Handler();
    private ClassPlanDbService planDbService;
    /**
     * Set from outside through setClassId; it selects which plans are loaded and stamps the plans
     * that are saved.
     */
    private int classId;
    private String param1;
    private String param2;

    /**
     * Stores both strings as arguments so onCreate can read them back, including after the
     * fragment is recreated.
     */
    public static ClassWeekPlanFragment newInstance(String param1, String param2) {
        ClassWeekPlanFragment fragment = new ClassWeekPlanFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ClassWeekPlanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_week_plan, container, false);
    }

    /**
     * The order of steps matters here: planDbService, planList and adapter must all exist before
     * reloadPlans runs at the end, because loadLocalPlans notifies the adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // Twenty entries, several of them repeated, so some icons come up more often than others
        // when one is picked at random.
        iconResources = new int[]{R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4,
                R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8, R.drawable.icon_9,
                R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4,
                R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8, R.drawable.icon_9,
                R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_2, R.drawable.icon_3};
        planDbService = new ClassPlanDbService(getActivity());
        planList = new ArrayList<Plan>();
        listView = (SwipeMenuListView)view.findViewById(R.id.class_week_plan_list_View);
        refreshLayout = (SubPtrClassicFrameLayout) view.findViewById(R.id.test_list_view_frame);
        // A pull waits 1.5 seconds and then rebuilds the whole list through reloadPlans; the
        // server part of that reload finishes later, in its own callback.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadPlans();
                        adapter.notifyDataSetChanged();
                        refreshLayout.refreshComplete();
                        // Load-more is turned back on after each refresh in case an earlier load
                        // turned it off.
                        if(!refreshLayout.isLoadMoreEnable()) {
                            refreshLayout.setLoadMoreEnable(true);
                        }
                    }
                }, 1500);
            }
        });
        // Loading more fetches nothing; after one second it only redraws the current list and
        // reports completion.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        refreshLayout.loadMoreComplete(true);
                        Toast.makeText(getActivity(), "load more complete", Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }
        });

        adapter = new ClassPlanAdapter();
        listView.setAdapter(adapter);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                editItem.setBackground(R.drawable.editblue);
                // set item width
                editItem.setWidth(dpToPx(80));
                //edit icon
                editItem.setIcon(R.drawable.edit);
                // add to menu
                menu.addMenuItem(editItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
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


        //判断权限
        boolean editPermission = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_PUT");
        boolean deletePermission = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_DELETE");
        // Without either permission no creator is set, so rows cannot be swiped open and the edit
        // and delete handlers below cannot be reached.
        if (editPermission || deletePermission) {
            // set creator
            listView.setMenuCreator(creator);
        }

        // step 2. listener item click event
        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeEnd(int position) {
            }

            @Override
            public void onSwipeStart(int position) {
            }

        });
        // Index is the button within the menu, in the order the creator added them: 0 is edit and
        // 1 is delete.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Position indexes planList directly, which works because the adapter shows
                // planList in the same order.
                Plan plan = planList.get(position);
                selectedIndex = position;
                final int planId = plan.getId();
                switch (index) {
                    case 0:
                        openEditPlan(plan);
                        break;
                    case 1:
                        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("是否删除 " + plan.getTitle() + " ?")
                                .setContentText("删除后不能在恢复该数据!")
                                .setCancelText("取 消")
                                .setConfirmText("确 认")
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
                                        // The plan is removed by its id once the server confirms
                                        // the delete: a refresh may have moved its row since the
                                        // menu was clicked.
                                        ApiClient.getInstance().deleteKlassPlan(getActivity(), getClassId(), planId, position, new ApiClient.ResponseCallback() {
                                            @Override
                                            public void onResponse(String body) {
                                                // Walking backwards lets remove(i) shift later rows
                                                // without skipping any, and removes every row that
                                                // has the id, duplicates included.
                                                for (int i = planList.size() - 1; i >= 0; i--) {
                                                    if (planList.get(i).getId() != null && planList.get(i).getId() == planId) {
                                                        planList.remove(i);
                                                    }
                                                }
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyDataSetChanged();
                                                        dialog.cancel();
                                                    }
                                                });
                                                // The local copy is deleted as well, so the plan
                                                // does not return on the next loadLocalPlans.
                                                planDbService.delete(planId);
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The screen may be gone by the time the answer comes.
                                                        if (getActivity() == null) {
                                                            return;
                                                        }
                                                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "删除计划失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                        dialog.show();
                        break;
                }
                // false : close the menu; true : not close the menu

                return false;
            }
        });
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // test item long click
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity().getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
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
        //添加ListView点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap marks the plan as read in the database and opens it on the same screen the
                // edit action uses, but without planIndex.
                Plan plan = planList.get(position);
                planDbService.updateReaded(plan.getId(),true);
                Intent intent = new Intent(getActivity(), ClassCreatePlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("planId", plan.getId());
                bundle.putString("planTitle", plan.getTitle());
                bundle.putString("planContent", plan.getContent());
                bundle.putString("planType", "WEEK");
                bundle.putInt("classId", classId);
                intent.putExtra("plan", bundle);
                // Started through the activity, so the 1008 result goes to the activity's
                // onActivityResult and not to this fragment.
                getActivity().startActivityForResult(intent, 1008);
                Log.d("edit", "click is success");
            }
        });

        // First fill of the list when the screen is set up.
        reloadPlans();
    }

    /**
     * 添加计划
     */
    public void add(View view) {
        // Started through the fragment, so the 1007 result comes back to this fragment; no plan
        // bundle is sent.
        Intent intent = new Intent(getActivity(), ClassCreatePlanActivity.class);
        startActivityForResult(intent, 1007);
        Log.d("add class plan", "add operator");
    }

    /**
     * Caller must set selectedIndex first; the menu click handler does so just before calling this
     * method.
     */
    private void openEditPlan(Plan plan) {
        Intent intent = new Intent(getActivity(), ClassCreatePlanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("planId", plan.getId());
        bundle.putString("planTitle", plan.getTitle());
        bundle.putString("planContent", plan.getContent());
        bundle.putString("planType", "WEEK");
        bundle.putInt("classId", classId);
        bundle.putInt("planIndex", selectedIndex);
        intent.putExtra("plan", bundle);
        getActivity().startActivityForResult(intent, 1008);
        Log.d("edit", "click is success");
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * Local rows are shown at once; the server sync then adds, replaces and removes rows in its
     * callback. Because the list is cleared first, a second reload drops rows the first one
     * fetched.
     */
    public void reloadPlans() {
        planList.clear();
        loadLocalPlans();
        syncPlansFromServer();
    }

    private int dpToPx(int dp) {
        return ListSorter.dpToPx(dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host activity that does not implement the interface fails as soon as this fragment
        // is attached.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * Requests only the changes made after the last saved event id, then applies them to planList
     * and the database in a fixed order: creates, updates, deletes, sort, redraw.
     */
    public void syncPlansFromServer() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Zero is the default when nothing has been saved yet, which asks the server for changes
        // since the start.
        long lastupdateEventId = pref.getInt("class_weekPlan_lastupate_eventId", 0);
        ApiClient.getInstance().getKlassPlans(getActivity(), classId, "WEEK", lastupdateEventId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                KClassPlanResult planResult = new GsonBuilder().create().fromJson(body, KClassPlanResult.class);
                // Plans that are null or have an id of zero or below are skipped; addPlan also
                // ignores ids the list already holds.
                for (Plan plan : planResult.getCreateds()) {
                    if (plan == null || plan == null || plan.getId() <= 0) {
                        continue;
                    }
                    addPlan(plan);
                }

                // Updated plans replace the row with the same id if it is shown, and are saved to
                // the database either way.
                for (Plan plan : planResult.getUpdateds()) {
                    if (plan == null || plan.getId() <= 0) {
                        continue;
                    }
                    updatePlan(plan);
                }

                // Deleted ids come as strings; one that is not a number makes Integer.parseInt
                // throw, and the rest of this callback does not run.
                for (String planId : planResult.getDeleteds()) {
                    // Walks backwards so removing a row does not skip the one after it.
                    for (int i = planList.size() - 1; i >= 0; i--) {
                        Plan plan = planList.get(i);
                        if (plan.getId() == Integer.parseInt(planId)) {
                            planList.remove(plan);
                            planDbService.delete(plan.getId());
                        }
                    }
                }

                // Sorted after all changes so new and updated rows take their place before the
                // redraw.
                ListSorter.sortPlans(planList);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

                // The event id is saved only after every change has been applied, so if this
                // callback stops early the same changes are asked for again next time.
                if (planResult.getEventId() != null) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("class_weekPlan_lastupate_eventId", Integer.parseInt(planResult.getEventId()));
                    editor.commit();
                }
            }

            @Override
            public void onFailure(String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may be gone by the time the answer comes.
                        if (getActivity() == null) {
                            return;
                        }
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    public void loadLocalPlans() {
        // Reads only the first 20 week plans of this class (offset 0, count 20).
        ArrayList<Plan> tempPlanlist = (ArrayList<Plan>) planDbService.getScrollData(0, 20, classId, "WEEK");
        Log.d("tempPlanlist count:", String.valueOf(tempPlanlist.size()));
        for (Plan plan : tempPlanlist) {
            if (plan == null || plan.getId() <= 0) {
                continue;
            }
            planList.add(plan);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Plans whose id is already in the list are ignored. Otherwise the plan is normalised and then
     * added to both the list and the database. The plan must carry createdBy, updatedBy, createdAt
     * and updatedAt.
     */
    public void addPlan(Plan plan) {
        for (Plan p : planList) {
            if (p.getId() != null && p.getId().equals(plan.getId())) {
                //如果存在就不进行添加操作
                return;
            }
        }

        // The creator's name is set last, so it wins whenever both users are present; the
        // updater's name is used only when there is no creator user.
        User createdBy = plan.getCreatedBy().getUser();
        User updatedBy = plan.getUpdatedBy().getUser();
        if (updatedBy != null) {
            plan.setWriterName(updatedBy.getUsername());
        }
        if (createdBy != null) {
            plan.setWriterName(createdBy.getUsername());
        }
        plan.setClassId(classId);

        //过滤毫秒计算
        String time = plan.getCreatedAt();
        // Cuts any fraction after the first dot, e.g. "1490000000.123" becomes "1490000000", which
        // getView can parse as whole seconds.
        int p = time.indexOf(".");
        if (p >= 0) {
            time = time.substring(0, p);
        }
        plan.setCreatedAt(time);
        time = plan.getUpdatedAt();
        p = time.indexOf(".");
        if (p >= 0) {
            time = time.substring(0, p);
        }
        plan.setUpdatedAt(time);

        //设置随机图标
        int index = new Random().nextInt(iconResources.length - 1);
        // Stored as a string of the drawable id.
        plan.setIconImgRes(String.valueOf(iconResources[index]));

        // Saved to the database along with the list, so loadLocalPlans shows it on the next
        // reload.
        planList.add(plan);
        planDbService.save(plan);
    }

    /**
     * Same normalising steps as addPlan, including a new random icon, then replaces the list row
     * with the same id.
     */
    public void updatePlan(Plan plan) {
        User createdBy = plan.getCreatedBy().getUser();
        User updatedBy = plan.getUpdatedBy().getUser();
        if (updatedBy != null) {
            plan.setWriterName(updatedBy.getUsername());
        }
        if (createdBy != null) {
            plan.setWriterName(createdBy.getUsername());
        }
        plan.setClassId(classId);

        //过滤毫秒计算
        String time = plan.getCreatedAt();
        int p = time.indexOf(".");
        if (p >= 0) {
            time = time.substring(0, p);
        }
        plan.setCreatedAt(time);
        time = plan.getUpdatedAt();
        p = time.indexOf(".");
        if (p >= 0) {
            time = time.substring(0, p);
        }
        plan.setUpdatedAt(time);

        //设置随机图标
        int index = new Random().nextInt(iconResources.length - 1);
        plan.setIconImgRes(String.valueOf(iconResources[index]));

        // Finds the first row with the same id; i is left at that row's position.
        boolean exists = false;
        int i = 0;
        for (Plan existing : planList) {
            if (existing.getId() != null && existing.getId().equals(plan.getId())) {
                exists = true;
                break;
            }
            i++;
        }

        // A plan that is not in the list is saved but not shown until a later reload reads it from
        // the database.
        if (exists) {
            planList.set(i, plan);
        }
        planDbService.save(plan);
    }

    /**
     * Draws planList rows; the view never holds a copy of the list, so changes to planList appear
     * after notifyDataSetChanged.
     */
    class ClassPlanAdapter extends BaseAdapter {
        @Override
        public Object getItem(int i) {
            return getPlan(i);
        }

        @Override
        public int getCount() {
            return planList.size();
        }

        public Plan getPlan(int position) {
            return planList.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position is used as the id, so ids change when rows move.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their holder, so every field below is set again for each bind.
            if (convertView == null) {
                convertView = View.inflate(ClassWeekPlanFragment.this.getActivity(), R.layout.swipe_class_plan_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A new random icon is chosen on each bind, so a row's icon can change when it is
            // scrolled or redrawn.
            int index = new Random().nextInt(iconResources.length - 1);
            Plan plan = this.getPlan(position);
            if (holder != null) {
                holder.icon.setImageResource(iconResources[index]);
                holder.title.setText(plan.getTitle());
                if (plan.isReaded()) {
                    holder.title.setTextColor(Color.parseColor("#ffbebebe"));
                } else {
                    // A recycled row of a read plan must not stay grey.
                    holder.title.setTextColor(Color.BLACK);
                }

                if (plan.getWriterName() != null) {
                    holder.content.setText(plan.getWriterName());
                } else {
                    holder.content.setText("");
                }

                // Both times are strings of whole seconds, as addPlan and updatePlan leave them; a
                // value still holding a fraction makes parseLong throw.
                long createTime = Long.parseLong(plan.getCreatedAt());
                long updateTime = Long.parseLong(plan.getUpdatedAt());
                // Shows the later of the two times, in milliseconds, e.g. created 100 and updated
                // 160 shows 160000.
                if (updateTime > createTime) {
                    holder.createTime.setText(DateUtils.formatTime(updateTime * 1000));
                } else {
                    holder.createTime.setText(DateUtils.formatTime(createTime * 1000));
                }
            }
            return convertView;
        }

        /**
         * Holds the row's four child views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            ImageView icon;
            TextView title;
            TextView content;
            TextView createTime;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.class_plan_icon);
                title = (TextView) view.findViewById(R.id.class_plan_title);
                content = (TextView) view.findViewById(R.id.class_plan_content);
                createTime = (TextView) view.findViewById(R.id.class_plan_create_time);
                view.setTag(this);
            }
        }
    }
}
