/*
 * Main screen with two tabs and an options menu of personal screens. onCreate shows the first tab
 * and wires the two tab buttons to swap fragments in main_tab_content. It also starts GroupService
 * and runs the update check. The menu is built from MY_TITLES with each item's id set to its
 * index, and a selection opens the class at that same index in MY_SCREENS.
 */
package com.sydafen.app.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.sydafen.app.R;
import com.sydafen.app.check.util.VersionUtils;
import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.main.activity.ModifyMyInfo;
import com.sydafen.app.main.activity.ModifyPasswordActivity;
import com.sydafen.app.main.activity.MyQrActivity;
import com.sydafen.app.main.activity.NewFriendsActivity;
import com.sydafen.app.main.activity.StoryActivity;
import com.sydafen.app.main.service.GroupService;

/**
 * 老师和家长的主界面：班级首页和发现两个页签，菜单里是自己的资料、密码、二维码、新朋友和故事
 */
public class MainActivity extends KDevBaseActivity {

    /**
     * Parallel to MY_TITLES: entry i is opened by the menu item titled MY_TITLES[i], so both
     * arrays must keep the same length and order; e.g. item id 2, 我的二维码, opens MyQrActivity.
     */
    private static final Class<?>[] MY_SCREENS = {ModifyMyInfo.class, ModifyPasswordActivity.class,
            MyQrActivity.class, NewFriendsActivity.class, StoryActivity.class};
    private static final String[] MY_TITLES = {"我的资料", "修改密码", "我的二维码", "新的朋友", "故事"};

    /**
     * One fragment per tab, created with the activity and reused on every switch, so each tab
     * keeps the same fragment object.
     */
    private final Fragment[] tabs = {new BodunMainFragment(), new FragmentFind()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        showTab(0);
        findViewById(R.id.tab_home).setOnClickListener(v -> showTab(0));
        findViewById(R.id.tab_find).setOnClickListener(v -> showTab(1));
        startService(new Intent(this, GroupService.class));
        VersionUtils.checkForUpdate(this);
    }

    private void showTab(int index) {
        // commitNow applies the replacement synchronously instead of queuing it.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, tabs[index]).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MY_TITLES.length; i++) {
            // Item id and order are both i, and onOptionsItemSelected uses the id as the
            // MY_SCREENS index.
            menu.add(Menu.NONE, i, i, MY_TITLES[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, MY_SCREENS[item.getItemId()]));
        return true;
    }
}
