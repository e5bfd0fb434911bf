/*
 * Launches driving navigation to a point in one of three map apps, each through its own URI
 * scheme, after checking that the app is installed. When the app is missing, a toast from the
 * app's string resources says so. getInstalledMapApps tells callers which of the three apps are
 * present.
 */
package com.fenvara.iparkpro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.common.collect.ImmutableList;
import com.iparkpro.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapAppUtils {

	/**
	 * A fixed, unmodifiable list of the three supported package names; getInstalledMapApps filters
	 * against it.
	 */
	private static final List<String> MAP_PACKAGES = ImmutableList.copyOf(new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap", "com.google.android.apps.maps"});

	/**
	 * Returns the installed subset of MAP_PACKAGES, in the package manager's order. It is empty
	 * when none are found.
	 */
	public static List<String> getInstalledMapApps(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// Flag 0 asks for basic package info only; the whole installed list is scanned once per
		// call.
		List<PackageInfo> packages = packageManager.getInstalledPackages(0);

		final List<String> pkgNames = new ArrayList<>();
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				String pkgName = packages.get(i).packageName;
				if (MAP_PACKAGES.contains(pkgName)) {
					pkgNames.add(pkgName);
				}
			}
		}
		return pkgNames;
	}

	/**
	 * Starts navigation in the Google Maps package through the google.navigation scheme, or shows
	 * a toast when that package is not installed.
	 */
	public static void navigateGoogle(Context ctx, float lat, float lng) {
		String id = "com.google.android.apps.maps";
		if (isPackageInstalled(ctx, id)) {
			// Coordinates are written with Float.toString, e.g. 31.2304f becomes "31.2304".
			String uri = "google.navigation:q=" + lat + "," + lng;
			Uri gmmIntentUri = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			intent.setPackage(id);
			ActivityUtils.startActivity(intent);
		} else {
			// The toast text comes from ctx's resources, so it follows the app's language.
			ToastUtils.showShort(ctx.getResources().getString(R.string.app_not_install_google_map));
		}
	}

	/**
	 * Starts driving directions in the Baidu map app to lat,lng, with name as the destination
	 * label. A URI syntax error is printed and shown as a toast instead.
	 */
	public static void navigateBaidu(Context ctx, String name, float lat, float lng) {
		String id = "com.baidu.BaiduMap";
		if (isPackageInstalled(ctx, id)) {
			try {
				// The #Intent fragment supplies the scheme and target package. A null name becomes
				// an empty string.
				Intent intent = Intent.parseUri("intent://map/direction?"
												+ "destination=latlng:"
												+ lat + ","
												+ lng
												+ "|name:"// 终点
												+ (name == null ? "" : Uri.encode(name))
												+ "&mode=driving" // 导航路线方式
												+ "&&src=" + ctx.getString(R.string.app_name)
												+ "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end",
												0);
				ActivityUtils.startActivity(intent);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				ToastUtils.showShort("Error! URISyntaxException baidu!");
			}
		} else {
			ToastUtils.showShort(ctx.getResources().getString(R.string.app_not_install_baidu_map));
		}

	}

	/**
	 * Rebuilds the full installed list on every call.
	 */
	private static boolean isPackageInstalled(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		List<String> pkgNames = new ArrayList<>();
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				String pn = packages.get(i).packageName;
				pkgNames.add(pn);
			}
		}
		// An exact, case-sensitive match on the package name.
		return pkgNames.contains(pkgName);
	}

	/**
	 * Starts navigation in the Gaode app through the androidamap scheme. The app's name is passed
	 * as the source, and name as the place label.
	 */
	public static void navigateGaode(Context ctx, String name, float lat, float lng) {
		String id = "com.autonavi.minimap";
		if (isPackageInstalled(ctx, id)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Pinning the package keeps the VIEW intent from resolving to another app.
			intent.setPackage(id);
			// name is URI-encoded so that spaces or non-ASCII text cannot break the query; null
			// becomes empty.
			intent.setData(Uri.parse("androidamap://navi?sourceApplication="+ctx.getString(R.string.app_name)
					+ "&poiname=" + (name == null ? "" : Uri.encode(name))
					+ "&lat=" + lat
					+ "&lon=" + lng
					+ "&dev=" + 0));// 坐标类型
			ActivityUtils.startActivity(intent);
		} else {
			ToastUtils.showShort(ctx.getResources().getString(R.string.app_not_install_gaode_map));
		}

	}
}
