/*
 * Process-wide holder of the user's JSON info in a private preferences file. init must run with a
 * Context before getInstance, which throws otherwise. saveUserInfo stores the object as a string,
 * and getUserInfo parses it back.
 */
package com.sydafen.app.main.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class UserInfoStore {

    /**
     * Static fields, so they are set by the single construction and shared through the one
     * instance.
     */
    private static SharedPreferences prefs;
    private static UserInfoStore instance;
    private static SharedPreferences.Editor editor;
    private String userInfoKey = "shared_key_user_info";

    private UserInfoStore(Context context){
        prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    /**
     * Only the first call's Context is used; later calls change nothing.
     */
    public synchronized static void init(Context context){

        if(instance == null){
            instance = new UserInfoStore(context);
        }
    }
    public synchronized static UserInfoStore getInstance(){

        if(instance == null){
            throw new RuntimeException("please init first!");
        }

        return instance;
    }

    public void saveUserInfo(JSONObject jsonObject){
        // A null object is saved as an empty string, which getUserInfo treats as nothing saved.
        // commit writes synchronously.
        String data = "";
        try {
            if (jsonObject != null) {
                data = jsonObject.toJSONString();
            }
        } catch (JSONException e) {
        }
        editor.putString(userInfoKey, data);
        editor.commit();
    }

    public JSONObject getUserInfo(){
        JSONObject jsonObject = new JSONObject();
        String data=prefs.getString(userInfoKey, null);
        // If nothing was saved, or null was (stored as ""), an empty JSONObject is returned
        // instead of null.
        if(data!=null && data.length() > 0) {
            jsonObject= JSONObject.parseObject(data);
        }
        return jsonObject;
    }
}
