/*
 * Static helpers for packages and APK files: start the system install or uninstall screen by
 * Intent, check whether a package is installed, read the package name of an APK file, start an
 * app's launch activity, and read a channel string from the name of a META-INF entry in this app's
 * own installed APK.
 */
package com.sy277.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.sy277.sdk.log.Debugger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkUtils {
	/**
	 * 安装APK
	 */
	public static void install(Context context, File file) {
		Log.e("277sy",file.getAbsolutePath());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String authority = context.getPackageName();
			if(authority==null){
				Debugger.e("packageName is Null");
				return;
			}else{
				Debugger.e("packageName is : " + authority);
			}
			Debugger.e(file.getAbsolutePath());
			Uri apkUri = FileProvider.getUriForFile(context, authority + ".file.fileprovider", file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}

	/**
	 * 卸载APK
	 */
	public static void uninstall(Context context, String packageName) {
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
		context.startActivity(intent);
	}

	/**
	 * 检查某个包名(应用)是否已经安装
	 */
	public static boolean isAvailable(Context context, String packageName) {
		// Collects the names of all installed packages and checks whether packageName is among
		// them.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> infos = packageManager.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<>();
		if (infos != null) {
			for (int i = 0; i < infos.size(); i++) {
				packageNames.add(infos.get(i).packageName);
			}
		}
		return packageNames.contains(packageName);
	}

	/**
	 * 检查某个包名(应用)是否已经安装
	 */
	public static boolean isAvailable(Context context, File apk) {
		// getPackageName gives null for an archive it can't parse, and that null is then looked up
		// like any name.
		return isAvailable(context, getPackageName(context, apk.getAbsolutePath()));
	}

	/**
	 * 获取apk包名
	 *
	 * @param path apk路径
	 * @see PackageManager#GET_ACTIVITIES
	 * @return apk包名
	 */
	public static String getPackageName(Context context, String path) {
		String packageName = null;
		PackageManager mPm = context.getPackageManager();
		// Parses the archive without installing it; mInfo is null when the file is not a readable
		// package, and then null is returned.
		PackageInfo mInfo = mPm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (mInfo != null) {
			ApplicationInfo applicationInfo = mInfo.applicationInfo;
			packageName = applicationInfo.packageName;
		}
		return packageName;
	}

	/**
	 * 根据包名打开应用
	 */
	public static void open(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName);
		context.startActivity(launchIntentForPackage);
	}

	/**
	 * @param context apk数据对象
	 * @param channelFlag 渠道标志
	 * @return 渠道
	 */
	public static String getChannelFromApk(Context context, String channelFlag) {
		//从apk包中获取
		ApplicationInfo appinfo = context.getApplicationInfo();
		// Path of this app's installed APK, opened as a zip below.
		String sourceDir = appinfo.sourceDir;
		//默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/" + channelFlag;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// The first entry whose name starts with META-INF/ plus the flag wins.
				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// split() treats channelFlag as a regular expression; with two or more parts the text
		// after the key is the channel. Example: flag channel_ and entry META-INF/channel_abc
		// split into META-INF/ and abc, so abc is returned. An entry of exactly META-INF/channel_
		// gives one part and an empty result, as do no match and any IOException.
		String[] split = ret.split(channelFlag);
		String channel = "";
		if (split != null && split.length >= 2) {
			channel = ret.substring(key.length());
		}
		return channel;
	}

}
