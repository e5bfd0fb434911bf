/*
 * Shows and edits user preferences: distance unit, the third-party map app used for navigation,
 * notification switches, forgetting the bonded device, and the app version. Each change follows
 * the same pattern: it reads the current SettingsInfo from the SettingsStore singleton, changes
 * one field, and writes the whole object back. This keeps the other fields as they were.
 * refreshViews() fills the labels and switches from the stored settings once the views are bound
 * in onCreate. Click handlers then open dialogs whose chosen index is mapped back to a setting.
 */
package com.fenvara.iparkpro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.BarUtils;
import com.iparkpro.R;
import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.DeviceRepository;
import com.fenvara.iparkpro.data.SettingsStore;
import com.fenvara.iparkpro.data.entity.SettingsInfo;
import com.fenvara.iparkpro.ui.map.MapNavigator;
import com.fenvara.iparkpro.ui.map.MapOption;
import com.fenvara.iparkpro.util.AppLogger;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Returns "" when the package manager cannot find this package; the exception is only printed.
     * The label set from it is then blank.
     */
    public static String getVersionName(Context context) {
        String versionName = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return versionName;
    }


    @BindView(R.id.tv_show_distance_unit)
    TextView mTvShowDistanceUnit;
    @BindView(R.id.tv_show_choose_map)
    TextView mTvShowChooseMap;
    @BindView(R.id.tv_show_forget_device)
    TextView mTvShowForgetDevice;
    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.sb_location)
    SwitchButton mSbEnableLocationNotification;
    @BindView(R.id.sb_alarm)
    SwitchButton mSbEnableAlarmNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must run before refreshViews() or any handler, because it fills the @BindView fields.
        // Until then those fields are null.
        ButterKnife.bind(this);

        // Colours the status bar, pushes the content view down by the status bar height so it is
        // not drawn underneath, and switches to dark status bar icons for a light title bar.
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.titlebar), false);

        BarUtils.addMarginTopEqualStatusBarHeight(this.findViewById(R.id.layout_content));

        BarUtils.setStatusBarLightMode(this, true);


        refreshViews();
    }

    @OnClick(R.id.rl_back)
    public void onBack() {
        finish();
    }

    @OnClick(R.id.ll_click_choose_map)
    public void onChooseMapClick() {
        // Options are added in a fixed order (Baidu, Amap, Google), keeping only types reported as
        // available. With two apps installed, for example Amap and Google, the list has two
        // entries at indices 0 and 1.
        List<String> types = MapNavigator.getAvailableMapTypes(this);
        List<MapOption> options = new ArrayList<>();

        if (types.contains(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_BAIDU)) {
            options.add(new MapOption(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_BAIDU, R.string.baidu_map));
        }

        if (types.contains(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_AMAP)) {
            options.add(new MapOption(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_AMAP, R.string.gaode_map));
        }

        if (types.contains(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_GOOGLE)) {
            options.add(new MapOption(SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_GOOGLE, R.string.google_map));
        }

        // With no map app installed, no dialog is shown and the setting stays as it was.
        if (options.isEmpty()) return;

        // The labels come from the same list in the same order, so the dialog index `which` can
        // index `options` directly in onMapChosen.
        String[] labels = MapOption.toLabels(this, options);
        new AlertDialog.Builder(this)
                .setItems(labels, (dialog, which) -> this.onMapChosen(options, dialog, which))
                .show();
    }

    private void onMapChosen(List<MapOption> options, DialogInterface dialog, int which) {
        // Updates the label immediately and then persists the choice. `which` is always within
        // range because it came from the labels built from `options`.
        mTvShowChooseMap.setText(options.get(which).getLabelResId());
        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        settings.setMapToType(options.get(which).getMapType());
        SettingsStore.getInstance().setSettings(settings);
    }

    @OnClick(R.id.ll_click_distance_unit)
    public void onDistanceUnitClick() {
        // The array order is the contract with onDistanceUnitSelected: index 0 is kilometres and
        // index 1 is miles.
        new AlertDialog.Builder(this)
                .setItems(new String[] {
                    getResources().getString(R.string.kilometer_unit),
                    getResources().getString(R.string.mile_unit)
                }, ((dialog, which) -> this.onDistanceUnitSelected(dialog, which)))
                .show();
    }

    private void onDistanceUnitSelected(DialogInterface dialog, int which) {

        SettingsInfo settings = SettingsStore.getInstance().getSettings();

        // Any other index leaves the unit unchanged, but the settings are still written back as
        // they were read.
        switch (which) {
            case 0:
                mTvShowDistanceUnit.setText(R.string.kilometer_unit);
                settings.setDistanceUnit(SettingsInfo.DISTANCE_UNIT_KILOMETER);
                break;
            case 1:
                mTvShowDistanceUnit.setText(R.string.mile_unit);
                settings.setDistanceUnit(SettingsInfo.DISTANCE_UNIT_MILE);
                break;
            default:
                break;
        }
        SettingsStore.getInstance().setSettings(settings);
    }

    @OnClick(R.id.ll_click_feedback)
    public void onFeedbackClick() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.ll_click_forget_device)
    public void onForgetDeviceClick() {
        // With no bonded device there is nothing to forget, so the click does nothing.
        if (DeviceRepository.getInstance().getDevice() == null) return;

        AlertDialog.Builder builder;
        // While a device is still connected, the dialog only explains and offers OK to close it.
        // Unbonding is reachable only in the disconnected branch.
        if (!MyApplication.getInstance().isDisconnected()) {
            builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.forget_device)
                    .setMessage(R.string.forget_device_unbond_prompt)
                    .setPositiveButton(R.string.forget_device_ok, (dialog, which) -> dismissDialog(dialog, which));
        } else {
            builder = new AlertDialog.Builder(this)
                    .setMessage(R.string.forget_device_prompt)
                    .setPositiveButton(R.string.forget_device_yes, ((dialog, which) -> this.onForgetDeviceConfirmed(dialog, which)))
                    .setNegativeButton(R.string.forget_device_no, (dialog, which) -> dismissDialog(dialog, which));
        }
        builder.show();
    }

    private void onForgetDeviceConfirmed(DialogInterface dialog, int which) {
        // Unbonds first, then clears the bonded label so the screen matches the state without a
        // refresh.
        MyApplication.getInstance().unbondIPark();

        mTvShowForgetDevice.setText("");
    }

    /**
     * Static because it uses nothing from the activity; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }



    private void refreshViews() {
        SettingsInfo settings = SettingsStore.getInstance().getSettings();

        // An unknown stored unit leaves the label with whatever text the layout gave it.
        switch (settings.getDistanceUnit()) {
            case SettingsInfo.DISTANCE_UNIT_KILOMETER:
                mTvShowDistanceUnit.setText(R.string.kilometer_unit);
                break;
            case SettingsInfo.DISTANCE_UNIT_MILE:
                mTvShowDistanceUnit.setText(R.string.mile_unit);
                break;
            default:
                break;
        }

        // The same null rule applies to the value returned here.
        switch (MapNavigator.getAvailableMapType(this, settings.getMapToType())) {
            case SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_GOOGLE:
                mTvShowChooseMap.setText(R.string.google_map);
                break;
            case SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_BAIDU:
                mTvShowChooseMap.setText(R.string.baidu_map);
                break;
            case SettingsInfo.MAP_TO_THIRD_PARTY_TYPE_AMAP:
                mTvShowChooseMap.setText(R.string.gaode_map);
                break;
            // The sentinel is compared as a literal string. Any other returned value falls to
            // default and the label keeps its layout text.
            case "NOT_AVAILABLE_MAP_TYPE":
                mTvShowChooseMap.setText(R.string.not_available_map_app);
                break;
            default:
                break;
        }

        if (DeviceRepository.getInstance().getDevice() == null) {
            mTvShowForgetDevice.setText("");
        } else {
            mTvShowForgetDevice.setText(R.string.has_been_bond);
        }

        // The listeners are attached before the initial setChecked calls. If SwitchButton reports
        // programmatic changes, the listener writes back the same value it was given, because both
        // sides invert, so the stored setting does not change.
        mSbEnableLocationNotification.setOnCheckedChangeListener((button, checked) -> this.onLocationCheckedChanged(button, checked));
        mSbEnableAlarmNotification.setOnCheckedChangeListener((button, checked) -> this.onAlarmCheckedChanged(button, checked));
        // The switches show the inverse of the stored flag: a checked switch means the
        // notification is disabled. For example, isAbleLocationNotification() == true leaves the
        // switch unchecked.
        mSbEnableLocationNotification.setChecked(!settings.isAbleLocationNotification());
        mSbEnableAlarmNotification.setChecked(!settings.isAbleAlarmNotification());

        mTvVersion.setText(getVersionName(this));
    }

    /**
     * The switch state is inverted before storing. Turning the switch on (isChecked true) stores
     * false, and the log prints "false".
     */
    private static void onLocationCheckedChanged(SwitchButton button, boolean isChecked) {
        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        settings.setAbleLocationNotification(!isChecked);
        SettingsStore.getInstance().setSettings(settings);

        boolean enabled = !isChecked;
        AppLogger.info("Location setOnCheckedChangeListener: %b", enabled);
    }

    /**
     * Same inversion as the location switch: a checked alarm switch means alarm notifications are
     * disabled.
     */
    private static void onAlarmCheckedChanged(SwitchButton button, boolean isChecked) {
        SettingsInfo settings = SettingsStore.getInstance().getSettings();
        settings.setAbleAlarmNotification(!isChecked);
        SettingsStore.getInstance().setSettings(settings);

        boolean enabled = !isChecked;
        AppLogger.info("Alarm setOnCheckedChangeListener: %b", enabled);
    }
}
