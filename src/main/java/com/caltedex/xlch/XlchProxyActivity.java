/*
 * Acts as a launcher trampoline: onCreate wires battery and signal monitoring into UnityHelper,
 * moves legacy per-activity preferences into the package-named file, starts the game activity
 * chosen by API level with the incoming extras, and finishes itself. It then starts a background
 * HandlerThread whose handler takes opt-coded messages from sendMessageToGetChannelInfo and
 * sendMessageToSendReq_RegTimes and runs the statistics HTTP reports off the main thread. Update
 * checking goes through VersionService unless the channel name is "wo". The static currentActivity
 * and the inherited context are set first so UnityHelper can reach this instance.
 */
package com.caltedex.xlch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.baidu.mobstat.StatService;
import com.caltedex.unity.UnityBaseActivity;
import com.caltedex.update.DeviceUtils;
import com.caltedex.update.HttpTask;
import com.caltedex.update.LogUtil;
import com.caltedex.update.RequestObject;
import com.caltedex.update.SystemUtils;
import com.caltedex.update.VersionService;
import com.caltedex.update.VersionUtils;
import com.caltedex.utility.UnityHelper;
import com.caltedex.xlch.ycgd.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class XlchProxyActivity extends UnityBaseActivity {
	/**
	 * Set at the start of onCreate; read by UnityHelper.getMyContext and used by checkUpdate and
	 * closeUpdateService.
	 */
	public static XlchProxyActivity currentActivity = null;
	public static String TAG = XlchProxyActivity.class.getSimpleName();
	/**
	 * Bound to handlerThread's looper by createHandler and null until then, so the sendMessageTo
	 * methods only work after onCreate has reached that call.
	 */
	Handler handler;
	MyHandlerThread handlerThread;
	public boolean forceUpdate = false;
	/**
	 * Starts at -1; getNewVersionCode reports whatever it holds.
	 */
	public int newVersionCode = -1;
	/**
	 * Base address for all three reports; two append a query selecting the stat module and the
	 * brand report sends that module as a parameter.
	 */
	public String url = "http://stats.example/api/mobile.php";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    
		super.onCreate(savedInstanceState);
         
        currentActivity = this;	
        context = this;
        // Registering for the sticky battery-changed broadcast delivers the current one at once,
        // so UnityHelper's power level is filled right away.
        this.registerReceiver(UnityHelper.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        UnityHelper.listenSignal(this);
        
        final String[] CLASS_NAMES = new String[] {
            	"com.caltedex.xlch.XlchActivity",
            	"com.caltedex.xlch.XlchNativeActivity"
            };
        
        // Runs before the game activity is started, so the migrated values are already committed
        // when that activity opens.
        copyPlayerPrefs(this, CLASS_NAMES);
        
		try 
        {
            boolean nativeActivity = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;//判断系统是否为2.3及以上
            // API 9 and above picks index 1, XlchNativeActivity: API 19 gives 1, API 8 gives 0.
            int index = nativeActivity ? 1 : 0;
            Class<?> activityClass = Class.forName(CLASS_NAMES[index]);
            Intent intent = new Intent(this, activityClass);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	 
            // Forwarding the launch extras lets the game activity see whatever this activity was
            // started with.
            Bundle extras = getIntent().getExtras();
			if(extras!=null)
			{
				intent.putExtras(extras);
			}
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i(TAG, "start");
            startActivity(intent);          
            
        } 
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        } 
        finally
        {
            // The finally closes the proxy even when the class lookup fails; onCreate still
            // continues below, so the handler and update check are set up after finish is
            // requested.
            finish();
        }
       
        //检查更新      
        createHandler();
        // Channel "wo" never starts VersionService; every other channel checks for updates.
        if( !getResources().getString(R.string.channelName).equals("wo")) {
           checkUpdate();
        }
    }
	
	private void createHandler() {
		  handlerThread = new MyHandlerThread("myHanler");
		  handlerThread.start();
		  // The thread is its own Handler.Callback, so handleMessage runs on that background
		  // looper, not on the UI thread.
		  handler = new Handler(handlerThread.getLooper(), handlerThread);
	}
	

	private class MyHandlerThread extends HandlerThread implements Handler.Callback {
		
		public MyHandlerThread(String name) {
			super(name);
			
			
		}

		@Override
		public boolean handleMessage(Message msg) {
			System.out.println(" handleMessage CurrentThread = " + Thread.currentThread().getName());
			Bundle bd = msg.getData();
			// Bundle.getInt returns 0 for a missing key, so a message without "opt" is handled as
			// a registration report; values other than 0 and 1 are ignored.
			int opt = bd.getInt("opt");
			if(opt == 0){
				// Registration is reported only from non-emulator devices; the uid arrives as the
				// text built by sendMessageToSendReq_RegTimes.
				if(!SystemUtils.isEmulator(XlchProxyActivity.this)) {
					String uid = bd.getString("uid");
					sendReq_RegTimes(XlchProxyActivity.this, DeviceUtils.getIMEI(XlchProxyActivity.this), uid);
				}
			}else if(opt == 1){
				getChannelInfo();
			}			
			return true;
		}
		
	}
	
	
	protected static void copyPlayerPrefs(final Context context, final String[] classNames) {
        final SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Migration happens only while the package-named file is empty, so once any value is
        // written there the legacy files are no longer read.
        if (sharedPref.getAll().isEmpty()) {
            // default shared prefs file not exist or does not have legacy player prefs, move legacy player prefs to default shared prefs file
            final SharedPreferences.Editor defaultSharedPrefsEditor = sharedPref.edit();
            for (String className : classNames) {
                final SharedPreferences legacyPrefs = context.getSharedPreferences(className, Context.MODE_PRIVATE);
                final Map<String, ?> legacyPrefKeys = legacyPrefs.getAll();
                if (!legacyPrefKeys.isEmpty()) {
                    for (Map.Entry<String, ?> pref : legacyPrefKeys.entrySet()) {
                        final Object valueObject = pref.getValue();
                        // Only Integer, Float and String values are copied; Boolean, Long and
                        // string-set entries are skipped.
                        if (valueObject.getClass() == Integer.class) {
                            defaultSharedPrefsEditor.putInt(pref.getKey(), ((Integer)valueObject).intValue());
                        } else if (valueObject.getClass() == Float.class) {
                            defaultSharedPrefsEditor.putFloat(pref.getKey(), ((Float)valueObject).floatValue());
                        } else if (valueObject.getClass() == String.class) {
                            defaultSharedPrefsEditor.putString(pref.getKey(), (String)valueObject);
                        }
                    }

                    // Committed once per non-empty legacy file; if both files hold the same key,
                    // the value from XlchNativeActivity's file wins because it is written last.
                    defaultSharedPrefsEditor.commit();
                }
            }
        }
    }

	public void addUserEvent(String mid, String label) {
		Log.d(TAG, " addUserEvent " + mid + " " + label);
		MobclickAgent.onEvent(this, mid, label);
	}
	//检查更新
	public void checkUpdate() {
		// currentActivity and this are the same instance once onCreate has run.
		currentActivity.startService(new Intent(this, VersionService.class));
	}
	//关闭更新服务
		public void closeUpdateService() {
			currentActivity.stopService(new Intent(this, VersionService.class));
		}
	public void getChannelInfo() {
		// Read straight from the string resource, so unlike UnityHelper.GetChannelName there is no
		// fallback name.
		String channelID = getString(R.string.channelName);
		String imei = DeviceUtils.getIMEI(this);
		String imsi = DeviceUtils.getIMSI(this);
		sendReq_DownLoadTimes(imei, imsi, channelID, VersionUtils.getVersionName(this));
		
		LogUtil.d("ProxyActivity", " getChannelInfo ChannelID= " + channelID);
	}
	
	/**
	 * Game id 176 and machine type 1 are fixed; the device is identified by IMEI and IMSI, and the
	 * request is built without an activity, unlike the other two.
	 */
	public void sendReq_DownLoadTimes(String imei,String imsi,String channelID,String version) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "log_download");
		params.put("game_id", "176");
		params.put("machine_no", imei);
		params.put("card_no", imsi);
		params.put("machine_type", "1");
		params.put("channel_id", channelID);
		params.put("version", version);
	
		RequestObject o = new RequestObject(url + "?m=game_stat", params);
		o.setShowProgress(false);
		LogUtil.i("ProxyActivity", "--------------sendReq_DownLoadTimes-----");
		// Each report passes its own code: 2001 here, 2002 for registration, 2003 for brand.
		new HttpTask().start(o, 2001);
	}
	
	public void sendMessageToGetChannelInfo() {
		// Routes the channel report to the background thread as opt 1 so network work stays off
		// the caller's thread.
		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putInt("opt", 1);
		msg.setData(bd);
		handler.sendMessage(msg);
	}
	
	public void sendMessageToSendReq_RegTimes(long uid) {
		Message msg = new Message();
		Bundle bd = new Bundle();
		LogUtil.i("ProxyActivity", "------sendMessageToSendReq_RegTimes--------uid-----"+uid);
		// The long uid becomes text, so 12345 is sent as "12345" and handed on to
		// sendReq_RegTimes.
		bd.putString("uid", uid + "");
		bd.putInt("opt", 0);
		msg.setData(bd);
		handler.sendMessage(msg);
	}
	
	public void sendReq_RegTimes(Activity act, String imei, String uid) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "log_register");
		params.put("machine_no", imei);
		params.put("uid", uid);

		RequestObject o = new RequestObject(act, url + "?m=game_stat", params);
		o.setShowProgress(false);
		LogUtil.i("ProxyActivity", "--------------sendReq_RegTimes-----");
		new HttpTask().start(o, 2002);
	}

	
	public void sendRecordBrandRequest(Activity act) {
		
			HashMap<String, String> params = new HashMap<String, String>();
			// The stat module goes in the parameters here and the URL carries no query, whereas
			// the other reports put it in the URL.
			params.put("m", "game_stat");
			params.put("a", "log_brand");
			params.put("game_id","176");
			params.put("machine_no", DeviceUtils.getIMEI(act));
			params.put("brand", SystemUtils.getCellPhoneBrand()+" "+SystemUtils.getCellPhoneModel());
			params.put("os", "" + SystemUtils.getReleaseNum());
			params.put("type", "1");
			RequestObject o = new RequestObject(act, url, params);
			// 30 * 1000 ms gives a 30-second socket timeout.
			o.setTimeoutSocket(30 * 1000);
			o.setShowProgress(false);
			new HttpTask().start(o, 2003);
	}
	
	//统计
	public static void stateResume(Context context) {
		MobclickAgent.onResume(context);
		StatService.onResume(context);
	}

	
	public static  void statePause(Context context) {
		MobclickAgent.onPause(context);
		StatService.onPause(context);
	}
	
	public int  getCurrentVersionCode(){
		return VersionUtils.getVersionCode(this);
	}
	
	public int getNewVersionCode(){
		return newVersionCode;
	}

	@Override
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Balances the registerReceiver in onCreate; afterwards UnityHelper.getPower keeps the
		// last level received.
		unregisterReceiver(UnityHelper.batteryReceiver); 
		
	}
}
