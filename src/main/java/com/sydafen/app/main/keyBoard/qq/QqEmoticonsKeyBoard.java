/*
 * Builds a bar of panel buttons above a FuncLayout and switches panels for an attached RTEditText.
 * Each addFuncView call registers a panel and adds a button that toggles it; setAdapter builds the
 * emoticon grid and registers it under FUNC_EMOTICON. Opening a panel first hides the soft
 * keyboard, then tells every registered listener the key. Closing tells listeners only if a panel
 * was open. setEditorText must be called before taps can insert text or move the soft keyboard;
 * release drops the editor and the listeners.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ArrayAdapter;

import com.onegravity.rteditor.RTEditText;
import com.sydafen.app.main.activity.KDevBaseActivity;
import com.sydafen.app.main.keyBoard.base.data.PageSetEntity;
import com.sydafen.app.main.keyBoard.base.utils.KeyBoardUtils;
import com.sydafen.app.main.keyBoard.base.widget.AutoHeightLayout;
import com.sydafen.app.main.keyBoard.base.widget.FuncLayout;
import com.sydafen.app.main.keyBoard.common.Constants;
import com.sydafen.app.main.keyBoard.emoji.EmojiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑器下方的键盘条：一排按钮切换功能面板（格式、图片、表情、更多），面板显示在按钮下方。
 */
public class QqEmoticonsKeyBoard extends AutoHeightLayout {

    /** 表情面板的编号 */
    public static final int FUNC_EMOTICON = 0;

    private final LinearLayout buttonBar;
    private final EmoticonsToolBarView toolBarView;
    private final FuncLayout funcLayout;
    private final List<FuncLayout.OnFuncKeyBoardListener> listeners = new ArrayList<>();
    private RTEditText editor;
    private KDevBaseActivity baseActivity;

    public QqEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(0xFFF0F0F0);
        buttonBar = new LinearLayout(context);
        // Width 0 with weight 1 gives the panel buttons all the width left after the fixed tool
        // items on the right.
        bar.addView(buttonBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        toolBarView = new EmoticonsToolBarView(context);
        bar.addView(toolBarView);
        addView(bar);
        funcLayout = new FuncLayout(context);
        // It is added after the bar, so in this vertical layout the panel sits below the buttons.
        addView(funcLayout);
    }

    /** 键盘条上的固定按钮 */
    public static class EmoticonsToolBarView extends LinearLayout {

        public EmoticonsToolBarView(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        public void addFixedToolItemView(boolean isRight, int iconRes, PageSetEntity pageSetEntity, OnClickListener listener) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(iconRes);
            item.setPadding(12, 12, 12, 12);
            item.setOnClickListener(listener);
            // isRight appends after the existing items. Otherwise the item goes to index 0, so
            // left items added later come before earlier ones.
            addView(item, isRight ? getChildCount() : 0);
        }
    }

    public EmoticonsToolBarView getEmoticonsToolBarView() {
        return toolBarView;
    }

    public void setBaseActivity(KDevBaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setEditorText(RTEditText editor) {
        this.editor = editor;
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        listeners.add(listener);
    }

    /** 放入编号为 key 的面板，并在键盘条上加一个切换它的按钮 */
    public void addFuncView(final int key, View view) {
        funcLayout.addFuncView(key, view);
        Button button = new Button(getContext());
        // Labels follow the key: 0 is 表情, 1 is 格式, 2 is 图片, and any other key is 更多. A repeated
        // key adds a second button for the same panel.
        button.setText(key == FUNC_EMOTICON ? "表情" : key == 1 ? "格式" : key == 2 ? "图片" : "更多");
        button.setTag(key);
        button.setOnClickListener(v -> toggleFuncView(key));
        buttonBar.addView(button);
    }

    /** 表情面板：点击表情插入编辑器，并通知监听者 */
    public void setAdapter(final PageSetEntity pageSetEntity) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        List<String> codes = new ArrayList<>();
        for (Object emoticon : pageSetEntity.getEmoticons()) {
            // Every element must be an EmojiInfo, or the cast throws ClassCastException.
            codes.add(((EmojiInfo) emoticon).code);
        }
        // The grid shows all the codes in one scrolling grid, seven to a row.
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, codes));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            EmojiInfo emoji = (EmojiInfo) pageSetEntity.getEmoticons().get(position);
            if (editor != null) {
                // getSelectionStart gives -1 when the editor has no selection, so it is clamped to
                // 0 and the code goes at the start.
                editor.getText().insert(Math.max(editor.getSelectionStart(), 0), emoji.code);
            }
            // Called even with no editor attached, so the set's listener must be non-null.
            pageSetEntity.getListener().onEmoticonClick(emoji, Constants.EMOTICON_CLICK_TEXT, false);
        });
        addFuncView(FUNC_EMOTICON, grid);
    }

    private void toggleFuncView(int key) {
        // Tapping the open panel's button closes it; tapping any other button switches straight to
        // that panel.
        if (funcLayout.getCurrentKey() == key) {
            hideFuncLayout();
        } else {
            if (editor != null) {
                // The soft keyboard is hidden before the panel is shown, so the panel replaces it
                // rather than appearing alongside it.
                KeyBoardUtils.closeSoftKeyboard(editor);
            }
            funcLayout.show(key);
            for (FuncLayout.OnFuncKeyBoardListener listener : listeners) {
                listener.onFuncChanged(key);
            }
        }
    }

    /** 显示功能面板（已有面板打开时不变，否则打开第一个） */
    public void showFuncView() {
        // keyAt(0) is the smallest key, so FUNC_EMOTICON opens first when it was added; with no
        // panels nothing happens.
        if (funcLayout.getCurrentKey() == FuncLayout.NONE && funcLayout.count() > 0) {
            toggleFuncView(funcLayout.keyAt(0));
        }
    }

    public void hideFuncLayout() {
        // This guard keeps repeated calls from notifying listeners more than once per close.
        if (funcLayout.getCurrentKey() != FuncLayout.NONE) {
            funcLayout.hide();
            for (FuncLayout.OnFuncKeyBoardListener listener : listeners) {
                listener.onKeyBoardClosed();
            }
        }
    }

    /** 点了编辑器：收起功能面板，让软键盘输入 */
    public void onEditorClick() {
        hideFuncLayout();
        if (editor != null) {
            // Focusability is restored before requestFocus, because a non-focusable view ignores
            // the request.
            editor.setFocusable(true);
            editor.setFocusableInTouchMode(true);
            editor.requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editor, 0);
        }
    }

    public void setKeyboardVisible(boolean visible) {
        // Hides the bar and the panels together; the open panel key and the listeners are left as
        // they are.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void reset() {
        // Closes both the panel and the soft keyboard, and leaves focus and listeners in place.
        hideFuncLayout();
        if (editor != null) {
            KeyBoardUtils.closeSoftKeyboard(editor);
        }
    }

    public void release() {
        // After this, the editor null checks turn insertion and keyboard calls into no-ops, and
        // panel open and close events reach no listener.
        listeners.clear();
        editor = null;
        baseActivity = null;
    }
}
