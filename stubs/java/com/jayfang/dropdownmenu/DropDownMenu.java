/*
 * Stand-in for the drop-down menu library's DropDownMenu (com.jayfang.dropdownmenu, not served by any registry):
 * one title per column; a tap on a title opens the column's rows in a popup list, and choosing a row shows it as
 * the title and tells the listener. The look setters are kept to the few that show.
 */
package com.jayfang.dropdownmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DropDownMenu extends LinearLayout {

    private List<String[]> menuItems = new ArrayList<>();
    private String[] defaultTitles;
    private OnMenuSelectedListener listener;
    private int titleTextSize = 14;
    private int titleTextColor = 0xFF777777;
    private int menuBackColor = 0xFFFFFFFF;
    private int listBackColor = 0xFFFFFFFF;
    private int downArrow;

    public DropDownMenu(Context context) {
        super(context);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; the number of columns here comes from the list given to setmMenuItems.
     */
    public void setmMenuCount(int count) {
    }

    /**
     * Ignored here, so the popup lists every row; the library limits the list's height to this
     * many rows.
     */
    public void setmShowCount(int count) {
    }

    /**
     * Ignored; rows never show a check mark here, unlike the library, which marks the chosen row.
     */
    public void setShowCheck(boolean showCheck) {
    }

    public void setmMenuTitleTextSize(int size) {
        titleTextSize = size;
    }

    public void setmMenuTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setmMenuListTextSize(int size) {
    }

    public void setmMenuListTextColor(int color) {
    }

    public void setmMenuBackColor(int color) {
        menuBackColor = color;
    }

    public void setmMenuPressedBackColor(int color) {
    }

    public void setmMenuPressedTitleTextColor(int color) {
    }

    public void setmCheckIcon(int resId) {
    }

    /**
     * Ignored; the title keeps the down arrow while the popup is open, where the library swaps in
     * this up arrow.
     */
    public void setmUpArrow(int resId) {
    }

    public void setmDownArrow(int resId) {
        downArrow = resId;
    }

    public void setmMenuListBackColor(int color) {
        listBackColor = color;
    }

    public void setmMenuListSelectorRes(int resId) {
    }

    public void setmArrowMarginTitle(int margin) {
    }

    public void setShowDivider(boolean showDivider) {
    }

    public void setMenuSelectedListener(OnMenuSelectedListener listener) {
        this.listener = listener;
    }

    public void setmMenuItems(List<String[]> menuItems) {
        this.menuItems = menuItems;
        removeAllViews();
        setBackgroundColor(menuBackColor);
        for (int column = 0; column < menuItems.size(); column++) {
            addView(title(column), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        showDefaultTitles();
    }

    public void setDefaultMenuTitle(String[] titles) {
        this.defaultTitles = titles;
        showDefaultTitles();
    }

    private void showDefaultTitles() {
        for (int column = 0; column < getChildCount(); column++) {
            String[] rows = menuItems.get(column);
            String text = defaultTitles != null && column < defaultTitles.length ? defaultTitles[column]
                    : rows.length > 0 ? rows[0] : "";
            ((TextView) getChildAt(column)).setText(text);
        }
    }

    private TextView title(final int column) {
        final TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setPadding(8, 16, 8, 16);
        title.setTextSize(titleTextSize);
        title.setTextColor(titleTextColor);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, downArrow, 0);
        title.setOnClickListener(v -> {
            final ListView list = new ListView(getContext());
            list.setBackgroundColor(listBackColor);
            list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, menuItems.get(column)));
            final PopupWindow popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new ColorDrawable(listBackColor));
            list.setOnItemClickListener((parent, view, row, id) -> {
                title.setText(menuItems.get(column)[row]);
                popup.dismiss();
                if (listener != null) {
                    listener.onSelected(list, row, column);
                }
            });
            popup.showAsDropDown(this);
        });
        return title;
    }
}
