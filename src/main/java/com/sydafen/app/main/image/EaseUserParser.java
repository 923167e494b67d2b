package com.sydafen.app.main.image;

import com.alibaba.fastjson.JSONObject;
import com.fanxin.easeui.domain.EaseUser;

public class EaseUserParser {
    /**
     * The hxid field becomes the user id; fastjson returns null for a missing field.
     */
    public static EaseUser parseEaseUser(JSONObject object) {
        EaseUser easeUser = new EaseUser(object.getString("hxid"));
        easeUser.d(object.getString("nick"));
        easeUser.b(object.getString("avatar"));
        easeUser.c(object.toJSONString());
        com.fanxin.easeui.d.a.a(easeUser);
        return easeUser;
    }
}
