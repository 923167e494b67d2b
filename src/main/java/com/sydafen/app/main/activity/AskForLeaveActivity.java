/*
 * Hosts four tab pages for one class, whose id is read from the intent extras: check-in, check-in
 * records, student leave and leave records. The selected tab is stored in currentTab, which routes
 * activity results. A student chosen in StudentListActivity goes to the check-in or leave page. A
 * photo taken with the camera or picked from the gallery is cropped with UCrop into pendingPath,
 * then decoded and given to the check-in page when it is the current tab. On destroy the teacher
 * cache is saved.
 */
package com.sydafen.app.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.fragment.CheckInFragment;
import com.sydafen.app.main.fragment.CheckInRecordFragment;
import com.sydafen.app.main.fragment.LeaveRecordFragment;
import com.sydafen.app.main.fragment.StudentLeaveFragment;
import com.sydafen.app.main.session.TeacherCache;
import com.sydafen.app.widget.NoScrollViewPage;
import com.kevin.crop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Ask for leave activity that contains check-in, check-in records,
 * leave request tabs.
 */
public class AskForLeaveActivity extends KDevBaseActivity
                                 implements StudentListActivity.ItemCallback,
                                            CheckInFragment.CheckInCallback,
                                            CheckInRecordFragment.FragmentInteractionListener,
                                            LeaveRecordFragment.OnFragmentInteractionListener,
                                            StudentLeaveFragment.LeaveListener {

  private TabLayout tabLayout;
  private NoScrollViewPage pager;
  private CheckInFragment checkInFragment;
  private CheckInRecordFragment checkInRecordFragment;
  private StudentLeaveFragment studentLeaveFragment;
  private LeaveRecordFragment leaveRecordFragment;
  private LeavePagerAdapter pagerAdapter;
  /**
   * Index (0 to 3) of the last selected tab; starts at 0 and changes only in onTabSelected.
   */
  private int currentTab;
  /**
   * File path supplied by a fragment: the camera writes there, and UCrop writes the cropped result
   * to the same file, which is then decoded.
   */
  private String pendingPath = "";
  /**
   * Order must match the titles in LeavePagerAdapter, because the tab listener casts by position.
   */
  private List<Fragment> fragments = new ArrayList<Fragment>();
  private int classId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ask_for_leave);

    // The intent must carry extras; getInt yields 0 if "classId" is absent.
    classId = getIntent().getExtras().getInt("classId");

    tabLayout = (TabLayout) findViewById(R.id.check_tab);
    pager = (NoScrollViewPage) findViewById(R.id.check_pager);

    checkInFragment = CheckInFragment.newInstance("", "");
    checkInFragment.setClassId(classId);
    checkInRecordFragment = CheckInRecordFragment.newInstance("", "");
    checkInRecordFragment.setClassId(classId);
    studentLeaveFragment = StudentLeaveFragment.newInstance("", "");
    // The leave page receives the class id through setSelectedIndex.
    studentLeaveFragment.setSelectedIndex(classId);
    leaveRecordFragment = LeaveRecordFragment.newInstance("", "");
    leaveRecordFragment.setClassId(classId);

    fragments.add(checkInFragment);
    fragments.add(checkInRecordFragment);
    fragments.add(studentLeaveFragment);
    fragments.add(leaveRecordFragment);

    pagerAdapter = new LeavePagerAdapter(getSupportFragmentManager(), fragments);
    pager.setAdapter(pagerAdapter);
    // set margin between pages
    int marginPx = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    pager.setPageMargin(marginPx);

    tabLayout.setupWithViewPager(pager);
    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Switches the page and records the tab; tab 1 reloads check-in records for the class, tab
        // 3 refreshes leave records, and tabs 0 and 2 only update the index.
        int position = tab.getPosition();
        pager.setCurrentItem(position);
        if (position == 0) {
          CheckInFragment checkInFragment =
              (CheckInFragment) fragments.get(position);
          currentTab = 0;
        } else if (position == 1) {
          CheckInRecordFragment checkInRecordFragment =
              (CheckInRecordFragment) fragments.get(position);
          currentTab = 1;
          // refresh check-in record
          checkInRecordFragment.loadStudents(classId);
        } else if (position == 2) {
          StudentLeaveFragment studentLeaveFragment = (StudentLeaveFragment) fragments.get(position);
          currentTab = 2;
        } else if (position == 3) {
          LeaveRecordFragment leaveRecordFragment = (LeaveRecordFragment)fragments.get(position);
          leaveRecordFragment.refreshRecords();
          currentTab = 3;
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) { }

      @Override
      public void onTabReselected(TabLayout.Tab tab) { }

    });
  }

  @Override
  public void onSelectStudent(int index) {
    // The index argument is unused; the list opens for this class under request code 1026, and the
    // chosen student comes back with result code 2.
    Intent intent = new Intent(this, StudentListActivity.class);
    Bundle bundle = new Bundle();
    bundle.putInt("classId", classId);
    intent.putExtras(bundle);
    startActivityForResult(intent, 1026);
  }

  @Override
  public void onTakePhoto(String path) {
    // The camera saves the full image to this file (request 1), so the result intent carries no
    // data for this case.
    pendingPath = path;
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    File out = new File(path);
    Uri uri = Uri.fromFile(out);
    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    startActivityForResult(captureIntent, 1);
  }

  @Override
  public void onPickPhoto(String path) {
    // The picked image's Uri comes back in the result intent (request 2).
    pendingPath = path;
    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    startActivityForResult(pickIntent, 2);
  }

  @SuppressLint("SdCardPath")
  @Override
  public void onActivityResult(int requestCode,int resultCode, Intent data) {
    // RESULT_OK results are routed by request code; other result codes are handled below: 2
    // carries kidId (default -1) and kidName, UCrop.RESULT_ERROR reports a crop failure, and 5
    // reloads the check-in records.
    if (resultCode == RESULT_OK) {
      switch (requestCode){
        case 1:// 拍照获取图片
          // The crop source and destination are the same file.
          cropImage(Uri.fromFile(new File(pendingPath)), 400, 300);
          break;
        case 2:// 选择本地图片
          if(null != data)
            cropImage(data.getData(), 400, 300);
          break;
        case UCrop.REQUEST_CROP:
          // Decodes the cropped file, but uses the bitmap only if the check-in tab is current.
          Bitmap bitmap = BitmapFactory.decodeFile(pendingPath);
          if (currentTab == 0) {
            checkInFragment.setPhoto(bitmap);
          }
          break;
        case UCrop.RESULT_ERROR:
          handleCropResult(data);
          break;
      }
      // The superclass is called only for RESULT_OK results.
      super.onActivityResult(requestCode,resultCode,data);
    } else if (resultCode == 2) { // receive the student data
      // The student is routed by the current tab; on tabs 1 and 3 it is dropped.
      int personId = data.getIntExtra("kidId", -1);
      String name = data.getStringExtra("kidName");
      if (currentTab == 0) {
        checkInFragment.setStudent(personId, name);
      } else if (currentTab == 2) {
        studentLeaveFragment.setStudent(personId, name);
      }

    } else if (resultCode == UCrop.RESULT_ERROR) {
      handleCropResult(data);
    } else if (resultCode == 5) {
      if (null != checkInRecordFragment) {
        checkInRecordFragment.loadStudents(classId);
      }
    }
  }

  /**
   * Crops at a 1.3:1 aspect ratio, with output capped at aspectX by aspectY pixels (400x300 from
   * the callers), writes to pendingPath and uses CropActivity as the crop screen; the result
   * returns as UCrop.REQUEST_CROP.
   */
  public void cropImage(Uri source, int aspectX, int aspectY) {
    Uri destination = Uri.fromFile(new File(pendingPath));
    UCrop crop = UCrop.of(source, destination);
    crop.withAspectRatio(1.3f, 1).withMaxResultSize(aspectX, aspectY).withTargetActivity(CropActivity.class)
        .start(this);
  }

  private void handleCropResult(Intent result) {
    // Shows UCrop's error message in a long toast, or a generic short toast when no error is
    // attached.
    final Throwable error = UCrop.getError(result);
    if (error != null) {
      Log.e("ModifyMyInfo", "handleCropError: ", error);
      Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(getApplicationContext(), "无法剪切选择图片", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Persists the teacher cache after the superclass teardown.
    TeacherCache.getInstance().saveAll();
  }

  /**
   * Page count comes from the four titles, so the fragment list must hold at least four entries.
   */
  public class LeavePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private final String[] titles = {"宝贝签到", "签到记录", "宝贝请假", "请假记录"};

    public LeavePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
