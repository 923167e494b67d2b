/*
 * Binder that fills QqActivity's toolbar and ekBar fields from the views with ids toolbar and
 * ek_bar, and clears both on unbind; each lookup goes through findRequiredView, so a missing view
 * fails the bind.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.view.View;

import butterknife.ButterKnife;

import com.sydafen.app.R;

public class QqActivity$$ViewBinder<T extends QqActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.ek_bar, "field 'ekBar'");
    target.ekBar = finder.castView(view, R.id.ek_bar, "field 'ekBar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.ekBar = null;
  }
}
