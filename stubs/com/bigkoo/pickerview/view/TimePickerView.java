// Stand-in for Android-PickerView's TimePickerView (not served here): a wheel for each field the
// type switches on (year, month, day, hours, minutes, seconds); submit hands the listener a Date
// holding the picked fields.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];

    public TimePickerView(PickerOptions options) {
        super(options);
        for (int f = 0; f < FIELDS.length; f++) {
            if (!options.type[f]) {
                continue;
            }
            String[] items = new String[MAX[f] - MIN[f] + 1];
            for (int i = 0; i < items.length; i++) {
                items[i] = String.format("%02d", MIN[f] + i);
            }
            wheels[f] = addWheel(items, 0, options.timeLabels[f]);
        }
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    public void setDate(Calendar date) {
        options.date = date;
        for (int f = 0; f < FIELDS.length; f++) {
            if (wheels[f] != null) {
                int value = date.get(FIELDS[f]) + (FIELDS[f] == Calendar.MONTH ? 1 : 0);
                wheels[f].setValue(Math.max(0, Math.min(value - MIN[f], MAX[f] - MIN[f])));
            }
        }
    }

    @Override
    protected void returnData(View submit) {
        if (options.timeSelectListener == null) {
            return;
        }
        Calendar picked = (Calendar) options.date.clone();
        for (int f = 0; f < FIELDS.length; f++) {
            if (wheels[f] != null) {
                int value = wheels[f].getValue() + MIN[f];
                // Days run 1 to 31 for every month here, unlike the library, which trims the day
                // wheel to the month; a lenient Calendar turns 31 February of a non-leap year into
                // 3 March.
                picked.set(FIELDS[f], FIELDS[f] == Calendar.MONTH ? value - 1 : value);
            }
        }
        options.timeSelectListener.onTimeSelect(picked.getTime(), submit);
    }
}
