/*
 * Exposes device state to game code through static getters: battery level cached by
 * batteryReceiver, signal level cached by listenSignal's listener, plus maker, model and channel
 * name. The cached levels stay at 100 until the first broadcast or callback arrives, so the
 * receiver must be registered and listenSignal called, as XlchProxyActivity.onCreate does, before
 * they change. Gbk2Utf8 and Byte2Utf8 decode text as GBK and return the literal
 * "UnsupportedEncoding" if that charset is unavailable.
 */
package com.caltedex.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.caltedex.unity.UnityBaseActivity;
import com.caltedex.xlch.XlchProxyActivity;
import com.caltedex.xlch.ycgd.R;

import java.io.UnsupportedEncodingException;

public class UnityHelper 
{
	private static TelephonyManager telephonyManager = null;
	/**
	 * Raw "level" extra of the last battery-changed broadcast; the extra's own default is also
	 * 100.
	 */
	private static int _powerLevel = 100;
	public static BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) 
		{
			_powerLevel = intent.getIntExtra("level", 100);
			Log.i("power", "powerLevel=" + _powerLevel);
			
		}
	};
	
	private static int _SignalLevel = 100;
	
	// Keeps _SignalLevel on getPower's 0-100 scale (signal level 0-4); made on the main thread.
	public static void listenSignal(Context context)
	{
		telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(new PhoneStateListener()
		{
			public void onSignalStrengthsChanged(SignalStrength signalStrength)
			{
				// getLevel gives 0-4, so level 3 becomes 75 and level 0 becomes 0.
				_SignalLevel = signalStrength.getLevel() * 25;
				Log.i("signal", "signalLevel=" + _SignalLevel);
			}
		}, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	public UnityHelper()
	{
	}

	
	//将GBK编码转换为UTF-8编码
	public static String Gbk2Utf8(String strParam)
	{
		// Returned unchanged when GBK is unsupported, so callers get this marker text instead of
		// an exception.
		String strRet = "UnsupportedEncoding";
		
		try
		{
			byte[] bytes = strParam.getBytes("GBK");
			strRet = new String(bytes, "GBK");
			
		} 
		catch (UnsupportedEncodingException e)
		{
		}
				
		return strRet;
	}
	
	//将GBK编码的byte数组转换为字符串，截断到第一个\0为止
	public static String Byte2Utf8(byte[] byteArray)
	{
		String strRet = "UnsupportedEncoding";
		
		try
		{
			strRet = new String(byteArray, "GBK");
			// A 16-byte buffer holding "abc" followed by zero bytes yields "abc"; without any NUL
			// the whole decoded text is returned.
			int index = strRet.indexOf("\0");
			if (index != -1)
			{
				strRet = strRet.substring(0,index);
			}
			
		} 
		catch (UnsupportedEncodingException e)
		{
		}
				
		return strRet;
	}

	//获取手机品牌
	public static String getCellPhoneBrand()
	{
		return android.os.Build.MANUFACTURER;
	}
	
	//获取手机型号
	public static String getCellPhoneModel()
	{
		return android.os.Build.MODEL;
	}
	
	//获取手机剩余电量
	public static int getPower()
	{
		return _powerLevel;
	}
	
	public static Context getMyContext() {
		// Null until XlchProxyActivity.onCreate runs; it then holds the proxy activity, which
		// finishes itself right after launching the game activity.
		return XlchProxyActivity.currentActivity;
	}
	
	//获取手机信号
	public static int getCurrentSignal()
	{
		return _SignalLevel;
	}
	
	public static String GetChannelName()
	{
		 String name;
		 // Uses "caltedex" when no activity context has been set yet.
		 if (UnityBaseActivity.context != null)
			name = UnityBaseActivity.context.getString(R.string.channelName);
		 else
			name = "caltedex";
		 return name;
	}

}
