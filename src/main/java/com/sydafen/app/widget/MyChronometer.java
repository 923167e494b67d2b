/*
 * Chronometer that always tells its base class the window is visible, so hiding the window does
 * not change its running state and it keeps counting.
 */
package com.sydafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;

/** 窗口不可见时仍保持计时 */
public class MyChronometer extends Chronometer{

	public MyChronometer(Context context,AttributeSet attrs,int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	public MyChronometer(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	public MyChronometer(Context context) {
		super(context);
	}

	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// The real visibility argument is ignored and VISIBLE passed instead.
		super.onWindowVisibilityChanged(View.VISIBLE);
	}
	
}
