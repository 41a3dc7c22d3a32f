/*
 * Reports device and OS details read from Build and system services, and combines three of them
 * into an emulator check. A missing device ID, an empty sensor list or a model named exactly "sdk"
 * each counts as an emulator.
 */
package com.caltedex.update;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 系统相关工具类
 * 
 *
 */
public class SystemUtils {

	/**
	 * 
	 * @return sdk版本号
	 */
	public static int getSDK(){
		int sdk_int = 0;
		// The SDK level is held as a string: "8" yields 8, while a null or empty value yields 0.
		if(Build.VERSION.SDK != null && !"".equals(Build.VERSION.SDK)){
			sdk_int = Integer.parseInt(Build.VERSION.SDK);
		}
		return sdk_int;
	}
	
	/**
	 * 获得手机品牌
	 * @return 手机品牌
	 */
	public static String getCellPhoneBrand(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获得手机型号
	 * @return 手机型号
	 */
	public static String getCellPhoneModel(){
		return Build.MODEL;
	}
	
	/**
	 * 获得系统版本号
	 * @return 系统版本号
	 */
	public static String getReleaseNum(){
		return Build.VERSION.RELEASE;
	}
		
	/**
	 * 判断是否有IMEI
	 * @param Context
	 * @return boolean
	 */ 
	public static boolean hasIMEI(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A device ID counts only when it is non-null and differs from the literal compared here.
		if(imei != null && !imei.equals("000000000000000")){
			return true;
		}
		return false;
	}
	/**
	 * 判断是否有传感器
	 * @param Context
	 * @return boolean
	 */ 
	public static boolean hasSensor(Context context){
		SensorManager sensor = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ALL asks for every sensor, so a single sensor of any kind is enough to return true.
		List<Sensor> s = sensor.getSensorList(Sensor.TYPE_ALL);
		if(s.isEmpty()){
			return false;
		}
		else{
			return true;
		}
	}
	/**
	 * 判断是否为模拟器
	 * @param Context
	 * @return boolean
	 */
	public static boolean isEmulator(Context context){
		// Evaluation stops at the first check that fails, so the sensor lookup is skipped when no
		// device ID is found.
		if(!hasIMEI(context)||!hasSensor(context) || getCellPhoneModel().equals("sdk")){
			return true;
		}
		return false;
	}
}
