// Stand-in for the Android-PickerView wheel library's IPickerViewData (not served here):
// an item that gives the text a picker wheel shows for it.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
