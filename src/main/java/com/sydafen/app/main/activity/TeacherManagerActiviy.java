/*
 * Hosts two teacher tabs, all teachers and teaching teachers, in a view pager tied to a tab bar,
 * plus an add button that opens the invite screen. Selecting a tab moves the pager and asks that
 * tab's fragment to reload. A result code 2 back from the invite screen reloads the all-teachers
 * list. The add button is hidden when UserCache reports the user may not invite, and TeacherCache
 * saves everything when the activity is destroyed.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.sydafen.app.R;
import com.sydafen.app.db.service.TeacherDbService;
import com.sydafen.app.main.fragment.AllTeacherFragment;
import com.sydafen.app.main.fragment.TeachingFragment;
import com.sydafen.app.main.session.TeacherCache;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.widget.NoScrollViewPage;

import java.util.ArrayList;
import java.util.List;

public class TeacherManagerActiviy extends KDevBaseActivity implements AllTeacherFragment.OnFragmentInteractionListener, TeachingFragment.OnFragmentInteractionListener {

    private TeacherDbService teacherService;
    private TabLayout tabLayout;
    private NoScrollViewPage viewPager;
    private int[] iconResIds;
    private Handler handler = new Handler();
    private AllTeacherFragment allTeacherFragment;
    private TeachingFragment teachingFragment;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TeacherPagerAdapter pagerAdapter;
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_manager_activiy);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        teacherService = new TeacherDbService(this);
        tabLayout = (TabLayout) findViewById(R.id.teacher_tab);

        viewPager = (NoScrollViewPage) findViewById(R.id.teacher_pager);
        allTeacherFragment = AllTeacherFragment.newInstance("", "");
        teachingFragment = TeachingFragment.newInstance("", "");
        fragments.add(allTeacherFragment);
        fragments.add(teachingFragment);
        // The adapter serves fragments by position, so the order added here must match the titles
        // in TeacherPagerAdapter: all teachers at 0, teaching at 1.
        pagerAdapter = new TeacherPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the current screen density, e.g. 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the tab indicator in step when the pager moves.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // On each selection the pager jumps to the chosen tab and that tab's fragment refreshes;
        // the casts rely on the fragment order set above.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                viewPager.setCurrentItem(index);
                if (index == 0) {
                    AllTeacherFragment frag = (AllTeacherFragment) fragments.get(index);
                    frag.reloadTeachers();
                    currentTab = 0;
                } else if (index == 1) {
                    TeachingFragment frag = (TeachingFragment) fragments.get(index);
                    frag.refreshList();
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

        iconResIds = new int[]{
                R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4,
                R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8, R.drawable.icon_9,
                R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4,
                R.drawable.icon_6, R.drawable.icon_7, R.drawable.icon_8, R.drawable.icon_9,
                R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_2, R.drawable.icon_3
        };

        ImageView addImg = (ImageView) findViewById(R.id.iv_add);
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent inviteIntent = new Intent(TeacherManagerActiviy.this, InviteTeacherActivity.class);
                Bundle params = new Bundle();
                // Request code 1020 is the one matched in onActivityResult.
                startActivityForResult(inviteIntent, 1020);
                Log.d("invite teacher", "add operator");
            }
        });

        // INVISIBLE hides the button but keeps its space in the layout.
        boolean canInvite = UserCache.getInstance().isNotPatriarch("TEACHER_POST");
        if (!canInvite) {
            addImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 with request code 1020 or 1021 triggers a reload, and only of the
        // all-teachers tab.
        if (resultCode == 2 && (requestCode == 1020 || requestCode == 1021)) {
            AllTeacherFragment frag = (AllTeacherFragment) fragments.get(0);
            frag.reloadTeachers();
        }
    }

    public void add(View view) {
    }

    public class TeacherPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        /**
         * Its length sets getCount, so adding a tab needs both a title here and a fragment in the
         * list.
         */
        private final String[] titles = {"所有教师", "任课教师"};

        public TeacherPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and persists whatever TeacherCache holds.
        TeacherCache.getInstance().saveAll();
    }
}
