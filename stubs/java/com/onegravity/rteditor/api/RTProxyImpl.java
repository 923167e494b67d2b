/*
 * Stand-in for the rich-text editor's RTProxyImpl: the screen the editor runs in.
 */
package com.onegravity.rteditor.api;

import android.app.Activity;

public class RTProxyImpl implements RTProxy {

    final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }
}
