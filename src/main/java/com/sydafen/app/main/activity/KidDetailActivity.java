/*
 * Shows one child's profile, passed in the "student" intent bundle, together with a swipeable list
 * of that child's guardians fetched through ApiClient. onCreate fills the header views, attaches
 * the inner GuardianAdapter to the list and ends by calling loadGuardians. loadGuardians replaces
 * the shared guardians list with the server results that match kidId, caches each one through
 * GuardianManager and then refreshes the adapter on the UI thread. Confirming the swipe-delete
 * dialog calls deleteGuardian, which removes that row from the same list and from GuardianManager.
 * inviteGuardian starts InviteGuardianActivity with request code 1016, and a result of 2 for that
 * request reloads the list.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.db.service.GuardianDbService;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.session.GuardianManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.model.Guardian;
import com.sydafen.app.main.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KidDetailActivity extends KDevBaseActivity {

    /**
     * Backing list for GuardianAdapter. loadGuardians clears and refills it and deleteGuardian
     * removes from it by position, so the adapter has to be notified after every change.
     */
    private List<Guardian> guardians;
    private SwipeMenuListView guardianListView;
    private GuardianAdapter adapter;
    private Handler handler;
    /**
     * Holds a single drawable, read only at index 0 as the fallback avatar for guardian rows.
     */
    private int[] iconIds;
    /**
     * Comes from the "student" bundle and stays 0 when no bundle arrives; loadGuardians keeps only
     * guardians whose studentId equals it.
     */
    private int kidId;
    /**
     * Seconds since the epoch, kept as a decimal string; onCreate multiplies it by 1000 to get the
     * milliseconds that Date expects.
     */
    private String birthTime; //出生时间
    private String kidName;
    private String kidAvatar; //头像

    private GuardianDbService dbService;
    private TextView nameView;
    private TextView birthView;
    private ImageView headImage;
    private TextView checkIdView; //卡号
    private ImageView tempHeadImage;
    /**
     * Created only when the student bundle is present; loadAvatar reads through it, including when
     * it is called from GuardianAdapter rows.
     */
    private ImageLoader2 imageLoader; //imageLoader加载
    /**
     * Kept in a field so that deleteGuardian's success path can close the confirmation dialog once
     * the server has answered.
     */
    private SweetAlertDialog deleteDialog;//删除显示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_detail);
        this.nameView = (TextView) findViewById(R.id.kid_name_tv);
        this.birthView = (TextView) findViewById(R.id.kid_birth_tv);
        this.headImage = (ImageView) findViewById(R.id.kid_head_image);
        this.tempHeadImage = (ImageView) findViewById(R.id.kid_temp_head_image);
        this.checkIdView = (TextView) findViewById(R.id.kid_checkId_tv);

        // Without the "student" bundle the header is left unfilled and kidId keeps its default of
        // 0.
        Intent intent = getIntent();
        Bundle studentBundle = intent.getBundleExtra("student");
        if (studentBundle != null) {
            kidId = studentBundle.getInt("kidId");
            kidName = studentBundle.getString("kidName");
            kidAvatar = studentBundle.getString("kidAvatar");
            birthTime = studentBundle.getString("birthTime");
            String cardId = studentBundle.getString("cardId");

            nameView.setText(kidName);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // For example "1500000000" becomes 1500000000000 ms, which is then formatted as
            // yyyy-MM-dd in the device's default time zone.
            Date birthDate = new Date(Long.parseLong(birthTime) * 1000L);
            String timeStr = sdf.format(birthDate);
            birthView.setText("生日:"+timeStr);
            checkIdView.setText("卡号："+ cardId);
            imageLoader = new ImageLoader2(getApplicationContext());
        }
        // The placeholder image is hidden only when an avatar URL exists; in that case the real
        // picture is loaded into headImage.
        if(kidAvatar != null && kidAvatar.length() > 0){
            this.tempHeadImage.setVisibility(View.INVISIBLE);
            loadAvatar(headImage,kidAvatar);
        }else {
            this.tempHeadImage.setVisibility(View.VISIBLE);
        }
        dbService = new GuardianDbService(this);
        iconIds = new int [] {
            R.drawable.icon_6
        };
        handler = new Handler();
        guardians = new ArrayList<Guardian>();


        Button inviteButton = (Button)findViewById(R.id.btn_invite_gurdian_button);
        // The invite button stays visible only when isNotPatriarch("GUARDIAN_POST") returns true.
        if(!UserCache.getInstance().isNotPatriarch("GUARDIAN_POST")){
            inviteButton.setVisibility(View.INVISIBLE);
        }

        guardianListView = (SwipeMenuListView) findViewById(R.id.class_kid_Caudian_list_View);
        adapter = new GuardianAdapter();
        guardianListView.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
                // set item background
                deleteItem.setBackground(R.drawable.delleteblue);
                // set item width
                deleteItem.setWidth(dpToPx(80));
                // set a icon
                deleteItem.setIcon(R.drawable.delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // Without a menu creator no swipe menu is built, so the delete flow below is reachable
        // only when isNotPatriarch("GUARDIAN_DELETE") returns true.
        if(UserCache.getInstance().isNotPatriarch("GUARDIAN_DELETE")){
        // set creator
            guardianListView.setMenuCreator(creator);
        }

        // step 2. listener item click event
        guardianListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                // position indexes guardians directly, the same way the adapter's getItem does.
                // Index 0 is the only menu item the creator adds, which is the delete item.
                Guardian deleteGuardian = guardians.get(position);
                final int guardianId = deleteGuardian.getId();
                switch (index) {
                    case 0:

                        /*
                         * 弹出窗口是否删除
                         */
                        deleteDialog = new SweetAlertDialog(KidDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("是否删除 " + deleteGuardian.getId() + " ?")
                            .setContentText("删除后不能在恢复该数据!")
                            .setCancelText("取 消")
                            .setConfirmText("确 认")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // guardianId and position are captured when the menu is
                                    // clicked; deleteGuardian removes that position only after the
                                    // server reports success.
                                    deleteGuardian(guardianId, position);
                                }
                            });
                        deleteDialog.show();

                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        // set SwipeListener
        guardianListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        // set MenuStateChangeListener
        guardianListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        guardianListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Only shows the position in a toast. Returning false leaves the event unconsumed.
                Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        guardianListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i,
                                       long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        guardianListView
            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int i,
                                        long l) {

                }
            });
        // Called after the adapter is attached, so the notifyDataSetChanged that follows the
        // response reaches this list.
        loadGuardians();
    }

    /**
     * 加载头像图片
     *
     * @param imageView
     * @param url
     */
    private void loadAvatar(final ImageView imageView, final String url) {

        // A cached bitmap is shown at once. Otherwise the empty_photo placeholder stays until the
        // asynchronous 160x160 load finishes; a null result leaves the placeholder in place.
        Bitmap bitmap = imageLoader.getCachedBitmap(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.empty_photo);

            imageLoader.loadBitmap(url, 160, 160, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoader(Bitmap bitmap) {

                    if (imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Uses startActivity, not startActivityForResult, so onActivityResult never sees this launch
     * and the list is not reloaded afterwards.
     */
    public void add(View v){
        Intent intent = new Intent(this, InviteGuardianActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("kidId", kidId);
        startActivity(intent);
        Log.d("KidDetailActivity", "invite Guardian operator");
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which on Android needs
     * the CALL_PHONE permission.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; for example 80 dp at
     * a density of 2.0 gives 160 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            getResources().getDisplayMetrics());
    }

    public void loadGuardians() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The kindergarten id is read from the default shared preferences and falls back to 1 when
        // the key is absent.
        int kindergartenId = sharedPref.getInt("kindergartenid", 1);

        ApiClient.getInstance().getGuardians(this,kindergartenId,kidId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {

                Gson gson = new GsonBuilder()
                    .create();

                JsonParser parser = new JsonParser();
                // The response must be a JSON array; getAsJsonArray throws for any other shape.
                JsonArray array = parser.parse(response).getAsJsonArray();

                // The list is cleared only when a response arrives, so the old rows stay visible
                // until then.
                guardians.clear();

                for (JsonElement item : array) {

                    Guardian guardian = gson.fromJson(item, Guardian.class);

                    // The response can contain guardians of other students, so only those whose
                    // studentId equals kidId are kept.
                    int id = guardian.getStudentId();

                    if(id == kidId){
                        // Lifts the nested patriarch user onto the guardian, because
                        // GuardianAdapter reads guardian.getUser().getId() for every row.
                        guardian.setUser(guardian.getPatriarch().getActor().getUser());
                        guardians.add(guardian);
                        //缓存数据库
                         GuardianManager.getInstance().upsertGuardian(guardian);
                    }

                }

                // call in UI thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The network callback may run off the main thread, and the adapter must
                        // be notified on the UI thread.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                /**
                 * 在toast里显示简单的提示信息
                 */
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!",
                            Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    /**
     * deleteGuardian 请求接口
     */
    public void deleteGuardian(final int deleteGuardianId, final int position) {

        // The list and the local cache change only after the server reports success. On failure a
        // toast is shown and the confirmation dialog stays open.
        ApiClient.getInstance().deleteGuardian(this,deleteGuardianId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                /**
                 * 从列表中移除该条记录
                 */
                guardians.remove(position);
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                        deleteDialog.cancel();
                    }
                });

                // The local cache entry is dropped by id after the UI update has been posted.
                GuardianManager.getInstance().deleteGuardian(deleteGuardianId);

            }

            @Override
            public void onFailure(String error) {
                /**
                 * 在toast里显示简单的提示信息
                 */
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "删除监护人数据失败，请检查网络连接是否正常!",
                            Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        });
    }

    //邀请监护人方法
    public void inviteGuardian(View view){

        Intent intent = new Intent(this,InviteGuardianActivity.class);
        // Create the bundle
        Bundle bundle = new Bundle();
        bundle.putInt("kidId",kidId);
        intent.putExtra("student",bundle);
        // Request code 1016 is the one onActivityResult checks before reloading the list.
        startActivityForResult(intent, 1016);
        Log.d("invite guardian", "add operator");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 for request 1016 triggers a reload; standard results such as
        // RESULT_OK (-1) or RESULT_CANCELED (0) do not.
        if (resultCode==2){
            if(requestCode==1016) {
                loadGuardians();
            }
        }
    }

    /**
     * Reads the outer guardians list directly, with no copy of its own. It also serves as the
     * click listener for every row's phone button.
     */
    class GuardianAdapter extends BaseAdapter implements View.OnClickListener {

        private ImageLoader2 imageLoader;

        public Object getItem(int position) {
            return getGuardian(position);
        }

        public int getCount() {
            return guardians.size();
        }

        public Guardian getGuardian(int position) {
            return guardians.get(position);
        }

        /**
         * The id is just the position, so it does not stay the same for a guardian once earlier
         * rows are removed.
         */
        public long getItemId(int position) {
            return position;
        }

        public GuardianAdapter() {
            imageLoader = new ImageLoader2(getApplicationContext());
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // priority 1: Always need view

            View target;

            // A recycled row is reused when the list offers one, and the layout is inflated only
            // for new rows.
            if (null == convertView) {
                target = View.inflate(getApplicationContext(), R.layout.swipe_class_guardian_item, null);
            } else {
                target = convertView;
            }

            // priority 2: Always need View Holder

            ViewHolder holder = (ViewHolder) target.getTag();

            // The holder caches the child views, so findViewById runs only once for each inflated
            // row.
            if (holder == null) {
                holder = new ViewHolder(target);

                target.setTag(holder);
            }

            // priority 3: Always need View Model

            Guardian guardian = getGuardian(position);

            // Each relation code maps to a Chinese kinship title; any code not listed leaves the
            // title empty.
            String guardianName = "";
            String guardianRelation = guardian.getRelationType();
            if (guardianRelation.equals("DADDY")) {
                guardianName = "爸爸";
            } else if (guardianRelation.equals("MOMMY")) {
                guardianName = "妈妈";
            } else if (guardianRelation.equals("GRANDPA")) {
                guardianName = "爷爷";
            } else if (guardianRelation.equals("GRANDMA")) {
                guardianName = "奶奶";
            } else if (guardianRelation.equals("MGRANDPA")) {
                guardianName = "姥爷";
            } else if (guardianRelation.equals("MGRANDMA")) {
                guardianName = "姥姥";
            } else if (guardianRelation.equals("OTHER")) {
                guardianName = "其它";
            }

            holder.titleView.setText(guardianName);

            // Depends on the user that loadGuardians copied onto each guardian before adding it to
            // the list.
            int guardianUserId = guardian.getUser().getId();

            // Mobile and avatar come from UserCache. If the user is not cached, the row shows no
            // mobile, its phone button no number and the default avatar.
            User contactUser = UserCache.getInstance().getUser(guardianUserId);

            if (contactUser != null) {
                holder.contentView.setText(contactUser.getMobile());
                // The mobile number is stored on the button's tag so that onClick can dial it
                // without knowing the row.
                holder.phoneButton.setTag(contactUser.getMobile());
                holder.phoneButton.setOnClickListener(this);

                String avatarUrl = contactUser.getAvatar();
                if (avatarUrl != null && avatarUrl.length() > 0) {

                    loadAvatar(holder.avatarView, avatarUrl);
                } else {
                    // Users without an avatar URL get the single fallback icon.
                    holder.avatarView.setImageResource(iconIds[0]);
                }
            } else {
                // A recycled row must not keep another guardian's mobile, number and avatar.
                holder.contentView.setText("");
                holder.phoneButton.setTag(null);
                holder.avatarView.setImageResource(iconIds[0]);
            }

            return target;
        }

        @Override
        public void onClick(View v) {
            // Reads the number that getView stored as the button's tag.
            String phone = (String) v.getTag();
            callPhone(phone);
        }

        /**
         * Holds a row's child views; its constructor also attaches itself to the row as the view's
         * tag.
         */
        class ViewHolder {

            ImageView avatarView;
            TextView titleView;
            TextView contentView;
            Button phoneButton;

            public ViewHolder(View target) {
                avatarView = (ImageView) target.findViewById(R.id.class_plan_icon);
                titleView = (TextView)target.findViewById(R.id.class_plan_title);
                contentView = (TextView)target.findViewById(R.id.class_plan_content);
                phoneButton = (Button)target.findViewById(R.id.guardian_phone);

                target.setTag(this);
            }
        }
    }
}
