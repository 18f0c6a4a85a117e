/*
 * Reads this app's own manifest through PackageManager for one Context given at construction. Two
 * getters return a meta-data string from the current activity or from the application, giving an
 * empty string on any exception. Four getters ask for package info with one component flag and
 * return the declared activities, providers, receivers or services as a new list, logging each
 * entry first, and an empty list when none are declared.
 */
package com.sy277.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class ManifestHelper {
    /**
     * getMetaDataFromActivityManifest casts this to Activity, so only an Activity context works
     * there.
     */
    private Context mContext;
    private static final String TAG = "ManifestHelper";

	public ManifestHelper(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/*
	 * 获取activity中meta_data
	 */
	public String getMetaDataFromActivityManifest(String name) {
		String result;
		ActivityInfo activityInfo = null;
		try {
			ComponentName componentName = ((Activity) mContext).getComponentName();
			activityInfo = mContext.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
			Bundle bundle = activityInfo.metaData;
			result = bundle.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	/*
	 * 获取application中meta_data
	 */
	public String getMetaDataFromApplicationManifest(String name) {
		String result;
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData;
			result = bundle.getString(name);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

	/**
	 * The flag decides which component arrays are filled; the rest stay null. Returns null if the
	 * lookup throws.
	 */
	private PackageInfo getManifestPackageInfo(int flag) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	public ArrayList<ActivityInfo> getManifestActivities() {
		ArrayList<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
		PackageInfo packageInfo = getManifestPackageInfo(PackageManager.GET_ACTIVITIES);
		ActivityInfo[] activities = packageInfo.activities;
		// The array is null when the manifest declares no activities, giving an empty list.
		if (activities == null || activities.length == 0)
			return activityList;
		for (int i = 0; i < activities.length; i++) {
			printActivityInfo(activities[i]);
		}
		activityList.addAll(Arrays.asList(activities));
		return activityList;
	}

	/**
	 * Logs raw int values, such as the launchMode number, not their constant names.
	 */
	private void printActivityInfo(ActivityInfo activity) {
		if (activity == null) {
			return;
		}
		String name = activity.name; //名称
		int configChanges = activity.configChanges; //configChanges
		int launchMode = activity.launchMode; //launchMode
		int screenOrientation = activity.screenOrientation;//screenOrientation
		int windowSoftInputMode = activity.softInputMode; //windowSoftInputMode

		Log.i(TAG, activity.toString());
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("name = ").append(name).append("\n");
		stringBuilder.append("configChanges = ").append(configChanges).append("\n");
		stringBuilder.append("launchMode = ").append(launchMode).append("\n");
		stringBuilder.append("screenOrientation = ").append(screenOrientation).append("\n");
		stringBuilder.append("windowSoftInputMode = ").append(windowSoftInputMode).append("\n");
		Log.i(TAG, "activities:\n" + stringBuilder.toString());
	}

	public ArrayList<ProviderInfo> getManifestProviders() {
		ArrayList<ProviderInfo> list = new ArrayList<ProviderInfo>();
		PackageInfo packageInfo = getManifestPackageInfo(PackageManager.GET_PROVIDERS);
		ProviderInfo[] providers = packageInfo.providers;
		if (providers == null || providers.length == 0)
			return list;
		for (int i = 0; i < providers.length; i++) {
			// Only logs; the list is filled in one step below.
			Log.i(TAG, "providers:" + i + "=" + providers[i]);
		}
		list.addAll(Arrays.asList(providers));
		return list;
	}

	/**
	 * Receivers come back as ActivityInfo, as PackageInfo stores them.
	 */
	public ArrayList<ActivityInfo> getManifestReceivers() {
		ArrayList<ActivityInfo> list = new ArrayList<ActivityInfo>();
		PackageInfo packageInfo = getManifestPackageInfo(PackageManager.GET_RECEIVERS);
		ActivityInfo[] receivers = packageInfo.receivers;
		if (receivers == null || receivers.length == 0)
			return list;
		for (int i = 0; i < receivers.length; i++) {
			Log.i(TAG, "receivers:" + i + "=" + receivers[i]);
		}
		list.addAll(Arrays.asList(receivers));
		return list;
	}

	public ArrayList<ServiceInfo> getManifestServices() {
		ArrayList<ServiceInfo> list = new ArrayList<ServiceInfo>();
		PackageInfo packageInfo = getManifestPackageInfo(PackageManager.GET_SERVICES);
		ServiceInfo[] services = packageInfo.services;
		if (services == null || services.length == 0)
			return list;
		for (int i = 0; i < services.length; i++) {
			Log.i(TAG, "services:" + i + "=" + services[i]);
		}
		list.addAll(Arrays.asList(services));
		return list;
	}
}
