/*
 * Holds one request's target URL, form fields and socket timeout. HttpTask reads them on its
 * worker thread.
 */
package com.caltedex.update;

import android.app.Activity;

import java.util.HashMap;

/**
 * 一次 http 请求的内容，由 HttpTask 发出
 */
public class RequestObject {

	public Activity act;
	public String url;
	public HashMap<String, String> params;
	public boolean showProgress = true;
	/**
	 * 20 * 1000 = 20000 ms by default. HttpTask passes this to NetUtils.getHttpClient as both
	 * timeouts.
	 */
	public int timeoutSocket = 20 * 1000;

	public RequestObject(String url, HashMap<String, String> params) {
		// Requests built without an Activity keep act null.
		this(null, url, params);
	}

	public RequestObject(Activity act, String url, HashMap<String, String> params) {
		this.act = act;
		this.url = url;
		this.params = params;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setTimeoutSocket(int timeoutSocket) {
		this.timeoutSocket = timeoutSocket;
	}
}
