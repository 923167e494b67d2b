/*
 * Stand-in for the swipe-menu list library's SwipeMenuListView (com.baoyz.swipemenulistview, not served by any
 * registry): a ListView whose rows, once a menu creator is set, show their menu when swiped to the left (or by
 * smoothOpenMenu); a tap on a menu button calls the menu item listener, which closes the menu unless it returns
 * true.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private OnMenuStateChangeListener menuStateChangeListener;
    private MenuAdapter menuAdapter;
    private int openPosition = -1;
    private float downX;
    private float downY;
    private int downPosition;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        menuAdapter = new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        refresh();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.menuStateChangeListener = listener;
    }

    public void smoothOpenMenu(int position) {
        if (menuCreator == null) {
            return;
        }
        smoothCloseMenu();
        openPosition = position;
        if (menuStateChangeListener != null) {
            menuStateChangeListener.onMenuOpen(position);
        }
        refresh();
    }

    public void smoothCloseMenu() {
        int closed = openPosition;
        openPosition = -1;
        if (closed >= 0 && menuStateChangeListener != null) {
            menuStateChangeListener.onMenuClose(closed);
        }
        refresh();
    }

    private void refresh() {
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * This stub acts only when the finger lifts. A horizontal move of more than 100 pixels, with
     * vertical travel under half of it, opens the menu (leftward) or closes it at once. For
     * example, dx -150 with dy 60 opens it, since 60 is under 75. onSwipeStart and onSwipeEnd fire
     * together. The library instead lets the row follow the finger and slides the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (downPosition >= 0 && Math.abs(dx) > 100 && Math.abs(ev.getY() - downY) < Math.abs(dx) / 2) {
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(downPosition);
                    }
                    if (dx < 0) {
                        smoothOpenMenu(downPosition);
                    } else {
                        smoothCloseMenu();
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeEnd(downPosition);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        /**
         * This stub ignores convertView and builds a new row on each call, with menu buttons only
         * for the open row, unlike the library, which reuses convertView.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(inner.getView(position, null, row), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (menuCreator != null && position == openPosition) {
                final SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                for (int i = 0; i < menu.items.size(); i++) {
                    SwipeMenuItem item = menu.items.get(i);
                    ImageView button = new ImageView(getContext());
                    button.setBackgroundResource(item.background);
                    button.setImageResource(item.icon);
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    final int index = i;
                    button.setOnClickListener(v -> {
                        if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            smoothCloseMenu();
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
