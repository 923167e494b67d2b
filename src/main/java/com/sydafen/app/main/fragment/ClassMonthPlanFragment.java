/*
 * Shows a class's month plans in a swipeable list and keeps them in step with a local database and
 * the server. reloadPlans clears the shared plans list, refills it from the database, then asks
 * the server for changes since the last saved event id; fetchPlans merges created, updated and
 * deleted plans into that list and the database, sorts it and refreshes PlanAdapter on the main
 * thread. Swiping a row offers edit and delete, tapping opens ClassCreatePlanActivity, and
 * deletion goes through the server before the list and database drop the plan. onActivityCreated
 * creates the list, adapter and database service, so it must run before any reload, fetch or merge
 * call, and setClassId should come first so queries and requests use the right class.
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
import com.google.gson.Gson;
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

import java.util.ArrayList;
import java.util.Random;

public class ClassMonthPlanFragment extends Fragment {
    /**
     * Created with the fragment, so it posts to the thread that built the fragment; network
     * callbacks use it to touch the adapter and dialogs.
     */
    private Handler handler = new Handler();
    private SwipeMenuListView listView;
    private PlanAdapter adapter;
    /**
     * The one list behind PlanAdapter; every merge, delete and reload mutates it, and list
     * positions from click callbacks index straight into it.
     */
    private ArrayList<Plan> plans;
    /**
     * Pool of drawables from which row icons are picked at random; repeated entries make some
     * icons more likely than others.
     */
    private int[] iconResIds;
    private ClassPlanDbService dbService;
    private int classId;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Position of the row whose swipe menu was last used, sent to the edit screen as planIndex.
     */
    private int planIndex;
    /**
     * Kept in a field so the delete success callback, which runs later, can close the dialog.
     */
    private SweetAlertDialog confirmDialog;

    private String param1;
    private String param2;

    /**
     * Set in onAttach and cleared in onDetach; the interface declares no methods, so only the
     * host's type is checked.
     */
    private OnFragmentInteractionListener listener;

    public ClassMonthPlanFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClassMonthPlanFragment.
     */
    public static ClassMonthPlanFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so the framework can restore them when it recreates the
        // fragment.
        ClassMonthPlanFragment fragment = new ClassMonthPlanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            param1 = getArguments().getString(ARG_PARAM1);
            param2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_class_month_plan, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Not null here because onCreateView has already returned the inflated layout.
        final View view = getView();
        // icon resources
        iconResIds = new int[]{R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3,
                R.drawable.icon_4, R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8,
                R.drawable.icon_9, R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4,
                R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8, R.drawable.icon_9,
                R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_2, R.drawable.icon_3};
        // These objects exist only after this point, so reloadPlans, fetchPlans, addPlan and
        // updatePlan must not be called earlier.
        dbService = new ClassPlanDbService(getActivity());
        plans = new ArrayList<>();
        listView = (SwipeMenuListView) view.findViewById(R.id.class_month_plan_list_View);
        adapter = new PlanAdapter();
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
                // set a icon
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
        // Rows get a swipe menu only if the user may edit or delete plans; without a creator
        // nothing swipes and the menu listener below never fires.
        boolean canPut = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_PUT");
        boolean canDelete = UserCache.getInstance().isNotPatriarch("KLASS_PLAN_DELETE");
        if (canPut || canDelete)
            listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Position indexes plans directly, which holds because the adapter's count is
                // plans.size().
                final Plan plan = plans.get(position);
                setPlanIndex(position);
                final int planId = plan.getId();
                // The index follows the order items were added in the creator: 0 is edit, 1 is
                // delete.
                switch (index) {
                    case 0:
                        editPlan(plan);
                        break;
                    case 1:
                        // delete; dialog type 3 is the warning style
                        confirmDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("是否删除 " + plan.getTitle() + " ?").setContentText("删除后不能在恢复该数据!").setCancelText("取 消").setConfirmText("确 认").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // Cancelling only closes the dialog; no request is sent.
                                        sweetAlertDialog.cancel();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // The plan is removed by its id on success: the list may
                                        // have been reordered or refreshed while the dialog was
                                        // open.
                                        ApiClient.getInstance().deleteKlassPlan(getActivity(), getClassId(), planId, position, new ApiClient.ResponseCallback() {
                                            @Override
                                            public void onResponse(String body) {
                                                // Walks backwards so removing an element does not
                                                // skip the one after it, and every copy with this id
                                                // is dropped.
                                                for (int i = plans.size() - 1; i >= 0; i--) {
                                                    // The null check comes first because comparing the
                                                    // Integer id with the int planId unboxes it.
                                                    if (plans.get(i).getId() != null && plans.get(i).getId() == planId) {
                                                        plans.remove(i);
                                                    }
                                                }

                                                // The list was changed on the callback's thread; the
                                                // adapter is told through the handler so the view
                                                // updates on the main thread.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyDataSetChanged();
                                                        confirmDialog.cancel();
                                                    }
                                                });
                                                // Removing the cached row keeps the next
                                                // loadPlansFromDb from bringing the plan back.
                                                dbService.delete(planId);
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
                                                        // The application context outlives the activity, and
                                                        // the toast is centred on screen.
                                                        Toast mToast = Toast.makeText(getActivity().getApplicationContext(), "删除计划失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                                                        mToast.setGravity(Gravity.CENTER, 0, 0);
                                                        mToast.show();
                                                    }
                                                });
                                            }
                                        });

                                    }
                                });
                        confirmDialog.show();

                        break;
                }
                // Returning false lets the swipe menu close after the click, per the library's
                // listener contract.
                return false;
            }
        });

        // set SwipeListener
        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        // long click shows the position
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returns false, so the long click is not consumed.
                Toast.makeText(getActivity().getApplicationContext(), i + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //the click listener to item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the database row is marked read; the in-memory Plan is unchanged, so the
                // grey title appears once plans are reloaded from the database.
                Plan plan = plans.get(position);
                //标记该数据项已读
                dbService.updateReaded(plan.getId(), true);

                // Same extras as editPlan except planIndex; started through the activity, so
                // request code 1010 reaches the host activity's onActivityResult.
                Intent intent = new Intent(getActivity(), ClassCreatePlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("planId", plan.getId());
                bundle.putString("planTitle", plan.getTitle());
                bundle.putString("planContent", plan.getContent());
                bundle.putString("planType", "MONTH");
                bundle.putInt("classId", classId);
                intent.putExtra("plan", bundle);
                getActivity().startActivityForResult(intent, 1010);
            }
        });
    }

    /**
     * Clearing first prevents duplicates; the server fetch then layers changes on top of the
     * cached rows, and addPlan skips ids already present.
     */
    public void reloadPlans() {
        plans.clear();
        loadPlansFromDb();
        //fetchData and refresh data
        fetchPlans();
    }

    /**
     * Started through the fragment with code 1009 and no extras, so the create screen receives no
     * plan bundle.
     */
    public void add(View view) {
        Intent intent = new Intent(getActivity(), ClassCreatePlanActivity.class);
        startActivityForResult(intent, 1009);

        Log.d("add class plan", "add operator");
    }

    /**
     * Uses planIndex, which the menu listener sets just before calling this.
     */
    private void editPlan(Plan plan) {
        Intent intent = new Intent(getActivity(), ClassCreatePlanActivity.class);
        Bundle bunble = new Bundle();
        bunble.putInt("planId", plan.getId());
        bunble.putString("planTitle", plan.getTitle());
        bunble.putString("planContent", plan.getContent());
        bunble.putString("planType", "MONTH");
        bunble.putInt("classId", classId);
        bunble.putInt("planIndex", planIndex);
        intent.putExtra("plan", bunble);
        getActivity().startActivityForResult(intent, 1010);
        Log.d("edit", "click is success");
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setPlanIndex(int planIndex) {
        this.planIndex = planIndex;
    }


    /**
     * Reads plans live, so callers must call notifyDataSetChanged after changing the list.
     */
    class PlanAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getPlan(position);
        }

        @Override
        public int getCount() {
            return plans.size();
        }

        public Plan getPlan(int pos) {
            return plans.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they do not stay with a plan when the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view; otherwise reuses the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.swipe_class_plan_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With 20 icons nextInt(19) yields 0 to 18, and the icon is picked again on every bind
            // rather than read from the plan's stored icon.
            int kIndex = new Random().nextInt(iconResIds.length - 1);
            Plan item = getPlan(position);
            if (holder != null) {
                holder.icon.setImageResource(iconResIds[kIndex]);
                holder.title.setText(item.getTitle());
                if (item.isReaded()) {
                    holder.title.setTextColor(Color.parseColor("#ffbebebe"));
                } else {
                    // A recycled row of a read plan must not stay grey.
                    holder.title.setTextColor(Color.BLACK);
                }
                holder.content.setText(item.getWriterName());

                // Times are whole-number strings, which addPlan and updatePlan produce by cutting
                // off any fraction; the value is multiplied by 1000 before formatting.
                long cTime = Long.parseLong(item.getCreatedAt());
                long uTime = Long.parseLong(item.getUpdatedAt());
                // Shows the later of the two times; when they are equal the creation time is
                // shown.
                if (uTime > cTime)
                    holder.createTime.setText(DateUtils.formatTime(uTime * 1000));
                else
                    holder.createTime.setText(DateUtils.formatTime(cTime * 1000));
            }

            return convertView;
        }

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
                // Sets the tag to the holder, as getView also does after building it.
                view.setTag(this);
            }
        }

    }


    /**
     * Incremental sync with the server; the last event id saved in preferences decides which
     * changes are returned.
     */
    public void fetchPlans() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stored as an int and widened to long; 0 is used when nothing has been saved yet.
        long eventId = sharedPreferences.getInt("class_monthPlan_lastupate_eventId", 0);
        ApiClient.getInstance().getKlassPlans(getActivity(), classId, "MONTH", eventId, new ApiClient.ResponseCallback() {

            @Override
            public void onResponse(String body) {
                Gson gson = new GsonBuilder().create();
                // The body holds lists of created plans, updated plans and deleted ids, plus a new
                // event id.
                KClassPlanResult result = gson.fromJson(body, KClassPlanResult.class);
                // Created plans are merged first, then updates, then deletions, so a plan created
                // and deleted in the same batch ends up removed.
                for (Plan plan : result.getCreateds()) {

                    // Plans with an id of zero or less are skipped.
                    if (plan != null && plan.getId() > 0) {
                        addPlan(plan);
                    }
                }

                for (Plan plan : result.getUpdateds()) {
                    if (plan != null && plan.getId() > 0) {
                        updatePlan(plan);
                    }
                }

                // Deleted ids arrive as strings and are parsed for each comparison; matches leave
                // both the list and the database.
                for (String delId : result.getDeleteds()) {
                    // Walks backwards so removals do not shift elements still to be visited.
                    for (int i = plans.size() - 1; i >= 0; i--) {
                        Plan temp = plans.get(i);
                        if (temp.getId() == Integer.parseInt(delId)) {
                            plans.remove(temp);
                            dbService.delete(temp.getId());
                        }
                    }
                }
                // Sorting after the merge puts appended new plans into their ordered place.
                ListSorter.sortPlans(plans);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                // The event id is saved only after the merge, so the next fetch asks for changes
                // from here on; commit writes synchronously.
                if (result.getEventId() != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("class_monthPlan_lastupate_eventId", Integer.parseInt(result.getEventId()));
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
                        Toast mToast = Toast.makeText(getActivity().getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    }
                });
            }
        });
    }

    //load plans from db
    public void loadPlansFromDb() {
        // Asks the database service for MONTH plans of the current class, passing 0 and 20 as its
        // first two arguments.
        ArrayList<Plan> tempPlanlist = (ArrayList<Plan>) dbService.getScrollData(0, 20, classId, "MONTH");
        Log.d("tempPlanlist count:", String.valueOf(tempPlanlist.size()));
        for (Plan plan : tempPlanlist) {
            // Rows with a missing or non-positive id are left out, as in fetchPlans.
            if (plan != null && plan.getId() > 0) {
                plans.add(plan);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * add new data to plans
     *
     * @param plan
     */
    public void addPlan(Plan plan) {
        // Checks both reference equality and equals on the boxed ids; if the plan is already in
        // the list, nothing is stored.
        for (Plan temp : plans) {
            if (temp.getId() == plan.getId() || (temp.getId() != null && temp.getId().equals(plan.getId())))
                return;
        }
        // Both getCreatedBy() and getUpdatedBy() must be non-null here; when both users exist, the
        // creator's name is set last and wins.
        User createBy = plan.getCreatedBy().getUser();
        User updateBy = plan.getUpdatedBy().getUser();
        if (updateBy != null)
            plan.setWriterName(updateBy.getUsername());
        if (createBy != null)
            plan.setWriterName(createBy.getUsername());
        // Tags the plan with the current class so loadPlansFromDb for this class finds it again.
        plan.setClassId(classId);
        String cTime = plan.getCreatedAt();
        // Cuts any fraction off the timestamp, e.g. "1500000000.25" becomes "1500000000"; a string
        // with no dot is kept as it is.
        int ci = cTime.indexOf(".");
        if (ci >= 0)
            cTime = cTime.substring(0, ci);
        plan.setCreatedAt(cTime);
        String uTime = plan.getUpdatedAt();
        int ui = uTime.indexOf(".");
        if (ui >= 0)
            uTime = uTime.substring(0, ui);
        plan.setUpdatedAt(uTime);
        int kIndex = new Random().nextInt(iconResIds.length - 1);
        // Stores the chosen icon's resource id as a string on the plan.
        plan.setIconImgRes(String.valueOf(iconResIds[kIndex]));
        // Appended at the end; fetchPlans sorts the list afterwards.
        plans.add(plan);
        dbService.save(plan);
    }

    /**
     * update the plan info which in plans
     *
     * @param plan
     */
    public void updatePlan(Plan plan) {
        // Same name and time normalisation as addPlan, but the plan's class id is not set here.
        User createBy = plan.getCreatedBy().getUser();
        User updateBy = plan.getUpdatedBy().getUser();
        if (updateBy != null)
            plan.setWriterName(updateBy.getUsername());
        if (createBy != null)
            plan.setWriterName(createBy.getUsername());
        String cTime = plan.getCreatedAt();
        int ci = cTime.indexOf(".");
        if (ci >= 0)
            cTime = cTime.substring(0, ci);
        plan.setCreatedAt(cTime);
        String uTime = plan.getUpdatedAt();
        int ui = uTime.indexOf(".");
        if (ui >= 0)
            uTime = uTime.substring(0, ui);
        plan.setUpdatedAt(uTime);
        int kIndex = new Random().nextInt(iconResIds.length - 1);
        plan.setIconImgRes(String.valueOf(iconResIds[kIndex]));
        // Tracks the position by hand because the for-each loop has no index; only the first
        // matching plan is replaced.
        int curIndex = 0;
        for (Plan temp : plans) {
            if (temp.getId() == plan.getId() || (temp.getId() != null && temp.getId().equals(plan.getId()))) {
                plans.set(curIndex, plan);
                break;
            }
            curIndex++;
        }
        // Saved to the database even when no plan in the list matched.
        dbService.save(plan);
    }

    //convert dp to px
    private int dpToPx(int dp) {
        return ListSorter.dpToPx(dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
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
        // Drops the reference so the fragment does not keep the detached activity.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
}
