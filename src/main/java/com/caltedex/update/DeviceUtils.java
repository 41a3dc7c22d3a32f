/*
 * Static wrappers that read identity values from the system TelephonyManager and return them as
 * strings.
 */
package com.caltedex.update;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	/**
	 * 获取设备唯一标识
	 * 
	 * @return IMEI
	 */
	public static String getIMEI(final Context context) {
		String mobile = "";

		// Each call looks the manager up again through the passed context; nothing is cached.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Appending to an empty string turns a null result into the text "null", so these methods
		// never return a Java null; callers must test for that text instead.
		mobile = mobile + tm.getDeviceId();

		return mobile;
	}

	/**
	 * 获取用户识别码
	 * 
	 * @return IMSI
	 */
	public static String getIMSI(final Context context) {
		String mobile = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mobile = mobile + tm.getSubscriberId();

		return mobile;
	}

	/**
	 * 获取手机号码
	 * 
	 * @return MSISDN
	 */
	public static String getMSISDN(final Context context) {
		String mobile = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mobile = mobile + tm.getLine1Number();

		return mobile;
	}

	// 获取SIM卡运营商名称
	public static String getSPN(final Context context) {
		String spn = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		spn = spn + tm.getSimOperatorName();

		return spn;
	}

}
