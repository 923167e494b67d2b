/*
 * Lists the school's classes from ApiClient.getKlasses and keeps a parallel KClass list so that a
 * row position maps to its class. Swiping a row offers edit, which opens CreateOrEditClassActivity
 * with the class id and name, and delete, which asks for confirmation first. The form's result is
 * sent as an update or a create. Every successful create, update or delete goes through the shared
 * reload callback, which fetches the list again. Tapping a row opens SubClassMainActivity with the
 * class name.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.kclass.CreateOrEditClassActivity;
import com.sydafen.app.main.model.KClass;
import com.sydafen.app.main.session.KClassManager;
import com.sydafen.app.main.subclass.SubClassMainActivity;

import java.util.ArrayList;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 班级管理：学校的所有班级，可新建、编辑（左滑第一项）、删除（左滑第二项），点击进入班级。
 */
public class ClassManagerActivity extends KDevBaseActivity {

    /**
     * Kept in the same order as the adapter's rows; loadClasses clears and refills both together,
     * so a position indexes either.
     */
    private final List<KClass> classes = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manager);
        SwipeMenuListView listView = (SwipeMenuListView) findViewById(R.id.class_list_view);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // 80dp converted to pixels, used as the width of each swipe button.
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        listView.setMenuCreator(menu -> {
            SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
            editItem.setBackground(R.drawable.editblue);
            editItem.setWidth(width);
            editItem.setIcon(R.drawable.edit);
            menu.addMenuItem(editItem);
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(R.drawable.delleteblue);
            deleteItem.setWidth(width);
            deleteItem.setIcon(R.drawable.delete);
            menu.addMenuItem(deleteItem);
        });
        // index follows the order in which the menu creator added items: 0 is edit and any other
        // value is delete.
        listView.setOnMenuItemClickListener((position, menu, index) -> {
            final KClass kClass = classes.get(position);
            if (index == 0) {
                Intent intent = new Intent(this, CreateOrEditClassActivity.class);
                intent.putExtra("id", kClass.getId());
                intent.putExtra("name", kClass.getName());
                startActivityForResult(intent, 1);
            } else {
                new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("是否删除 " + kClass.getName() + " ?")
                        .setContentText("删除后不能在恢复该数据!")
                        .setCancelText("取 消")
                        .setConfirmText("确 认")
                        .showCancelButton(true)
                        .setCancelClickListener(SweetAlertDialog::cancel)
                        .setConfirmClickListener(dialog -> {
                            dialog.cancel();
                            // On success, reload fetches the list again, so the row disappears
                            // only after the server has answered.
                            ApiClient.getInstance().deleteKlass(this, kClass.getId(), reload);
                        })
                        .show();
            }
            return false;
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SubClassMainActivity.class);
            intent.putExtra("subClassTitle", classes.get(position).getName());
            startActivity(intent);
        });
        loadClasses();
    }

    public void add(View view) {
        startActivityForResult(new Intent(this, CreateOrEditClassActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CreateOrEditClassActivity 以结果码 2 交回表单，编号为 0 表示新建
        if (requestCode == 1 && resultCode == 2) {
            // An id of 0 or less sends a create, and a positive id sends an update; the graduation
            // date is read from the graduteDate extra.
            int id = data.getIntExtra("id", 0);
            String name = data.getStringExtra("className");
            int classType = data.getIntExtra("classType", 0);
            String graduateDate = data.getStringExtra("graduteDate");
            if (id > 0) {
                ApiClient.getInstance().updateKlass(this, id, name, classType, graduateDate, reload);
            } else {
                ApiClient.getInstance().createKlass(this, name, classType, graduateDate, reload);
            }
        }
    }

    /**
     * Shared by create, update and delete: success calls loadClasses and failure shows the network
     * toast. It is initialised with the instance, so it is already set when any click handler uses
     * it.
     */
    private final ApiClient.ResponseCallback reload = new ApiClient.ResponseCallback() {
        @Override
        public void onResponse(String body) {
            loadClasses();
        }

        @Override
        public void onFailure(String error) {
            showFailure();
        }
    };

    private void loadClasses() {
        ApiClient.getInstance().getKlasses(this, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String body) {
                // The old rows are cleared before the refill so that repeated reloads do not
                // duplicate entries; the list, the adapter and KClassManager are refilled from the
                // same array in one loop, with KClassManager.init run first.
                classes.clear();
                adapter.clear();
                KClassManager.getInstance().init();
                for (KClass kClass : new Gson().fromJson(body, KClass[].class)) {
                    KClassManager.getInstance().upsertClass(kClass);
                    classes.add(kClass);
                    adapter.add(kClass.getName());
                }
            }

            @Override
            public void onFailure(String error) {
                showFailure();
            }
        });
    }

    /**
     * Centred short toast shared by load and reload failures.
     */
    private void showFailure() {
        Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
