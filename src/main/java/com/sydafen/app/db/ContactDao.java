/*
 * A thin layer over the DbManager singleton: each method hands contact saving and loading to it
 * unchanged, so storage rules and the map's keys are decided there.
 */
package com.sydafen.app.db;

import android.content.Context;

import com.fanxin.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

public class ContactDao {

    public ContactDao(Context context) {
    }

    /**
     * 保存好友list
     */
    public void saveContacts(List<EaseUser> contactList) {
        DbManager.getInstance().saveContactList(contactList);
    }

    /**
     * 获取好友list
     */
    public Map<String, EaseUser> getContacts() {
        return DbManager.getInstance().getContactList();
    }

    /**
     * 保存一个好友
     */
    public void saveContact(EaseUser user) {
        DbManager.getInstance().saveContact(user);
    }

}
