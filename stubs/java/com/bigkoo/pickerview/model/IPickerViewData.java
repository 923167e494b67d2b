/*
 * Stand-in for the picker library's IPickerViewData (com.bigkoo.pickerview, not served by any registry here):
 * an entry of a picker shows the text this returns.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
