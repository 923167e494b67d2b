/*
 * Wraps one string so the pickerview library can show it as an option; the picker text is that
 * string unchanged.
 */
package com.sydafen.app.main.model;

import com.bigkoo.pickerview.model.IPickerViewData;

public class PickerTextItem implements IPickerViewData {

    private String text;

    public PickerTextItem(String text) {
        super();
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
