/*
 * Adapts a list of AppEntity into grid cells, each a TextView with the icon above the name. Only
 * the entry named "图片" reacts to a tap, and only when the adapter's context is a KDevBaseActivity;
 * the tap calls that activity's selectPhotos.
 */
package com.sydafen.app.main.keyBoard.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.main.keyBoard.common.data.AppEntity;

import java.util.ArrayList;

/**
 * 功能面板的网格：图标在上、名称在下。“图片”打开图片选择器，选中的图片插入编辑器。
 */
public class AppsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AppEntity> apps;

    public AppsAdapter(Context context, ArrayList<AppEntity> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppEntity app = apps.get(position);
        // A new cell is built on every call and convertView is ignored, so scrolling creates fresh
        // views.
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setCompoundDrawablesWithIntrinsicBounds(0, app.getIcon(), 0, 0);
        view.setText(app.getFuncName());
        view.setOnClickListener(v -> {
            // Matching is by the displayed name, so renaming the entry turns its tap into a no-op.
            if ("图片".equals(app.getFuncName()) && context instanceof KDevBaseActivity) {
                ((KDevBaseActivity) context).selectPhotos();
            }
        });
        return view;
    }
}
