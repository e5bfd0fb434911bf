// Stand-in for Android-PickerView's OptionsPickerView (not served here): one wheel over a list;
// submit hands the listener the picked index.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private NumberPicker wheel1;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        String[] items = new String[optionsItems.size()];
        for (int i = 0; i < items.length; i++) {
            T item = optionsItems.get(i);
            items[i] = item instanceof IPickerViewData
                    ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheelsRow.removeAllViews();
        wheel1 = addWheel(items, options.option1, null);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (options.optionsSelectChangeListener != null) {
                // options2 and options3 are always 0 here, as there is one wheel; the library
                // fills them from linked wheels.
                options.optionsSelectChangeListener.onOptionsSelectChanged(newVal, 0, 0);
            }
        });
    }

    @Override
    protected void returnData(View submit) {
        if (options.optionsSelectListener != null && wheel1 != null) {
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), 0, 0, submit);
        }
    }
}
