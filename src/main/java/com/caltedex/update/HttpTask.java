/*
 * Sends a RequestObject as a UTF-8 form POST on a new thread and only logs the outcome. The URL,
 * form fields and timeout all come from the RequestObject. The client comes from NetUtils, which
 * adds the device proxy when one is set. Nothing is returned to the caller.
 */
package com.caltedex.update;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 在后台线程以表单 POST 发出 RequestObject，结果写入日志
 */
public class HttpTask {

	private static final String TAG = "HttpTask";

	/**
	 * requestID is used only to prefix the log line, for example "2003 HTTP/1.1 200 OK ...".
	 */
	public void start(final RequestObject o, final int requestID) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpPost httpPost = new HttpPost(o.url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// o.params must not be null. Each map entry becomes one form field.
				for (Map.Entry<String, String> param : o.params.entrySet()) {
					formparams.add(new BasicNameValuePair(param.getKey(), param.getValue()));
				}
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
					// A new client is built for each request, and timeoutSocket serves as both the
					// connect timeout and the read timeout.
					HttpResponse response = NetUtils.getHttpClient(o.timeoutSocket).execute(httpPost);
					LogUtil.i(TAG, requestID + " " + response.getStatusLine() + " "
							+ EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
				} catch (Exception e) {
					// Encoding, network and timeout errors are all logged at error level with the
					// request ID.
					LogUtil.e(TAG, requestID + " " + e.toString());
				} finally {
					// abort runs on success and on failure, so the connection is always released.
					httpPost.abort();
				}
			}
		}).start();
	}
}
