/*
 * Lists the school's teaching assignments, one row per teacher, class and course. onCreateView
 * installs an empty adapter and calls refreshList. refreshList fetches the assignments for the
 * school id stored in default shared preferences and rebuilds the rows when the response arrives.
 * A failed request shows a centred toast and leaves the list as it was.
 */
package com.sydafen.app.main.fragment;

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
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.model.Teaching;

/**
 * 教师管理的第二页：任课老师，即每位老师在哪个班担任什么课。
 */
public class TeachingFragment extends Fragment {

    private ArrayAdapter<String> adapter;

    public interface OnFragmentInteractionListener {
    }

    public static TeachingFragment newInstance(String param1, String param2) {
        return new TeachingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_list, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.teacher_list_view)).setAdapter(adapter);
        refreshList();
        return view;
    }

    public void refreshList() {
        // Before onCreateView there is no adapter, so a call does nothing; onCreateView makes the
        // first call itself.
        if (adapter == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Uses the saved kindergartenid, falling back to 1 when none was saved.
        ApiClient.getInstance().getTeachings(getActivity(), sp.getInt("kindergartenid", 1), new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // Rows are rebuilt from scratch on each response; the body must be a JSON array of
                // Teaching objects.
                adapter.clear();
                for (Teaching teaching : new Gson().fromJson(body, Teaching[].class)) {
                    // Each row joins username, class name and course description with two spaces,
                    // e.g. teacher A in class B teaching C shows as "A  B  C".
                    adapter.add(teaching.getTeacher().getActor().getUser().getUsername() + "  "
                            + teaching.getKlass().getName() + "  " + teaching.getCourse().getDescription());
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
