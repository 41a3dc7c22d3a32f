/*
 * Reports the installed app's versionCode and versionName, read from the package manager under the
 * app's own package name.
 */
package com.caltedex.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 当前安装版本的信息
 */
public class VersionUtils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			LogUtil.e("VersionUtils", e.toString());
			// If the lookup fails, an empty PackageInfo is returned instead of throwing. Callers
			// then see versionCode 0 and a null versionName.
			return new PackageInfo();
		}
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}
}
