/*
 * Relative layout that inflates the apps panel layout into itself and fills its grid with a fixed
 * list of seven icon-and-label entries through an AppsAdapter.
 */
package com.sydafen.app.main.keyBoard.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.sydafen.app.R;
import com.sydafen.app.main.keyBoard.common.adapter.AppsAdapter;
import com.sydafen.app.main.keyBoard.common.data.AppEntity;

import java.util.ArrayList;

public class SimpleAppsGridView extends RelativeLayout {

    protected View contentView;

    public SimpleAppsGridView(Context context) {
        this(context, null);
    }

    public SimpleAppsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views to this layout, and the returned
        // root is kept so that initGrid can look up the grid.
        contentView = inflater.inflate(R.layout.view_apps, this);

        // initGrid runs from the constructor, so a subclass override runs before that subclass's
        // own field initializers.
        initGrid();
    }

    protected void initGrid() {
        GridView gv_apps = (GridView) contentView.findViewById(R.id.gv_apps);

        // Entries appear in the grid in the order they are added.
        ArrayList<AppEntity> arrayList = new ArrayList<>();
        arrayList.add(new AppEntity(R.mipmap.icon_photo, "图片"));
        arrayList.add(new AppEntity(R.mipmap.icon_camera, "拍照"));
        arrayList.add(new AppEntity(R.mipmap.icon_audio, "视频"));
        arrayList.add(new AppEntity(R.mipmap.icon_qzone, "空间"));
        arrayList.add(new AppEntity(R.mipmap.icon_contact, "联系人"));
        arrayList.add(new AppEntity(R.mipmap.icon_file, "文件"));
        arrayList.add(new AppEntity(R.mipmap.icon_loaction, "位置"));

        gv_apps.setAdapter(new AppsAdapter(getContext(), arrayList));
    }
}
