// Stand-in for Android-PickerView's BasePickerView (not served here): a plain dialog with a title
// bar holding cancel and submit buttons above a row of NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    public static final String TAG_SUBMIT = "submit";
    public static final String TAG_CANCEL = "cancel";

    protected final PickerOptions options;
    protected final Dialog dialog;
    protected final LinearLayout wheelsRow;
    protected final Button btnSubmit;

    protected BasePickerView(PickerOptions options) {
        this.options = options;
        // Always a Dialog here; the library by default shows the picker at the bottom of the
        // activity's decor view.
        dialog = new Dialog(options.context);

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(options.context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setBackgroundColor(options.titleBgColor);
        Button btnCancel = new Button(options.context);
        btnCancel.setTag(TAG_CANCEL);
        btnCancel.setText(options.cancelText);
        btnCancel.setTextColor(options.cancelColor);
        btnCancel.setBackgroundColor(Color.TRANSPARENT);
        btnCancel.setOnClickListener(v -> dismiss());
        btnSubmit = new Button(options.context);
        btnSubmit.setTag(TAG_SUBMIT);
        btnSubmit.setText(options.submitText);
        btnSubmit.setTextColor(options.submitColor);
        btnSubmit.setBackgroundColor(Color.TRANSPARENT);
        btnSubmit.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });
        // Never given text here, unlike the library's title.
        TextView title = new TextView(options.context);
        title.setTextColor(options.titleColor);
        title.setGravity(Gravity.CENTER);
        titleBar.addView(btnCancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        titleBar.addView(btnSubmit);
        root.addView(titleBar);

        View divider = new View(options.context);
        divider.setBackgroundColor(options.dividerColor);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        wheelsRow = new LinearLayout(options.context);
        wheelsRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelsRow.setGravity(Gravity.CENTER);
        wheelsRow.setBackgroundColor(options.bgColor);
        root.addView(wheelsRow);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // Only outSideColor's alpha is used, as the dim amount (default 96/255 ≈ 0.38); the
            // library paints the outside area in the whole colour.
            dialog.getWindow().setDimAmount(Color.alpha(options.outSideColor) / 255f);
        }
    }

    /** Hands the wheels' values to the listener; called by the submit button. */
    protected abstract void returnData(View submit);

    /** Adds a wheel; a centre label goes beside it, otherwise the label is part of every item. */
    protected NumberPicker addWheel(String[] items, int value, String label) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                options.context.getResources().getDisplayMetrics()));
        wheel.setTextColor(options.textColorCenter);
        boolean hasLabel = label != null && !label.isEmpty();
        if (hasLabel && !options.centerLabel) {
            String[] labelled = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                labelled[i] = items[i] + label;
            }
            items = labelled;
        }
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, items.length - 1));
        if (items.length > 0) {
            wheel.setDisplayedValues(items);
        }
        wheel.setWrapSelectorWheel(false);
        wheel.setValue(Math.max(0, Math.min(value, items.length - 1)));
        wheelsRow.addView(wheel);
        // A separate TextView beside the wheel here; the library draws a centre label on the
        // centre item only.
        if (hasLabel && options.centerLabel) {
            TextView labelView = new TextView(options.context);
            labelView.setText(label);
            labelView.setTextColor(options.textColorCenter);
            wheelsRow.addView(labelView);
        }
        return wheel;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
