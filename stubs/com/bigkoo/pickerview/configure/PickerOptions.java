// Stand-in for Android-PickerView's PickerOptions (not served here): the settings a picker
// builder collects and its picker view applies.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;

    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public OnTimeSelectListener timeSelectListener;

    public int contentTextSize = 18;
    public int dividerColor = 0xFFd5d5d5;
    public int bgColor = Color.WHITE;
    public int titleBgColor = 0xFFf5f5f5;
    public int titleColor = Color.BLACK;
    public int cancelColor = 0xFF057dff;
    public int submitColor = 0xFF057dff;
    public String cancelText = "Cancel";
    public String submitText = "OK";
    public int textColorCenter = 0xFF2a2a2a;
    public int outSideColor = 0x60000000;
    public boolean centerLabel = true;
    /** With linked wheels, turning the first one sets the others back to their first item. */
    public boolean restoreItem = false;

    public int option1;

    /** year, month, day, hours, minutes, seconds */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public String[] timeLabels = new String[]{"", "", "", "", "", ""};
    public Calendar date;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
