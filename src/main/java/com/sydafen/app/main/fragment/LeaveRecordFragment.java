/*
 * Shows a class's leave records as a list and opens a detail screen for the tapped one.
 * refreshRecords asks ApiClient for the records of the class set through setClassId. It keeps the
 * parsed JSON objects in records and fills the adapter with one summary row per record, in the
 * same order. The click listener reads the tapped position back out of records, so records and
 * adapter rows must stay index-aligned.
 */
package com.sydafen.app.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.VacationDetailViewController;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 请假记录：班级的请假，点一条查看详情。
 */
public class LeaveRecordFragment extends Fragment {

    public interface OnFragmentInteractionListener {
    }

    private int classId;
    /**
     * Parsed records in display order; index i holds the JSON behind adapter row i.
     */
    private final List<JsonObject> records = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static LeaveRecordFragment newInstance(String param1, String param2) {
        return new LeaveRecordFragment();
    }

    /**
     * Only read when refreshRecords runs. Set it before the view is created, or call
     * refreshRecords afterwards, otherwise the fetch uses the default 0.
     */
    public void setClassId(int classId) {
        this.classId = classId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.teacher_list_view);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            // The position indexes straight into records because onResponse adds rows in the same
            // order it stores the objects.
            JsonObject record = records.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("stuName", record.get("stuName").getAsString());
            bundle.putString("resonType", record.get("reason").getAsString());
            // Times go to the detail screen as the raw strings from the server, e.g. a numeric
            // 1500000000 arrives as "1500000000", unlike the list rows, which are formatted.
            bundle.putString("startTime", record.get("fromDate").getAsString());
            bundle.putString("toTime", record.get("toDate").getAsString());
            bundle.putString("resonDesc", record.get("desc").getAsString());
            startActivity(new Intent(getActivity(), VacationDetailViewController.class).putExtra("existRecord", bundle));
        });
        refreshRecords();
        return view;
    }

    public void refreshRecords() {
        // adapter exists only after onCreateView, so an earlier call does nothing; onCreateView
        // triggers the first fetch itself.
        if (adapter == null) {
            return;
        }
        ApiClient.getInstance().getVacations(getActivity(), classId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // The whole list is replaced on each response; the body must be a JSON array of
                // record objects.
                records.clear();
                records.addAll(Arrays.asList(new Gson().fromJson(body, JsonObject[].class)));
                adapter.clear();
                for (JsonObject record : records) {
                    // fromDate and toDate are multiplied by 1000 before formatting, e.g.
                    // 1500000000 is passed on as 1500000000000.
                    adapter.add(record.get("stuName").getAsString() + "  "
                            + DateUtils.formatTime(record.get("fromDate").getAsLong() * 1000) + " ~ "
                            + DateUtils.formatTime(record.get("toDate").getAsLong() * 1000));
                }
            }

            @Override
            public void onFailure(String error) {
                Toast toast = Toast.makeText(getActivity(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
