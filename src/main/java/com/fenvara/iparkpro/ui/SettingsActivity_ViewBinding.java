/*
 * Binds the settings screen's views into a SettingsActivity and attaches its five click handlers.
 * The constructor fills the activity's text and switch fields by id. Each clickable row gets a
 * debounced listener that calls the matching activity method, and the row is kept here so unbind()
 * can detach it. The switch listeners are not set here; SettingsActivity sets them itself in
 * refreshViews().
 */
package com.fenvara.iparkpro.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.iparkpro.R;
import com.suke.widget.SwitchButton;

/**
 * One binder serves one activity instance. After unbind() it cannot be reused.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
    private SettingsActivity target;

    /**
     * Every id must exist under `source` with the expected view class, or the lookup throws with
     * the quoted description. Binding therefore has to happen after setContentView.
     */
    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        target.mSbEnableLocationNotification = Utils.findRequiredViewAsType(source, R.id.sb_location, "field 'mSbEnableLocationNotification'", SwitchButton.class);
        target.mSbEnableAlarmNotification = Utils.findRequiredViewAsType(source, R.id.sb_alarm, "field 'mSbEnableAlarmNotification'", SwitchButton.class);
        target.mTvShowDistanceUnit = Utils.findRequiredViewAsType(source, R.id.tv_show_distance_unit, "field 'mTvShowDistanceUnit'", TextView.class);
        target.mTvShowChooseMap = Utils.findRequiredViewAsType(source, R.id.tv_show_choose_map, "field 'mTvShowChooseMap'", TextView.class);
        target.mTvShowForgetDevice = Utils.findRequiredViewAsType(source, R.id.tv_show_forget_device, "field 'mTvShowForgetDevice'", TextView.class);
        target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mTvVersion'", TextView.class);
        View view;
        // The clickable rows have no field in the activity, so the binder holds the only reference
        // used to clear their listeners.
        view = Utils.findRequiredView(source, R.id.rl_back, "method 'onBack'");
        backView = view;
        // All listeners share ButterKnife's debounce, so a tap on one row that lands while another
        // tap is pending is ignored. This also prevents two dialogs from opening from a double
        // tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_click_distance_unit, "method 'onDistanceUnitClick'");
        distanceUnitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDistanceUnitClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_click_choose_map, "method 'onChooseMapClick'");
        chooseMapView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChooseMapClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_click_forget_device, "method 'onForgetDeviceClick'");
        forgetDeviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForgetDeviceClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_click_feedback, "method 'onFeedbackClick'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFeedbackClick();
            }
        });
    }

    /**
     * These holders stay non-null between construction and unbind(), which relies on that when it
     * calls setOnClickListener(null).
     */
    private View backView;

    private View distanceUnitView;

    private View chooseMapView;

    private View forgetDeviceView;

    private View feedbackView;

    @Override
    public void unbind() {
        // Clearing `target` before touching anything makes a second unbind() throw
        // IllegalStateException.
        SettingsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the activity's bound fields are null, so any handler that runs later and
        // reads them would fail.
        target.mSbEnableLocationNotification = null;
        target.mSbEnableAlarmNotification = null;
        target.mTvShowDistanceUnit = null;
        target.mTvShowChooseMap = null;
        target.mTvShowForgetDevice = null;
        target.mTvVersion = null;

        // Removing the listeners releases the anonymous classes that capture the activity.
        backView.setOnClickListener(null);
        backView = null;
        distanceUnitView.setOnClickListener(null);
        distanceUnitView = null;
        chooseMapView.setOnClickListener(null);
        chooseMapView = null;
        forgetDeviceView.setOnClickListener(null);
        forgetDeviceView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
    }
}
