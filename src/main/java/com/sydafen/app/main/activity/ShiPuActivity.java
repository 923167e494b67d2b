/*
 * Lists a school's cookbooks fetched with ApiClient.getCookbooks, sorts them with ListSorter and
 * saves each to the local database through CookbookDbService. Tapping a row opens
 * CreateShiPuActivity with the cookbook's id, title, content and position in a bundle, and the add
 * action opens it empty. Whenever that screen returns result code 2, the list is fetched again.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydafen.app.R;
import com.sydafen.app.db.service.CookbookDbService;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ListSorter;
import com.sydafen.app.main.model.Cookbook;
import com.sydafen.app.main.session.UserCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 营养食谱：学校的食谱，新的在前；点一条查看、编辑，“+”新建。取到的食谱也存入本地库。
 */
public class ShiPuActivity extends KDevBaseActivity {

    /**
     * Kept sorted and in the adapter's row order, so a clicked position indexes it directly.
     */
    private final List<Cookbook> cookbooks = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private CookbookDbService dbService;
    private int schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_pu);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The kdId extra takes precedence; otherwise the kindergartenid preference is used, and 0
        // if neither is set.
        schoolId = getIntent().getIntExtra("kdId", prefs.getInt("kindergartenid", 0));
        dbService = new CookbookDbService(this);
        // Non-managers cannot create cookbooks; the add icon is made invisible, which keeps its
        // layout space.
        if (!UserCache.getInstance().isManager()) {
            findViewById(R.id.iv_add).setVisibility(View.INVISIBLE);
        }
        ListView listView = (ListView) findViewById(R.id.shipu_list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Cookbook cookbook = cookbooks.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("shiPuId", cookbook.getId());
            bundle.putString("shiPuTitle", cookbook.getTitle());
            bundle.putString("shiPuContent", cookbook.getContent());
            bundle.putInt("shiPuIndex", position);
            startActivityForResult(new Intent(this, CreateShiPuActivity.class).putExtra("cookbook", bundle), 1);
        });
        loadCookbooks();
    }

    /**
     * Public with a View parameter so it can serve as a layout onClick handler; it opens the
     * editor with no cookbook bundle, under the same request code as editing.
     */
    public void add(View view) {
        startActivityForResult(new Intent(this, CreateShiPuActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            loadCookbooks();
        }
    }

    private void loadCookbooks() {
        ApiClient.getInstance().getCookbooks(this, schoolId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                cookbooks.clear();
                cookbooks.addAll(Arrays.asList(new Gson().fromJson(body, Cookbook[].class)));
                // Sorted before the adapter is filled, so titles and list entries share the same
                // order.
                ListSorter.sortCookbooks(cookbooks);
                adapter.clear();
                for (Cookbook cookbook : cookbooks) {
                    // Each fetched cookbook is saved locally while the rows are rebuilt.
                    dbService.save(cookbook);
                    adapter.add(cookbook.getTitle());
                }
            }

            @Override
            public void onFailure(String error) {
                // Centred toast; the previous list stays on screen.
                Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
