/*
 * Turns a JSON object into an EaseUser: hxid gives the id, nick and avatar are copied, the full
 * JSON is kept as its user info, and then its initial letter is set.
 */
package com.sydafen.app.main.image;

import com.alibaba.fastjson.JSONObject;
import com.fanxin.easeui.domain.EaseUser;
import com.fanxin.easeui.utils.EaseCommonUtils;

public class EaseUserParser {
    public static EaseUser parseEaseUser(JSONObject object) {
        EaseUser easeUser = new EaseUser(object.getString("hxid"));
        easeUser.setNick(object.getString("nick"));
        easeUser.setAvatar(object.getString("avatar"));
        easeUser.setUserInfo(object.toJSONString());
        EaseCommonUtils.setUserInitialLetter(easeUser);
        return easeUser;
    }
}
