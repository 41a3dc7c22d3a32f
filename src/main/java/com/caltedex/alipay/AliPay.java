/*
 * Starts a payment through MobileSecurePayer and relays its result string to a Unity object. The
 * constructor stores the context in the static context field, which the handler and PartnerConfig
 * also read. pay() checks the payment helper, launches the payment and shows a progress dialog.
 * The payer later posts an RQF_PAY message to mHandler, which closes that dialog and passes the
 * message text to UnitySendMessage with callObj and callFunc. The context must be an Activity,
 * because both pay and the handler cast it to one.
 */
package com.caltedex.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caltedex.xlch.ycgd.R;
import com.unity3d.player.UnityPlayer;

public class AliPay {
	
	public static Context context;
	
	private ProgressDialog mProgress = null;
	
	public String callObj;
	public String callFunc;
	
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs this AliPay;
	 * the callers in this code reach the constructor inside runOnUiThread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			Activity activity = (Activity) AliPay.context;
			
			try {
				
				String strRet = (String) msg.obj;
				Log.e("handler", strRet);
				switch (msg.what) {
				case AlixId.RQF_PAY: {
					closeProgress();
					
					BaseHelper.log("handler",strRet);
					
					try {
						UnityPlayer.UnitySendMessage(callObj, callFunc, strRet);
					} catch (Exception e) {
						BaseHelper.showDialog(activity, "提示", context.getString(R.string.error_unkonwn),
								R.drawable.infoicon);
					}
				}
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();

				BaseHelper.showDialog(activity, "提示", context.getString(R.string.error_unkonwn), R.drawable.infoicon);
			}
		}
	};


	public String orderInfo;
	
	public AliPay(Context context,String orderInfo,String callObj,String callFunc) {
		
		AliPay.context = context;
		
		this.orderInfo = orderInfo;
		this.callObj = callObj;
		this.callFunc = callFunc;
		
	}
	
	public void pay() {
		
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {

			try {
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(orderInfo, mHandler, AlixId.RQF_PAY, (Activity) context);
				if (bRet) {
					// 显示“正在支付”进度条
					closeProgress();
					mProgress = BaseHelper.showProgress(context, null, "正在支付", false, true);
				}
			} catch (Exception ex) {
			}
		}
		
	}
	
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
