/*
 * Page indicator that animates its dots when the emoticon pager moves. onPageSelected marks one
 * dot as selected and pops it in, while onPageChanged shrinks one dot, swaps drawables and then
 * grows the other. Both paths first resize the dot list to the page set's page count through the
 * base class. The three AnimatorSet fields hold the last started sets, so a still-running one can
 * be cancelled before a new one replaces it. Every scale animation here runs for 100 ms, from or
 * to a scale of 0.25.
 */
package com.sydafen.app.main.keyBoard.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sydafen.app.main.keyBoard.base.data.PageSetEntity;
import com.sydafen.app.main.keyBoard.base.widget.EmoticonsIndicatorView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimEmoticonsIndicatorView extends EmoticonsIndicatorView {

    protected AnimatorSet showSet;
    protected AnimatorSet selectSet;
    protected AnimatorSet deselectSet;

    public AnimEmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPageSelected(int pageIndex, PageSetEntity pageSetEntity) {
        if( checkPageSetEntity(pageSetEntity) ) {
            updateIndicatorCount(pageSetEntity.getPageCount());

            // Every dot is reset to the normal drawable first, so only the dot at pageIndex shows
            // as selected; pageIndex must be within the dot list or get throws.
            for(ImageView image : imageViews) {
                image.setImageDrawable(normalDrawable);
            }
            imageViews.get(pageIndex).setImageDrawable(selectedDrawable);
            final ImageView image = imageViews.get(pageIndex);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, "scaleX", 0.25f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, "scaleY", 0.25f, 1f);
            // Cancelling a running pop-in leaves only the newest selection's animation running.
            if(showSet != null && showSet.isRunning()) {
                showSet.cancel();
                showSet = null;
            }
            showSet = new AnimatorSet();
            showSet.play(scaleX).with(scaleY);
            showSet.setDuration(100);
            showSet.start();
        }
    }

    @Override
    public void onPageChanged(int presentIndex, int oldPageIndex, PageSetEntity pageSetEntity) {
        if( checkPageSetEntity(pageSetEntity) ) {
            updateIndicatorCount(pageSetEntity.getPageCount());

            boolean skipFadeOutAnim = false;

            // Negative or equal indices fall back to page 0 for both, e.g. (2, 2) or (-1, 3)
            // become (0, 0).
            if( presentIndex < 0 || oldPageIndex < 0 || oldPageIndex == presentIndex) {
                presentIndex = oldPageIndex = 0;
            }

            if( presentIndex < 0) {
                oldPageIndex = presentIndex = 0;
                skipFadeOutAnim = true;
            }


            // fromImage is taken at presentIndex and shrinks; toImage is taken at oldPageIndex and
            // grows.
            final ImageView fromImage = imageViews.get(presentIndex);
            final ImageView toImage = imageViews.get(oldPageIndex);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(fromImage, "scaleX", 1f, 0.25f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(fromImage, "scaleY", 1f, 0.25f);
            if(deselectSet != null && deselectSet.isRunning()){
                deselectSet.cancel();
                deselectSet = null;
            }
            deselectSet = new AnimatorSet();
            deselectSet.play(scaleX).with(scaleY);
            deselectSet.setDuration(100);

            ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(toImage, "scaleX", 0.25f, 1f);
            ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(toImage, "scaleY", 0.25f, 1f);
            if(selectSet != null && selectSet.isRunning()){
                selectSet.cancel();
                selectSet = null;
            }
            selectSet = new AnimatorSet();
            selectSet.play(scaleX2).with(scaleY2);
            selectSet.setDuration(100);

            // With skipFadeOutAnim the grow animation starts at once; otherwise it waits for the
            // shrink to end.
            if (skipFadeOutAnim) {
                selectSet.start();
            }else {
                // The listener sits on scaleX alone; because scaleX and scaleY share the set's 100
                // ms duration, its end marks the end of the whole shrink.
                scaleX.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fromImage.setImageDrawable(normalDrawable);
                        // Single-value animators start from the current scale of 0.25 and bring
                        // the dot back to 1 at the default duration, so the deselected dot ends at
                        // full size with the normal drawable.
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fromImage, "scaleX", 1f);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fromImage, "scaleY", 1f);
                        AnimatorSet finalSet = new AnimatorSet();
                        finalSet.play(scaleX).with(scaleY);
                        finalSet.start();

                        // Only after the shrink does the other dot get the selected drawable and
                        // its 0.25 to 1 grow, so the two animations play one after the other.
                        toImage.setImageDrawable(selectedDrawable);
                        selectSet.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                deselectSet.start();
            }
        }
    }
}
