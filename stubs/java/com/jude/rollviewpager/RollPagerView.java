/*
 * Stand-in for the roll-pager library's carousel: a pager that moves to the next page every play delay (wrapping
 * to the first) and shows its hint view over the pages.
 */
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;

public class RollPagerView extends FrameLayout {

    private final ViewPager pager;
    private ColorPointHintView hintView;
    private int playDelay;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 0) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, playDelay);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHint();
            }
        });
    }

    public void setPlayDelay(int millis) {
        playDelay = millis;
    }

    /**
     * Empty in this stub, so the duration is ignored, unlike the roll-pager library, where it sets
     * how long the slide between pages takes.
     */
    public void setAnimationDurtion(int millis) {
    }

    public void setAdapter(StaticPagerAdapter adapter) {
        pager.setAdapter(adapter);
        removeCallbacks(roll);
        if (playDelay > 0) {
            postDelayed(roll, playDelay);
        }
        showHint();
    }

    public void setHintView(ColorPointHintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        showHint();
    }

    public ViewPager getViewPager() {
        return pager;
    }

    private void showHint() {
        if (hintView != null && pager.getAdapter() != null) {
            hintView.show(pager.getAdapter().getCount(), pager.getCurrentItem());
        }
    }
}
