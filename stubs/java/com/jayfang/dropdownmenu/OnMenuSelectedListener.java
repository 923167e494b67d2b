/*
 * Stand-in for the drop-down menu library (com.jayfang.dropdownmenu, not served by any registry): told which row
 * of which column was chosen.
 */
package com.jayfang.dropdownmenu;

import android.view.View;

public interface OnMenuSelectedListener {
    void onSelected(View listView, int rowIndex, int columnIndex);
}
