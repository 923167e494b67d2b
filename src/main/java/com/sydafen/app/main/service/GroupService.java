/*
 * Caches the member list of every group the signed-in user has joined. Each start command launches
 * a worker thread that fetches the joined groups and then each group's details from the Hyphenate
 * server. For each group the server resolves, it posts message 1000 carrying the group id to a
 * handler. The handler posts that id to groupMembers.php and stores the returned JSON array in
 * FileCache under the group id.
 */
package com.sydafen.app.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.sydafen.app.main.cache.FileCache;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.FormParam;

import java.util.ArrayList;
import java.util.List;

public class GroupService extends Service {

    /**
     * Built with no explicit Looper, so it binds to the thread that constructs the service, and
     * loadMembers runs there rather than on the worker thread.
     */
    private Handler messageHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1000 is the only message code handled, and obj must be the String group id.
            if (msg.what==1000) {
                String groupId =(String)msg.obj;
                loadMembers(groupId);
                }
            }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is used only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request spawns another fetch thread, so repeated starts can run fetches side
        // by side.
        loadGroups();
        return super.onStartCommand(intent, flags, startId);
    }

    private void loadGroups(){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // These server calls block, which is why they run on a separate thread.
                        List<EMGroup> groups = EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                        for (EMGroup group : groups){
                            EMGroup info = EMClient.getInstance().groupManager().getGroupFromServer(group.getGroupId());
                            // Groups whose detail lookup returns null or has no id are skipped.
                            if (info != null && info.getGroupId() != null){
                                Message msg = messageHandler.obtainMessage();
                                msg.what=1000;
                                msg.obj = info.getGroupId();//群ID;
                                msg.sendToTarget();
                            }
                        }
                    } catch (HyphenateException e) {
                        // An exception ends the loop, so the remaining groups are not posted; ids
                        // already sent still load.
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    private void loadMembers(final String groupId) {
            List<FormParam> params = new ArrayList<>();
            params.add(new FormParam("groupId", groupId));
            ApiClient.getInstance().postForm(params, "groupMembers.php", new ApiClient.JsonCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    // The code string is parsed as an integer: {"code":"1000","data":[...]} is
                    // cached, while "code":"0" is ignored.
                    if (result.containsKey("code") && Integer.parseInt(result.getString("code")) == 1000 && result.containsKey("data") && result.get("data") instanceof JSONArray) {
                        JSONArray data = result.getJSONArray("data");
                        // Keyed by group id, so each successful reply replaces that group's
                        // earlier cached list.
                        FileCache.getInstance(getApplicationContext()).saveJsonArray(groupId, data);
                    }
                }
                @Override
                public void onError(String error) {
                }
            });
        }
    }
