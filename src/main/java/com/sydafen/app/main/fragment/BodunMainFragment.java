/*
 * Builds the home screen of a kindergarten app: a banner of three images, a grid of buttons that
 * open class screens, a badge for new class notices, a role or child switch menu, and an entry to
 * class camera video. onActivityCreated wires the views, reads the kindergarten id from default
 * preferences and starts three loads: the banner, the class and title via refreshClassInfo, and
 * the notice check. The field classId is the shared state: refreshClassInfo, the two switch menus
 * and setClassId change it, every class button passes it on, and setClassTitle hands it to
 * KClassManager. Network answers reach the views only through a Handler on the main looper. Video
 * needs a camera token, which is reused from UserCache while fresh and otherwise fetched before
 * the camera list opens.
 */
package com.sydafen.app.main.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.AddiAttendanceActivity;
import com.sydafen.app.main.activity.AskForLeaveActivity;
import com.sydafen.app.main.activity.ClassHomeWorkActivity;
import com.sydafen.app.main.activity.ClassNoticeActivity;
import com.sydafen.app.main.activity.ClassPlanActivity;
import com.sydafen.app.main.activity.ClassTeachingActivity;
import com.sydafen.app.main.activity.KdActvyActivity;
import com.sydafen.app.main.activity.KidsManagerActivity;
import com.sydafen.app.main.activity.ShiPuActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.session.KClassManager;
import com.sydafen.app.main.session.TeacherCache;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.keyBoard.qq.QqActivity;
import com.sydafen.app.main.model.HKMTok;
import com.sydafen.app.main.model.HKSUBTok;
import com.sydafen.app.main.model.KClass;
import com.sydafen.app.main.model.KClassPlanResult;
import com.sydafen.app.main.model.Marquee;
import com.sydafen.app.main.model.Patriarch;
import com.sydafen.app.main.model.SchoolResult;
import com.sydafen.app.main.model.SrGuardian;
import com.sydafen.app.main.model.Student;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.moments.SocialMainActivity;
import com.sydafen.app.main.widget.zxing.activity.DensityUtils;
import com.sydafen.app.widget.PopupMenuBuilder;
import com.sydafen.app.widget.PopupMenuItem;
import com.sydafen.app.widget.ScaleImageView;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.ui.cameralist.EZCameraListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as its own click listener only for the recipe row registered in onCreateView; every other
 * button gets an anonymous listener in onActivityCreated.
 */
public class BodunMainFragment extends Fragment implements View.OnClickListener {
    /**
     * Id of the class the screen shows and every class button passes on as "classId"; it starts
     * from KClassManager and is replaced by refreshClassInfo, the switch menus and setClassId, so
     * a late answer in loadClassInfo is checked against it before the title changes.
     */
    private int classId;
    /**
     * Id of the child currently chosen for a guardian; showChildSwitchMenu compares a picked entry
     * with it so that choosing the same child again does nothing.
     */
    private int studentId;
    /**
     * Snapshot taken from UserCache in refreshClassInfo; while it is null the top-right menu does
     * nothing, and showChildSwitchMenu reads its patriarch from here.
     */
    private SchoolResult schoolResult;
    private TextView titleText;
    private ImageView backImage;
    private ImageView menuImage;
    private RelativeLayout classCenterLayout;

    private String studentName;
    /**
     * Last title given to setClassTitle; the video button stores it in UserCache together with
     * classId.
     */
    private String classTitle;
    /**
     * Rebuilt each time a switch menu is opened, so the field only holds the latest popup.
     */
    private PopupMenuBuilder popupMenu;
    /**
     * Dot over the notice button, shown by updateNoticeBadge or showNoticeDot and hidden only by
     * updateNoticeBadge.
     */
    private ImageView noticeDot;
    private RollPagerView rollPager;
    // Answers are handed to the main thread through this, not through getActivity(), which is null
    // once the user has left the screen.
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment machinery attaches the returned view.
        // Only the recipe row is wired here; the rest waits for onActivityCreated, where getView()
        // returns this view.
        View view = inflater.inflate(R.layout.fragment_kd_main, container, false);
        view.findViewById(R.id.rl_bodun_shipu).setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();

        // Starting class id, read back from KClassManager, where setClassTitle records the class
        // shown last; refreshClassInfo may overwrite it further down.
        classId = KClassManager.getInstance().getClassCount();
        titleText = (TextView) view.findViewById(R.id.main_fragment_title_tv);
        classCenterLayout = (RelativeLayout) view.findViewById(R.id.main_center_banji_rl);
        backImage = (ImageView) view.findViewById(R.id.class_create_back);
        noticeDot = (ImageView) view.findViewById(R.id.newnotice);

        /**来获取旋转图片*/
        rollPager = (RollPagerView) view.findViewById(R.id.school_roll_view_pager);
        //kindergartenid 从preference里读取
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to 1 when no "kindergartenid" has been stored yet; the banner is requested
        // for that id.
        int kindergartenId = sp.getInt("kindergartenid", 1);
        loadMarquee(kindergartenId);

        ((ScaleImageView) view.findViewById(R.id.main_button_tongzi)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //班级通知
                Intent intent = new Intent(getActivity(), ClassNoticeActivity.class);
                Bundle bundle = new Bundle();
                // Like the other class buttons, this reads the classId field at tap time, not when
                // the listener is made, so a later class switch is picked up.
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1027);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_yinShi)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //菜谱
                Intent intent = new Intent(getActivity(), ShiPuActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("kdId", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_zaopain)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), SocialMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_class_jihua)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //班级计划
                Intent intent = new Intent(getActivity(), ClassPlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_teacher)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //教师活动
                Intent intent = new Intent(getActivity(), ClassTeachingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_youer)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //幼儿管理
                Intent intent = new Intent(getActivity(), KidsManagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_zuoye)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //班级作业
                Intent intent = new Intent(getActivity(), ClassHomeWorkActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        menuImage = (ImageView) view.findViewById(R.id.class_create_menu);
        // Reads schoolResult as last set by refreshClassInfo, so the menu follows the most recent
        // refresh.
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isManager = UserCache.getInstance().isManager();
                // isTeacher is just the opposite of isManager, so managers get no menu at all.
                boolean isTeacher = false;
                if (!isManager) {
                    isTeacher = true;
                }
                // Without a school result yet (see refreshClassInfo) there is no menu either.
                if (!isTeacher || schoolResult == null) {
                    return;
                }

                // A school result without teacher data offers the child menu, but only to users
                // UserCache reports as guardians; one with teacher data offers the role menu.
                if (schoolResult.getTeacher() == null) {
                    boolean isPatriarch = UserCache.getInstance().isPatriarch();
                    if (isPatriarch) {
                        showChildSwitchMenu();
                    }
                } else {
                    showTeacherSwitchMenu();
                }
            }
        });

        //签到
        ((ScaleImageView) view.findViewById(R.id.main_button_check)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //点击后弹出请假列表
                Intent intent = new Intent(getActivity(), AskForLeaveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_bulu)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //补录----加签到
                Intent intent = new Intent(getActivity(), AddiAttendanceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("classId", BodunMainFragment.this.classId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_vedio)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                //班级视频，点击后获取令牌，最后打开摄像头列表
                UserCache.getInstance().setVideoClassId(BodunMainFragment.this.classId);
                UserCache.getInstance().setVideoClassTitle(classTitle);
                openVideo();
            }
        });

        ((ScaleImageView) view.findViewById(R.id.main_button_actvy)).setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), KdActvyActivity.class);
                startActivity(intent);
            }
        });

        // Runs after all listeners exist. checkNewNotices below uses the classId refreshClassInfo
        // settles on; even for guardians that id is set before the class request goes out.
        refreshClassInfo();

        // The badge first shows the stored read flag; checkNewNotices can later turn it on from
        // the server answer but never turns it off.
        updateNoticeBadge();
        checkNewNotices();
    }

    /**
     * Asks ApiClient for the kindergarten's banners and uses only the first entry of the JSON
     * array; its three image addresses become the three pages of rollPager. An empty array leaves
     * the pager as it was, and a failure shows a centred toast.
     */
    public void loadMarquee(int kindergartenId) {
        ApiClient.getInstance().getMarquees(getActivity(), kindergartenId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String result) {
                Gson gson = new GsonBuilder().create();
                JsonElement jsonElement = new JsonParser().parse(result);
                // The answer must be a JSON array; each element is mapped onto Marquee.
                JsonArray jsonArray = jsonElement.getAsJsonArray();
                Iterator<JsonElement> it = jsonArray.iterator();
                //从返回的全部消息中，取出第一组进行解析，取出作为后面过渡首页界面组合
                while (it.hasNext()) {
                    JsonElement element = it.next();
                    Marquee marquee = gson.fromJson(element, Marquee.class);

                    final String firstUrl = "http://" + marquee.getFirstImg();
                    final String centerUrl = "http://" + marquee.getCenterImg();
                    final String lastUrl = "http://" + marquee.getLastImg();

                    // The pager is changed only on the main looper; the addresses are copied into
                    // final locals first so the Runnable can capture them.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Pages change every 6000 ms with a 1000 ms slide animation.
                            rollPager.setPlayDelay(6000);
                            rollPager.setAnimationDurtion(1000);
                            // The order of adds fixes the page order: first, center, last.
                            MarqueeAdapter adapter = new MarqueeAdapter();
                            adapter.imageUrls.add(firstUrl);
                            adapter.imageUrls.add(centerUrl);
                            adapter.imageUrls.add(lastUrl);
                            rollPager.setAdapter(adapter);
                            rollPager.setHintView(new ColorPointHintView(rollPager.getContext(), 0xFF67D2FE, Color.WHITE));
                        }
                    });

                    // Stops after the first element, so later banners in the answer are ignored.
                    break;
                }
            }

            @Override
            public void onFailure(String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(titleText.getContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * Reads "noticeAllReaded" from default preferences; a missing key counts as read because the
     * default is true, so only a stored false makes the dot visible.
     */
    public void updateNoticeBadge() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean readed = sp.getBoolean("noticeAllReaded", true);
        if (readed == false) {
            noticeDot.setVisibility(View.VISIBLE);
        } else {
            noticeDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks the server for class plans of type NOTICE for classId since the stored marker and shows
     * the dot when any were created. The call is asynchronous; a network failure is only logged
     * and a non-success status changes nothing.
     */
    public void checkNewNotices() {
        OkHttpClient client = new OkHttpClient();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String token = TokenManager.getInstance().getToken();
        // Marker of the last notice seen, 0 when none is stored, sent as fromDate.
        int lastUpdate = sp.getInt("class_notice_lastupate_eventId", 0);
        String klassId = String.valueOf(classId);
        String planType = "NOTICE";
        // With classId 12 and no stored marker the query reads
        // planType=NOTICE&klassId=12&fromDate=0.
        String query = "planType=" + planType + "&klassId=" + klassId + "&fromDate=" + lastUpdate;
        Request getRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/api/klass-plans?" + query)
                .get()
                .build();  //默认就是GET请求，可以不写

        Call call = client.newCall(getRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only logged; the badge keeps the state updateNoticeBadge gave it.
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    // An OkHttp body can be read only once, so it is consumed straight into the
                    // parser.
                    KClassPlanResult result = gson.fromJson(response.body().string(), KClassPlanResult.class);
                    // Kept as a raw List; only its size is used.
                    final List createds = result.getCreateds();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main looper; an empty list leaves the badge
                            // unchanged.
                            if (createds.size() > 0) {
                                showNoticeDot();
                            }
                        }
                    });
                }
            }
        });
    }

    public void showNoticeDot() {
        noticeDot.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a two-entry popup under the menu icon: entry 0 switches to the teacher role, entry 1
     * to the guardian role. Each entry first checks the school result held in UserCache and
     * returns without change when that role's data is missing.
     */
    public void showTeacherSwitchMenu() {
        popupMenu = new PopupMenuBuilder(getActivity());
        List<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();
        menuItems.add(new PopupMenuItem(R.mipmap.qiehuanlaoshi, "教师角色"));
        menuItems.add(new PopupMenuItem(R.mipmap.qiehuanjiazhang, "家长角色"));
        popupMenu
                .setWidth(DensityUtils.dpToPx(getActivity().getApplicationContext(), 120))
                .setHeight(DensityUtils.dpToPx(getActivity().getApplicationContext(), 120))
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setTouchable(true)
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                .setItems(menuItems)
                .setOnItemSelectedListener(new PopupMenuBuilder.OnItemSelectedListener() {
                    @Override
                    public void onIndexSelected(int position) {
                        //此处动态切换，
                        SchoolResult result = UserCache.getInstance().getSchoolResult();
                        if (position == 0) {
                            //检查一下是不是有权限去教师
                            if (result.getTeacher() != null) {
                                // Setting the role alone does not move classId; refreshClassInfo
                                // below recomputes the class, title and visibility.
                                UserCache.getInstance().setUserRole("TEACHER");
                            } else {
                                return;
                            }

                            Toast toast = Toast.makeText(getActivity(), "成功切换教师", Toast.LENGTH_SHORT);
                            toast.show();
                            refreshClassInfo();

                        } else if (position == 1) {
                            //家长
                            if (result.getPatriarch() != null) {
                                //切换为patriarch
                                UserCache.getInstance().setUserRole("PATRIARCH");
                            } else {
                                return;
                            }

                            // The first guardian entry with a student becomes the selected child,
                            // the same rule as the guardian branch of refreshClassInfo; classId
                            // and the UserCache selection change now, the title only when
                            // loadClassInfo answers.
                            Patriarch patriarch = result.getPatriarch();
                            List<SrGuardian> guardians = patriarch.getGuardienList();
                            for (SrGuardian guardian : guardians) {
                                Student student = guardian.getStudent();
                                if (student != null) {
                                    studentId = student.getId();
                                    studentName = student.getName();
                                    classId = student.getKlassId();
                                    UserCache.getInstance().setSelectedStudentId(studentId);
                                    showClassCenter();
                                    Toast toast = Toast.makeText(getActivity(), "成功切换至" + student.getName() + "宝宝", Toast.LENGTH_SHORT);
                                    toast.show();
                                    loadClassInfo(student.getKlassId());
                                    break;
                                }
                            }
                        }
                    }
                })
                .show(menuImage, -205, 0);
    }

    /**
     * Lists the guardian's children in a popup, with a boy icon when gender is "MALE" and a girl
     * icon otherwise; picking one makes it the selected child. Without a patriarch in schoolResult
     * no popup is shown.
     */
    public void showChildSwitchMenu() {
        //切换当前宝宝
        popupMenu = new PopupMenuBuilder(getActivity());
        List<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();
        Patriarch patriarch = schoolResult.getPatriarch();
        if (patriarch != null) {
            final List<SrGuardian> guardians = patriarch.getGuardienList();
            final int count = guardians.size();

            // 菜单项位置对应的学生ID
            final int studentIds[] = new int[count];
            int index = 0;
            for (SrGuardian guardian : guardians) {
                Student student = guardian.getStudent();
                if (student != null) {

                    if (student.getGender().equals("MALE")) {
                        menuItems.add(new PopupMenuItem(R.mipmap.qiehuanbaobeiboy, student.getName()));
                    } else {
                        menuItems.add(new PopupMenuItem(R.mipmap.qiehuanbaobeigirl, student.getName()));
                    }
                    studentIds[index] = student.getId();
                    index++;
                }
            }
            popupMenu
                    .setWidth(DensityUtils.dpToPx(getActivity().getApplicationContext(), 120))
                    .setHeight(DensityUtils.dpToPx(getActivity().getApplicationContext(), 120))
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .setTouchable(true)
                    .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                    .setItems(menuItems)
                    .setOnItemSelectedListener(new PopupMenuBuilder.OnItemSelectedListener() {
                        @Override
                        public void onIndexSelected(int position) {
                            // Picking the child already selected skips everything: no toast and no
                            // reload.
                            if (studentId != studentIds[position]) {
                                // The child object is looked up again by id in guardians, which
                                // the listener captured as final.
                                for (SrGuardian guardian : guardians) {
                                    Student student = guardian.getStudent();
                                    if (student != null) {
                                        if (student.getId() == studentIds[position]) {
                                            if (student != null) {
                                                studentId = student.getId();
                                                studentName = student.getName();
                                                classId = student.getKlassId();
                                                UserCache.getInstance().setSelectedStudentId(studentId);
                                                showClassCenter();
                                                Toast toast = Toast.makeText(getActivity(), "成功切换至" + student.getName() + "宝宝", Toast.LENGTH_SHORT);
                                                toast.show();
                                                loadClassInfo(student.getKlassId());
                                            }
                                            break;
                                        }

                                    }
                                }
                            }

                        }
                    })
                    .show(menuImage, -225, 0);
        }
    }


    /**
     * Recomputes classId, the title and the class centre from the UserCache school result through
     * one of three branches: manager data first, then teacher data, else guardian data. A null
     * school result changes nothing and leaves schoolResult null, which keeps the menu inert.
     */
    public void refreshClassInfo() {
        schoolResult = UserCache.getInstance().getSchoolResult();
        // user is only checked in the teacher branch.
        User user = UserCache.getInstance().findCurrentUser();

        if (schoolResult != null) {
            final Teacher teacher = schoolResult.getTeacher();

            // Managers keep the current classId; this loop only decides whether the class centre
            // shows, which it does when the first teacher found holding this class has a user on
            // its actor. The search ends at that first match.
            if (schoolResult.getManager() != null) {
                //判断老师
                List<Teacher> teachers = TeacherCache.getInstance().getTeachers();
                for (Teacher toast : teachers) {
                    List<KClass> classes = toast.getKlass();
                    boolean shouldBreak = false;
                    for (KClass c : classes) {
                        if (c != null && c.getId() == classId) {
                            boolean visible = false;
                            if (toast.getActor().getUser() != null) {
                                visible = true;
                            }
                            if (visible) {
                                showClassCenter();
                            }
                            shouldBreak = true;
                            break;
                        }
                    }
                    if (shouldBreak) {
                        break;
                    }
                }
                // The title comes from the class KClassManager holds for classId; an unknown id
                // leaves the title unchanged.
                KClass kClass = KClassManager.getInstance().getClassById(classId);
                if (kClass != null) {
                    setClassTitle(kClass.getName());
                }
            } else if (teacher != null) {
                // Teachers and guardians get no back arrow.
                backImage.setVisibility(View.INVISIBLE);
                if (user != null) {
                    showClassCenter();
                }
                UserCache.getInstance().getCurrentUserId();
                // The teacher's first non-null class becomes classId and gives the title; null
                // entries are skipped, and a teacher without classes keeps the old classId.
                for (KClass kClass : teacher.getKlass()) {
                    if (kClass == null) {
                        continue;
                    }
                    classId = kClass.getId();
                    setClassTitle(kClass.getName());
                    break;
                }
            } else {
                backImage.setVisibility(View.INVISIBLE);
                //patriarch
                Patriarch patriarch = schoolResult.getPatriarch();
                if (patriarch != null) {
                    List<SrGuardian> guardians = patriarch.getGuardienList();
                    for (SrGuardian guardian : guardians) {
                        Student student = guardian.getStudent();
                        if (student != null) {
                            student.getBirthday();
                            this.studentId = student.getId();
                            studentName = student.getName();
                            classId = student.getKlassId();
                            UserCache.getInstance().setSelectedStudentId(studentId);
                            showClassCenter();
                            //获取班级信息
                            loadClassInfo(student.getKlassId());
                            break;
                        }
                    }
                }
            }
        }
    }

    public void showClassCenter() {
        classCenterLayout.setVisibility(View.VISIBLE);
    }

    public void setClassTitle(String classTitle) {
        // 记下显示的班级，没有指定班级的页面（如"发现"里的班级圈）用它
        KClassManager.getInstance().setClassCount(classId);
        titleText.setText(classTitle);
        this.classTitle = classTitle;
    }

    @Override
    public void onClick(View v) {
        // Only the recipe row is registered with this listener, in onCreateView.
        switch (v.getId()) {
            case R.id.rl_bodun_shipu:
                startActivity(new Intent(getActivity(), QqActivity.class));
                break;
        }
    }

    /**
     * Pager adapter for the banner; pages are built from imageUrls, which loadMarquee fills before
     * handing the adapter to the pager.
     */
    private class MarqueeAdapter extends StaticPagerAdapter {
        private List<String> imageUrls = new ArrayList<String>();
        /**
         * One loader per adapter, created with the activity present when loadMarquee's answer is
         * handled.
         */
        private ImageLoader2 imageLoader = new ImageLoader2(getActivity());

        @Override
        public View getView(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            // getCount always reports 3; if fewer addresses were added, the extra pages stay blank
            // but keep their layout.
            if (position < imageUrls.size()) {
                // A cached bitmap is shown at once; otherwise it is loaded at 720 by 380 and set
                // on this same view when the callback delivers a non-null bitmap.
                Bitmap bitmap = imageLoader.getCachedBitmap(imageUrls.get(position));
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageLoader.loadBitmap(imageUrls.get(position), 720, 380, new ImageLoader2.ImageLoadCallback() {
                        @Override
                        public void onImageLoader(Bitmap bitmap) {
                            if (imageView != null && bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three addresses loadMarquee adds.
            return 3;
        }
    }


    //更改班级ID
    public void setClassId(int classId) {
        // Only the field changes; the title, badge and KClassManager record stay as they were
        // until refreshClassInfo or setClassTitle runs.
        this.classId = classId;
    }

    /**
     * Fetches one class from /management/klasses/{id}, stores it in KClassManager and retitles the
     * screen if it still shows that class. A failed call is logged; any status other than 200
     * gives a toast.
     */
    public void loadClassInfo(int classId) {
        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        Request getRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/management/klasses/" + classId)
                .get()
                .build();  //默认就是GET请求，可以不写

        Call call = client.newCall(getRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String result = response.body().string();
                    Gson gson = new GsonBuilder().create();
                    final KClass kClass = gson.fromJson(result, KClass.class);
                    //更新图片
                    int classRes = R.drawable.icon_1;
                    // Every fetched class gets the same drawable id, stored as its decimal string.
                    kClass.setClassImagRes(String.valueOf(classRes));
                    // Stored before the main-looper post, so KClassManager has the class even when
                    // the title is not updated.
                    KClassManager.getInstance().upsertClass(kClass);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //更新标题
                            if (BodunMainFragment.this.classId == kClass.getId()) {
                                setClassTitle(kClass.getName());
                            }
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(titleText.getContext().getApplicationContext(), "获取班级失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Opens the camera list for classId, passed under "klassId", with FLAG_ACTIVITY_NEW_TASK set
     * on the intent.
     */
    public void openCameraList() {
        Intent intent = new Intent(getActivity(), EZCameraListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("klassId", classId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Chooses a camera token by permission, reuses it while fresh, or fetches a new one. With a
     * fresh token the list opens here and the SDK gets the token; otherwise fetchHkToken or
     * fetchSubToken runs and opens the list from its own callback.
     */
    public void openVideo() {
        String accessToken = UserCache.getInstance().getCameraToken();
        long expiredAt = 0;
        // The stored expiry is parsed as a number; a missing one stays 0, which forces a fetch.
        if (UserCache.getInstance().getCameraTokenExpiry() != null) {
            expiredAt = Long.parseLong(UserCache.getInstance().getCameraTokenExpiry());
        }
        long current = System.currentTimeMillis();
        boolean hasParams = false;
        // Passed on to fetchHkToken.
        int userId = UserCache.getInstance().getCurrentUserId();

        // When isNotPatriarch("KLASS_POST") is false, the sub token path is used: the token from
        // getCameraSubToken with expiry from getCameraSubTokenExpiry. Otherwise the token comes
        // from getCameraToken with expiry from getCameraTokenExpiry.
        boolean isNotPatriarch = UserCache.getInstance().isNotPatriarch("KLASS_POST");
        if (!isNotPatriarch) {
            //没有KLASS_POST权限时使用子令牌
            accessToken = UserCache.getInstance().getCameraSubToken();
            long subTokenExpiredAt = 0;
            String subTokenExpiry = UserCache.getInstance().getCameraSubTokenExpiry();
            if (subTokenExpiry != null) {
                subTokenExpiredAt = Long.parseLong(subTokenExpiry);
            }
            // 0 or less means no usable expiry, so a new sub token is requested.
            if (subTokenExpiredAt <= 0) {
                //请求
                fetchSubToken();
            } else {
                // Refetch when stored expiry minus System.currentTimeMillis() is 300 or less:
                // expiry 1000 with current 800 gives 200 and a fetch, expiry 2000 with current 800
                // gives 1200 and reuse.
                long diff = subTokenExpiredAt - current;
                if (diff <= 5 * 60) {
                    //需要重新获取
                    fetchSubToken();
                } else {
                    hasParams = true;
                }
            }

        } else {
            if (expiredAt <= 0) {
                //请求
                fetchHkToken(userId);
            } else {
                // Same rule as for the sub token, applied to the main token's expiry.
                long diff = expiredAt - current;
                if (diff <= 5 * 60) {
                    //需要重新获取
                    fetchHkToken(userId);
                } else {
                    hasParams = true;
                }
            }
        }

        // hasParams is set only on paths that started no fetch, so one tap opens the list once,
        // either here or in a fetch callback.
        if (hasParams) {
            openCameraList();
            EZOpenSDK.getInstance().setAccessToken(accessToken);
        }
    }

    /**
     * Gets the main camera token from /hkuser/gethkToken, caches it with its expiry in UserCache,
     * passes it to EZOpenSDK and opens the camera list. A network failure is only logged; a status
     * error shows a toast.
     */
    public void fetchHkToken(int userId) {
        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        Request getRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/hkuser/gethkToken")
                .get()
                .build();  //默认就是GET请求，可以不写

        Call call = client.newCall(getRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("get auth exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    // HKMTok carries the token and its expiry as strings.
                    HKMTok hkToken = gson.fromJson(response.body().string(), HKMTok.class);
                    //获取token
                    String accessToken = hkToken.getAccessToken();
                    String expireTime = hkToken.getExpireTime();
                    // openVideo reads these values back through getCameraToken and
                    // getCameraTokenExpiry.
                    UserCache.getInstance().setCameraToken(accessToken);
                    UserCache.getInstance().setCameraTokenExpiry(expireTime);
                    // This runs on the OkHttp callback thread. The SDK token is set before
                    // openCameraList, so the list starts with the new token; the list opens on the
                    // main thread, and only while this screen is still there.
                    EZOpenSDK.getInstance().setAccessToken(accessToken);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // startActivity needs the fragment attached; if the user left while
                            // the request ran, no list opens.
                            if (isAdded()) {
                                openCameraList();
                            }
                        }
                    });
                }  else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(titleText.getContext().getApplicationContext(), "获取权限失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as fetchHkToken for the sub token from /hkuser/getSubToken, cached under the sub
     * token values so openVideo can reuse it for users without KLASS_POST.
     */
    public void fetchSubToken() {
        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        Request getRequest = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/hkuser/getSubToken")
                .get()
                .build();  //默认就是GET请求，可以不写

        Call call = client.newCall(getRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("get auth exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    HKSUBTok subToken = gson.fromJson(response.body().string(), HKSUBTok.class);
                    //获取SubToken
                    String accessToken = subToken.getAccessToken();
                    String expireTime = subToken.getExpireTime();
                    // The sub token is kept through setCameraSubToken, which openVideo reads for users
                    // without KLASS_POST.
                    UserCache.getInstance().setCameraSubToken(accessToken);
                    UserCache.getInstance().setCameraSubTokenExpiry(expireTime);
                    // As in fetchHkToken, the SDK token is replaced before the list is posted to
                    // open.
                    EZOpenSDK.getInstance().setAccessToken(accessToken);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Same attached check as in fetchHkToken.
                            if (isAdded()) {
                                openCameraList();
                            }
                        }
                    });
                }  else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(titleText.getContext().getApplicationContext(), "获取权限失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

}
