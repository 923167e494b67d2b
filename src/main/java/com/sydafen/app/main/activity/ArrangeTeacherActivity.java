/*
 * Shows a tree of classes, each with every course as a child, and lets the user assign the teacher
 * passed in the launching intent to one checked class and course. Node ids carry their type as a
 * four-character prefix ("1000" for a class, "2000" for a course) followed by the numeric id, and
 * arrangeTecher depends on that encoding. onCreate calls initViews first so the adapter exists
 * before buildItems fills it. A successful submit ends the activity with result code 2; a failure
 * shows a toast.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.model.Course;
import com.sydafen.app.main.model.KClass;
import com.sydafen.app.main.session.CourseManager;
import com.sydafen.app.main.session.KClassManager;
import com.sydafen.app.main.tree.TreeListAdapter;
import com.tree.view.Node;
import com.tree.view.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArrangeTeacherActivity extends KDevBaseActivity
    implements TreeListAdapter.OnCheckChangeListener {

  private TextView nameView;

  /**
   * Flat node list: each class node at the root, followed by one child node per course; buildItems
   * fills it and hands it to the adapter.
   */
  protected List<Node> items = new ArrayList<Node>();

  private TreeListViewAdapter adapter;

  /**
   * teacherId comes from the intent; classId and courseId are set from checked nodes in
   * arrangeTecher and keep their values between calls.
   */
  private int teacherId, classId, courseId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    // A null cached course list falls back to reloadCourses.
    List<Course> courses = CourseManager.getInstance().getCourses();
    if (null == courses) {
      courses = CourseManager.getInstance().reloadCourses();
    }
    buildItems(courses);
  }

  public void initViews() {
    setContentView(R.layout.activity_arrange_teacher);
    ListView listView = (ListView) this.findViewById(R.id.arrangelistView);
    // The items list is still empty here; buildItems adds the nodes afterwards.
    adapter = new TreeListAdapter(listView,getApplicationContext(),this,items,0, R.mipmap.tree_ex ,R.mipmap.tree_ec);
    listView.setAdapter(adapter);
    nameView = (TextView) this.findViewById(R.id.arrangeTv);

    // The intent must carry a "teacher" bundle; teacherName is optional and the label is left
    // unchanged without it.
    Bundle teacherData = getIntent().getBundleExtra("teacher");
    teacherId = teacherData.getInt("teacherId");
    String teacherName = teacherData.getString("teacherName");
    if (null != teacherName) {
      nameView.setText(new StringBuilder(teacherName).append(" 老师将被任命为:"));
    }
  }

  public void arrangeTecher(View v) {
    StringBuilder sb = new StringBuilder();
    List<Node> itemList = adapter.getAllNodes();
    // For each checked node the first four characters of the id pick the type and the rest is
    // parsed as the id, e.g. "100012" sets classId 12 and "20003" sets courseId 3; when several
    // nodes of one type are checked, the last one in the list wins.
    for (int i = 0; i < itemList.size(); i++) {
      if (itemList.get(i).isChecked()) {
        String idPrefix = itemList.get(i).getId().toString().substring(0, 4);
        if (idPrefix.equals("1000")) {
          classId = Integer.parseInt(itemList.get(i).getId().toString().substring(4));
        } else if (idPrefix.equals("2000")) {
          courseId = Integer.parseInt(itemList.get(i).getId().toString().substring(4));
        }
        // The builder only serves the emptiness check below, telling whether any node was checked.
        sb.append(itemList.get(i).getId() + ",");
      }
    }
    // Nothing is submitted unless all three ids are positive, so at least one class and one course
    // must have been checked.
    if (!TextUtils.isEmpty(sb.toString()) && teacherId > 0 && classId > 0 && courseId > 0) {
      submitArrangement(teacherId, classId, courseId);
    }
  }

  /**
   * Unchecks every checked entry.
   */
  public void uncheckAll() {
    List<Node> itemList = adapter.getAllNodes();
    for (int i = 0; i < itemList.size(); i++) {
      if (itemList.get(i).isChecked()) {
        itemList.get(i).setChecked(false);
      }
    }
  }

  /**
   * Every course is added under every class, so the same course id appears once per class, each
   * time with that class's node id as its parent.
   */
  public void buildItems(List<Course> courses) {
    for (KClass kClass : KClassManager.getInstance().getClasses()) {
      String idClassStr = "1000" + kClass.getId();
      items.add(new Node(idClassStr, 0, kClass.getName()));
      for (Course course : courses) {
        String courseName = course.getName();
        // The course names "primary", "secondary" and "childcare" are replaced by display labels;
        // any other name is shown as-is.
        if (courseName.equals("primary")) {
          courseName = "主班老师";
        } else if (courseName.equals("secondary")) {
          courseName = "配班老师";
        } else if (courseName.equals("childcare")) {
          courseName = "保育员老师";
        }
        String idCourseStr = "2000" + course.getId();
        items.add(new Node(idCourseStr, idClassStr, courseName));
      }
    }

    // The adapter update is posted to the UI thread.
    runOnUiThread(new Runnable() {
      public void run() {
        adapter.addData(0, items);
      }
    });
  }

  public void submitArrangement(int teacherId, int classId, int courseId) {
    ApiClient.getInstance().createTeaching(ArrangeTeacherActivity.this, courseId, classId, teacherId,
        new ApiClient.ResponseCallback() {
          // On success the activity returns result code 2 with an empty intent and closes.
          public void onResponse(String message) {
            Intent data = new Intent();
            setResult(2, data);
            finish();
          }

          @Override
          public void onFailure(String message) {
            // Failure shows a short, centered toast, posted to the UI thread.
            ArrangeTeacherActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
              }
            });
          }
        });
  }

  @Override
  public void onSelectionChanged() {
    this.uncheckAll();
  }
}
