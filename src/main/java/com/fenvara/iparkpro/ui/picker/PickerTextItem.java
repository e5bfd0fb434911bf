/*
 * Adapts a plain string to the picker's row interface; each request for the row label passes the
 * stored text through TextUtils2.toSafeString.
 */
package com.fenvara.iparkpro.ui.picker;

import com.contrarywind.interfaces.IPickerViewData;
import com.fenvara.util.TextUtils2;

public class PickerTextItem implements IPickerViewData {
    private final String text;

    public PickerTextItem(String text) {
        this.text = text;
    }

    @Override
    public String getPickerViewText() {
        return TextUtils2.toSafeString(text);
    }
}
