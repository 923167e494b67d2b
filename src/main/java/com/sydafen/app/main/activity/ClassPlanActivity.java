/*
 * Hosts a two-tab screen whose pager holds a week-plan fragment at position 0 and a month-plan
 * fragment at position 1, each given the class id from the launching intent. Selecting a tab moves
 * the pager, makes that fragment reload its plans and records the tab in currentTab. The add
 * button opens ClassCreatePlanActivity with plan type WEEK or MONTH chosen from currentTab. A
 * result code of 2 then refreshes the matching fragment: the week one syncs from the server and
 * the month one fetches.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.sydafen.app.R;
import com.sydafen.app.main.fragment.ClassMonthPlanFragment;
import com.sydafen.app.main.fragment.ClassWeekPlanFragment;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.widget.NoScrollViewPage;

import java.util.ArrayList;
import java.util.List;

public class ClassPlanActivity extends KDevBaseActivity implements ClassMonthPlanFragment.OnFragmentInteractionListener, ClassWeekPlanFragment.OnFragmentInteractionListener {

    private PlanPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private NoScrollViewPage viewPager;
    private ClassWeekPlanFragment weekFragment;
    private ClassMonthPlanFragment monthFragment;
    /**
     * Its order must match the tab positions and titles: week at 0, month at 1.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private int classId;
    /**
     * Defaults to 0, so add creates a WEEK plan until the month tab has been selected.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_plan);
        // Needs a classId extra; without extras getExtras() returns null and this throws.
        this.classId = this.getIntent().getExtras().getInt("classId");

        ImageView addButton = (ImageView) findViewById(R.id.iv_add);

        //没有发布权限时隐藏添加按钮
        if(!UserCache.getInstance().isNotPatriarch("KLASS_PLAN_POST")){
            addButton.setVisibility(View.INVISIBLE);
        }


        tabLayout = (TabLayout) findViewById(R.id.class_plan_tab);
        viewPager = (NoScrollViewPage) findViewById(R.id.class_plan_pager);

        // The class id is set on each fragment before it is handed to the pager. After a
        // recreation the fragment manager has restored the pager's fragments (tagged by the pager),
        // and those are the ones shown, so they are the ones kept.
        weekFragment = (ClassWeekPlanFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.class_plan_pager + ":0");
        if (weekFragment == null) {
            weekFragment = ClassWeekPlanFragment.newInstance("", "");
        }
        weekFragment.setClassId(this.classId);
        monthFragment = (ClassMonthPlanFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.class_plan_pager + ":1");
        if (monthFragment == null) {
            monthFragment = ClassMonthPlanFragment.newInstance("", "");
        }
        monthFragment.setClassId(this.classId);
        fragments.add(weekFragment);
        fragments.add(monthFragment);

        pagerAdapter = new PlanPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // 4 dp is converted to pixels; for example, a density of 3.0 gives a 12 px gap between
        // pages.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        //将TabLayout与Viewpager绑定在一起
        tabLayout.setupWithViewPager(viewPager);

        //TabLayout加载viewpager
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position indexes fragments directly, so the casts rely on the week and
                // month order set above.
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);

                if (position == 0 ) {
                    ClassWeekPlanFragment fragment = (ClassWeekPlanFragment)fragments.get(position);
                    fragment.reloadPlans();

                    currentTab = 0;

                } else if ( position == 1){

                    ClassMonthPlanFragment fragment = (ClassMonthPlanFragment)fragments.get(position);
                    fragment.reloadPlans();

                    currentTab = 1;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void add(View view) {
        Intent intent = new Intent(this, ClassCreatePlanActivity.class);
        Bundle bundle = new Bundle();

        // Request code 1007 is used for week and 1009 for month; onActivityResult uses these codes
        // to choose which fragment to refresh.
        if (currentTab == 0) {
            bundle.putString("planType", "WEEK");
            intent.putExtra("createPlan", bundle);
            bundle.putInt("classId", this.classId);
            startActivityForResult(intent, 1007);

        } else {
            bundle.putString("planType", "MONTH");
            intent.putExtra("createPlan",bundle);
            bundle.putInt("classId", this.classId);
            startActivityForResult(intent, 1009);
        }
        Log.d("add class plan","add operator");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 refreshes anything. 1008 and 1010 are handled the same way as 1007
        // and 1009 respectively.
        if (resultCode == 2) {
            if (requestCode == 1007) {
                //add plan
                this.weekFragment.syncPlansFromServer();
            } else if (requestCode == 1008) {
                //update plan
                this.weekFragment.syncPlansFromServer();
            } else if (requestCode == 1009) {
                //add plan
                this.monthFragment.fetchPlans();
            } else if (requestCode == 1010) {
                //update plan
                this.monthFragment.fetchPlans();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Its count comes from titles, so it is 2, and the fragments list it is given must hold at
     * least two entries.
     */
    public class PlanPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"周计划", "月计划"};
        private List<Fragment> fragments;

        public PlanPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
