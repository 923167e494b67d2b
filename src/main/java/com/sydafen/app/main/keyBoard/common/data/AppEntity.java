/*
 * Immutable pair of a drawable resource id and a display name for one function panel entry; an
 * icon of 0 shows no drawable.
 */
package com.sydafen.app.main.keyBoard.common.data;

/**
 * 功能面板中的一项：图标和名称
 */
public class AppEntity {

    final int icon;
    final String funcName;

    public AppEntity(int icon, String funcName) {
        this.icon = icon;
        this.funcName = funcName;
    }

    public int getIcon() {
        return icon;
    }

    public String getFuncName() {
        return funcName;
    }
}
