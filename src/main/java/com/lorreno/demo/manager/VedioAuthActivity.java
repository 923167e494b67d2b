/*
 * Lets a user grant or revoke one video device's access for each guardian of a child, and shows
 * which guardians already hold it. onCreate reads the child, class, channel, device and role from
 * the "student" bundle. loadGuardians then fetches the guardians, keeps this child's ones and
 * calls loadAuthStatus once per guardian to mark existing auths. Tapping a row copies that
 * guardian's user id, mobile and auth id into activity fields, which the add and delete buttons
 * use. Adding runs the SDK grant through AuthBusiness and then posts the record to the server;
 * deleting runs the SDK revoke and then deletes the record.
 */
package com.lorreno.demo.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sydafen.app.R;
import com.sydafen.app.db.service.GuardianDbService;
import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.session.GuardianManager;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.session.UserCache;
import com.sydafen.app.main.model.Guardian;
import com.sydafen.app.main.model.User;
import com.sydafen.app.main.model.VedioModel;
import com.lorreno.demo.business.AuthBusiness;
import com.lorreno.opensdk.api.bean.SetUserAuthTager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VedioAuthActivity extends KDevBaseActivity {

    private List<VedioModel> vedioModels = new ArrayList<>();
    private GuardianDbService dbService;
    /**
     * kidId, classId, channelId, vedioDeviceId and roleId come from the "student" bundle in
     * onCreate and stay at their defaults (0 or null) when that bundle is missing.
     */
    private int kidId;
    private int classId;
    private String channelId;
    private String vedioDeviceId;
    /**
     * Only index 0 is read, as the fallback avatar when a user has no avatar or is not cached.
     */
    private int[] defaultAvatars;
    private ImageLoader2 imageLoader;
    private GuardianAdapter guardianAdapter;
    /**
     * Backing list of the adapter. loadGuardians fills it, loadAuthStatus and registerVedioAuth
     * flag entries in it, and unregisterVedioAuth removes entries from it; row positions index
     * straight into it.
     */
    private List<Guardian> guardians;
    private Handler handler;
    private SwipeMenuListView listView;
    /**
     * Auth id of the selected guardian, 0 when none is held; submitAuth only proceeds while it is
     * 0 or less, and removeAuth only while it is positive.
     */
    private long authId;
    private String roleId;
    /**
     * userId and mobile belong to the tapped row; userId stays 0 until a row is tapped, which
     * stops both submitAuth and removeAuth from sending anything.
     */
    private int userId;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_auth);

        // All of the child's ids arrive together in one nested bundle under "student".
        Bundle bundleStudent = getIntent().getBundleExtra("student");

        if (bundleStudent != null) {
            kidId = bundleStudent.getInt("kidId");
            classId = bundleStudent.getInt("classId");
            channelId = bundleStudent.getString("channelId");
            vedioDeviceId = bundleStudent.getString("vedioDeviceId");
            roleId = bundleStudent.getString("roleId");
            // The activity's image loader is created only in this branch; loadAvatar reads it.
            imageLoader = new ImageLoader2(getApplicationContext());
        }

        dbService = new GuardianDbService(this);

        defaultAvatars = new int[] { R.drawable.icon_6 };
        handler = new Handler();
        guardians = new ArrayList<Guardian>();

        final Button invite = (Button) findViewById(R.id.btn_invite_gurdian_button);
        // The invite button stays visible only when isNotPatriarch returns true for
        // "GUARDIAN_POST"; INVISIBLE still keeps its space in the layout.
        if (!UserCache.getInstance().isNotPatriarch("GUARDIAN_POST")) invite.setVisibility(View.INVISIBLE);

        listView = (SwipeMenuListView) findViewById(R.id.class_kid_Caudian_list_View);
        guardianAdapter = new GuardianAdapter();
        listView.setAdapter(guardianAdapter);


        // Selection events do nothing here; only item clicks change the selected guardian.
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes guardians directly, the same list the adapter's getItem reads.
                Guardian guardian = guardians.get(position);

                userId = guardian.getUser().getId();
                mobile = guardian.getUser().getMobile();
                // Copying the auth id here is what lets the add and delete buttons tell whether
                // this guardian already has access.
                authId = guardian.getAuthId();
                guardianAdapter.setSelectedPosition(position);
                // Invalidating sends every visible row through getView again, so the grey
                // highlight moves to the tapped row.
                guardianAdapter.notifyDataSetInvalidated();
            }
        });



        // The request starts after the adapter is attached, so fetched rows appear on the next
        // notify.
        loadGuardians();
    }

    /**
     * A cached bitmap is shown at once; otherwise the placeholder is shown and the loader is asked
     * for a 160 by 160 bitmap, which replaces the placeholder only if the callback delivers a
     * non-null image.
     */
    private void loadAvatar(final ImageView imageView, String avatar) {
        Bitmap bitmap = imageLoader.getCachedBitmap(avatar);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.empty_photo);
            imageLoader.loadBitmap(avatar, 160, 160, new ImageLoader2.ImageLoadCallback() {
                @Override
                public void onImageLoader(Bitmap bitmap) {
                    if(imageView != null && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * Always passes the field authId, so on this path removeAuth's parameter and the field hold
     * the same value.
     */
    public void delVedioAuth(View view) {
        removeAuth(authId);
    }

    public void addVedioAuth(View view) {
        submitAuth();
    }

    /**
     * Adapter over the activity's guardians list; it also keeps the highlighted position and, as a
     * click listener, dials the number in a clicked view's tag.
     */
    class GuardianAdapter extends BaseAdapter implements View.OnClickListener {

        private ImageLoader2 imageLoader;

        public Guardian getGuardian(int position) {
            return guardians.get(position);
        }

        public GuardianAdapter() {
            imageLoader = new ImageLoader2(getApplicationContext());
        }

        @Override
        public int getCount() {
            return guardians.size();
        }

        @Override
        public Object getItem(int position) {
            return getGuardian(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift when a row is removed.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled with their ViewHolder in the tag, so every
            // view in the holder has to be set again on each bind.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.swipe_class_guardian_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Guardian guardian = getGuardian(position);

            // Each known relation code maps to a Chinese kinship label; any other code leaves the
            // label empty.
            String relationType = guardian.getRelationType();
            String relationTypeValue = "";
            if(relationType.equals("DADDY")) {
                relationTypeValue = "爸爸";
            } else if(relationType.equals("MOMMY")) {
                relationTypeValue = "妈妈";
            } else if(relationType.equals("GRANDPA")) {
                relationTypeValue = "爷爷";
            } else if(relationType.equals("GRANDMA")) {
                relationTypeValue = "奶奶";
            } else if(relationType.equals("MGRANDPA")) {
                relationTypeValue = "姥爷";
            } else if(relationType.equals("MGRANDMA")) {
                relationTypeValue = "姥姥";
            } else if(relationType.equals("OTHER")) {
                relationTypeValue = "其它";
            }

            holder.relationView.setText(relationTypeValue);

            // Mobile and avatar come from UserCache; a user it does not hold gets none.
            User user = UserCache.getInstance().getUser(guardian.getUser().getId());
            if (user != null) {

                holder.mobileView.setText(user.getMobile());

                String avatar = user.getAvatar();
                if (avatar != null && avatar.length() > 0) {
                    loadAvatar(holder.avatarView, avatar);
                } else {
                    holder.avatarView.setImageResource(defaultAvatars[0]);
                }
            } else {
                // A recycled row must not keep another guardian's mobile and avatar.
                holder.mobileView.setText("");
                holder.avatarView.setImageResource(defaultAvatars[0]);
            }

            // The flag comes from loadAuthStatus or registerVedioAuth; the text is cleared
            // otherwise because the row may be recycled.
            if(guardian.isHadAuth()) {
                holder.authStateView.setText("已授权");
            } else {
                holder.authStateView.setText("");
            }

            // Only the row at selectedPosition gets the light grey background; every other row is
            // reset to transparent.
            if (position == selectedPosition) {
                convertView.setBackgroundColor(0xffcccccc);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        /**
         * -1 means no row is highlighted, since no position is negative.
         */
        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        /**
         * Treats the clicked view's tag as a phone number string and dials it.
         */
        @Override
        public void onClick(View v) {
            String mobile = (String) v.getTag();
            dial(mobile);
        }

        class ViewHolder {
            ImageView avatarView;
            TextView relationView;
            TextView mobileView;
            TextView authStateView;

            Button phoneButton;

            public ViewHolder(View view) {
                avatarView = (ImageView) view.findViewById(R.id.class_plan_icon);
                relationView = (TextView) view.findViewById(R.id.class_plan_title);
                mobileView = (TextView) view.findViewById(R.id.class_plan_content);
                authStateView = (TextView) view.findViewById(R.id.class_plan_create_time);
                phoneButton = (Button) view.findViewById(R.id.guardian_phone);
                // The per-row phone button is hidden on every row.
                phoneButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Marks guardians that already hold an auth for the given device.
    public void loadAuthStatus(final int creatorId, final String deviceId) {
        // Asks for all video-device records of one creator; the response is parsed as a JSON array
        // with one VedioModel per element.
        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/api/video_device/creator?creatorId="+ creatorId)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures are only logged; the rows keep their current auth state and
                // no toast is shown.
                Log.e("vedio data exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()) {
                    String responseString = response.body().string();
                    Gson gson = new GsonBuilder().create();
                    JsonParser jsonParser = new JsonParser();
                    JsonArray jsonArray = jsonParser.parse(responseString).getAsJsonArray();

                    for(JsonElement jsonElement : jsonArray) {
                        VedioModel model = gson.fromJson(jsonElement, VedioModel.class);
                        // Example: for creatorId 42 and device D, an element with creatorId 42,
                        // deviceId D and authId 7 marks guardian 42 as authorized with auth 7; an
                        // element with authId 0 or another device changes nothing.
                        if(model.getCreatorId() == creatorId && model.getDeviceId().equals(deviceId)) {
                            // This loop runs on OkHttp's callback thread; only the adapter refresh
                            // below is posted to the UI thread.
                            for(Guardian guardian : guardians) {
                                if(model.getCreatorId() == guardian.getUser().getId() && model.getAuthId() > 0) {
                                    guardian.setHadAuth(true);
                                    guardian.setAuthId(model.getAuthId());
                                }
                            }
                        }
                    }

                    // Adapter notifications must come from the UI thread, hence runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            guardianAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "获取视频数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }

    public String getChannelId() {
        return this.channelId;
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which needs the
     * CALL_PHONE permission.
     */
    private void dial(String mobile) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + mobile));
        startActivity(dialIntent);
    }

    public void loadGuardians() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The kindergarten id is read from default shared preferences and falls back to 1 here.
        int kindergartenId = sharedPreferences.getInt("kindergartenid", 1);

        ApiClient.getInstance().getGuardians(this, kindergartenId, kidId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder().create();
                JsonParser parser = new JsonParser();
                JsonArray guardianArray = parser.parse(response).getAsJsonArray();
                // Clearing before refilling makes a reload, such as the one from onActivityResult,
                // replace the rows instead of appending duplicates.
                guardians.clear();
                for (JsonElement guardianElement : guardianArray) {
                    Guardian guardian = gson.fromJson(guardianElement, Guardian.class);

                    // Only guardians of this child are kept, and the nested patriarch actor user
                    // is copied into guardian.user, which getView and the auth methods read.
                    if(guardian.getStudentId() == kidId) {
                        guardian.setUser(guardian.getPatriarch().getActor().getUser());
                        guardians.add(guardian);
                        GuardianManager.getInstance().upsertGuardian(guardian);
                        // One auth-status request per kept guardian; each can complete after the
                        // notify below and then triggers its own refresh.
                        loadAuthStatus(guardian.getUser().getId(), vedioDeviceId);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        guardianAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(new Runnable() {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 2 for request code 1016 reloads the guardian list; any other result is
        // ignored.
        if(resultCode == 2 && requestCode == 1016) {
            loadGuardians();
        }
    }

    // Grants the selected guardian access to the device, then records the auth on the server.
    public void submitAuth() {

        // A positive authId means the selected guardian already holds an auth, so only a log line
        // is written.
        if(authId > 0) {
            Log.d("setUserAuthTager", "auth is exit!!");
        } else {
            // userId is tested first, so mobile, which is null until a row is tapped, is only read
            // after a selection.
            if(userId > 0 && mobile.length() > 0) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Here the kindergarten id falls back to 0 and is sent on as schoolId.
                final int kindergartenId = sharedPreferences.getInt("kindergartenid", 0);

                // Long.parseLong throws NumberFormatException if roleId is null or not numeric.
                // The new Handler binds to the calling thread's looper, the UI thread for a button
                // click, so the result is handled there.
                AuthBusiness.getInstance().registerAuth(Long.parseLong(roleId), vedioDeviceId, getChannelId(), mobile, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        AuthBusiness.AuthResult result = (AuthBusiness.AuthResult) msg.obj;
                        // what 0 with a response means the SDK granted access; its authId is then
                        // stored on the server through registerVedioAuth.
                        if (msg.what == 0 && result.response != null) {
                            Log.d("setUserAuthTager", "msg:" + msg.getData());
                            SetUserAuthTager.Response response = (SetUserAuthTager.Response) result.response;

                            registerVedioAuth(vedioDeviceId, getChannelId(), userId, classId, roleId, kindergartenId, response.data.authId);

                        } else {
                            // Any other outcome shows the SDK's message and posts nothing to the
                            // server.
                            Toast.makeText(VedioAuthActivity.this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

    }

    // Revokes the selected guardian's auth, then removes the record on the server.
    public void removeAuth(long authId) {

        // With no auth held by the selected guardian there is nothing to revoke, so only a log
        // line is written.
        if(this.authId <= 0) {
            Log.d("setUserAuthTager", "auth is not exit!!");
        } else {

            // The argument is checked as well as the field; coming from delVedioAuth both hold the
            // same value.
            if (this.userId > 0 && authId > 0) {

                AuthBusiness.getInstance().removeAuth(authId, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Log.d("delUserAuthTager", "msg:" + msg.getData());

                        // The server record goes only once the SDK has revoked the access (what 0).
                        if (msg.what == 0) {
                            unregisterVedioAuth(vedioDeviceId, userId);
                        } else {
                            Toast.makeText(VedioAuthActivity.this, ((AuthBusiness.AuthResult) msg.obj).message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Posts the auth record as a JSON object with deviceId, channelId, creatorId, klassId, roleId,
     * schoolId and authId. On success it marks the matching guardian as authorized and refreshes
     * the list.
     */
    public void registerVedioAuth(final String deviceId, String channelId, final int creatorId, int klassId, String roleId,  int schoolId, final long authId) {

        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("deviceId", deviceId);
        bodyJson.put("channelId", channelId);
        bodyJson.put("creatorId", creatorId);
        bodyJson.put("klassId", klassId);
        bodyJson.put("roleId", roleId);
        bodyJson.put("schoolId", schoolId);
        bodyJson.put("authId", authId);

        RequestBody body = RequestBody.create(JSON, bodyJson.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/api/video_device")
                .post(body)
                .build();

        // onFailure only logs, so on a transport failure no toast appears and no row changes.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "视频授权失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    return;
                }
                Log.d("add Vedio auth", "success");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "视频授权成功!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // Only the first guardian with this user id is updated.
                        for(Guardian guardian : guardians) {
                            if(guardian.getUser().getId() == creatorId) {
                                guardian.setAuthId(authId);
                                guardian.setHadAuth(true);
                                break;
                            }
                        }
                        // The selected guardian now holds this auth, so a second tap sends nothing.
                        if (userId == creatorId) {
                            VedioAuthActivity.this.authId = authId;
                        }

                        guardianAdapter.notifyDataSetChanged();

                    }
                });
            }
        });
    }

    /**
     * Sends an HTTP DELETE whose JSON body names the device and the creator; on success the
     * guardian with that user id is removed from the list.
     */
    public void unregisterVedioAuth(final String deviceId, final int creatorId) {

        OkHttpClient client = new OkHttpClient();
        String token = TokenManager.getInstance().getToken();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject bodyJson = new JSONObject();
        bodyJson.put("deviceId", deviceId);
        bodyJson.put("creatorId", creatorId);

        RequestBody body = RequestBody.create(JSON, bodyJson.toString());
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", token)
                .url(ApiClient.getBaseUrl() + "/api/video_device")
                .delete(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("del auth exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success status leaves the list and authId unchanged and only shows a
                // toast.
                if(response.isSuccessful()) {
                    Log.d("del vedio auth", "success");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "删除视频授权成功!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // Scans from the end and removes only the last guardian with this user
                            // id; the row stays gone until loadGuardians runs again.
                            for(int i=guardians.size() - 1; i>=0; i--) {
                                Guardian guardian = guardians.get(i);
                                if(guardian.getUser().getId() == creatorId) {
                                    guardians.remove(i);
                                    break;
                                }
                            }
                            // Clearing authId for the selected guardian means a repeated delete
                            // only logs.
                            if (userId == creatorId) {
                                VedioAuthActivity.this.authId = 0;
                            }

                            guardianAdapter.notifyDataSetChanged();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "删除视频授权信息失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }

            }
        });
    }


}
