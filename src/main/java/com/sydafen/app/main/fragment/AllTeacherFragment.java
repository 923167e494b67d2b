/*
 * First page of teacher management. It fetches the school's teachers, copies each one's user from
 * its actor, stores each in TeacherCache, sorts them with ListSorter and shows the name and mobile
 * on each row. Tapping a row starts ArrangeTeacherActivity from the host activity with the
 * teacher's id and name. reloadTeachers is public and does nothing until the view exists.
 */
package com.sydafen.app.main.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.ArrangeTeacherActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ListSorter;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.main.session.TeacherCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师管理的第一页：学校的所有老师。点一位老师给他安排班级和课程。
 */
public class AllTeacherFragment extends Fragment {

    /**
     * Kept in the same sorted order as the adapter's rows, so a clicked position indexes it.
     */
    private final List<Teacher> teachers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public interface OnFragmentInteractionListener {
    }

    /**
     * Both parameters are ignored.
     */
    public static AllTeacherFragment newInstance(String param1, String param2) {
        return new AllTeacherFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.teacher_list_view);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> {
            Teacher teacher = teachers.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("teacherId", teacher.getId());
            bundle.putString("teacherName", teacher.getUser().getUsername());
            Intent intent = new Intent(getActivity(), ArrangeTeacherActivity.class);
            intent.putExtra("teacher", bundle);
            // 由 TeacherManagerActiviy 按请求码 1021 接收结果
            getActivity().startActivityForResult(intent, 1021);
        });
        reloadTeachers();
        return view;
    }

    public void reloadTeachers() {
        // adapter is set in onCreateView, so a call made before the view exists is ignored instead
        // of failing.
        if (adapter == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Here the kindergartenid preference defaults to 1 when unset.
        ApiClient.getInstance().getTeachers(getActivity(), sp.getInt("kindergartenid", 1), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // Cleared before the loop so that a reload replaces the list rather than appending
                // to it.
                teachers.clear();
                for (Teacher teacher : new Gson().fromJson(body, Teacher[].class)) {
                    // Copied up from the actor so that later code can call getUser directly, as
                    // the click handler and the row labels do.
                    teacher.setUser(teacher.getActor().getUser());
                    TeacherCache.getInstance().updateTeacher(teacher);
                    teachers.add(teacher);
                }
                ListSorter.sortTeachers(teachers);
                adapter.clear();
                for (Teacher teacher : teachers) {
                    // Row label: username, two spaces, mobile.
                    adapter.add(teacher.getUser().getUsername() + "  " + teacher.getUser().getMobile());
                }
            }

            @Override
            public void onFailure(String error) {
                // Uses the activity as the context; the current list is left as it was.
                Toast toast = Toast.makeText(getActivity(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
