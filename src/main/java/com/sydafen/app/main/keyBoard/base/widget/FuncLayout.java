/*
 * Keeps panels keyed by int in a SparseArray and shows at most one at a time. currentKey records
 * which one is shown, and is NONE while the layout is hidden. The layout itself starts GONE and
 * only show makes it visible.
 */
package com.sydafen.app.main.keyBoard.base.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 键盘下方的功能面板：按编号放入若干面板，一次显示其中一个
 */
public class FuncLayout extends FrameLayout {

    public interface OnFuncKeyBoardListener {
        /** 打开了编号为 key 的面板 */
        void onFuncChanged(int key);

        /** 面板收起 */
        void onKeyBoardClosed();
    }

    /**
     * Sentinel for "no open panel", so this value cannot be used as a panel key.
     */
    public static final int NONE = Integer.MIN_VALUE;

    private final SparseArray<View> funcViews = new SparseArray<>();
    private int currentKey = NONE;

    public FuncLayout(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void addFuncView(int key, View view) {
        // Reusing a key replaces the mapping, but the earlier view stays a child that show no
        // longer reaches.
        funcViews.put(key, view);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getCurrentKey() {
        return currentKey;
    }

    public int keyAt(int index) {
        // SparseArray keeps its keys sorted ascending, so index 0 is the smallest key.
        return funcViews.keyAt(index);
    }

    public int count() {
        return funcViews.size();
    }

    public void show(int key) {
        for (int i = 0; i < funcViews.size(); i++) {
            // A key with no panel hides every panel, yet still marks the layout open under that
            // key.
            funcViews.valueAt(i).setVisibility(funcViews.keyAt(i) == key ? VISIBLE : GONE);
        }
        currentKey = key;
        setVisibility(VISIBLE);
    }

    public void hide() {
        currentKey = NONE;
        setVisibility(GONE);
    }
}
