/*
 * Defers a subclass's loadData until its view exists and the fragment is visible. Visibility is
 * reported through setUserVisibleHint, used by pagers, and onHiddenChanged, used by show and hide.
 * loadData runs at most once per created view, because onCreateView re-arms the pending flag.
 */
package com.sydafen.app.widget.imgpreview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyFragment extends Fragment {
    private boolean viewCreated;
    private boolean userVisible;
    /**
     * True while a load is still due; lazyLoad clears it when it calls loadData.
     */
    private boolean dataLoaded = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-arms the load so a recreated view fetches its data again.
        dataLoaded = true;
        View view = createView(inflater, container, savedInstanceState);
        viewCreated = true;
        // Covers a fragment that was marked visible before its view existed.
        lazyLoad();
        return view;
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        userVisible = true;
        lazyLoad();
    }

    protected void onInvisible() {
        userVisible = false;
    }

    protected void lazyLoad() {
        if (viewCreated && userVisible && dataLoaded) {
            dataLoaded = false;
            loadData();
        }
    }

    protected abstract void loadData();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Blocks loads until a new view is created.
        viewCreated = false;
    }
}
