/*
 * Checks whether the device can run a BLE scan: hardware support, Bluetooth on, a location
 * provider on, and both location permissions granted. check() runs all four tests on each call and
 * records one ScanError per failing test, so a caller sees every problem at once through
 * getErrors().
 */
package com.fenvara.iparkpro.blcode.scan;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class BleScanChecker implements ScanChecker {

	/**
	 * Reused across calls and cleared at the start of each check(), so a list obtained earlier
	 * changes on the next check.
	 */
	private final List<ScanError> errors = new ArrayList<>();
	private Context context;
	private BluetoothAdapter bluetoothAdapter;
	private LocationManager locationManager;

	public BleScanChecker(Context context, BluetoothAdapter bluetoothAdapter, LocationManager locationManager) {
		this.context = context;
		this.bluetoothAdapter = bluetoothAdapter;
		this.locationManager = locationManager;
	}

	@Override
	public List<ScanError> getErrors() {
		return errors;
	}

	@Override
	public boolean check() {
		errors.clear();
		// Each test runs even after an earlier one fails, so Bluetooth off plus no permission
		// yields both errors.
		boolean isOk = true;
		if (!isBleSupported()) {
			errors.add(ScanError.ERROR_NOT_SUPPORT_BLE);
			isOk = false;
		}
		if (!isBluetoothEnabled()) {
			errors.add(ScanError.ERROR_BLUETOOTH_DISABLE);
			isOk = false;
		}
		if (!isGpsEnabled()) {
			errors.add(ScanError.ERROR_GPS_DISABLE);
			isOk = false;
		}
		if (!hasLocationPermission()) {
			errors.add(ScanError.ERROR_NOT_LOCATION_PERMISSION);
			isOk = false;
		}
		return isOk;
	}

	public boolean isBleSupported() {
		// BLE APIs begin at API 18, so older releases report unsupported without asking the
		// package manager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return false;
		}
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothEnabled( ) {
		return bluetoothAdapter.isEnabled();
	}

	/**
	 * Either the GPS or the network provider being enabled counts as on.
	 */
	public boolean isGpsEnabled( ) {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
		|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}


	public boolean hasLocationPermission( ) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

}
