/*
 * Stand-in for the chat UI kit's helpers: the initial letter a contact list sorts by.
 */
package com.fanxin.easeui.utils;

import com.fanxin.easeui.domain.EaseUser;

public class EaseCommonUtils {

    /** The upper-case first letter of the nickname (else the user name), "#" when it is not a letter A-Z. */
    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getNick() != null && !user.getNick().isEmpty() ? user.getNick() : user.getUsername();
        char first = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        user.setInitialLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
    }
}
