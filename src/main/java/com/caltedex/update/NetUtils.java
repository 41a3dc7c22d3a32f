/*
 * Builds the Apache HttpClient used by HttpTask. getHttpClient applies one timeout to both
 * connecting and reading. It routes through the system's default proxy whenever checkWAP sees a
 * non-empty proxy host.
 */
package com.caltedex.update;

import android.content.Context;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络工具类：WAP 连接经由设备给出的代理上网
 */
public class NetUtils {

	/**
	 * @return 设备给出代理（WAP 连接）时为 true
	 */
	public static boolean checkWAP(Context context) {
		// Only the global proxy setting is read. The context is never used, which is why
		// getHttpClient can pass null.
		String host = Proxy.getDefaultHost();
		boolean wap = host != null && host.length() > 0;
		LogUtil.d("NetUtils", "checkWAP " + wap + " " + host);
		return wap;
	}

	/**
	 * @param timeout 连接和读取的超时（毫秒）
	 */
	public static HttpClient getHttpClient(int timeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		if (checkWAP(null)) {
			// The proxy host and port both come from android.net.Proxy, so requests for any host
			// go through that proxy.
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
		}
		return new DefaultHttpClient(params);
	}
}
