/*
 * ViewPager whose swipe paging can be turned off and is off at first. While noScroll is true both
 * touch handlers return false, so swipes neither change pages nor get taken from child views, yet
 * setCurrentItem still changes pages from code.
 */
package com.sydafen.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPage extends ViewPager
{
	private boolean noScroll = true;
	public NoScrollViewPage(Context context)
	{
		super(context);
	}
	public NoScrollViewPage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public void setNoScroll(boolean noScroll)
	{
		this.noScroll = noScroll;
	}
  
	 @Override
	 public void scrollTo(int x, int y)
	 {
	  super.scrollTo(x, y);
	 }
	 @Override
	 public boolean onTouchEvent(MotionEvent arg0)
	 {
		 return noScroll ? false : super.onTouchEvent(arg0);
	 }
	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent arg0)
	 {
		 return noScroll ? false : super.onInterceptTouchEvent(arg0);
	 }
	 
	 @Override
	 public void setCurrentItem(int item, boolean smoothScroll)
	 {
	  super.setCurrentItem(item, smoothScroll);
	 }
	 @Override
	 public void setCurrentItem(int item)
	 {
	  // The one-argument form always jumps without animation.
	  super.setCurrentItem(item, false);
	 }
}
