/*
 * Pull-to-refresh layout from the cptr library, used unchanged and created only from XML
 * attributes through its single constructor.
 */
package com.sydafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.chanven.lib.cptr.PtrClassicFrameLayout;

/**
 * 下拉刷新、上拉加载更多的列表框
 */
public class SubPtrClassicFrameLayout extends PtrClassicFrameLayout {

    public SubPtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
